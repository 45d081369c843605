/*
 * Wraps one command string and delivers it to the agent's doCommand over a bound binder, reporting
 * success only when a non-null response carries code 0.
 */
package com.garravel.android.aidl;

import android.os.IBinder;
import android.os.RemoteException;

public class CommandBase {
	private static final String CLASS_TAG = "CommandBase: ";
	String mCommandXML = null;
	public CommandBase(String cmd) {
		mCommandXML = cmd;
	}
	  /**
	   * instantiates an AIDL MDMAgentService and calls doCommand API
	   *
	   */	
	public boolean runCommand(IBinder mBinder) {
		// Locking the binder object keeps commands sent through the same binder from overlapping.
		synchronized (mBinder) {
			try {

				IMDMAgentService mService = IMDMAgentService.Stub.asInterface(mBinder);
				ServiceResponse resp = mService.doCommand(mCommandXML);
				if (resp == null) 
					return false;
				else if (resp.getResponseCode() != 0) {
					return false;
				}
				return true;
			} catch (RemoteException e) {
			}
			// A RemoteException, such as from a dead agent process, falls through to false.
			return false;
		}
	}

}

/*
 * Sends a RegisterRequest to the agent through doRegister instead of a command string, and returns
 * true only for a non-null response with code 0.
 */
package com.garravel.android.aidl;

import android.os.IBinder;

public class CommandRegister extends CommandBase {
    private static final String CLASS_TAG = "CommandRegister: ";

    RegisterRequest mRequest = null;

    public CommandRegister(RegisterRequest req)
    {      	
    	// No command string is needed, so the base field stays null.
    	super(null);
    	mRequest = req;
        }


    public synchronized boolean runCommand(IBinder mBinder) 
    {
    	synchronized (mBinder) {
    		try
    		{
    	    	       IMDMAgentService test = IMDMAgentService.Stub.asInterface((IBinder) mBinder);
    			
    	      	        ServiceResponse ss = test.doRegister(mRequest);
    	 	        if ( ss == null )
    			  return false;
    		       if ( ss.getResponseCode() != 0 )
    			  return false;
    		       return true;

    		}
    		catch(Exception e )
    		{
    		}
    		
    		return false;

    	}
    }
}

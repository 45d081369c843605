/*
 * Holds one pending command and the binder Android hands over when the bind completes. The command
 * runs once on connection, and isConnected reports whether that binder is still alive.
 */
package com.garravel.android.aidl;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class MDMAgentServiceConnection implements ServiceConnection {
	CommandBase mCommand = null;
  	 IBinder mBinder = null;
  	 public MDMAgentServiceConnection(CommandBase command)
    {
	mCommand = command;
    }
public boolean isConnected()
{
	if ( mBinder != null )
	{
		if ( !mBinder.isBinderAlive() )
		{
			mBinder = null;
		}
	}
	
	if ( mBinder == null )
		return false;
	return true;
}
  public void onServiceConnected(ComponentName name, IBinder service)
  {
  	mBinder = service;
  	if ( mCommand != null )
  	{
  		CommandBase cmd = mCommand;
  		// Clearing the field before running means a later reconnect does not run the command
  		// again.
  		mCommand = null;
  		cmd.runCommand(mBinder);
  	}
  }

  public void onServiceDisconnected(ComponentName name)
  {
  	mBinder = null;
  }
}

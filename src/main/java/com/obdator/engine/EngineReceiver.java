package com.obdator.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;

import java.io.File;

/**
 * Receives system broadcasts and sends each to one handler chosen by its action. A single static
 * instance is registered at runtime through the static methods at the bottom.
 */
public class EngineReceiver extends BroadcastReceiver
{
	private enum ActionType {
		UNCLASSIFIED,
		BOOT_COMPLETED,
		MEDIA_MOUNTED,
		PACKAGE_ADDED,
		PACKAGE_REPLACED,
		PACKAGE_REMOVED,
		SCREEN_OFF,
		SCREEN_ON
	}
	
	private static EngineReceiver instance = null;

	private boolean registered = false;
	
	// Classify the incoming action and call the appropriate handler 
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// A null intent is dropped and no handler runs.
		if (intent != null) {
			switch (classifyAction(intent))
			{
			case BOOT_COMPLETED:
				handleBootCompleted(context, intent);
				break;
			case MEDIA_MOUNTED:
				handleMediaMounted(context, intent);
				break;
			case PACKAGE_ADDED:
				handlePackageAdded(context, intent);
				break;
			case PACKAGE_REPLACED:
				handlePackageReplaced(context, intent);
				break;
			case PACKAGE_REMOVED:
				handlePackageRemoved(context, intent);
				break;
			case SCREEN_OFF:
				handleScreenOff(context, intent);
				break;
			case SCREEN_ON:
				handleScreenOn(context, intent);
				break;
			// Every action that classifyAction does not match goes here. That includes the
			// connectivity changes this receiver registers for.
			case UNCLASSIFIED:
			default:
				handleOther(context, intent);
				break;
			}
		}
	}
	
	// Determine the passed in action type, from the intent received 
	private ActionType classifyAction(Intent intent)
	{
		// A null or unrecognised action stays UNCLASSIFIED.
		ActionType retval = ActionType.UNCLASSIFIED;
		String action = intent.getAction();
		if (action != null) {
			if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
				retval = ActionType.BOOT_COMPLETED;
			} else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
				retval = ActionType.MEDIA_MOUNTED;
			} else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
				retval = ActionType.PACKAGE_ADDED;
			} else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
				retval = ActionType.PACKAGE_REPLACED;
			} else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
				retval = ActionType.PACKAGE_REMOVED;
			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				retval = ActionType.SCREEN_OFF;
			} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
				retval = ActionType.SCREEN_ON;
			}
		}
		return retval;
	}

	// Handle the boot completed event. Check that services are started here. 
	private void handleBootCompleted(Context context, Intent intent)
	{
		// Start the services
		ShieldManager.startServiceIfLicensed(context, true);
	}
	
	// This event is fired after a package has been installed successfully. Notify listeners 
	private void handlePackageAdded(Context context, Intent intent)
	{
		// Log the action.
		Logging.i("Package installed: " + intent.getDataString());
		
		// Notify any listeners
		String packageName = intent.getDataString().substring(intent.getDataString().indexOf(":")+1);
		// packageName is the text after the first colon of the data string, e.g.
		// "package:com.example.app" gives "com.example.app". With no colon, indexOf gives -1 and
		// the whole string is kept.
		ActiveProtectionIntents.notifyPackageAdded(context, packageName);
		
	    // check if we restored a package
		String restoredPackageName =
				 AppPreferencesEngine.getStringPreference(context,
						 "PREF_RESTORE_PACKAGE_NAME", "");
		
		// The name is compared case-insensitively. A match means this install restores a
		// quarantined package, so its quarantine entry and temp file are deleted.
		if(packageName.equalsIgnoreCase(restoredPackageName)) {
			Logging.d("RestoringPackage: " + restoredPackageName);
			// remove it from quarantine
			String quarantinedFilePath = AppPreferencesEngine.getStringPreference(context,
					 "PREF_RESTORE_QRT_FILEPATH", "");
			Quarantine.delete(Quarantine.get(quarantinedFilePath));
			
			String quarantinedFileTempName = AppPreferencesEngine.getStringPreference(context,
					 "PREF_RESTORE_QRT_TEMPNAME", "");
			// File.delete returns false rather than throwing when the file is absent, and the
			// result is not checked.
			File quarantinedFile = new File(quarantinedFileTempName);
			quarantinedFile.delete();
			
			Logging.i("Quarantine item removed: " + quarantinedFilePath);
		}
		// Both restore markers are cleared after every install, matching or not, so a stale name
		// cannot match a later install.
		AppPreferencesEngine.setStringPreference(context,
				"PREF_RESTORE_PACKAGE_NAME", "");
		AppPreferencesEngine.setStringPreference(context,
				"PREF_RESTORE_QRT_FILEPATH", "");
		
		// If installer shield is enabled scan it
		if (ActiveProtection.getInstallShieldEnabled(context)) {
			// This runs after the restore bookkeeping, so a restored package is still scanned when
			// the install shield is on.
			ScanLauncher.startPackageScan(context, packageName);
		} 
	}

	// This event is fired after a package has been replaced.  Notify any listeners
	private void handlePackageReplaced(Context context, Intent intent)
	{
		// Notify any listeners 
		String packageName = intent.getDataString().substring(intent.getDataString().indexOf(":")+1);
		ActiveProtectionIntents.notifyPackageReplaced(context, packageName);
	}
	
	// This event is fired after a package has been uninstalled. Notify listeners.
	private void handlePackageRemoved(Context context, Intent intent)
	{
		boolean dataRemoved = intent.getBooleanExtra(Intent.EXTRA_DATA_REMOVED, false);
		// A missing EXTRA_REPLACING counts as false.
		boolean replacing = (intent.hasExtra(Intent.EXTRA_REPLACING) && intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) ? true : false; 
		
		// If data was completely removed and this wasn't just a replacement action notify listeners 
		if (dataRemoved && !replacing) {  
			// An uninstall is reported only when the data was removed and it is not the removal
			// half of an update.
			String packageName = intent.getDataString().substring(intent.getDataString().indexOf(":")+1);			
			ActiveProtectionIntents.notifyPackageUninstalled(context, packageName);
		}
	}
	
	// Handle the media mounted event.  If the file system shield is enabled, scan the mounted path.
	private void handleMediaMounted(Context context, Intent intent)
	{
		if (ActiveProtection.getFileSystemShieldEnabled(context)) {
			String path = intent.getDataString();
			if(path != null) {
				Logging.d("Memory card inserted.  Path: " + path);
				ScanLauncher.startFileSystemScan(context, path.replace("file://", ""));
				// If the external storage was mounted, restart the file system shield
				if (path.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
					// The file system shield is stopped before it is refreshed, and only when the
					// mounted path contains the external storage directory.
					ShieldManager.stopFileSystemShield();
					ShieldManager.refreshFileSystemShield(context);
				}
			}
		}
	}

	// Handle the screen off event.  This will suspend the Execution Shield.
	private void handleScreenOff(Context context, Intent intent)
	{
		ShieldManager.suspendExecutionShield(context);
    }
	
	// Handle the screen on event.  This will resume the Execution Shield.
	private void handleScreenOn(Context context, Intent intent)
	{
		ShieldManager.resumeExecutionShield(context);
    }

	// Handle unclassified events by passing them on
	private void handleOther(Context context, Intent intent)
	{
	    // forward the raw intent
		ActiveProtectionIntents.forwardUnclassifiedEvent(context, intent);
	}

	// The following static methods allow the calling Activity to control the EngineReceiver

	protected static void startEngineReceiver(Context context)
	{
		registerEngineReceiver(context);
	}
	
	protected static void shutdownEngineReceiver(Context context)
	{
		unregisterSingleton(context);
		// Clearing the instance makes the next start build a fresh, unregistered receiver.
		instance = null;
	}
		
	protected static void registerEngineReceiver(Context context)
	{
		// Unregistering first means repeated start calls never register the same instance twice.
		getInstance().unregister(context).register(context);
	}
	
	// Unregister the singleton from the passed in context 
	private static void unregisterSingleton(Context context)
	{
		getInstance().unregister(context);
	}
		
	// Get instance method
	private static EngineReceiver getInstance()
	{
		// Created on first use and reused until shutdownEngineReceiver clears it.
		if (instance == null) {
			instance = new EngineReceiver();
		}
		return instance;
	}
	
	// Unregister the receiver from the passed in context 
	private EngineReceiver unregister(Context context)
	{
		// The flag turns unregister into a no-op for an instance that is not registered. Android
		// throws when asked to unregister such a receiver.
		if (registered) {
			registered = false;
			context.unregisterReceiver(this);
		}
		return this;
	}
	
	// Registers the receiver using the passed in context 
	private EngineReceiver register(Context context)
	{
		// The events to receive are handled using different filters.
		IntentFilter mScreenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		mScreenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		// All three filters are registered on the same instance, so one unregisterReceiver call
		// removes them all.
		context.registerReceiver(this, mScreenFilter);
		
		IntentFilter mPackageFilter = new IntentFilter(Intent.ACTION_PACKAGE_REPLACED);
		mPackageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
	    // Package broadcasts carry a "package:" data URI. A filter without this scheme does not
	    // match them.
	    mPackageFilter.addDataScheme("package");
	    context.registerReceiver(this, mPackageFilter);
	    
		IntentFilter mConnectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
	    context.registerReceiver(this, mConnectivityFilter);
	    
	    // Report it is registered so it isn't done twice
		registered = true;
		// Returns this so that unregister and register can be chained.
		return this;
	}
}

package com.obdator.engine;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Handler;

/**
 * Provides control of the file system shield, execution shield, and the 
 * protection service.
 */
class ShieldManager 
{
	/**
	 * Single shared shield instances per process. Null means the shield is stopped or failed to
	 * start.
	 */
	private static ForegroundAppMonitor executionShield = null;
	private static FileSystemWatcher fileSystemShield = null;
	
	/**
	 * Starts the file system shield
	 */
	private static void startFileSystemShield(Context context)
	{
		if (fileSystemShield == null)
		{
			fileSystemShield = new FileSystemWatcher(context);
		}
		// If refresh fails, the watcher is dropped without calling stop, so the next start builds
		// a new one.
		if (!fileSystemShield.refresh())
		{
			// Something went wrong starting the shield
			fileSystemShield = null;
		}
	}
	
	/**
	 * Stops the file system shield
	 */
	protected static void stopFileSystemShield()
	{
		if (fileSystemShield != null)
		{
			fileSystemShield.stop();
			fileSystemShield = null;
		}
	}
	
	/**
	 * Starts or stops the file system shield according to its setting
	 */
	protected static void refreshFileSystemShield(Context context)
	{
		if (ActiveProtection.getFileSystemShieldEnabled(context))
		{
			startFileSystemShield(context);
		}
		else 
		{
			stopFileSystemShield();
		}
	}
	
	/**
	 * Starts the execution shield
	 */
	private static void startExecutionShield(Context context)
	{
		if (executionShield == null)
		{
			// The application context is used so the monitor does not hold onto a shorter-lived
			// context.
			executionShield = new ForegroundAppMonitor(context.getApplicationContext());
		}
		if (executionShield != null)
		{
			executionShield.resume();
		}
	}
	
	/**
	 * This will trigger a path to be scanned.
	 */
	protected static void scanPath(Context context, String path)
	{
		if (executionShield == null)
		{
			// A null shield is lazily started from settings; if settings keep it off, the trigger
			// is dropped.
			refreshExecutionShield(context);
		}
		if (executionShield != null)
		{
			executionShield.trigger(path);
		}
	}
	
	/**
	 * Stops the execution shield
	 */
	protected static void stopExecutionShield()
	{
		if (executionShield != null)
		{
			executionShield.stop();
			executionShield = null;
		}
	}
	
	/**
	 * Starts or stops the execution shield according to its settings
	 */
	protected static void refreshExecutionShield(Context context)
	{
		// The "ild" preference keeps the execution shield running even when its own setting is
		// off.
		boolean legacyAsMarketPlatform = AppPreferencesEngine.getBooleanPreference(context, "ild");
		if ( !ActiveProtection.getExecutionShieldEnabled(context) && !legacyAsMarketPlatform) 
		{
			stopExecutionShield();
		}
		else
		{
			startExecutionShield(context);
		}

	}

	/**
	 * Suspends the execution shield
	 */
	protected static void suspendExecutionShield(Context context)
	{
		if (executionShield != null)
		{
			executionShield.suspend();
		}
	}
	
	/**
	 * Resumes the execution shield
	 */
	protected static void resumeExecutionShield(Context context)
	{
		if (executionShield == null)
		{
			refreshExecutionShield(context);
		}
		
		if (executionShield != null)
		{
			executionShield.resume();
		}
	}

	/**
	 * Starts the protection service, if it should be running.  If it is already
	 * running, this will do nothing.
	 * 
	 * @param context
	 * @return			True if the service is running or was started, false if not
	 */
	protected static boolean ensureProtectionService(Context context)
	{
		return startServiceIfLicensed(context, false);
	}
	
	/**
	 * Ensures that the protection service is started for licensed apps.   If
	 * OPTION_PERSISTENT was not set or the license has not been validated, then
	 * the service will not start.
	 * 
	 * @param context
	 * @param force			If true, use the saved notification settings for the service
	 */
	protected static boolean startServiceIfLicensed(Context context, boolean force)
	{
		boolean isConfigured = true;
		// If the service is already running, this returns true without checking the license or
		// options.
		if (!ActiveProtectionService.isRunning())
		{
			// If running for the first time in this process, check settings first 
			isConfigured = EngineLicenseManager.isInitOptionSet(
								context, InitOptionsEnum.OPTION_PERSISTENT);
			
			if (isConfigured && AppPreferencesEngine.getBooleanPreference(context, "PREF_LICENSE_VALIDATED"))
			{
				startProtectionService(context, force);
			}
			else
			{
				isConfigured = false;
			}
		}
		return isConfigured;
	}
	
	/**
	 * Gets the service handler for posting commands
	 */
	protected static Handler getServiceHandler()
	{
		return ActiveProtectionService.getHandler();
	}
	
	/**
	 * Starts the protection service
	 */
	static void startProtectionService(Context context, boolean force)
	{
		Class<? extends ActiveProtection> startIntent = null;
		
		int savedOn = 0;
		Notification notification = null;
		if (force)
		{
			String taskTitle = null;
			String taskText = null;
			String taskTicker = null;
			int icon = 0;
			String targetClassName = null;
		
			// A missing ID defaults to -1, and that value is passed to the service unchanged.
			savedOn = AppPreferencesEngine.getIntPreference(context, "PREF_SAVEDON_ID", -1);
			icon = AppPreferencesEngine.getIntPreference(context, "PREF_SAVEDON_ICON");
			taskTitle = AppPreferencesEngine.getStringPreference(context, "PREF_SAVEDON_TITLE");			
			taskText = AppPreferencesEngine.getStringPreference(context, "PREF_SAVEDON_TEXT");
			taskTicker = AppPreferencesEngine.getStringPreference(context, "PREF_SAVEDON_TICKER");
			targetClassName = AppPreferencesEngine.getStringPreference(context, "PREF_SAVEDON_TARGET");
			
			ApplicationInfo applicationInfo = context.getApplicationInfo();
			if (applicationInfo != null)
			{
				if (icon < 1)
				{
					icon = applicationInfo.icon;
				}
				// A title preference that is never set is assumed to come back as non-null; the
				// fallback is used only when it is empty.
				if (taskTitle.length() < 1)
				{
					taskTitle = context.getString(applicationInfo.labelRes);
				}
			}
		
			PendingIntent contentIntent = null;
			try
			{
				// A missing or unknown target class leaves contentIntent null, so the notification
				// opens nothing when tapped.
				Intent onTap = new Intent(context, Class.forName(targetClassName));
				contentIntent = PendingIntent.getActivity(context, 0, onTap, 0); 
			}
			catch (Exception ignored)
			{
			}

			// The deprecated Notification constructor and setLatestEventInfo are used here.
			notification = new Notification(icon, taskTicker, System.currentTimeMillis());
			notification.setLatestEventInfo(context, taskTitle, taskText, contentIntent);
		}
		
		// startIntent is always null, and notification is null unless force is true.
		ActiveProtectionService.start(context, startIntent, notification, savedOn);
	}
	
	/**
	 * Clears the saved service notification ID, forcing the next startup
	 * to use a new one.
	 * 
	 * @param context
	 */
	protected static void clearSavedOnId(Context context)
	{
		AppPreferencesEngine.removePreference(context, "PREF_SAVEDON_ID");
	}
	
	/**
	 * Saves notification settings to apply to the notification used by the protection
	 * service on startup.
	 * 
	 * @param context
	 * @param onId				Notification ID to use
	 * @param icon				Icon ID to use for notification
	 * @param title				The title to display
	 * @param text				The text to display
	 * @param ticker			The text to display in the ticker
	 * @param target			The activity to launch when the notification is selected
	 */
	protected static void saveNotificationSettings(Context context, int onId,
			int icon, String title, String text, String ticker, Class<?> target)
	{
		// Values of 1 or less are not saved, so the existing ID or icon preference stays as it
		// was.
		if (onId > 1)
		{
			AppPreferencesEngine.setIntPreference(context, "PREF_SAVEDON_ID", onId);
		}
		if (icon > 1)
		{
			AppPreferencesEngine.setIntPreference(context, "PREF_SAVEDON_ICON", icon);
		}
		if (title != null)
		{
			AppPreferencesEngine.setStringPreference(context, "PREF_SAVEDON_TITLE", title);
		}
		if (text != null)
		{
			AppPreferencesEngine.setStringPreference(context, "PREF_SAVEDON_TEXT", text);
		}
		if (ticker != null)
		{
			AppPreferencesEngine.setStringPreference(context, "PREF_SAVEDON_TICKER", ticker);
		}
		if (target != null)
		{
			AppPreferencesEngine.setStringPreference(context, "PREF_SAVEDON_TARGET", target.getName());
		}
	}
}

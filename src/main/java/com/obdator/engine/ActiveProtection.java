package com.obdator.engine;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import java.util.List;

/** 
 * Extend this class to enable Active Protections.
 */
public abstract class ActiveProtection extends IntentService {
	
	/**
	 * Class constructor.
	 */
	public ActiveProtection() {
		// The name is only the worker thread's name used by IntentService; subclasses receive
		// monitor events through onHandleIntent.
		super("ActiveProtection");
	}

	/**
	 * Reads the event type that ScanEvents stored in an event intent; subclasses call this from
	 * their intent handler to branch on the event.
	 */
	protected static final ActiveProtectionEvents.EventTypes getMonitorEventType(Intent intent) {
		return ActiveProtectionIntents.getEventType(intent); 
	}

	/**
	 * With a null descriptor no notification is sent and the id stays 0, so the service is started
	 * without touching its foreground state.
	 */
	protected static final void startActiveProtection(Context context, 
			Class<? extends ActiveProtection> monitorEventHandlerClass, 
			OngoingNotification descriptor) {
		Notification notification = null;
		int id = 0;
		if (descriptor != null) {
			notification = descriptor.buildNotification(context);
			id = descriptor.notificationId;
			// Saving stores the notification settings through ShieldManager, separate from the
			// live Notification built just above.
			descriptor.save(context);
		}
		ActiveProtectionService.start(context, monitorEventHandlerClass, notification, id);
	}
	
	/**
	 * Stops Active Protection. 
	 * 
	 * @param context
	 */
	public static final void stopActiveProtection(Context context) {
		ActiveProtectionService.shutDown(context); 
	}

	/**
	 * Determines whether Active Protection is running or not.
	 * 
	 * @return	true if Active Protection is running, otherwise false. 
	 */
	public static final boolean isActiveProtectionOn() {
		return ActiveProtectionService.isRunning();
	}

	/**
	 * Adds an Active Protection event listener. This will ensure Active Protection is
	 * running. 
	 * 
	 * @param listener
	 *            An object that implements the ActiveProtectionListener interface.
	 * @param context
	 * 			  Any context, such as Application, Activity, BroadcastReceiver
	 * @see ActiveProtectionListener
	 */
	public static void addListener(Context context, ActiveProtectionListener listener) {
		// Listeners only receive events while the service runs, so the service is ensured before
		// the listener is registered.
		ShieldManager.ensureProtectionService(context);
		ActiveProtectionNotifier.addListener(listener); 
	}

	/**
	 * Removes an Active Protection event listener.
	 * 
	 * @param listener
	 *            An object that implements the ActiveProtectionListener interface.
	 * @see ActiveProtectionListener
	 */
	public static void removeListener(ActiveProtectionListener listener) {
		ActiveProtectionNotifier.removeListener(listener);
	}
	
	/**
	 * Determines if the Execution Shield is enabled or not.
	 * 
	 * @param context	Any context, such as Application, Activity, BroadcastReceiver
	 * @return	true if the Execution Shield is enabled, otherwise false
	 */
	public static boolean getExecutionShieldEnabled(Context context) {
		boolean result = AppPreferencesEngine.getBooleanPreference(context, "PREF_SHIELDS_EXECUTION");
		// Every shield getter is gated by the master switch, so a stored true still reads as false
		// while the master switch is off.
		return (result && getMasterSwitchEnabled(context));
	}
	
	/**
	 * Enables or disables the Execution Shield.
	 * 
	 * @param context	Any context, such as Application, Activity, BroadcastReceiver
	 * @param value		if true, the Execution Shield is enabled; otherwise, it is disabled
	 */
	public static void setExecutionShieldEnabled(Context context, boolean value) {
		// Every shield setter ensures the service first, so changing any shield starts protection
		// if it was stopped.
		ShieldManager.ensureProtectionService(context);
		// The preference is written only when it differs, avoiding a redundant write; the refresh
		// below still runs every time.
		if (AppPreferencesEngine.getBooleanPreference(context, "PREF_SHIELDS_EXECUTION") != value) {
			AppPreferencesEngine.setBooleanPreference(context, "PREF_SHIELDS_EXECUTION", value);
		}
		// Refresh lets the running shield apply the new preference at once instead of waiting for
		// the next service start.
		ShieldManager.refreshExecutionShield(context);
	}
	
	/**
	 * Same master switch gating as the other shield getters.
	 */
	public static boolean getInstallShieldEnabled(Context context) {
		boolean result = AppPreferencesEngine.getBooleanPreference(context, "PREF_SHIELDS_INSTALL");
		return (result && getMasterSwitchEnabled(context));	
	}
	
	/**
	 * Unlike the Execution and File System setters, no refresh call follows the preference write.
	 */
	public static void setInstallShieldEnabled(Context context, boolean value) {
		ShieldManager.ensureProtectionService(context);
		if (AppPreferencesEngine.getBooleanPreference(context, "PREF_SHIELDS_INSTALL") != value) {
			AppPreferencesEngine.setBooleanPreference(context, "PREF_SHIELDS_INSTALL", value);
		}
	}
	
	/**
	 * Determines if the File System Shield is enabled or not.
	 * 
	 * @param context	Any context, such as Application, Activity, BroadcastReceiver
	 * @return	true if the File System Shield is enabled, otherwise false
	 */
	public static boolean getFileSystemShieldEnabled(Context context) {
		boolean result = AppPreferencesEngine.getBooleanPreference(context, "PREF_SHIELDS_FILE_SYSTEM");
		return (result && getMasterSwitchEnabled(context));		
	}
	
	/**
	 * Enables or disables the File System Shield.
	 * 
	 * @param context	Any context, such as Application, Activity, BroadcastReceiver
	 * @param value		if true, the File System Shield is enabled; otherwise, it is disabled
	 */
	public static void setFileSystemShieldEnabled(Context context, boolean value) {
		ShieldManager.ensureProtectionService(context);
		if (AppPreferencesEngine.getBooleanPreference(context, "PREF_SHIELDS_FILE_SYSTEM") != value) {
			AppPreferencesEngine.setBooleanPreference(context, "PREF_SHIELDS_FILE_SYSTEM", value);
		}
		ShieldManager.refreshFileSystemShield(context);
	}
	
	/**
	 * Determines whether the USB Debug Shield is enabled or not.
	 * 
	 * @param context	Any context, such as Application, Activity, BroadcastReceiver
	 * @return	true if the USB Debug Shield and the master switch are enabled, otherwise false
	 */
	public static boolean getUsbDebugShieldEnabled(Context context) {
		// The USB Debug Shield is stored under a settings-audit key, not a PREF_SHIELDS key.
		boolean result = AppPreferencesEngine.getBooleanPreference(context, "PREF_SETTINGS_AUDIT_USBDBG_ENABLED");
		return (result && getMasterSwitchEnabled(context));
	}

	public static void setUsbDebugShieldEnabled(Context context, boolean value) {
		ShieldManager.ensureProtectionService(context);
		if (AppPreferencesEngine.getBooleanPreference(context, "PREF_SETTINGS_AUDIT_USBDBG_ENABLED") != value) {
			AppPreferencesEngine.setBooleanPreference(context, "PREF_SETTINGS_AUDIT_USBDBG_ENABLED", value);
		}		
	}
	
	/**
	 * Determines if the USB Debug setting is in a safe state (turned off) or not.
	 * 
	 * @param context	Any context, such as Application, Activity, BroadcastReceiver
	 * @return	true if the USB Debug setting is in a safe state, otherwise false
	 */
	public static boolean isUsbDebuggingSettingInSafeState(Context context) {
		boolean result = false;
		try {
			// A value of 0 means ADB is off, which counts as the safe state.
			result = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ADB_ENABLED) == 0;
		} catch (Settings.SettingNotFoundException e) {
			// The setting may not exist.
			result = true;
		}	
		// A missing setting counts as safe, so this returns true on devices without ADB_ENABLED.
		return result;	
	}
	
	/**
	 * Determines whether the Unknown Sources Shield is enabled or not.
	 * 
	 * @param context			Any context, such as Application, Activity, BroadcastReceiver
	 * @return					true if the Unknown Sources Shield and the master switch are enabled, otherwise false
	 */
	public static boolean getUnknownSourcesShieldEnabled(Context context) {
		boolean result = AppPreferencesEngine.getBooleanPreference(context, "PREF_SETTINGS_AUDIT_UNKSRC_ENABLED");
		return (result && getMasterSwitchEnabled(context));
	}

	public static void setUnknownSourcesShieldEnabled(Context context, boolean value) {
		ShieldManager.ensureProtectionService(context);
		if (AppPreferencesEngine.getBooleanPreference(context, "PREF_SETTINGS_AUDIT_UNKSRC_ENABLED") != value) {
			AppPreferencesEngine.setBooleanPreference(context, "PREF_SETTINGS_AUDIT_UNKSRC_ENABLED", value);
		}
	}

	/**
	 * Determines if the Unknown Sources setting is in a safe state (turned off) or not.
	 * 
	 * @param context	Any context, such as Application, Activity, BroadcastReceiver
	 * @return	true if the Unknown Sources setting is in a safe state, otherwise false
	 */
	public static boolean isUnknownSourcesSettingInSafeState(Context context) {
		boolean result = false;
		try {
			// A value of 0 means installs from outside the market are blocked.
			result = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS) == 0;
		} catch (Settings.SettingNotFoundException e) {
			// The setting may not exist.
			result = true;
		}
		return result;
	}
	
	/**
	 * No ShieldManager refresh call follows this write.
	 */
	public static void setDialerShieldEnabled(Context context, boolean value) {
		ShieldManager.ensureProtectionService(context);
		if (AppPreferencesEngine.getBooleanPreference(context, "PREF_SHIELDS_DIALER") != value) {
			AppPreferencesEngine.setBooleanPreference(context, "PREF_SHIELDS_DIALER", value);
		}		
	}

	public static boolean getDialerShieldEnabled(Context context) {
		// Unlike the other shield getters, this one ignores the master switch.
		return AppPreferencesEngine.getBooleanPreference(context, "PREF_SHIELDS_DIALER");		
	}

	/**
	 * The number is escaped into a tel: URI; ACTION_CALL places the call directly, without a
	 * confirmation screen.
	 */
	public static void dialNumberWithoutBlocking(Context context, String numberToDial) {
        Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", numberToDial, null));
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(dialIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // Hand the call to the first dialer that is not this app
        for (int i = 0; i < activities.size(); i++) { 
        	// Skipping this app's own package keeps the call from being routed back to its own
        	// dialer handling.
        	if (activities.get(i).activityInfo.packageName.equals(context.getPackageName())) {
                continue;
        	}
        	dialIntent.setPackage(activities.get(i).activityInfo.packageName);
        	context.startActivity(dialIntent);
        	// Only the first matching dialer is used; if only this app matches, nothing is
        	// started.
        	break;
        }
	}
	
	/**
	 * Determines whether the master switch is enabled or not.
	 * 
	 * @param context	Any context, such as Application, Activity, BroadcastReceiver
	 * @return true if the master switch is enabled, otherwise false
	 */
	public static boolean getMasterSwitchEnabled(Context context) {
		return AppPreferencesEngine.getBooleanPreference(context,"PREF_ACTIVE_PROTECTION_MASTER_SWITCH");
	}
	
	/**
	 * Sets the master switch enabled or disabled.
	 * 
	 * @param context	Any context, such as Application, Activity, BroadcastReceiver
	 * @param value		if true, the master switch is set to enabled; otherwise, it is set to disabled
	 */
	public static void setMasterSwitchEnabled(Context context, boolean value)  {
		ShieldManager.ensureProtectionService(context);
		// Unlike the shield setters, this writes the preference even when the value is unchanged.
		AppPreferencesEngine.setBooleanPreference(context, "PREF_ACTIVE_PROTECTION_MASTER_SWITCH", value);
	}

	/**
	 * A null handler class leaves the saved handler class untouched in the service.
	 */
	public static void setOngoingNotification(Context context, int id, Notification notification) {
		ActiveProtectionService.start(context, null, notification, id);
	}
	
	public static void clearOngoingNotification(Context context) {
		// The id -1 tells the service to leave the foreground state and clear the saved
		// notification id.
		ActiveProtectionService.start(context, null, null, -1);
	}
	
	/**
	 * Builds an OngoingNotification object, to be used as a parameter in startActiveProtection
	 */
	public static class OngoingNotification {
		/**
		 * 0 means no explicit id, so the service keeps its current foreground notification id.
		 */
		private int notificationId = 0;
		private int icon = 0;
		private String title = null;
		private String text = null;
		private String announcement = null;
		private Class<?> targetClass = null;
		
		public OngoingNotification(Context context, int icon, String title, String text, String announcement, Class<?> targetClass) {
			notificationId = 0;
			this.icon = icon;
			this.title = title;
			this.text = text;
			this.announcement = announcement;
			this.targetClass = targetClass;
		} 

		public OngoingNotification(Context context, int icon, int title, int text, int announcement, Class<?> targetClass) {
			// The int parameters are string resource ids, resolved here through the given context.
			this(context, icon, context.getString(title), context.getString(text), context.getString(announcement), targetClass);
		} 

		private Notification buildNotification(Context context) {
			// The icon is a drawable resource id and the announcement is the ticker text.
			Notification notification = new Notification(icon, announcement, System.currentTimeMillis());
			// Use the target activity and the text strings to make a PendingIntent to fire on click  
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, 
					new Intent(context, targetClass), 0);
			// Bind it all together
			notification.setLatestEventInfo(context, title, text, pendingIntent);
			return notification;
		}
		
		public OngoingNotification save(Context context) {
			ShieldManager.saveNotificationSettings(context, notificationId, icon, title, text, announcement, targetClass);
			return this;
		}
		
		/**
		 * Returns this so setId can be chained before save.
		 */
		public OngoingNotification setId(int notificationId) {
			this.notificationId = notificationId;
			return this;
		}
	}
}

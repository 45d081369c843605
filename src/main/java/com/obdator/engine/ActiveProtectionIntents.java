/*
 * Sends protection events to a separately resolved receiver service and reads their data back out
 * of the received intents. Each notify method may first update the in-app notifier through
 * ActiveProtectionNotifier. It then checks EventIntent.isEnabled, builds an intent carrying an
 * event type and payload extras, and starts it with startService. The receiver class is looked up
 * once from a preference and kept in a static field shared by every call. isEnabled must return
 * true before an EventIntent is built, because the constructor targets that field. The public
 * getters mirror the private putters, using the same extra keys and returning false, 0 or null
 * when the intent or extra is absent.
 */
package com.obdator.engine;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.obdator.engine.ActiveProtectionEvents.EventTypes;

final class ActiveProtectionIntents
{
	/**
	 * Shared by every putter and getter that stores an object as a JSON string extra, so the same
	 * mapping is used for writing and reading.
	 */
	private static Gson gson = new Gson();
	/**
	 * An Intent that is already addressed to the resolved receiver class and already tagged with
	 * its event type, so notify methods only add the payload.
	 */
	private static class EventIntent extends Intent
	{
		public EventIntent(Context context, EventTypes eventType)
		{
			// Uses the static eventReceiver as the component class, so an instance is only built
			// after isEnabled has returned true.
			super(context, eventReceiver);
			// The enum is stored as a Serializable extra, which is why getEventType reads it back
			// through getExtras().get() and a cast.
			putExtra("monitorEventType", eventType);
		}
		
		/**
		 * Returns false whenever ShieldManager.ensureProtectionService fails, even if a receiver
		 * was resolved earlier. Otherwise it loads the class named by the "hcEHClassName"
		 * preference the first time, and keeps it for later calls.
		 */
		public static boolean isEnabled(Context context)
		{
			if (ShieldManager.ensureProtectionService(context))
			{
				if (eventReceiver == null)
				{
					try
					{
						String value = AppPreferencesEngine.getStringPreference(context, "hcEHClassName");
						// An empty preference leaves eventReceiver null, so the method reports
						// disabled and tries the lookup again on the next call.
						if (value.length() > 0)
						{
							eventReceiver = Class.forName(value);
						}
					}
					catch (ClassNotFoundException cnx)
					{
					}
				}
				return eventReceiver != null;
			}
			return false;
		}
		
		/**
		 * Retargets an intent supplied by the caller instead of creating a new one, so the
		 * caller's extras stay in place and only the component and event type are overwritten.
		 */
		public static void setEventClassAndType(Context context, EventTypes eventType, Intent intent)
		{
			intent.setClass(context, eventReceiver);
			intent.putExtra("monitorEventType", eventType);
		}
	}
	
	/**
	 * Stays null until isEnabled succeeds. After that it is never cleared, so later calls skip the
	 * preference and class lookup.
	 */
	private static Class<?> eventReceiver = null;

	/**
	 * An intent that is null or has no type extra is treated as UNCLASSIFIED, the same type that
	 * forwardUnclassifiedEvent stamps on intents it forwards.
	 */
	public static EventTypes getEventType(Intent intent)
	{
		if (intent != null && intent.hasExtra("monitorEventType"))
		{
			return (EventTypes)intent.getExtras().get("monitorEventType");
		}
		return EventTypes.UNCLASSIFIED;
	}
	
	private static final void putCanceled(Intent intent, boolean canceled)
	{
		intent.putExtra("canceled", canceled);
	}
	
	/**
	 * Each getter returns a fixed default (false, 0 or null) for a null intent, and the Intent
	 * getters apply the same default when the key is missing.
	 */
	public static final boolean isCanceled(Intent intent)
	{
		if (intent != null)
		{
			return intent.getBooleanExtra("canceled", false);
		}
		return false;
	}
	
	private static final void putThreatsFound(Intent intent, int threatsFound)
	{
		intent.putExtra("threatsFound", threatsFound);
	}
	
	public static final int getThreatsFound(Intent intent)
	{
		if (intent != null)
		{
			return intent.getIntExtra("threatsFound", 0);
		}
		return 0;
	}
	
	/**
	 * String putters skip null values, so the extra is simply absent and the matching getter
	 * returns null.
	 */
	private static final void putNumberDialed(Intent intent, String value)
	{
		if (value != null)
		{
			intent.putExtra("numberDialed", value);
		}
	}
	
	public static final String getNumberDialed(Intent intent)
	{
		if (intent == null)
		{
			return null;
		}
		return intent.getStringExtra("numberDialed");
	}
	
	private static final void putSafe(Intent intent, boolean safe)
	{
		intent.putExtra("safe", safe);
	}
	
	public static final boolean isSafe(Intent intent)
	{
		if (intent != null)
		{
			return intent.getBooleanExtra("safe", false);
		}
		return false;
	}

	/**
	 * Both a null array and an empty array leave the extra out. For example, a length-0 array sent
	 * by notifyFileDetection comes back from getFileDetections as null, not as an empty array.
	 */
	private static final void putFileDetections(Intent intent, MalwareFoundItemFile[] items)
	{
		if (items != null && items.length > 0)
		{
			intent.putExtra("fileDetections", gson.toJson(items));
		}
	}
	
	public static final MalwareFoundItemFile[] getFileDetections(Intent intent)
	{
		MalwareFoundItemFile[] result = null;
		if (intent != null && intent.hasExtra("fileDetections"))
		{
			// Gson rebuilds the array from the JSON text written by putFileDetections.
			result = (MalwareFoundItemFile[])gson.fromJson(intent.getStringExtra("fileDetections"), MalwareFoundItemFile[].class);
		}
		return result;
	}
	
	private static final void putFilePath(Intent intent, String path)
	{
		if (path != null)
		{
			intent.putExtra("filePath", path);
		}
	}
	
	public static final String getFilePath(Intent intent)
	{
		if (intent == null)
		{
			return null;
		}
		return intent.getStringExtra("filePath");
	}
	
	private static final void putPackageName(Intent intent, String pkg)
	{
		if (pkg != null)
		{
			intent.putExtra("packageName", pkg);
		}
	}
	
	public static final String getPackageName(Intent intent)
	{
		if (intent == null)
		{
			return null;
		}
		return intent.getStringExtra("packageName");
	}
	
	private static final void putDisplayName(Intent intent, String displayName)
	{
		if (displayName != null)
		{
			intent.putExtra("displayName", displayName);
		}
	}
	
	public static final String getDisplayName(Intent intent)
	{
		if (intent == null)
		{
			return null;
		}
		return intent.getStringExtra("displayName");
	}
	
	/**
	 * The metadata is written as JSON rather than as a Parcelable or Serializable extra, and
	 * getMatchedDef parses it back with the same Gson instance.
	 */
	private static final void putMatchedDef(Intent intent, DefinitionMetadata def)
	{
		if (def != null)
		{
			intent.putExtra("matchedDef", gson.toJson(def));
		}
	}

	public static final DefinitionMetadata getMatchedDef(Intent intent)
	{
		DefinitionMetadata result = null;
		if (intent != null && intent.hasExtra("matchedDef"))
		{
			result = gson.fromJson(intent.getStringExtra("matchedDef"), DefinitionMetadata.class);
		}

		return result;
	}

	/**
	 * Unlike the scan notifications, this one does not call ActiveProtectionNotifier, so nothing
	 * is shown locally for a download.
	 */
	public static void notifyFileDownloaded(Context context, String filePath)
	{
		if (EventIntent.isEnabled(context))
		{
			EventIntent intent = new EventIntent(context, EventTypes.FSS_FILE_DOWNLOADED);
			putFilePath(intent, filePath);
			context.startService(intent);
		}
	}
	
	/**
	 * The local notifier is called before the enabled check, so the in-app notification appears
	 * even when no receiver service is resolved.
	 */
	public static void notifyFileScanStart(Context context, String filePath)
	{
		ActiveProtectionNotifier.notifyMemoryCardScanning(filePath);
		if (EventIntent.isEnabled(context))
		{
			EventIntent intent = new EventIntent(context, EventTypes.FSS_SCAN_START);
			putFilePath(intent, filePath);
			context.startService(intent);
		}
	}

	/**
	 * Items go to the notifier unchanged, but putFileDetections leaves the extra out when the
	 * array is empty.
	 */
	public static void notifyFileDetection(Context context, MalwareFoundItemFile[] items)
	{
		ActiveProtectionNotifier.notifyFileSystemDetection(items);
		if (EventIntent.isEnabled(context))
		{
			EventIntent intent = new EventIntent(context, EventTypes.FSS_DETECTION);
			putFileDetections(intent, items);
			context.startService(intent);
		}
	}
	
	public static void notifyFileScanComplete(Context context, String filePath)
	{
		ActiveProtectionNotifier.notifyMemoryCardScanComplete(filePath);
		if (EventIntent.isEnabled(context))
		{
			EventIntent intent = new EventIntent(context, EventTypes.FSS_SCAN_COMPLETE);
			putFilePath(intent, filePath);
			context.startService(intent);
		}
	}
	
	/**
	 * Package added, replaced and uninstalled events send only the package name and have no local
	 * notifier call.
	 */
	protected static void notifyPackageAdded(Context context, String pkg)
	{
		if (EventIntent.isEnabled(context))
		{
			EventIntent intent = new EventIntent(context, EventTypes.PACKAGE_ADDED);
			putPackageName(intent, pkg);
			context.startService(intent);
		}
	}

	protected static void notifyPackageReplaced(Context context, String pkg)
	{
		if (EventIntent.isEnabled(context))
		{
			EventIntent intent = new EventIntent(context, EventTypes.PACKAGE_REPLACED);
			putPackageName(intent, pkg);
			context.startService(intent);
		}
	}
	
	protected static void notifyPackageUninstalled(Context context, String pkg)
	{
		if (EventIntent.isEnabled(context))
		{
			EventIntent intent = new EventIntent(context, EventTypes.PACKAGE_UNINSTALLED);
			putPackageName(intent, pkg);
			context.startService(intent);
		}
	}
	
	public static void notifyIsScanStart(Context context, String pkg, String displayName)
	{
		ActiveProtectionNotifier.notifyInstallScanning(pkg, displayName);
		if (EventIntent.isEnabled(context))
		{
			EventIntent intent = new EventIntent(context, EventTypes.IS_SCAN_START);
			putPackageName(intent, pkg);
			putDisplayName(intent, displayName);
			context.startService(intent);
		}
	}

	/**
	 * Carries the package, the display name and the matched definition as JSON, so the receiver
	 * can call getMatchedDef on this intent.
	 */
	public static void notifyIsDetection(Context context, String pkg, String displayName, DefinitionMetadata matchedDef)
	{
		ActiveProtectionNotifier.notifyInstallDetection(pkg, displayName, matchedDef);
		if (EventIntent.isEnabled(context))
		{
			EventIntent intent = new EventIntent(context, EventTypes.IS_DETECTION);
			putPackageName(intent, pkg);
			putDisplayName(intent, displayName);
			putMatchedDef(intent, matchedDef);
			context.startService(intent);
		}
	}
	
	public static void notifyIsScanComplete(Context context, String pkg, String displayName)
	{
		ActiveProtectionNotifier.notifyInstallScanComplete(pkg, displayName);
		if (EventIntent.isEnabled(context))
		{
			EventIntent intent = new EventIntent(context, EventTypes.IS_SCAN_COMPLETE);
			putPackageName(intent, pkg);
			putDisplayName(intent, displayName);
			context.startService(intent);
		}
	}
	
	public static void notifyEsAppStarted(Context context, String pkg)
	{
		if (EventIntent.isEnabled(context))
		{
			EventIntent intent = new EventIntent(context, EventTypes.ES_APP_STARTED);
			putPackageName(intent, pkg);
			context.startService(intent);
		}
	}
	
	public static void notifyEsScanStart(Context context, String pkg)
	{
		if (EventIntent.isEnabled(context))
		{
			EventIntent intent = new EventIntent(context, EventTypes.ES_SCAN_START);
			putPackageName(intent, pkg);
			context.startService(intent);
		}
	}

	public static void notifyEsDetection(Context context, String pkg, String displayName, DefinitionMetadata matchedDef)
	{
		ActiveProtectionNotifier.notifyExecutionDetection(pkg, displayName, matchedDef);
		if (EventIntent.isEnabled(context))
		{
			EventIntent intent = new EventIntent(context, EventTypes.ES_DETECTION);
			putPackageName(intent, pkg);
			putDisplayName(intent, displayName);
			putMatchedDef(intent, matchedDef);
			context.startService(intent);
		}
	}

	public static void notifyEsScanComplete(Context context, String pkg)
	{
		if (EventIntent.isEnabled(context))
		{
			EventIntent intent = new EventIntent(context, EventTypes.ES_SCAN_COMPLETE);
			putPackageName(intent, pkg);
			context.startService(intent);
		}
	}

	/**
	 * The safe flag travels in the "safe" extra. A missing extra reads back as false through
	 * isSafe.
	 */
	public static void notifyUsbDebugDetection(Context context, boolean safe)
	{
		ActiveProtectionNotifier.notifyUsbDebugChanged(safe);
		if (EventIntent.isEnabled(context))
		{
			EventIntent intent = new EventIntent(context, EventTypes.USBDBG_DETECTION);
			putSafe(intent, safe);
			context.startService(intent);
		}
	}
	
	public static void notifyUnknownSourceDetection(Context context, boolean safe)
	{
		ActiveProtectionNotifier.notifyUnknownSourcesChanged(safe);
		if (EventIntent.isEnabled(context))
		{
			EventIntent intent = new EventIntent(context, EventTypes.UNKSRC_DETECTION);
			putSafe(intent, safe);
			context.startService(intent);
		}
	}

	/**
	 * The notifier is called even for a null number. The null test comes before isEnabled, so a
	 * null number skips the receiver lookup and sends no event.
	 */
	public static void notifyDialerDetection(Context context, String number)
	{
		ActiveProtectionNotifier.notifyDialerDetection(number);
		if (number != null && EventIntent.isEnabled(context))
		{
			EventIntent intent = new EventIntent(context, EventTypes.DIALER_DETECTION);
			putNumberDialed(intent, number);
			context.startService(intent);
		}
	}
	
	public static void notifySysScanStarted(Context context)
	{
		if (EventIntent.isEnabled(context))
		{
			EventIntent intent = new EventIntent(context, EventTypes.ASYNC_SYSSCAN_STARTED);
			context.startService(intent);
		}
	}

	/**
	 * Carries no extras. notifySysScanComplete separately reports cancellation through its
	 * canceled flag together with the threat count.
	 */
	public static void notifySysScanCanceled(Context context)
	{
		if (EventIntent.isEnabled(context))
		{
			EventIntent intent = new EventIntent(context, EventTypes.ASYNC_SYSSCAN_CANCELED);
			context.startService(intent);
		}
	}
	
	public static void notifySysScanComplete(Context context, int threatsFound, boolean canceled)
	{
		if (EventIntent.isEnabled(context))
		{
			EventIntent intent = new EventIntent(context, EventTypes.ASYNC_SYSSCAN_COMPLETE);
			putThreatsFound(intent, threatsFound);
			putCanceled(intent, canceled);
			context.startService(intent);
		}
	}
	
	/**
	 * Changes the caller's own intent: its component becomes the receiver class and its type extra
	 * becomes UNCLASSIFIED before it is started.
	 */
	public static void forwardUnclassifiedEvent(Context context, Intent intent)
	{
		if (EventIntent.isEnabled(context))
		{
			EventIntent.setEventClassAndType(context, EventTypes.UNCLASSIFIED, intent);
			context.startService(intent);
		}
	}
}

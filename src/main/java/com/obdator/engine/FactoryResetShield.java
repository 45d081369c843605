/*
 * Detects when one fixed settings screen comes to the top of the running tasks and tells the
 * registered listeners. Callers poll isFactoryReset, which compares the current top activity with
 * the one kept from the previous call in shared static state, so a detection fires once per
 * arrival rather than once per poll.
 */
package com.obdator.engine;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class FactoryResetShield {

	/**
	 * Every access to this registry locks on the list itself.
	 */
	private static ArrayList<FactoryResetListener> listeners = new ArrayList<FactoryResetListener>();	
	private static String lastTopActivity = null;	

	// Add the factory reset listener to the listener list.
	public static void addListener(FactoryResetListener listener) {
		synchronized (listeners) {
			// An already present listener is not added again, so each one is notified at most once
			// per detection.
			if (listeners.indexOf(listener) < 0) {
				listeners.add(listener);
			}
		}
	}

	// Remove the factory reset listener
	public static void removeListener(FactoryResetListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	// This method is called to notify listeners.
	protected static void tellListenersAboutFactoryResetDetection(Context context) {
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				try {
					listeners.get(i).factoryResetDetection();
				} catch (Exception e) {
					// A listener that throws is dropped from the list.
					Logging.e("Bad active protection listener encountered", e);
					listeners.remove(i);
				}
			}
		}
	}
	
	protected static boolean isFactoryReset(Context context){
		boolean result = false;
		String curTopActivity = getTopActivity(context);
		// When no task is visible, the remembered activity is cleared, so the same screen
		// appearing again later is reported again.
		if (curTopActivity == null) {
			lastTopActivity = null;
		} else if(!curTopActivity.equalsIgnoreCase(lastTopActivity)){
			lastTopActivity = curTopActivity;
			if(curTopActivity.equalsIgnoreCase("com.android.settings/com.android.settings.MasterClear")) {
				tellListenersAboutFactoryResetDetection(context);
				result = true;
			}
		}
		return result;
	}
	
	private static String getTopActivity(Context context){
    	ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    	List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
    	String topActivity = null;
    	if(!taskInfo.isEmpty()) {
    		topActivity = taskInfo.get(0).topActivity.flattenToString();
    	}
    	return topActivity;
    }

}

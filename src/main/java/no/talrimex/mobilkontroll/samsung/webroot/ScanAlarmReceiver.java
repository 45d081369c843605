package no.talrimex.mobilkontroll.samsung.webroot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.obdator.engine.LmExceptions;
import com.obdator.engine.Scanner;

/**
 * Scheduled scan alarm (set by AlarmScheduler): records when it fired, which AlarmScheduler uses
 * as the start of a changed schedule, and starts a background scan when scheduled scans are
 * enabled, the engine is licensed and no scan is running.
 */
public class ScanAlarmReceiver extends BroadcastReceiver {
	private static final String TAG = "ScanAlarmReceiver: ";

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Written before the checks, so a skipped scan still counts as a firing. commit writes
		// synchronously.
		prefs.edit().putLong("LastScanAlarm", System.currentTimeMillis()).commit();

		// SchedulingEnabled counts as on when it was never set. A running scan makes this alarm do
		// nothing, with no retry until the next alarm.
		if (prefs.getBoolean("SchedulingEnabled", true) && WebRootHelper.isWebRootActive() && !Scanner.scanInProgress()) {
			try {
				Scanner.startScan(context.getApplicationContext(), new BackgroundScanner());
			} catch (LmExceptions.WRLicenseManagerEngineNotActivated e) {
				Log.d(TAG, "onReceive(): " + e);
			} catch (LmExceptions.WRLicenseManagerEngineLicenseExpired e) {
				Log.d(TAG, "onReceive(): " + e);
			}
		}
	}
}

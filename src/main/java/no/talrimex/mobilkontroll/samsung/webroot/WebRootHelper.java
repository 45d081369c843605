package no.talrimex.mobilkontroll.samsung.webroot;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obdator.engine.EngineLicenseManager;
import com.obdator.engine.LmExceptions;
import com.obdator.engine.Scanner;

import no.talrimex.mobilkontroll.samsung.ActivityAntiVirus;
import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.events.ToastEvent;

/**
 * The app's entry points into the anti-malware engine: full and single-package scans, scan
 * schedules and the licence state. Every scan stays behind the engine's licence check; when the
 * engine is not activated the scan does not run.
 */
public class WebRootHelper {
	private static final String TAG = "WebRootHelper";

	private WebRootHelper() {}

	public static boolean isWebRootActive() {
		// The licence is asked on every call, not cached.
		return EngineLicenseManager.getLicenseState(FMDMApplication.getAppContext()).isValid;
	}

	/**
	 * Starts a full scan whose progress goes to the antivirus screen's handler.
	 */
	public static void runFullSystemScan(ActivityAntiVirus.CallbackHandler callbackHandler) {
		// Created before startScan so the licence-error path can post through it.
		MyScannerListener listener = new MyScannerListener(callbackHandler);
		try {
			Scanner.startScan(FMDMApplication.getAppContext(), listener);
		} catch (LmExceptions.WRLicenseManagerEngineNotActivated e) {
			notActivated(listener, e);
		} catch (LmExceptions.WRLicenseManagerEngineLicenseExpired e) {
			notActivated(listener, e);
		}
	}

	/**
	 * Moves the repeating scan schedule to start from now, and updates the definitions daily.
	 */
	public static void resetRepeatingSystemScan() {
		Context context = FMDMApplication.getAppContext();
		// The old alarm is cancelled first so the new schedule starts from now.
		AlarmScheduler.cancelSceduledScan(context);
		AlarmScheduler.setupScanSchedule(context);
		// 24 is the definition update period in hours.
		AlarmScheduler.setupDefUpdateSchedule(context, 24);
	}

	public static void cancelScan() {
		Scanner.cancelScan();
	}

	public static void stopSchedule() {
		Context context = FMDMApplication.getAppContext();
		AlarmScheduler.cancelSceduledScan(context);
		AlarmScheduler.cancelSceduledDefUpdate(context);
	}

	/**
	 * Scans a newly installed package on a worker thread and opens the install-shield alert when
	 * it is malware.
	 */
	public static void scanPackage(final Context context, final String packageName) {
		// The worker thread holds the application context, not the caller's context.
		final Context appContext = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (Scanner.scanPackage(appContext, packageName)) {
						Intent intent = new Intent(appContext, InstallShieldAlertActivity.class);
						intent.putExtra("packageName", packageName);
						// Needed because the activity is started from a non-activity context.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						appContext.startActivity(intent);
					}
				} catch (LmExceptions.WRLicenseManagerEngineNotActivated e) {
					// Licence errors only log: no alert opens.
					Log.d(TAG, "scanPackage(): " + e);
				} catch (LmExceptions.WRLicenseManagerEngineLicenseExpired e) {
					Log.d(TAG, "scanPackage(): " + e);
				}
			}
		}).start();
	}

	private static void notActivated(MyScannerListener listener, RuntimeException e) {
		Log.d(TAG, "runFullSystemScan(): " + e);
		// Tells the user that the scan did not start.
		listener.mBus.post(new ToastEvent(R.string.antivirus_not_activated));
	}
}

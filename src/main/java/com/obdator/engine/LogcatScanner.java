/*
 * Watches the system log for browsing and app-launch activity and reacts to it. `run()` starts a
 * `logcat` child process and reads its output line by line on the calling thread. `generateMarker`
 * writes a random marker line to the log, and `awaitMarker` skips everything up to that marker, so
 * only lines logged after startup are processed. Each later line goes to `processLogLine`, which
 * fans out to the activity, URL, factory-reset and device-admin checks. `stop()` may be called
 * from another thread; it sets a shared volatile flag and logs a fresh marker so the blocked
 * reader wakes up.
 */
package com.obdator.engine;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;

/**
 * Scans logcat output for visited URLs, started activities and device admin removal attempts.
 */
class LogcatScanner implements Runnable {
	/**
	 * Written by `stop()` on another thread and read by the reading loop, so it is volatile; once
	 * true it is never reset, so an instance runs only once.
	 */
	private volatile boolean stopped = false;
	private Context appContext;
	private Handler handler;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Application context.
	 * @param handler
	 *            Handler passed on to URL scan tasks.
	 */
	public LogcatScanner(Context context, Handler handler) {
		this.appContext = context;
		this.handler = handler;
	}

	/**
	 * The loop tests the flag only after `readLine` returns, so the marker line written here is
	 * read but never processed.
	 */
	public synchronized void stop() {
		stopped = true;
		generateMarker(); // Calling this will unblock log reader so stop
		                  // command is processed promptly
	}

	@Override
	public void run() {
		String command = "logcat";
		// Logcat filter specs in tag:priority form; `*:S` silences all other tags, and the marker
		// tag is included so `awaitMarker` can see its own line.
		String args = "Controller:V ActivityManager:I SearchDialog:I webkit:V WebrootSecurityMarker:I PackageManager:W *:S";
		Logging.d("ENTER: log scanner");
		Process logProcess = null;
		BufferedReader reader = null;
		try {
			// The child process is owned by this method and is destroyed in the finally block
			// whichever way the loop ends.
			logProcess = Runtime.getRuntime().exec(new String[] { command, args });
			reader = new BufferedReader(new InputStreamReader(logProcess.getInputStream()), 8192);
			String line = null;
			// Logcat first prints lines already in its buffer, so waiting for a marker logged now
			// skips that backlog.
			awaitMarker(reader);
			Logging.d("Log scanner starting main loop...");
			// Ends on end of stream (for example when the process dies) or when `stop()` has set
			// the flag.
			while ((line = reader.readLine()) != null && !stopped) {
				processLogLine(line);
			}
			Logging.d("Log scanner leaving main loop");
		} catch (IOException e) {
			Logging.e("Failed to execute Log scanner", e);
		} finally {
			// Reader and process are released in separate try blocks, so a failure closing the
			// reader still lets the process be destroyed.
			try {
				Logging.d("Log scanner closing reader");
				if (reader != null) {
					reader.close();
				}
				Logging.d("Log scanner closed reader");
			} catch (Exception e) {
				// Do nothing
			}
			try {
				Logging.d("Kill logcat");
				if (logProcess != null) {
					logProcess.destroy();
				}
			} catch (Exception e) {
				// Do nothing
			}
		}
		Logging.d("EXIT: log scanner");
	}

	/**
	 * Generate a new security marker and send to logcat.
	 * 
	 * @return Security marker string
	 */
	private String generateMarker() {
		// A new random number each call keeps a marker from matching a line left by an earlier
		// run.
		String marker = String.format("WSM:-:*%d", Integer.valueOf(new Random().nextInt()));
		Log.i("WebrootSecurityMarker", marker);
		return marker;
	}

	/**
	 * Wait for marker to appear in log reader's stream so we know where to begin looking.
	 * The line following the marker is consumed as well.
	 * 
	 * @param reader
	 *            Log reader
	 * @throws IOException
	 */
	private void awaitMarker(BufferedReader reader) throws IOException {
		// A matching line only sets the flag, so the loop reads one more line before returning; it
		// also returns on end of stream or stop without finding the marker.
		boolean markerFound = false;
		String marker = generateMarker();
		while (true) {
			String line = reader.readLine();
			if (line == null || stopped || markerFound) {
				return;
			}
			if (line.contains(marker)) {
				markerFound = true;
			}
		}
	}

	/**
	 * Process a line of log data.
	 * 
	 * @param line
	 *            Data from log
	 */
	private void processLogLine(String line) {
		// Activity handling runs on every line whatever the settings; both preferences are read
		// again for each line, so changes apply without a restart.
		handleActivityLine(appContext, line);
		boolean isSecureWebBrowsingEnabled = SecureWebBrowsing.getEnabled(appContext);
		boolean isDeviceAdminEnabled = AppPreferencesEngine.getBooleanPreference(appContext, "PREF_DEVICE_ADMINISTRATION_ENABLED");

		if (isSecureWebBrowsingEnabled) {
			try {
				checkFactoryReset();

				// For Kindle Fire, scan URLs that show up in the log
				if (isAmazonKindleFire()) {
					// URL scanning is limited to the device models matched by
					// `isAmazonKindleFire`; a line consumed as a URL returns early and skips the
					// device-admin check.
					if (isSecureWebBrowsingEnabled) {
						if (scanUrlFromLine(line)) {
							return;
						}
					}
				}
			} catch (StringIndexOutOfBoundsException e) {
				Logging.e("Unexpected format for string in log: " + line, e);
			}
		}
		if (isDeviceAdminEnabled) {
			checkDeviceAdminRemoval(line);
		}
	}

	private void checkFactoryReset() {
		FactoryResetShield.isFactoryReset(appContext);
	}

	private void checkDeviceAdminRemoval(String line) {
		// Matches the package manager's refusal message for this app's own package only, built
		// from its package name.
		String removalString = "Not removing package " + appContext.getPackageName() + ": has active device admin";
		if (line.contains(removalString)) {
			LostDeviceProtection.askDelegateToDeregisterAsDeviceAdmin();
		}
	}

	/**
	 * Check if the device is a Kindle Fire
	 * 
	 * @return true if a Kindle Fire device, false if not
	 */
	public static boolean isAmazonKindleFire() {
		// Manufacturer and model are compared case-insensitively against fixed strings; any other
		// device returns false.
		if (Build.MANUFACTURER.equalsIgnoreCase("Amazon") && (Build.MODEL.equalsIgnoreCase("Kindle Fire") || Build.MODEL.equalsIgnoreCase("KFTT"))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Extract a URL from a line of log data.
	 * 
	 * @param line
	 *            Log data
	 * @return true if URL was parsed and processed, else false
	 */
	private boolean scanUrlFromLine(String line) {
		// ignore lines from our own process
		if (line.contains(Integer.valueOf(android.os.Process.myPid()).toString())) {
			// The PID digits may match anywhere in the line, so any line containing them is
			// skipped.
			return false;
		}
		else if (line.contains("Intent {") && line.contains("android.intent.action.VIEW") && line.contains("dat=http")) {
			String queryRemainder = line.substring(line.indexOf("dat=") + 4);
			String query = queryRemainder.substring(0, queryRemainder.indexOf(" "));
			Logging.d("Checking url: " + query);
			// Each matched URL gets its own new thread; the handler is passed on to the task
			// unchanged.
			new Thread(new UrlScanTask(query, appContext, handler, false)).start();
		} else if (line.contains("android.intent.action.SEARCH") && line.contains("S.query=") && !line.contains("component=com.android.vending")) {
			// SEARCH BOX
			String query = line.substring(line.indexOf("S.query=") + 8);
			// The query runs from after `S.query=` up to `;S.user`.
			query = query.substring(0, query.indexOf(";S.user"));

			// A query containing a space is taken as search text, not a URL, and is not scanned.
			if (!query.contains(" ")) {
				if (query.indexOf("http") == 0) {
					// Drops the scheme by cutting after the URL-encoded `://`, e.g.
					// `http%3A%2F%2Fa.com%2Fx` becomes `a.com%2Fx`, which `Uri.decode` turns into
					// `a.com/x`.
					query = query.substring(query.indexOf("%3A%2F%2F") + 9);
				}
				Logging.d("Checking url: " + query);
				new Thread(new UrlScanTask(Uri.decode(query), appContext, handler, false)).start();
			}
		} else if (line.contains("guessURL before queueRequest:")) {
			// WEBKIT
			String query = line.substring(line.indexOf("queueRequest: ") + 14);
			Logging.d("Checking url: " + query);
			new Thread(new UrlScanTask(query, appContext, handler, false)).start();
		} else if (line.contains("Page Started Url =")) {
			String query = line.substring(line.indexOf("Page Started Url  =") + 19);
			Logging.d("Checking url: " + query);
			new Thread(new UrlScanTask(query, appContext, handler, false)).start();
		} else {
			return false;
		}
		// Reached only from a branch that started a scan task.
		return true;
	}

	/**
	 * Checks a line of log data for activity-related information.
	 * 
	 * @param context
	 *            Application context
	 * @param line
	 *            Line of log data
	 */
	private void handleActivityLine(Context context, String line) {
		// Every line containing this word is considered, not just lines from the ActivityManager
		// tag.
		if (line.contains("ActivityManager")) {
			String componentName = extractComponentName(line);
			// if we couldn't match on a specific component, then attempt a more liberal scan
			if (componentName == null) {
				// With no package found, only lines mentioning START trigger the general scan with
				// a null path.
				if (line.contains("START")) {
					ShieldManager.scanPath(context, null);
				}
			}
			// else, scan the installed package that matches the prefix of the requested component
			else {
				ShieldManager.scanPath(context, componentName);
			}
		}
	}

	private static String substringAfter(String text, String startStr) {
		// Callers check `contains` first; if `startStr` were absent, `indexOf` returns -1 and the
		// cut would start at `startStr.length() - 1`.
		return text.substring((text.indexOf(startStr) + startStr.length()));
	}

	/**
	 * Parse out the app's package name, if one can be found on the log line.
	 * @param line
	 * @return package name of the app
	 */
	private String extractComponentName(String line) {
		String componentName = null;
		// `cmp=com.a.app/.Main }` gives `com.a.app`; without a slash after position 0, the whole
		// rest of the line is kept.
		if (line.contains("Starting activity: Intent {") && line.contains("cmp=")) {
			componentName = substringAfter(line, "cmp=");
			if (componentName.indexOf("/") > 0) {
				componentName = componentName.substring(0, componentName.indexOf("/"));
			}
		} else if (line.contains("Starting: Intent {") && line.contains("cmp=")) {
			componentName = substringAfter(line, "cmp=");
			if (componentName.indexOf("/") > 0) {
				componentName = componentName.substring(0, componentName.indexOf("/"));
			}
		} else if (line.contains("Start proc ")) {
			// `Start proc com.a.app:remote for activity ...` cuts at the first space and then at
			// the colon, giving `com.a.app`.
			componentName = substringAfter(line, "Start proc ");
			if (componentName.indexOf(" ") > 0) {
				componentName = componentName.substring(0, componentName.indexOf(" "));
				if (componentName.indexOf(":") > 0) {
					componentName = componentName.substring(0, componentName.indexOf(":"));
				}
			}
			// This exact literal is treated as no package.
			if (componentName.equals("app.processName")) {
				componentName = null;
			}
		} else if (line.contains("Displayed activity ")) {
			componentName = substringAfter(line, "Displayed activity ");
			if (componentName.indexOf("/") > 0) {
				componentName = componentName.substring(0, componentName.indexOf("/"));
			}
		} else if (line.contains("Displayed ")) {
			// Tested after the "Displayed activity " branch because every line matching that
			// phrase also contains "Displayed ".
			componentName = substringAfter(line, "Displayed ");
			if (componentName.indexOf("/") > 0) {
				componentName = componentName.substring(0, componentName.indexOf("/"));
			}
			// Text that still holds this label is not a package name, so no component is reported.
			if (componentName.contains("shortComponentName:")) {
				componentName = null;
			}
		}
		return componentName;
	}
}

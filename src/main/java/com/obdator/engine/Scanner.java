package com.obdator.engine;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

//---------------------------------------------------------------------------------------------
/**
 * Wrapper class around ScanExecutor to provide an easy to use public interface to scan local files,
 * packages and keep scanning state consistent between activity restarts.
 */
public final class Scanner {
	
	/**
	 * Broadcast on every scan state change.
	 */
	public static final String ACTION_SCAN_STATE_CHANGED = "com.obdator.security.action.SCAN_STATE_CHANGED";
	
	/*
	 * private constructor to prevent instantiation
	 */
	private Scanner(){}
	
	/**
	 * Returns true if a package with the given packageName is installed
	 * @param packageName
	 * @return true if the package is installed
	 */
	public static boolean packageInstalled(final Context context, final String packageName) {
		boolean packageInstalled;
		try {
			// Looks the package up in the PackageManager; a NameNotFoundException counts as not
			// installed.
			packageInstalled = (context.getPackageManager().getPackageInfo(packageName, 0) != null);
		} catch (PackageManager.NameNotFoundException e) {
			packageInstalled = false;
		}

		return packageInstalled;
	}
	
	/**
	 * Scans the package installed by the given packageName
	 * @param packageName
	 * @return true if the scan produced a result
	 */
	public static boolean scanPackage(final Context context, final String packageName){
		// License is checked before any scan entry point.
		EngineLicenseManager.checkLicenseValid(context);
		// Runs synchronously on the calling thread.
		return ScanExecutor.scanPackage(context, ScanExecutor.ScanType.SYNC_SCAN, packageName, null) != null;
	}
	
	/**
	 * Scans the local file at the given path
	 * @param filePath
	 * @return true if the scan produced a result
	 */
	public static final boolean scanFile(final Context context, final String filePath) {
		EngineLicenseManager.checkLicenseValid(context);
		return ScanExecutor.scanFile(context, ScanExecutor.ScanType.SYNC_SCAN, filePath, null) != null;
	}
	
	/**
	 * Returns true if root is available
	 * @return Returns true if root is available
	 */
	public static boolean isRootAvailable() {
		return HostSecurityChecks.isRooted();
	}
	
	/**
	 * Adds a listener for this scan. Upon completion of the current scan, the listener will be 
	 * removed.
	 * @param listener
	 */
	public static void addScannerListener(final ScannerListener listener) {
		ScannerEventDispatcher.addListener(listener);
	}
	
	/**
	 * Removes the given listener
	 * @param listener
	 */
	public static void removeScannerListener(final ScannerListener listener) {
		ScannerEventDispatcher.removeListener(listener);
	}
	
	/**
	 * @return Returns true if a scan is already in progress.
	 */
	public static boolean scanInProgress() {
		return BackgroundScanner.isRunning();
	}
	
	/**
	 * Starts a background scan. Once started, a scan will complete unless one
	 * of the following occurs:
	 * 
	 * 1) Calling #cancelScan is called
	 * 2) The process running the scan is killed
	 * 3) The OS shuts down
	 * 4) The application is uninstalled
	 * 
	 * Attempting to start another scan after one has already been started will
	 * be ignored. Calling scanInProgress after calling this method will return true.
	 * 
	 * @param context
	 */
	public static boolean startScan(final Context context) {
		return startScan(context, null);
	}
	
	/**
	 * Starts a background with a listener to be notified of results upon completion.
	 * Once started, a scan will complete unless one of the following occurs:
	 * 
	 * 1) Calling #cancelScan is called
	 * 2) The process running the scan is killed
	 * 3) The OS shuts down
	 * 4) The application is uninstalled
	 * 
	 * Attempting to start another scan after one has already been started will
	 * be ignored. Calling scanInProgress after calling this method will return true.
	 * 
	 * @param listener Provides a listener to be notified of scan callbacks. Note that an identical version
	 * of this listener will be notified whether it is added from this method, or manually by a call to
	 * #addScannerListener.
	 * 
	 * @param context
	 */
	public static boolean startScan(final Context context, final ScannerListener listener) {
		EngineLicenseManager.checkLicenseValid(context);
		boolean scanStarted = false;
		
		// create returns null when a scan cannot start. In that case the listener is not added.
		BackgroundScanner scanner = BackgroundScanner.create(context, new BackgroundScanner.ScanCallback() {
			@Override public void onScanStateChanged(Context context, boolean broadcastChange) {
				// signal to external listeners that the status has changed
				context.sendBroadcast(new Intent(ACTION_SCAN_STATE_CHANGED));
				
				// manually clear listeners
				if (broadcastChange) {
					ScannerEventDispatcher.clearListeners();
				}
			}
		});
		
		if (scanner != null) {
			// The listener is added before the thread starts so early events reach it.
			addScannerListener(listener);
			// The scan runs on its own new thread, so this method returns before it finishes.
			new Thread(scanner).start();
			scanStarted = true;
		}
		
		return scanStarted;
	}
	
	/**
	 * Cancels any scans on the scanner whether they were started by an application
	 * or by a call to startScan
	 */
	public static void cancelScan() {
		BackgroundScanner.cancel();
	}
	
	/**
	 * Starts a background scan of all installed packages. Returns before the scan is complete, no callbacks or blocking.
	 */
	public static final void scanInstalledPackages(final Context context) {
		BackgroundScanner.runScan(context);
	}
	
	/**
	 * Executes a synchronous scan on all running packages. Results are not captured and listeners are not notified.
	 */
	public static final void scanRunningPackages(final Context context) {
		BackgroundScanner.runActivityScan(context);
	}
}

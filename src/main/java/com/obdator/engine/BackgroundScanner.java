/*
 * Runs a full malware scan. It covers every installed package and, when the file-scan option is
 * set, the data directory and each storage directory. The scanner is a single instance obtained
 * from create and executed through run. ScanExecutor performs the per-item asynchronous scans,
 * scanAndCountMalware is called after dispatch to collect the threat count, and progress goes to
 * ScannerEventDispatcher as baseProgress plus three shares updated by the dispatch loop and the
 * result callbacks. A static LOCK guards the singleton and the scanActive/activityScanActive
 * flags, so the lighter runScan and runActivityScan entry points either refuse to start or poll
 * while another scan holds that state.
 */
package com.obdator.engine;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.PowerManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

final class BackgroundScanner implements Runnable
{
	/**
	 * finished is false when setup is done and scanning is about to begin, and true once at the
	 * very end of run, whether the scan completed, was stopped or failed.
	 */
	interface ScanCallback {
		void onScanStateChanged(Context context, boolean finished);
	}

    /**
     * Guards instance, scanActive, activityScanActive and each instance's stopRequested flag. Java
     * monitors are reentrant, so methods that already hold LOCK can call isRunning.
     */
    private static final Object LOCK = new Object();
    /**
     * Non-null from a successful create until run's finally clears it; isRunning reports exactly
     * this.
     */
    private static BackgroundScanner instance = null;
    /**
     * Set while a runScan call owns the lightweight scan slot; activityScanActive plays the same
     * role for runActivityScan.
     */
    private static boolean scanActive = false;
    private static boolean activityScanActive = false;
    /**
     * Progress share earned by dispatching apps in scanInstalledApps; it reaches at most perc/2.
     */
    private int appProgress;
    private int appsDone;
    private int appsScanned;
    private int appsTotal;
    /**
     * Points already consumed before scanning starts: 4, or 14 when the definitions update ran
     * first.
     */
    private int baseProgress;
    private ScanCallback callback;
    private Context context;
    private int fileProgress;
    private long filesDone;
    private int filesScanned;
    private long filesTotal;
    /**
     * Progress share earned by completed app results; at most the other perc/2.
     */
    private int installedAppsProgress;
    private boolean stopRequested;
    private int threatCount;
    /**
     * Synchronized list, so result callbacks can add detected paths while run reads its size
     * without extra locking.
     */
    private final List<String> detectedFiles = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Returns null when a scanner already exists, so a caller can tell a scan is in progress.
     * instance is cleared only in run's finally, so the returned object must be run for any later
     * create to succeed.
     */
    public static BackgroundScanner create(Context context, ScanCallback scanCallback) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new BackgroundScanner(context, scanCallback);
                return instance;
            }
            return null;
        }
    }

    private BackgroundScanner(Context context, ScanCallback scanCallback) {
        this.context = context;
        this.callback = scanCallback;
        this.stopRequested = false;
        this.threatCount = 0;
        this.appsScanned = 0;
        this.filesScanned = 0;
    }

    /**
     * Only sets the flag. The running scan acts on it at its next handleStop check, including the
     * cancel check inside directory walks. Calling it with no scanner present does nothing.
     */
    public static void cancel() {
        synchronized (LOCK) {
            if (instance != null) {
                instance.requestStop();
            }
        }
    }

    public static boolean isRunning() {
        boolean running;
        synchronized (LOCK) {
            running = instance != null;
        }
        return running;
    }

    private void requestStop() {
        synchronized (LOCK) {
            this.stopRequested = true;
        }
    }

    private boolean isStopRequested() {
        boolean requested;
        synchronized (LOCK) {
            requested = this.stopRequested;
        }
        return requested;
    }

    /**
     * Returns true at most once: the preference is written before the definitions update, so an
     * update that throws is not retried on later scans.
     */
    private boolean shouldRunInitialScan(Context context) {
        if (EngineLicenseManager.isInitOptionSet(context, InitOptionsEnum.OPTION_LOCAL_SCAN) && !AppPreferencesEngine.getBooleanPreference(context, "PREF_INIT_SCAN_OCCURRED")) {
            AppPreferencesEngine.setBooleanPreference(context, "PREF_INIT_SCAN_OCCURRED", true);
            return true;
        }
        return false;
    }

    /**
     * Splits progress into a budget of 100. With an initial scan the base is 10+4=14, and
     * installed apps get 50-14=36 when file scanning is on (storage gets 50) or 100-14=86 when it
     * is off. Without the initial scan the base is 4, giving apps 46 or 96.
     */
    @Override
    public void run() {
        // PARTIAL_WAKE_LOCK keeps the CPU running while the screen may turn off. It is released in
        // the innermost finally.
        PowerManager.WakeLock wakeLock = ((PowerManager) this.context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WebrootSecurity");
        wakeLock.acquire();
        long startTime = 0;
        // Each beginUpdate is made before the try so that the matching endUpdate in the finally
        // always pairs with it.
        MalwareFoundFileList.beginUpdate(this.context);
        MalwareFoundAppList.beginUpdate(this.context);
        try {
            // Checked before the lists are cleared, so a stop requested before the scan starts
            // leaves the previous results in place.
            if (handleStop()) {
                return;
            }
            MalwareFoundFileList.clearList(this.context);
            MalwareFoundAppList.clearList(this.context);
            ActiveProtectionIntents.notifySysScanStarted(this.context);
            ScannerEventDispatcher.notifyScanStarting();
            int progress;
            if (shouldRunInitialScan(this.context)) {
                ScannerEventDispatcher.notifyUpdatingDefs(0);
                try {
                    Definitions.updateDefinitions(this.context);
                } catch (Exception e) {
                    Logging.e("Scan definitions update failed.", e);
                    ScannerEventDispatcher.notifyDefUpdateFailed(e);
                }
                progress = 10;
            } else {
                progress = 0;
            }
            // Sent after any definitions update, so the callback sees the scan start only once
            // actual scanning begins.
            notifyCallback(false);
            startTime = System.currentTimeMillis();
            ScanLog.openLog(this.context);
            progress += 4;
            this.appProgress = 0;
            this.installedAppsProgress = 0;
            this.fileProgress = 0;
            this.baseProgress = progress;
            ScannerEventDispatcher.notifyScanProgress(ScannerListener.ScanProgressEventType.ScanningInstalledApps, this.baseProgress, "");
            if (EngineLicenseManager.isInitOptionSet(this.context, InitOptionsEnum.OPTION_FILE_SCAN)) {
                if (handleStop()) {
                    return;
                }
                scanInstalledApps(50 - progress);
                if (handleStop()) {
                    return;
                }
                scanStorage(50);
            } else {
                if (handleStop()) {
                    return;
                }
                scanInstalledApps(100 - progress);
            }
            Logging.i("Waiting for background scans to finish...");
            // Called only after all items have been dispatched; the surrounding log lines mark it
            // as the wait for the asynchronous scans.
            int threatsFound = ScanExecutor.scanAndCountMalware(this.context);
            Logging.i("Finished background scans");
            // Counted only now, since file scans finish asynchronously.
            int filesDetected = this.detectedFiles.size();
            addThreats(threatsFound);
            // These preferences are written only on a full pass; each early return skips them but
            // still runs the finally below.
            AppPreferencesEngine.setLongPreference(this.context, "last_scan", new Date().getTime());
            AppPreferencesEngine.setIntPreference(this.context, "quarantine_items_detected_last_scan", filesDetected);
            AppPreferencesEngine.setIntPreference(this.context, "quarantine_count_since_last_scan", 0);
        } finally {
            // cleanup runs on every exit: completion, stop request or failure
            try {
                MalwareFoundFileList.endUpdate(this.context);
                MalwareFoundAppList.endUpdate(this.context);
                Logging.i(String.format("TIMER: scan: %d", Long.valueOf((System.currentTimeMillis() - startTime) / 1000L)));
                ScanLog.closeLog();
            } finally {
                // Cleared before finishScan, so by the time the finished callback fires, isRunning
                // is false and create can succeed again.
                synchronized (LOCK) {
                    instance = null;
                }
                try {
                    finishScan(this.context);
                } finally {
                    // Released last, after notifications, so the CPU stays awake until every
                    // cleanup step has run even if an earlier one throws.
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                }
            }
        }
    }

    /**
     * Dispatches an asynchronous scan for each installed package. Progress is split between
     * dispatch and completed results, each worth up to perc/2. With integer arithmetic and
     * perc=36, appsTotal=100, i=50, appProgress is 36*50/100/2 = 9.
     */
    private void scanInstalledApps(final int perc) {
        ScanLog.logMessage("Scanning Installed Apps");
        try {
            final List<ApplicationInfo> installedApplications = this.context.getPackageManager().getInstalledApplications(0);
            final PackageManager packageManager = this.context.getPackageManager();
            Logging.d("PackageManager reports that there are " + installedApplications.size() + " installed applications");
            this.appsDone = 0;
            this.appsTotal = installedApplications.size();
            ScanExecutor.ScanResultListener scanResultListener = new ScanExecutor.ScanResultListener() {
                @Override
                public void onScanComplete(boolean isPackage, String packageName, String path) {
                    // Computed before appsDone is incremented, so the first result adds 0 points.
                    // The label is looked up at index appsDone, the count of results received so
                    // far.
                    BackgroundScanner.this.installedAppsProgress = Math.round(perc * BackgroundScanner.this.appsDone / BackgroundScanner.this.appsTotal / 2);
                    ScannerEventDispatcher.notifyScanProgress(ScannerListener.ScanProgressEventType.ScanningInstalledApps, BackgroundScanner.this.baseProgress + BackgroundScanner.this.appProgress + BackgroundScanner.this.installedAppsProgress + BackgroundScanner.this.fileProgress, packageManager.getApplicationLabel((ApplicationInfo) installedApplications.get(BackgroundScanner.this.appsDone)).toString());
                    BackgroundScanner.this.appsDone++;
                }

                @Override
                public void onScanCompleteWithMetadata(boolean isPackage, String packageName, String path, DefinitionMetadata definitionMetadata) {
                    boolean malwareFound = definitionMetadata != null;
                    String name = null;
                    if (definitionMetadata != null) {
                        name = definitionMetadata.getCategory().name();
                    }
                    if (isPackage) {
                        ScannerEventDispatcher.notifyPackageScanned(packageName, malwareFound, name);
                    } else {
                        ScannerEventDispatcher.notifyFileScanned(path, malwareFound, name);
                    }
                }
            };
            int size = installedApplications.size();
            for (int i = 0; i < size; i++) {
                // Checked on every iteration, so a stop ends dispatch after the current package;
                // results already queued are dropped by the ScanExecutor.reset in handleStop.
                if (handleStop()) {
                    return;
                }
                ScanExecutor.scanPackage(this.context, ScanExecutor.ScanType.ASYNC_SCAN, installedApplications.get(i).packageName, scanResultListener);
                countScannedApp(size);
                this.appProgress = Math.round(perc * i / this.appsTotal / 2);
                ScannerEventDispatcher.notifyScanProgress(ScannerListener.ScanProgressEventType.ScanningInstalledApps, this.baseProgress + this.appProgress + this.installedAppsProgress + this.fileProgress, packageManager.getApplicationLabel(installedApplications.get(i)).toString());
            }
            ScanLog.logMessage("Finished Scanning Installed Apps");
        } catch (NullPointerException e) {
            if (this.context == null) {
                throw new NullPointerException("!!! m_context is NULL " + e.getMessage());
            }
            if (this.context.getPackageManager() == null) {
                throw new NullPointerException("!!! m_context.getPackageManager() is NULL " + e.getMessage());
            }
            throw e;
        }
    }

    /**
     * Counts and then scans the data directory before doing the same for the storage directories.
     * filesTotal therefore covers only the data directory during its scan and grows afterwards.
     * For example, with 200 data files and perc=50, fileProgress is 25 after 100 results. The
     * return value is the number of detections recorded so far.
     */
    private int scanStorage(final int perc) {
        ScanLog.logMessage("Scanning Storage");
        this.filesTotal = 0L;
        this.filesDone = 0L;
        final ScanExecutor.ScanResultListener scanResultListener = new ScanExecutor.ScanResultListener() {
            @Override
            public void onScanComplete(boolean isPackage, String packageName, String path) {
                // The guard prevents division by zero when nothing was counted. In that case
                // filesDone is not advanced and file progress stays 0.
                if (BackgroundScanner.this.filesTotal > 0) {
                    BackgroundScanner.this.fileProgress = Math.round((perc * BackgroundScanner.this.filesDone) / BackgroundScanner.this.filesTotal);
                    ScannerEventDispatcher.notifyScanProgress(ScannerListener.ScanProgressEventType.ScanningFiles, BackgroundScanner.this.baseProgress + BackgroundScanner.this.appProgress + BackgroundScanner.this.installedAppsProgress + BackgroundScanner.this.fileProgress, EmptyChecks.getDisplayPath(path));
                    BackgroundScanner.this.filesDone++;
                }
            }

            @Override
            public void onScanCompleteWithMetadata(boolean isPackage, String packageName, String path, DefinitionMetadata definitionMetadata) {
                boolean malwareFound = definitionMetadata != null;
                String name = definitionMetadata == null ? null : definitionMetadata.getCategory().name();
                if (isPackage) {
                    ScannerEventDispatcher.notifyPackageScanned(packageName, malwareFound, name);
                    return;
                }
                ScannerEventDispatcher.notifyFileScanned(path, malwareFound, name);
                // Only file detections are collected here; package detections are only reported to
                // the dispatcher.
                if (malwareFound) {
                    BackgroundScanner.this.detectedFiles.add(path);
                }
            }
        };
        final ScanExecutor.FileVisitor fileVisitor = new ScanExecutor.FileVisitor() {
            @Override
            public void onFile(File file) {
                ScanExecutor.scanFile(BackgroundScanner.this.context, ScanExecutor.ScanType.ASYNC_SCAN, file.getPath(), scanResultListener);
                BackgroundScanner.this.countScannedFile();
            }
        };
        ScanExecutor.ScanCancelCheck scanCancelCheck = new ScanExecutor.ScanCancelCheck() {
            @Override
            public boolean isCancelled() {
                // Routes the walk's cancel check through handleStop, so a stop during a directory
                // walk also sends the cancellation notifications and resets ScanExecutor.
                return BackgroundScanner.this.handleStop();
            }
        };
        String path = Environment.getDataDirectory().getPath();
        this.filesTotal += countFiles(this.context, path, 1);
        ScanExecutor.scanDirectory(this.context, path, fileVisitor, scanCancelCheck);
        List<File> storageDirectories = EmptyChecks.getStorageDirs();
        Iterator<File> it = storageDirectories.iterator();
        while (it.hasNext()) {
            this.filesTotal += countFiles(this.context, it.next().getAbsolutePath(), 1);
        }
        Iterator<File> it2 = storageDirectories.iterator();
        while (it2.hasNext()) {
            ScanExecutor.scanDirectory(this.context, it2.next().getAbsolutePath(), fileVisitor, scanCancelCheck);
        }
        ScanLog.logMessage("Finished Scanning Storage");
        return this.detectedFiles.size();
    }

    /**
     * Returns true once a stop has been requested, after announcing the cancellation and resetting
     * ScanExecutor. Callers then return, and run's finally still calls finishScan.
     */
    private boolean handleStop() {
        if (!isStopRequested()) {
            return false;
        }
        ScannerEventDispatcher.notifyScanCanceled();
        ActiveProtectionIntents.notifySysScanCanceled(this.context);
        ScanExecutor.reset();
        return true;
    }

    /**
     * Passes isStopRequested as the canceled flag, so a stopped scan reports the counts it reached
     * along with the stop.
     */
    private void finishScan(Context context) {
        Logging.i("Apps scanned: " + this.appsScanned + " Files scanned: " + this.filesScanned + " Threats found: " + this.threatCount);
        ScanExecutor.reset();
        ActiveProtectionIntents.notifySysScanComplete(this.context, this.threatCount, isStopRequested());
        ScannerEventDispatcher.notifyScanComplete(this.threatCount, this.appsScanned, this.filesScanned);
        notifyCallback(true);
    }

    /**
     * Swallows exceptions thrown by the callback, so a failing listener cannot interrupt run or
     * skip its cleanup.
     */
    private void notifyCallback(boolean forScanning) {
        try {
            if (this.callback != null) {
                this.callback.onScanStateChanged(this.context, forScanning);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Synchronized on this rather than LOCK; it only serializes updates to the counters.
     */
    private synchronized void countScannedApp(int totalApps) {
        this.appsScanned++;
        Logging.v("Scanning App " + this.appsScanned + " of " + totalApps);
    }

    private synchronized void countScannedFile() {
        this.filesScanned++;
        Logging.v("FilesScanned: " + this.filesScanned + " of " + this.filesTotal);
    }

    private synchronized void addThreats(int threats) {
        this.threatCount += threats;
        Logging.d("ThreatsFound: " + this.threatCount);
    }

    /**
     * Recursively counts regular files, skipping excluded paths, symlinks and unlistable
     * directories, and returning a partial count on a stop. depth starts at 1, so at most 99
     * levels are counted and a directory at depth 100 adds 0. A StackOverflowError is converted to
     * a RuntimeException that propagates out of scanStorage to run's finally.
     */
    private long countFiles(Context context, String parentPath, int depth) {
        long count = 0L;
        if (parentPath != null && !EmptyChecks.isExcludedPath(parentPath) && !isStopRequested() && depth <= 99) {
            try {
                File file = new File(parentPath);
                try {
                    if (EmptyChecks.isSymlinkPath(file)) {
                        return count;
                    }
                } catch (IOException e) {
                    return count;
                }
                File[] files;
                try {
                    files = file.listFiles();
                    // listFiles returns null for a path that is not a directory or cannot be read,
                    // which counts as 0 here.
                    if (files == null) {
                        return count;
                    }
                } catch (SecurityException | OutOfMemoryError e) {
                    return count;
                }
                for (int i = 0; i < files.length && !isStopRequested(); i++) {
                    if (files[i].isDirectory()) {
                        count += countFiles(context, files[i].getPath(), depth + 1);
                    } else if (files[i].isFile()) {
                        count++;
                    }
                }
            } catch (StackOverflowError e) {
                Logging.e("StackOverflowError exception while scanning: " + parentPath);
                throw new RuntimeException("StackOverflowError exception while scanning: " + parentPath);
            }
        }
        return count;
    }

    /**
     * For the caller that took the slot (isBackground true), only a running full scan counts as
     * busy. Any other caller is also busy while another runScan holds scanActive.
     */
    private static boolean isScanBusy(boolean isBackground) {
        boolean busy;
        synchronized (LOCK) {
            busy = (scanActive && !isBackground) || isRunning();
        }
        return busy;
    }

    /**
     * A full scan or a runScan always counts as busy. A concurrent activity scan counts only for a
     * caller that did not take the activity slot.
     */
    private static boolean isActivityBusy(boolean isBackground) {
        boolean busy;
        synchronized (LOCK) {
            busy = (activityScanActive && !isBackground) || scanActive || isRunning();
        }
        return busy;
    }

    /**
     * Check and set happen under one lock, so at most one runScan holds the slot, and none can
     * while a full scan runs.
     */
    private static boolean tryBeginScan() {
        synchronized (LOCK) {
            if (isRunning() || scanActive) {
                return false;
            }
            scanActive = true;
            return true;
        }
    }

    private static void endScan() {
        synchronized (LOCK) {
            scanActive = false;
        }
    }

    /**
     * Refused while a full scan, a runScan or another activity scan is active.
     */
    private static boolean tryBeginActivityScan() {
        synchronized (LOCK) {
            if (isRunning() || scanActive || activityScanActive) {
                return false;
            }
            activityScanActive = true;
            return true;
        }
    }

    private static void endActivityScan() {
        synchronized (LOCK) {
            activityScanActive = false;
        }
    }

    /**
     * Only the caller that takes the slot queues APPINFO scans for every installed package. Any
     * caller then polls every 500 ms, up to 1800 times (900 s), while isScanBusy is true. Only a
     * starter that found nothing busy calls scanAndCountMalware. An interrupt ends the wait early.
     */
    public static final void runScan(Context context) {
        boolean started = tryBeginScan();
        try {
            if (started) {
                List<ApplicationInfo> installedApplications = context.getPackageManager().getInstalledApplications(0);
                for (int i = 0; i < installedApplications.size(); i++) {
                    ScanExecutor.scanPackage(context, ScanExecutor.ScanType.APPINFO_SCAN, installedApplications.get(i).packageName, null);
                }
            }
            if (isScanBusy(started)) {
                // wait at most 1800 * 500 ms for the other scan to finish
                try {
                    int attempts = 1800;
                    while (isScanBusy(started) && attempts > 0) {
                        Thread.sleep(500L);
                        attempts--;
                    }
                } catch (InterruptedException ignored) {
                }
            } else if (started) {
                ScanExecutor.scanAndCountMalware(context);
            }
        } finally {
            // Only the owner releases the slot and writes last_scan, so a refused caller leaves
            // both untouched.
            if (started) {
                endScan();
                AppPreferencesEngine.setLongPreference(context, "last_scan", new Date().getTime());
            }
        }
    }

    /**
     * Same protocol as runScan, applied to the packages of running processes. A process may list
     * several packages in pkgList, and a package shared by several processes is scanned once per
     * listing.
     */
    public static final void runActivityScan(Context context) {
        boolean started = tryBeginActivityScan();
        try {
            if (started) {
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
                for (int i = 0; i < runningAppProcesses.size(); i++) {
                    for (String packageName : runningAppProcesses.get(i).pkgList) {
                        ScanExecutor.scanPackage(context, ScanExecutor.ScanType.APPINFO_SCAN, packageName, null);
                    }
                }
            }
            if (isActivityBusy(started)) {
                // wait at most 1800 * 500 ms for the other scan to finish
                try {
                    int attempts = 1800;
                    while (isActivityBusy(started) && attempts > 0) {
                        Thread.sleep(500L);
                        attempts--;
                    }
                } catch (InterruptedException ignored) {
                }
            } else if (started) {
                ScanExecutor.scanAndCountMalware(context);
            }
        } finally {
            // Releases only the activity slot, and only when this call took it; last_scan is
            // written on the same condition.
            if (started) {
                endActivityScan();
                AppPreferencesEngine.setLongPreference(context, "last_scan", new Date().getTime());
            }
        }
    }
}

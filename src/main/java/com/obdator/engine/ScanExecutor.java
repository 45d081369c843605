/*
 * Runs malware scans of installed packages and of files on storage, either on the caller's thread
 * or in batches on background threads. scanPackage and scanFile first resolve a file path. They
 * then fetch its fingerprinted entry from ScanResultCache and pass it to runScan, which either
 * scans at once with MalwareScanner or queues a ScanEntry when the ScanType is asynchronous.
 * Queued entries collect in pendingScans and go in batches to ScanThread workers; the runningScans
 * monitor guards both lists. Asynchronous results are only complete after scanAndCountMalware
 * flushes the last batch, waits for the workers and persists the cache.
 */
package com.obdator.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.obdator.engine.MalwareScanner.ScanEntry;
import com.obdator.engine.ScanResultCache.CacheEntry;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

class ScanExecutor {

  /**
   * enum listing the various scan types
   */
  enum ScanType {
    ASYNC_SCAN,
    APPINFO_SCAN,
    SYNC_SCAN,
    SYNC_FSS,
    SYNC_IS,
    SYNC_ES
  }

  /**
   * interface used to send back the scan result
   */
  interface ScanResultListener {
    void onScanComplete(boolean isMalwareFound, String packageName, String filePath);

    /**
     * scanFile calls both callbacks, each guarded on its own, when a file is not an installable
     * archive.
     */
    void onScanCompleteWithMetadata(boolean blocking, String string, String string2, DefinitionMetadata defMeta);
  }

  /**
   * interface used when traversing through the directory
   */
  interface FileVisitor {
    void onFile(File file);
  }

  /**
   * interface used to provide a check if the scanning should be cancelled
   */
  interface ScanCancelCheck {
    boolean isCancelled();
  }

  /**
   * A null type is logged and rejected with a RuntimeException. The final return true is reached
   * only by an enum value missing from the switch, so such a value would scan synchronously.
   */
  private static boolean isSynchronous(ScanType scanType) {

    if (scanType == null) {
      final String errorStr = "Unsupported scan type!!!";
      Logging.e(errorStr);
      throw new RuntimeException(errorStr);
    }

    switch (scanType) {
      case ASYNC_SCAN:
      case APPINFO_SCAN:
        return false;
      case SYNC_SCAN:
      case SYNC_FSS:
      case SYNC_IS:
      case SYNC_ES:
        return true;
    }
    return true;
  }

  /**
   * Workers add themselves in the ScanThread constructor and remove themselves when run ends. This
   * list's monitor is also the lock for pendingScans.
   */
  private final static ArrayList<ScanThread> runningScans = new ArrayList<ScanThread>();
  /**
   * This is the batch that queueScan is filling; null means no batch is open, and flushPending
   * always sets it back to null.
   */
  private static ArrayList<ScanEntry> pendingScans = null;

  private static final void queueScan(Context ctx, ScanEntry scanEntry) {

    synchronized (runningScans) {
      if (pendingScans == null) {
        pendingScans = new ArrayList<ScanEntry>();
      }
      else if (pendingScans.size() > 140) {
        // Once the open batch holds 141 entries (size above 140), the next call starts a worker
        // for those 141 and begins a new list holding only the new entry. Each worker therefore
        // gets at most 141 entries.
        flushPending(ctx);
        pendingScans = new ArrayList<ScanEntry>();
      }
      pendingScans.add(scanEntry);
    }
  }

  /**
   * Drops the open batch without scanning it and forgets tracked workers. Threads already running
   * carry on, but hasRunningScans reports false straight after this.
   */
  public static final void reset() {
    synchronized (runningScans) {
      pendingScans = null;
      runningScans.clear();
    }
  }

  public static final int scanAndCountMalware(Context ctx) {

    // Flushing first gives the entries still under the batch threshold a worker before the wait
    // begins.
    flushPending(ctx);
    int wait = 30 * 60; // polls of 500 ms, 15 mins in total
    try {
      // The loop ends when every worker has removed itself or after 1800 polls. An interrupt ends
      // the wait early, and the method then carries on as if the wait had finished.
      while (hasRunningScans() && wait > 0) {
        Thread.sleep(500);
        wait--;
      }
    } catch (InterruptedException e1) {
    }
    reset();
    ScanResultCache.flush(ctx);
    // The count is read from the two found-lists after the cache is saved, not from the scan
    // results directly.
    return (MalwareFoundAppList.size(ctx) + MalwareFoundFileList.size(ctx));

  }

  private static final void flushPending(Context ctx) {
    synchronized (runningScans) {
      // An empty or null batch starts no worker. Either way the slot is left null, so the next
      // queueScan opens a new list.
      if ((pendingScans != null) && (pendingScans.size() > 0)) {
        (new ScanThread(ctx, pendingScans)).start();
      }
      pendingScans = null;
    }
  }

  private static boolean hasRunningScans() {
    synchronized (runningScans) {
      return runningScans.size() > 0;
    }
  }

  /**
   * Scans one batch. Registering in the constructor rather than in run means hasRunningScans sees
   * the worker as soon as flushPending creates it, before the thread is scheduled.
   */
  private static class ScanThread extends Thread {
    private Context appContext = null;
    private ArrayList<ScanEntry> pendingScans = null;

    public ScanThread(Context ctx, ArrayList<ScanEntry> scans) {
      appContext = ctx.getApplicationContext();
      pendingScans = scans;
      synchronized (runningScans) {
        runningScans.add(this);
      }
    }

    @Override
    public void run() {
      try {
        new MalwareScanner(pendingScans).scan(appContext);
      } finally {
        synchronized (runningScans) {
          runningScans.remove(this);
        }
      }
    }
  }

  /**
   * Returns null when the package is unknown, lacks ApplicationInfo or a sourceDir, or when the
   * cache lookup gives null because opening the APK timed out. It also returns null for
   * asynchronous types because runScan only queues them; otherwise it returns
   * MalwareScanner.scan's result.
   */
  protected static final DefinitionMetadata scanPackage(Context ctx, ScanType scanType, String packageName, ScanResultListener scanResultListener) {

    DefinitionMetadata result = null;
    String filePath = "";
    CacheEntry cacheEntry;
    try {
      PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(packageName, 0);

      ApplicationInfo appInfo = packageInfo.applicationInfo;
      if (appInfo != null) {
        filePath = appInfo.sourceDir;
      } else {
        Logging.w("ApplicationInfo is null for " + packageName + " in scanPackage");
      }

      if (filePath.length() > 0) {
        cacheEntry = ScanResultCache.lookup(ctx, filePath);
        if (cacheEntry != null) {
          // isApp is true here, marking the entry as an installed package rather than a file on
          // storage.
          result = runScan(ctx, scanType, cacheEntry, packageName, true, scanResultListener);
        }
      }
    } catch (PackageManager.NameNotFoundException e) {
      Logging.w("NameNotFoundException trying to get package path for " + packageName + " in scanPackage");
    }

    return result;
  }

  /**
   * Bundles the cache entry, package name, flag and listener into one ScanEntry. Only the
   * synchronous branch yields metadata; the queued branch returns null and its result comes later
   * from a batch worker's MalwareScanner.
   */
  private static final DefinitionMetadata runScan(Context ctx, ScanType scanType, CacheEntry cacheEntry, String packageName,
                                                  boolean isApp, ScanResultListener listener) {
    DefinitionMetadata metadata = null;

    Logging.v("Scanning app: [" +
            getAppVersion(ctx) + ":" + Definitions.getDefsVersion(ctx) + "] " + packageName);
    ScanEntry scanEntry = new ScanEntry(cacheEntry, packageName, isApp, listener);
    if (isSynchronous(scanType)) {
      MalwareScanner scanner = new MalwareScanner(scanEntry, scanType);
      metadata = scanner.scan(ctx);
    } else {
      queueScan(ctx, scanEntry);
    }
    return metadata;
  }

  private static String appVersion = null;

  private static String getAppVersion(Context ctx) {
    // The value is cached after the first lookup. If the package manager call fails, log lines use
    // "X" for the rest of the process.
    if (appVersion == null) {
      try {
        appVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
      } catch (Exception e) {
        appVersion = "X";
      }
    }
    return appVersion;
  }

  // Directory filter that will accept all files and directories
  private static final FileFilter acceptAll = new FileFilter() {
    public boolean accept(File pathname) {
      return true;
    }
  };

  /**
   * Only files that start with a ZIP signature and that PackageManager can parse as packages are
   * scanned. Anything else is reported clean to the listener at once, with a null package name. A
   * null cache entry, which comes from an open timeout, ends the call with no callback and a null
   * result.
   */
  protected static final DefinitionMetadata scanFile(final Context ctx, ScanType scanType,
                                                     final String filePath, final ScanResultListener listener) {
    Logging.v("Scanning file: [" +
            getAppVersion(ctx) + ":" + Definitions.getDefsVersion(ctx) + "] " + filePath);
    DefinitionMetadata metadata = null;
    if (isInstallableArchive(ctx, filePath)) {
      CacheEntry cacheEntry = ScanResultCache.lookup(ctx, filePath);
      if (cacheEntry != null) {
        PackageManager pm = ctx.getPackageManager();
        final PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath, 0);
        // isApp is false because this is a file on storage. The package name comes from parsing
        // the archive again, which isInstallableArchive has just found parseable.
        metadata = runScan(ctx, scanType, cacheEntry, packageInfo.packageName, false, listener);
      }
    } else {
      if (listener != null) {
        // Each callback sits in its own try, so an exception in the first does not skip the second
        // and neither escapes to the caller.
        try {
          listener.onScanComplete(false, null, filePath);
        } catch (Exception e) {
        }
        try {
          listener.onScanCompleteWithMetadata(false, null, filePath, null);
        } catch (Exception e) {
        }
      }
    }
    return metadata;
  }

  /**
   * Checks only the two-byte 'PK' signature at the start of the file. Any failure gives false,
   * including a timeout from openFile or a null stream from it, which makes read throw.
   */
  private static final boolean isZipArchive(String filePath) {

    InputStream is = null;
    try {
      is = ScanResultCache.openFile(filePath);
      byte[] sig = new byte[2];
      int nread = is.read(sig, 0, 2);
      return ((nread == 2) && (sig[0] == 'P') && (sig[1] == 'K'));
    } catch (FileNotFoundException e) {
      return false;
    } catch (IOException e) {
      return false;
    } catch (Exception e) {
      return false;
    } finally {
      try {
        if (is != null) {
          is.close();
        }
      } catch (Exception ie) {
      }
    }
  }

  /**
   * determine if the archive is readable and is an installable package
   */
  protected static final boolean isInstallableArchive(Context ctx, String filePath) {
    try {
      // The cheap signature test comes first, so PackageManager parses only files that look like
      // ZIP archives.
      if (isZipArchive(filePath)) {
        final PackageManager pm = ctx.getPackageManager();
        final PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath, 0);
        if (packageInfo != null) {
          return true;
        }
      }
    } catch (Exception e) {
    }
    return false;
  }

  /**
   * Starting point of directory traversing
   *
   * @param dir
   **/
  protected static void scanDirectory(Context ctx, String dir, FileVisitor visitor, ScanCancelCheck cancel) {

    // Null or excluded roots are skipped, and the root counts as depth 1.
    if ((dir == null) || (EmptyChecks.isExcludedPath(dir))) {
      return;
    }

    scanDirectoryRecursive(ctx, dir, 1, visitor, cancel);
  }

  private static boolean shouldStop(ScanCancelCheck cancel) {

    // A null check object means the walk can never be cancelled.
    if (cancel == null) {
      return false;
    }

    return cancel.isCancelled();

  }

  /**
   * Actually search the directory for files
   *
   * @param dir
   */
  private static void scanDirectoryRecursive(Context ctx, String dir, int depth, FileVisitor visitor, ScanCancelCheck cancel) {
    try {

      // Cancellation is checked here and before each entry of a directory, so a cancel stops the
      // walk without finishing the current directory.
      if (shouldStop(cancel)) {
        return;
      }

      // don't recurse deeper than 99 levels
      if (depth > 99) {
        return;
      }

      if (visitor == null) {
        return;
      }

      // get directory information
      File dirFile = new File(dir);
      try {
        // Symlinked directories are not followed, so a link back to an ancestor cannot loop until
        // the depth limit.
        if (EmptyChecks.isSymlinkPath(dirFile)) {
          return;
        }
      } catch (IOException e) {
        Logging.e("Exception scanning " + dir, e);
        return;
      }

      File[] finfo;

      try {
        finfo = dirFile.listFiles(acceptAll);
      } catch (SecurityException e) {
        Logging.d("No rights to scan " + dir);
        return;
      } catch (OutOfMemoryError e) {
        // OK, getting too many files ...
        return;
      }
      // listFiles returns null when the path is not a readable directory, including when it is a
      // plain file.
      if (finfo != null) {
        // Loop through the entries
        for (int len = 0, i = 0; (len < finfo.length) && (!shouldStop(cancel)); i++, len++) {
          // If the entry is a directory, recursively call, else examine
          if (finfo[i].isDirectory()) {
            // Directories recurse one level deeper; entries that are neither a directory nor a
            // regular file are passed over.
            scanDirectoryRecursive(ctx, finfo[i].getPath(), depth + 1, visitor, cancel);
          } else if (finfo[i].isFile()) {
            visitor.onFile(finfo[i]);
          }
        }
      } else {
        Logging.d("No rights to scan " + dir);
      }
    } catch (StackOverflowError e) {
      // A stack overflow is logged and rethrown as a RuntimeException, which unwinds every
      // recursive level and reaches the caller of scanDirectory.
      Logging.e("StackOverflowError exception while scanning: " + dir);
      throw new RuntimeException("StackOverflowError exception while scanning: " + dir);
    }

  }
}

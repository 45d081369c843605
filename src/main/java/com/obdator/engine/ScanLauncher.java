/*
 * Starts the shield scans and reports them through ActiveProtectionIntents. The directory,
 * single-file and installed-package scans run on new threads, and the execution shield scan runs
 * on the caller's thread. Each one sends a start notification, runs ScanExecutor with a
 * synchronous or asynchronous ScanType, and looks the target up in a found-list when the scan can
 * report a detection. A complete notification is sent from a finally block, so starts and
 * completes stay paired.
 */
package com.obdator.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.obdator.engine.ScanExecutor.FileVisitor;

import java.io.File;
import java.util.ArrayList;

class ScanLauncher {

  /**
   * Every file under filePath is queued as an asynchronous scan with no listener. Results are
   * therefore only known after scanAndCountMalware has flushed the last batch and waited for the
   * workers.
   */
  protected static void startFileSystemScan(final Context ctx, final String filePath) {
    final Context appContext = ctx.getApplicationContext();
    (new Thread(new Runnable() {
      @Override
      public void run() {
        ActiveProtectionIntents.notifyFileScanStart(appContext, filePath);
        try {
          ScanExecutor.scanDirectory(appContext, filePath, new FileVisitor() {
            @Override
            public void onFile(File file) {
              ScanExecutor.scanFile(appContext, ScanExecutor.ScanType.ASYNC_SCAN, file.getPath(), null);
            }
          }, null);

          ScanExecutor.scanAndCountMalware(appContext);

          int nFiles = MalwareFoundFileList.size(appContext);
          if (nFiles > 0) {
            ArrayList<MalwareFoundItemFile> foundFiles = new ArrayList<MalwareFoundItemFile>();
            for (int i = 0; i < MalwareFoundFileList.size(appContext); i++) {
              MalwareFoundItemFile mifi = MalwareFoundFileList.get(appContext, i);
              // Detections are picked by string prefix: any recorded path starting with filePath
              // is reported, for example /sdcard/Download/a.apk when filePath is /sdcard/Download.
              if (mifi.getFilePath().startsWith(filePath)) {
                foundFiles.add(mifi);
              }
            }
            int rsize = foundFiles.size();
            if (rsize > 0) {
              // All matches go out in one notification, and none is sent when no recorded path
              // matches.
              ActiveProtectionIntents.notifyFileDetection(appContext, foundFiles.toArray(new MalwareFoundItemFile[rsize]));
            }
          }
        } catch (Exception e) {
          // Any exception ends the scan early, and the finally block still sends the complete
          // notification.
          Logging.e("startFileSystemScan: Background def update of empty defs failed - " +
                  "unable to scan with empty defs", e);
        } finally {
          ActiveProtectionIntents.notifyFileScanComplete(appContext, filePath);
        }
      }
    })).start();
  }

  /**
   *
   * Execution shield scan: unless the package is temporarily ignored, scan it and notify on detection
   * @param ctx
   * @param packageName Name of application to check
   */

  protected static void executionShieldScan(Context ctx, String packageName) {
    // Runs on the calling thread with SYNC_ES, so the caller waits for the scan, and a null
    // package name does nothing. With no catch, a scan exception reaches the caller after finally
    // has sent the complete notification.
    if (packageName != null) {
      ActiveProtectionIntents.notifyEsAppStarted(ctx, packageName);
      Logging.d("Execution shield scanning: " + packageName);
      try {
        ActiveProtectionIntents.notifyEsScanStart(ctx, packageName);

        // Ignored packages still get both the start and the complete notification, but no scan.
        if (!TemporaryMalwareIgnoreList.isIgnored(ctx, packageName)) {

          // A non-null metadata result is treated as a detection.
          if (ScanExecutor.scanPackage(ctx, ScanExecutor.ScanType.SYNC_ES, packageName, null) != null) {

            String appName;
            try {
              final PackageManager pm = ctx.getPackageManager();
              final ApplicationInfo ai = pm.getPackageInfo(packageName, 0).applicationInfo;
              appName = (String) pm.getApplicationLabel(ai);
            } catch (PackageManager.NameNotFoundException | ClassCastException e) {
              // The label falls back to the package name if the package has gone or its label is
              // not a String.
              appName = packageName;
            }

            // found malware in-app, notify handlers
            final MalwareFoundItemApp item = MalwareFoundAppList.getByPackageName(ctx, packageName);
            // The notification needs the stored record, so no detection is sent if the found-list
            // has no item for this package, even though the scan returned metadata.
            if (item != null) {
              ActiveProtectionIntents.notifyEsDetection(ctx, packageName, appName, item.getDefMetadata(ctx));
            }
          }
        } else {
          Logging.d("Execution shield ignored: " + packageName);
        }
      } finally {
        // always notify complete, even if exception to ensure it is balanced
        ActiveProtectionIntents.notifyEsScanComplete(ctx, packageName);
        Logging.d("Execution shield scanning complete: " + packageName);
      }
    }
  }

  /**
   * Integrity shield scan of an installed package on a background thread
   */

  protected static void startPackageScan(Context ctx, String packageName) {
    // Returns at once; the scan and every notification happen on the new thread.
    new PackageScanThread(ctx, packageName).start();
  }

  private static class PackageScanThread extends Thread {
    Context appContext;
    String packageName;

    public PackageScanThread(Context context, String name) {
      appContext = context.getApplicationContext();
      packageName = name;
    }

    @Override
    public void run() {
      // The label is resolved before the start notification, so start, detection and complete all
      // carry the same name. It stays the package name if the lookup fails.
      String appName = packageName;
      try {
        final PackageManager pm = appContext.getPackageManager();
        final ApplicationInfo ai = pm.getPackageInfo(packageName, 0).applicationInfo;
        appName = (String) pm.getApplicationLabel(ai);
      } catch (PackageManager.NameNotFoundException | ClassCastException e) {
      }

      ActiveProtectionIntents.notifyIsScanStart(appContext, packageName, appName);
      try {

        if (ScanExecutor.scanPackage(appContext, ScanExecutor.ScanType.SYNC_IS, packageName, null) != null) {
          // found malware in-app, notify handlers
          MalwareFoundItemApp app = MalwareFoundAppList.getByPackageName(appContext, packageName);
          if (app != null) {
            ActiveProtectionIntents.notifyIsDetection(appContext, packageName, appName, app.getDefMetadata(appContext));
          }
        }

      } catch (Exception e) {
        Logging.e("PackageScannerReceiver: Background def update of empty defs failed - unable to " +
                "scan with empty defs", e);
      } finally {
        // always notify complete, even if exception to ensure it is balanced
        ActiveProtectionIntents.notifyIsScanComplete(appContext, packageName, appName);
        // Runs after every package scan, whether it found something, found nothing or threw.
        ShieldManager.ensureProtectionService(appContext);
      }
    }
  }

  protected static void startFileScan(Context ctx, String filePath) {
    new FileScanThread(ctx, filePath).start();
  }

  private static class FileScanThread extends Thread {
    private Context appContext;
    private String filePath;

    public FileScanThread(Context context, String path) {
      appContext = context.getApplicationContext();
      filePath = path;
    }

    @Override
    public void run() {
      try {
        ActiveProtectionIntents.notifyFileScanStart(appContext, filePath);

        // A file already in the found-list is not rescanned. Returning inside try still runs
        // finally, so the complete notification is sent.
        if (MalwareFoundFileList.getByFilePath(appContext, filePath) != null) {
          Logging.v("Skipping scan, file already detected");
          return;
        }
        Logging.i("scanning file: " + filePath);

        if (ScanExecutor.scanFile(appContext, ScanExecutor.ScanType.SYNC_FSS, filePath, null) != null) {
          // found malware in the file, notify handlers
          MalwareFoundItemFile[] app = new MalwareFoundItemFile[1];
          app[0] = MalwareFoundFileList.getByFilePath(appContext, filePath);
          if (app[0] != null) {
            ActiveProtectionIntents.notifyFileDetection(appContext, app);
          }
        }

      } catch (Exception e) {
        Logging.e("ScanFileRunnable: Background def update of empty defs failed - unable to scan with empty defs",
                e);
      } finally {
        // always notify complete, even if exception to ensure it is balanced
        ActiveProtectionIntents.notifyFileScanComplete(appContext, filePath);
      }
    }
  }
}

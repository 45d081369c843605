/*
 * Runs the engine's quarantine and restore end to end under Robolectric. Each test scans a target
 * so that it lands in a found list, then passes that found item to Quarantine.startQuarantine. It
 * waits on a latch that the delegate's completion callback releases, then checks that the file or
 * package is gone and that a quarantine record exists. The restore half passes that record to
 * Quarantine.startRestore with a delegate whose restoreComplete releases a second latch. It then
 * checks that the content or package is back and on the ignore list. setUp must run first, because
 * it makes scans detect the samples and sends quarantined items to a folder under the app's files
 * dir.
 */
package com.obdator.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;

import com.obdator.engine.ScanExecutor.ScanType;
import com.obdator.engine.stub.DefinitionsServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Quarantine of detected files and apps, and their restore. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class QuarantineTest {
  private final Context ctx = RuntimeEnvironment.getApplication();
  private DefinitionsServerStub server;
  /**
   * Counted down once per test by the base Delegate's completion callbacks. JUnit makes a new
   * instance for every test, so the latch is never shared between tests.
   */
  private final CountDownLatch done = new CountDownLatch(1);
  /**
   * Stays -1 until a complete callback writes the count it was passed. Every test asserts 0, so a
   * callback that never arrives also fails the check.
   */
  private final int[] failures = {-1};

  @Before
  public void setUp() throws Exception {
    // The server is built from Definitions.getSuperString(). Its URL is stored as the full
    // definitions URL preference before updateDefinitions runs, so that update downloads from this
    // server.
    server = new DefinitionsServerStub(Definitions.getSuperString());
    AppPreferencesEngine.setStringPreference(ctx, AppPreferencesEngine.PREF_DEF_FULL_URL_PATH, server.url());
    Definitions.updateDefinitions(ctx);
    // Quarantined copies are written here, and Quarantine.refresh reads the list back from this
    // folder.
    Quarantine.setQuarantinePath(new File(ctx.getFilesDir(), "quarantine").getPath());
  }

  @After
  public void stopServer() {
    // Stops the server started in setUp; each test starts its own.
    server.stop();
  }

  /** Records the outcome; uninstalls through the package manager. */
  private class Delegate implements QuarantineDelegate, RestoreDelegate {
    public void quarantineStart() {
    }

    public void quarantineProgressUpdate(MalwareFoundType type, String item, int percent) {
    }

    /**
     * Writes the count n into failures[0] and releases done, so the waiting test can assert on it.
     */
    public void quarantineComplete(int n) {
      failures[0] = n;
      done.countDown();
    }

    public boolean quarantineFailure(MalwareFoundItem item, Exception e) {
      return false;
    }

    /**
     * Removes the package straight from Robolectric's package manager and returns true, so the app
     * counts as uninstalled without any system uninstall screen.
     */
    public boolean uninstallApp(MalwareFoundItemApp app, QuarantineItem item) {
      shadowOf(ctx.getPackageManager()).removePackage(app.getPackageName());
      return true;
    }

    public void restoreStart() {
    }

    public void restoreProgressUpdate(MalwareFoundType type, String item, int percent) {
    }

    public void restoreComplete(int n) {
      failures[0] = n;
      done.countDown();
    }

    public boolean restoreFailure(QuarantineItem item, Exception e) {
      return false;
    }

    /**
     * Reads the APK handed over by the restore as UTF-8 text and installs it again under the
     * item's package name. Checked exceptions are rethrown unchecked because this method declares
     * none.
     */
    public void installApp(String apkPath, QuarantineItem item) {
      try {
        MalwareScannerTest.install(ctx, item.getPackageName(), new String(Files.readAllBytes(new File(apkPath).toPath()), "UTF-8"));
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
  }

  @Test
  public void quarantinedFileLeavesItsPathAndComesBackOnRestore() throws Exception {
    // The archive holds LISTED_CONTENT, which the loaded definitions detect. After the sync scan,
    // the found entry is fetched back by path.
    File apk = MalwareScannerTest.makeArchive(ctx, "quarantine-me.apk", MalwareScannerTest.LISTED_CONTENT, "com.example.q");
    ScanExecutor.scanFile(ctx, ScanType.SYNC_SCAN, apk.getPath(), null);
    List<MalwareFoundItem> items = new ArrayList<MalwareFoundItem>();
    items.add(MalwareFoundFileList.getByFilePath(ctx, apk.getPath()));

    // startQuarantine only reports that it started. Completion arrives through quarantineComplete,
    // so the test blocks on done for up to 20 s.
    assertTrue(Quarantine.startQuarantine(ctx, new Delegate(), items));
    assertTrue(done.await(20, TimeUnit.SECONDS));
    assertEquals(0, failures[0]);
    // A quarantined file leaves its path, and its found-list entry is dropped with it.
    assertFalse(apk.exists());
    assertNull(MalwareFoundFileList.getByFilePath(ctx, apk.getPath()));
    assertEquals(1, Quarantine.size());
    QuarantineItem quarantined = Quarantine.get(0);
    assertEquals(apk.getPath(), quarantined.getOriginalFilePath());
    // The stored copy carries the .wqf extension.
    assertTrue(quarantined.getQuarantineFilePath().endsWith(".wqf"));
    Quarantine.refresh();  // read back from the folder
    // Because refresh rebuilt the list from disk, this name check shows the matching definition
    // was saved with the item, not just kept in memory.
    assertEquals("Test.Adware.Checksum", Quarantine.get(0).getDefMetadata(ctx).getName());

    final CountDownLatch restored = new CountDownLatch(1);
    // A separate latch is needed because done has already reached zero and would no longer block.
    // This subclass overrides restoreComplete to release the new latch instead.
    assertTrue(Quarantine.startRestore(ctx, new Delegate() {
      @Override
      public void restoreComplete(int n) {
        failures[0] = n;
        restored.countDown();
      }
    }, Collections.singletonList(Quarantine.get(0))));
    assertTrue(restored.await(20, TimeUnit.SECONDS));
    assertEquals(0, failures[0]);
    // Restore writes the original bytes back to the original path.
    assertEquals(MalwareScannerTest.LISTED_CONTENT, new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    assertEquals(0, Quarantine.size());
    // restored items are not detected again
    assertTrue(MalwareIgnoreList.indexOfFile(ctx, apk.getPath()) >= 0);
    // The file is now on the ignore list, so the same sync scan returns null.
    assertNull(ScanExecutor.scanFile(ctx, ScanType.SYNC_SCAN, apk.getPath(), null));
  }

  @Test
  public void quarantinedAppIsUninstalledAndReinstalledOnRestore() throws Exception {
    String pkg = "com.example.spy.quarantined";
    // Installs the package with "PK spy app" content, which the definitions detect once
    // scanPackage runs.
    MalwareScannerTest.install(ctx, pkg, "PK spy app");
    // Gives the app a real bitmap icon, which quarantine saves beside the item.
    shadowOf(ctx.getPackageManager()).setApplicationIcon(pkg, new BitmapDrawable(ctx.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    ScanExecutor.scanPackage(ctx, ScanType.SYNC_SCAN, pkg, null);
    List<MalwareFoundItem> items = new ArrayList<MalwareFoundItem>();
    items.add(MalwareFoundAppList.getByPackageName(ctx, pkg));

    assertTrue(Quarantine.startQuarantine(ctx, new Delegate(), items));
    assertTrue(done.await(20, TimeUnit.SECONDS));
    assertEquals(0, failures[0]);
    assertFalse(Scanner.packageInstalled(ctx, pkg));
    assertNull(MalwareFoundAppList.getByPackageName(ctx, pkg));
    assertEquals(pkg, Quarantine.get(0).getPackageName());
    // The icon is saved as "<package>.apk.png" in the quarantine folder.
    assertTrue(new File(Quarantine.getQuarantinePath(), pkg + ".apk.png").exists());

    final CountDownLatch restored = new CountDownLatch(1);
    assertTrue(Quarantine.startRestore(ctx, new Delegate() {
      @Override
      public void restoreComplete(int n) {
        failures[0] = n;
        restored.countDown();
      }
    }, Collections.singletonList(Quarantine.get(0))));
    assertTrue(restored.await(20, TimeUnit.SECONDS));
    assertEquals(0, failures[0]);
    assertTrue(Scanner.packageInstalled(ctx, pkg));
    assertEquals(0, Quarantine.size());
    assertTrue(MalwareIgnoreList.indexOfApp(ctx, pkg) >= 0);
    // Drops the ignore entry so later tests in the same run do not find this package ignored.
    MalwareIgnoreList.removeApp(ctx, pkg);
  }

  @Test
  public void appWhoseIconIsNoBitmapIsQuarantinedWithAThumbnail() throws Exception {
    String pkg = "com.example.spy.drawnicon";
    MalwareScannerTest.install(ctx, pkg, "PK spy app");
    // A GradientDrawable is not a BitmapDrawable. Its 8x8 size gives it intrinsic bounds, and the
    // test expects the PNG to be written anyway.
    GradientDrawable icon = new GradientDrawable();
    icon.setSize(8, 8);
    shadowOf(ctx.getPackageManager()).setApplicationIcon(pkg, icon);
    ScanExecutor.scanPackage(ctx, ScanType.SYNC_SCAN, pkg, null);

    assertTrue(Quarantine.startQuarantine(ctx, new Delegate(), Collections.<MalwareFoundItem>singletonList(MalwareFoundAppList.getByPackageName(ctx, pkg))));
    assertTrue(done.await(20, TimeUnit.SECONDS));
    assertEquals(0, failures[0]);
    assertFalse(Scanner.packageInstalled(ctx, pkg));
    assertTrue(new File(Quarantine.getQuarantinePath(), pkg + ".apk.png").exists());
  }
}

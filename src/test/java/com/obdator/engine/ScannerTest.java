/*
 * Shows that each public scan entry point refuses to run without an active licence, throwing
 * WRLicenseManagerEngineNotActivated. The full scan is also checked for side effects: it must
 * leave no scan running and must not change the stored last-scan time, which the risk score reads.
 */
package com.obdator.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The public scan entry points: none runs while no licence is active (nothing here activates one). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class ScannerTest {
  private final Context ctx = RuntimeEnvironment.getApplication();

  @Test
  public void fullScanStopsAtTheLicenceCheck() {
    // Read before the call, so the test can prove that the refused scan did not record itself as a
    // finished scan.
    long lastScan = AppPreferencesEngine.getLongPreference(ctx, AppPreferencesEngine.PREF_ANTIVIRUS_LAST_SCAN);
    try {
      Scanner.startScan(ctx);
      fail("a full scan started without a licence");
    } catch (LmExceptions.WRLicenseManagerEngineNotActivated expected) {
    }
    assertFalse(Scanner.scanInProgress());
    assertEquals(lastScan, AppPreferencesEngine.getLongPreference(ctx, AppPreferencesEngine.PREF_ANTIVIRUS_LAST_SCAN));
  }

  @Test
  public void singlePackageAndFileScansStopAtTheLicenceCheck() {
    try {
      Scanner.scanPackage(ctx, ctx.getPackageName());
      fail("a package scan ran without a licence");
    } catch (LmExceptions.WRLicenseManagerEngineNotActivated expected) {
    }
    try {
      // The app's own APK path is an existing file, so a missing file is not what stops this scan.
      Scanner.scanFile(ctx, ctx.getPackageResourcePath());
      fail("a file scan ran without a licence");
    } catch (LmExceptions.WRLicenseManagerEngineNotActivated expected) {
    }
  }
}

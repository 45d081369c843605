/*
 * Checks how the device risk score moves with the two detection lists, the time of the last scan
 * and two secure settings. cleanDevice first resets all of these to a low-risk baseline, so each
 * test reads the score before making one change and measures the change against it. The factor
 * helper picks a single named entry out of the calculation details, so its band and comment can be
 * checked.
 */
package com.obdator.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The device risk score from the detection lists, the last scan time and the device settings. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class RiskScoreTest {
  private final Context ctx = RuntimeEnvironment.getApplication();

  @Before
  public void cleanDevice() {
    // Both detection lists are emptied, the last scan is set to now, and USB debugging and unknown
    // sources are turned off. Every test compares against the score this produces.
    MalwareFoundAppList.clearList(ctx);
    MalwareFoundFileList.clearList(ctx);
    AppPreferencesEngine.setLongPreference(ctx, AppPreferencesEngine.PREF_ANTIVIRUS_LAST_SCAN, System.currentTimeMillis());
    Settings.Secure.putInt(ctx.getContentResolver(), Settings.Secure.ADB_ENABLED, 0);
    Settings.Secure.putInt(ctx.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
  }

  @Test
  public void detectedTrojanRaisesTheScoreIntoTheRedBand() throws Exception {
    double before = RiskScore.getScorePercent(ctx);
    MalwareFoundAppList.add(ctx, new MalwareFoundItemApp("com.example.bad", "Bad app",
        new DefinitionMetadata("Test.Trojan", DefinitionCategoryEnum.Trojan, 7)));
    double infected = RiskScore.getScorePercent(ctx);
    // A detected trojan must raise the score and push it above 67, while it stays within the 0 to
    // 100 percentage.
    assertTrue(before + " -> " + infected, infected > before && infected > 67 && infected <= 100);
    assertEquals(RiskScore.BandTypeEnum.RED, RiskScore.getScoreBand(ctx));
    // The details list each factor by name; the trojan factor's comment counts the detected
    // trojans, one here.
    assertEquals("trojan=1", factor(RiskScore.getScoreCalculationDetails(ctx), "MalwareTrojan").getString("comment"));

    MalwareFoundAppList.removePackage(ctx, "com.example.bad");
    // Removing the package must restore the earlier score exactly, within 1e-9, so the trojan
    // factor leaves nothing behind.
    assertEquals(before, RiskScore.getScorePercent(ctx), 1e-9);
  }

  @Test
  public void usbDebuggingIsAYellowFactorAndAStaleScanARedOne() throws Exception {
    double before = RiskScore.getScorePercent(ctx);
    Settings.Secure.putInt(ctx.getContentResolver(), Settings.Secure.ADB_ENABLED, 1);
    JSONObject usb = factor(RiskScore.getScoreCalculationDetails(ctx), "UsbDebugging");
    assertEquals("yellow usbdbg=1", usb.getString("band") + " " + usb.getString("comment"));
    double withUsb = RiskScore.getScorePercent(ctx);
    // Turning on USB debugging must not lower the score and must lift it above 34.
    assertTrue(before + " -> " + withUsb, withUsb >= before && withUsb > 34);

    // Thirty days in milliseconds: 30 × 24 × 3600 × 1000 = 2,592,000,000. Writing 30L makes the
    // product a long; as an int it would overflow past 2,147,483,647.
    AppPreferencesEngine.setLongPreference(ctx, AppPreferencesEngine.PREF_ANTIVIRUS_LAST_SCAN,
        System.currentTimeMillis() - 30L * 24 * 3600 * 1000);
    double stale = RiskScore.getScorePercent(ctx);
    assertTrue(withUsb + " -> " + stale, stale > withUsb && stale > 67);
  }

  /**
   * Searches details.items in order and returns the first item whose name matches. If no factor
   * has that name, it fails the test with an AssertionError.
   */
  private static JSONObject factor(JSONObject details, String name) throws Exception {
    JSONArray items = details.getJSONArray("items");
    for (int i = 0; i < items.length(); i++) {
      if (items.getJSONObject(i).getString("name").equals(name)) {
        return items.getJSONObject(i);
      }
    }
    throw new AssertionError("no factor " + name);
  }
}

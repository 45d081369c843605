/*
 * Exercises the install shield by faking a package install: addPackage writes a small file,
 * registers it as a package's sourceDir with Robolectric's package manager, hands EngineReceiver
 * the ACTION_PACKAGE_ADDED intent, then blocks until the listener's scan-complete callback
 * releases the latch. The listener turns its install-shield callbacks into strings in events. When
 * the service runs, the engine also sends intents to EventHandler, and the test reads these back
 * from Robolectric's queue of started services. One test starts the service and expects both
 * listener events and the PACKAGE_ADDED and IS_SCAN_START intents; the other never starts it and
 * expects the listener events but no started service.
 */
package com.obdator.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** The active protection service and its install shield on a newly added package. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class ActiveProtectionTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Synchronized so that listener writes and the test's reads after the latch cannot interleave
   * badly.
   */
  private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
  /**
   * A count of one means only the first scan-complete is waited for; each test adds exactly one
   * package.
   */
  private final CountDownLatch scanned = new CountDownLatch(1);
  /**
   * Stays null in the test that never starts the service, which stopService relies on.
   */
  private ServiceController<ActiveProtectionService> service;

  /** The app's side: an ActiveProtection subclass gets the events as intents. */
  public static class EventHandler extends ActiveProtection {
    /**
     * Left empty: the test inspects the queued intents instead of handling them.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    }
  }

  /**
   * Only the three install-shield callbacks record anything; the rest are no-ops.
   */
  private final ActiveProtectionListener listener = new ActiveProtectionListener() {
    public void installShieldScanningPackage(String packageName, String label) {
      // Recorded as "scanning <package> <label>", the form the assertions compare against.
      events.add("scanning " + packageName + " " + label);
    }

    public void installShieldScanComplete(String packageName, String label) {
      events.add("complete " + packageName + " " + label);
      // Released after the event is added, so the test always sees "complete" once await returns.
      scanned.countDown();
    }

    public void installShieldDetection(String packageName, String label, DefinitionMetadata definition) {
      events.add("detection " + packageName);
    }

    public void executionShieldDetection(String packageName, String label, DefinitionMetadata definition) {
    }

    public void fileSystemShieldScanningMemoryCard(String path) {
    }

    public void fileSystemShieldDetection(MalwareFoundItemFile[] detections) {
    }

    public void usbDebugShieldSettingChanged(boolean isOn) {
    }

    public void unknownSourcesShieldSettingChanged(boolean isOn) {
    }

    public void dialerShieldDetection(String number) {
    }

    public void fileSystemShieldScanningMemoryCardComplete(String path) {
    }
  };

  @After
  public void stopService() {
    // Removed first so the shared listener list does not carry this test's listener into the next
    // one.
    ActiveProtection.removeListener(listener);
    // Stopping and destroying only applies when a test built the service.
    if (service != null) {
      ActiveProtection.stopActiveProtection(app);
      service.destroy();
    }
  }

  private void addPackage(String packageName) throws Exception {
    // The file is plain text, not a real APK; the scan only needs a readable file at sourceDir.
    File apk = new File(app.getFilesDir(), packageName + ".apk");
    try (FileOutputStream out = new FileOutputStream(apk)) {
      out.write(("contents of " + packageName).getBytes("UTF-8"));
    }
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = packageName;
    info.applicationInfo.sourceDir = apk.getPath();
    // This label is what appears as "New App" in each recorded event.
    info.applicationInfo.nonLocalizedLabel = "New App";
    shadowOf(app.getPackageManager()).installPackage(info);
    // what the system delivers to the manifest's EngineReceiver
    new EngineReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
    // Fails the test with this message if no scan completes within 20 seconds.
    assertTrue("install shield scan did not finish", scanned.await(20, TimeUnit.SECONDS));
  }

  @Test
  public void runningServiceScansANewlyAddedPackageAndTellsTheApp() throws Exception {
    ActiveProtection.startActiveProtection(app, EventHandler.class, null);
    // Robolectric does not run started services itself, so the service is built from the intent
    // startActiveProtection queued, then created and started with flags 0 and startId 1; taking
    // that intent also removes it from the queue the loop below drains.
    service = Robolectric.buildService(ActiveProtectionService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    assertTrue(ActiveProtection.isActiveProtectionOn());
    // The shield is enabled and the listener added only after the service is running.
    ActiveProtection.setInstallShieldEnabled(app, true);
    ActiveProtection.addListener(app, listener);

    addPackage("com.example.newly.added");
    // Exactly two events in this order, and no detection for the added package.
    assertEquals("[scanning com.example.newly.added New App, complete com.example.newly.added New App]", events.toString());
    List<ActiveProtectionEvents.EventTypes> sent = new ArrayList<ActiveProtectionEvents.EventTypes>();
    // Drains every remaining started-service intent, keeping only those addressed to EventHandler.
    for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
      if (EventHandler.class.getName().equals(i.getComponent().getClassName())) {
        sent.add(ActiveProtection.getMonitorEventType(i));
      }
    }
    // Only the first two event types are checked; later intents may follow.
    assertEquals("[PACKAGE_ADDED, IS_SCAN_START]", sent.subList(0, 2).toString());
  }

  @Test
  public void withoutALicenceTheServiceStaysOffAndTheAppGetsNoEvents() throws Exception {
    // No startActiveProtection here, so no service exists while the package is added.
    ActiveProtection.setInstallShieldEnabled(app, true);
    ActiveProtection.addListener(app, listener);

    addPackage("com.example.another.app");
    // The listener still gets scanning and complete without the service.
    assertEquals(2, events.size());
    assertFalse(ActiveProtection.isActiveProtectionOn());
    // Neither the service nor any EventHandler intent was started.
    assertNull(shadowOf(app).getNextStartedService());
  }
}

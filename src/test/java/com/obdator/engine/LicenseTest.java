/*
 * Runs licence activation under Robolectric against two servers: a local stub licence server that
 * refuses every keycode, and a port where nothing listens. Each test points CloudComm at its
 * server before activating, so no licence request leaves the machine. Trust for the stub's TLS key
 * is installed before any https request, because the engine's clients use the default socket
 * factory.
 */
package com.obdator.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.obdator.engine.stub.LicenseServerStub;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Licence activation against the licence server's stand-in, which refuses every keycode. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class LicenseTest {
  private final Context ctx = RuntimeEnvironment.getApplication();
  private LicenseServerStub server;

  @Before
  public void startServer() throws Exception {
    // This call must come before CloudComm makes its first https request in this sandbox.
    StubTls.trustStubs();
    server = new LicenseServerStub(null);
    CloudComm.setLicenseServer(ctx, server.hostAndPort());
  }

  @After
  public void stopServer() {
    CloudComm.setLicenseServer(ctx, null);
    server.stop();
  }

  @Test
  public void activationIsRefusedAndTheLicenceStaysUnactivated() {
    try {
      EngineLicenseManager.initLicense(ctx, "AAAA-BBBB-CCCC-DDDD-EEEE");
      fail("the refused keycode was activated");
    } catch (LmExceptions.WRLicenseManagerException e) {
      // The refusal is wrapped: the thrown WRLicenseManagerException carries the invalid-keycode
      // exception as its cause. The assertion message shows the actual cause if this check fails.
      assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof LmExceptions.WRLicenseManagerInvalidKeycode);
    }
    // One licence check reached the stub, so the refusal came back from the server.
    assertEquals(1, server.licenseChecks());
    EngineLicenseManager.LicenseState state = EngineLicenseManager.getLicenseState(ctx);
    // A refused activation leaves no trace: the licence is not activated and not valid, no keycode
    // is stored, and the validated preference stays false.
    assertFalse(state.isActivated);
    assertFalse(state.isValid);
    assertNull(state.keyCode);
    assertFalse(AppPreferencesEngine.getBooleanPreference(ctx, AppPreferencesEngine.PREF_LICENSE_VALIDATED));
  }

  @Test
  public void unreachableServerEndsInALicenceCheckFailure() throws Exception {
    int closedPort;
    // Binding port 0 gets a free port from the OS. Closing the socket at once leaves a port with
    // nothing listening, so the connection is refused.
    try (ServerSocket s = new ServerSocket(0)) {
      closedPort = s.getLocalPort();
    }
    CloudComm.setLicenseServer(ctx, "127.0.0.1:" + closedPort);
    try {
      EngineLicenseManager.initLicense(ctx, "AAAA-BBBB-CCCC-DDDD-EEEE");
      fail("activated without a licence server");
    } catch (LmExceptions.WRLicenseManagerLicenseCheckFailure expected) {
    }
    assertFalse(EngineLicenseManager.getLicenseState(ctx).isActivated);
  }
}

/*
 * Runs the cloud account calls in CloudComm over the network against local AccountPortalStub and
 * LicenseServerStub servers, which startServers creates fresh for each test and stopServers
 * unwires and stops. The tests check that a new account is stored on the portal as password and
 * key, and that it can then be verified and have its password changed. They check that re-creating
 * or verifying with another password throws a login failure. They also check that credentials
 * saved through LmBase are pushed as a hash, with the pending flag cleared when the portal accepts
 * them and kept when it refuses.
 */
package com.obdator.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.obdator.engine.stub.AccountPortalStub;
import com.obdator.engine.stub.LicenseServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The cloud account operations against the account portal's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class AccountTest {
  private static final String USER = "owner@mail.example";
  private final Context ctx = RuntimeEnvironment.getApplication();
  /**
   * Holds accounts by user; account(user) returns the password at index 0 and the key at index 1.
   */
  private AccountPortalStub portal;
  private LicenseServerStub server;

  @Before
  public void startServers() throws Exception {
    // Runs before either server is built, so both stubs start under the TLS setup it installs.
    StubTls.trustStubs();
    portal = new AccountPortalStub();
    // The license server is built from the portal, so the two share the account state the tests
    // read back.
    server = new LicenseServerStub(portal);
    // Both clients are pointed at the stubs' host and port before any test call is made.
    CloudComm.setLicenseServer(ctx, server.hostAndPort());
    UberAccountCreator.setPortalHost(portal.hostAndPort());
  }

  @After
  public void stopServers() {
    // Cleared before the servers stop, so no later test reaches a stopped port through a stale
    // host.
    CloudComm.setLicenseServer(ctx, null);
    UberAccountCreator.setPortalHost(null);
    server.stop();
    portal.stop();
  }

  @Test
  public void accountIsCreatedAndVerified() throws Exception {
    assertTrue(CloudComm.createAccount(ctx, "AAAABBBBCCCC", USER, "pw-1", null, false));
    // createAccount sends the password as given, whereas updateKeyOnUber stores LmBase.hash of it.
    assertArrayEquals(new String[] {"pw-1", "AAAABBBBCCCC"}, portal.account(USER));
    assertTrue(CloudComm.verifyAccount(ctx, "AAAABBBBCCCC", USER, "pw-1", false));
    // The old password must match the stored one; only then is index 0 replaced.
    assertTrue(CloudComm.changePassword(ctx, "AAAABBBBCCCC", USER, "pw-1", "pw-2"));
    assertEquals("pw-2", portal.account(USER)[0]);
  }

  @Test
  public void creatingTheAccountWithAnotherPasswordIsALoginFailure() throws Exception {
    CloudComm.createAccount(ctx, "AAAABBBBCCCC", USER, "pw-1", null, false);
    try {
      // Same key and user with a different password must throw rather than overwrite the first
      // account.
      CloudComm.createAccount(ctx, "AAAABBBBCCCC", USER, "other", null, false);
      fail("an existing account was taken over");
    } catch (LmExceptions.WRLicenseManagerLoginFailed expected) {
    }
    try {
      CloudComm.verifyAccount(ctx, "AAAABBBBCCCC", USER, "other", false);
      fail("a wrong password was accepted");
    } catch (LmExceptions.WRLicenseManagerLoginFailed expected) {
    }
  }

  @Test
  public void storedCredentialsArePushedToThePortal() throws Exception {
    LmBase.updateUserCredentials(ctx, USER, "pw-1");
    CloudComm.updateKeyOnUber(ctx);
    // The pushed value is the user-and-password hash, not the plain password.
    assertEquals(LmBase.hash(USER, "pw-1"), portal.account(USER)[0]);
    assertFalse(LmBase.getUberUpdatePending(ctx));
  }

  @Test
  public void pushWithWrongCredentialsIsLeftPending() throws Exception {
    LmBase.updateUserCredentials(ctx, USER, "pw-1");
    CloudComm.updateKeyOnUber(ctx);
    // The local password now differs from the portal's, so the next push is refused; because the
    // test has no catch, that refusal must not throw, only leave the flag set and the stored hash
    // unchanged.
    LmBase.updateUserCredentials(ctx, USER, "changed-elsewhere");
    CloudComm.updateKeyOnUber(ctx);
    assertTrue(LmBase.getUberUpdatePending(ctx));
    assertEquals(LmBase.hash(USER, "pw-1"), portal.account(USER)[0]);
  }
}

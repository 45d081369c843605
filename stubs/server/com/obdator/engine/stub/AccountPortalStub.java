// Stand-in for the account portal (sign-in service) of UberAccountCreator ("mobile.asp") and for the
// account store behind the licence server's account operations: not the real portal. Accounts live in memory.
package com.obdator.engine.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class AccountPortalStub {
  private final HttpsServer server;
  /** email (lower case) -> {password hash, keycode} */
  private final Map<String, String[]> accounts = new HashMap<>();

  public AccountPortalStub() throws Exception {
    server = LicenseServerStub.startHttps();
    server.createContext("/mobile.asp", this::handle);
    server.start();
  }

  /** "127.0.0.1:port" of the portal. */
  public String hostAndPort() {
    return "127.0.0.1:" + server.getAddress().getPort();
  }

  /** The stored {password hash, keycode} of an account, or null. */
  public synchronized String[] account(String email) {
    return accounts.get(email.toLowerCase());
  }

  public void stop() {
    server.stop(0);
  }

  /** Creates the account, or adds the keycode to it when the password matches; returns an error or null. */
  synchronized String createAccount(String email, String password, String keycode) {
    if (email.isEmpty() || password.isEmpty()) {
      return "URFM001 Missing email or password";
    }
    String[] acct = accounts.get(email.toLowerCase());
    if (acct != null && !acct[0].equals(password)) {
      return "URFM304 Invalid credentials";
    }
    accounts.put(email.toLowerCase(), new String[] {password, keycode != null ? keycode : (acct != null ? acct[1] : null)});
    return null;
  }

  synchronized String verify(String email, String password) {
    String[] acct = accounts.get(email.toLowerCase());
    return (acct != null && acct[0].equals(password)) ? null : "URFM304 Invalid credentials";
  }

  synchronized String changePassword(String email, String oldPassword, String newPassword) {
    String error = newPassword.isEmpty() ? "URFM001 Missing password" : verify(email, oldPassword);
    if (error == null) {
      accounts.get(email.toLowerCase())[0] = newPassword;
    }
    return error;
  }

  private void handle(HttpExchange ex) throws IOException {
    try {
      JSONObject req = new JSONObject(LicenseServerStub.read(ex));
      JSONObject p = req.optJSONObject("params");
      String error = (!"createuberuser".equals(req.optString("transname")) || p == null) ? "Unknown transaction"
          : p.optString("encKey", "").isEmpty() ? "Invalid Encryption Key"
          : createAccount(p.optString("email", ""), p.optString("passwordHash", ""), p.optString("keycode", null));
      JSONObject answer = (error == null) ? new JSONObject().put("response", new JSONObject().put("status", "OK"))
          : new JSONObject().put("error", new JSONObject().put("errordescription", error));
      LicenseServerStub.reply(ex, 200, answer.toString());
    } catch (JSONException e) {
      LicenseServerStub.reply(ex, 400, "");
    }
  }
}

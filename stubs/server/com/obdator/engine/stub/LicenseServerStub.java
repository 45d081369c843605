// Stand-in for the engine's licence server (CloudComm/StradaClient, "StradaSvc"): not the real server.
// It refuses every licence (status 1, invalid keycode) and passes account operations to an AccountPortalStub.
package com.obdator.engine.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LicenseServerStub {
  /** Password of the key store made by keyStore(). */
  public static final String STORE_PASSWORD = "stubpass";
  private static File keyStore;

  private final HttpsServer server;
  private final AccountPortalStub accounts;
  private int checks;

  /** Starts on 127.0.0.1 at a free port; accounts may be null (account operations then answer 404). */
  public LicenseServerStub(AccountPortalStub accounts) throws Exception {
    this.accounts = accounts;
    server = startHttps();
    server.createContext("/StradaSvc/", this::handle);
    server.start();
  }

  /** "127.0.0.1:port", the value for CloudComm.setLicenseServer. */
  public String hostAndPort() {
    return "127.0.0.1:" + server.getAddress().getPort();
  }

  /** Licence checks answered so far. */
  public synchronized int licenseChecks() {
    return checks;
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange ex) throws IOException {
    String op = ex.getRequestURI().getPath().substring("/StradaSvc/".length());
    String query = ex.getRequestURI().getQuery();
    try {
      JSONObject req = new JSONObject(read(ex));
      if (!"POST".equals(ex.getRequestMethod()) || query == null || !query.startsWith("apiKey=")) {
        reply(ex, 403, "");
      } else if (op.equals("CheckLicense") || op.equals("ConvertToTrialLicense")) {
        synchronized (this) {
          checks++;
        }
        JSONObject result = new JSONObject().put("status", 1).put("message", "Invalid keycode");
        reply(ex, 200, new JSONObject().put("Result", result).put("AccountStatus", "").toString());
      } else if (accounts != null && (op.equals("CreateAccount") || op.equals("VerifyAccount") || op.equals("ChangePassword"))) {
        String user = req.optString("username", "");
        String keycode = req.optJSONObject("authRequest") == null ? null : req.getJSONObject("authRequest").optString("keycode", null);
        String error = op.equals("CreateAccount") ? accounts.createAccount(user, req.optString("password", ""), keycode)
            : op.equals("VerifyAccount") ? accounts.verify(user, req.optString("password", ""))
            : accounts.changePassword(user, req.optString("currentPassword", ""), req.optString("newPassword", ""));
        JSONObject result = new JSONObject().put("status", error == null ? 0 : 1).put("message", error == null ? "OK" : error);
        reply(ex, 200, result.toString());
      } else {
        reply(ex, 404, "");
      }
    } catch (JSONException e) {
      reply(ex, 400, "");
    }
  }

  static HttpsServer startHttps() throws Exception {
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(keyStore())) {
      ks.load(in, STORE_PASSWORD.toCharArray());
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, STORE_PASSWORD.toCharArray());
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(kmf.getKeyManagers(), null, null);
    HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(ssl));
    return server;
  }

  /**
   * A PKCS12 store with a self-signed key for 127.0.0.1, made once per JVM with the JDK's keytool. Its name
   * also covers the host name that 127.0.0.1 resolves back to (the client checks that name).
   */
  public static synchronized File keyStore() throws IOException, InterruptedException {
    if (keyStore == null) {
      String name = InetAddress.getByName("127.0.0.1").getHostName();
      File dir = File.createTempFile("stubtls", "");
      dir.delete();
      dir.mkdirs();
      File file = new File(dir, "stub.p12");
      Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
          "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
          "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1" + (name.equals("127.0.0.1") ? "" : ",dns:" + name), "-storetype", "PKCS12",
          "-keystore", file.getPath(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
          .redirectErrorStream(true).start();
      String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
      if (p.waitFor() != 0) {
        throw new IOException("keytool failed: " + out);
      }
      keyStore = file;
    }
    return keyStore;
  }

  static String read(HttpExchange ex) throws IOException {
    return new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
  }

  static void reply(HttpExchange ex, int status, String body) throws IOException {
    byte[] data = body.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "application/json");
    ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(data);
    }
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    byte[] b = new byte[4096];
    for (int n; (n = in.read(b)) > 0; ) {
      buf.write(b, 0, n);
    }
    return buf.toByteArray();
  }
}

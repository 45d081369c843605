// Stand-in for the URL reputation lookup service that UrlChecker posts to ("/ptc/lookupurl"): not the real
// service. It classifies URLs from a table a test or the start fills; unlisted URLs come back unknown (result 0).
package com.obdator.engine.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public final class UrlLookupStub {
  /** The shared secret of the request/response digest, as the client (UrlChecker) holds it. */
  private static final String SECRET = "PLACEHOLDER_SECRET";

  private final HttpServer server;
  /** host or host/path -> {result, riskScore, catid, conf, catid, conf, ...} */
  private final Map<String, int[]> table = new HashMap<>();
  private int lookups;

  public UrlLookupStub() throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/ptc/lookupurl", this::handle);
    server.start();
  }

  /** "127.0.0.1:port" of the service. */
  public String hostAndPort() {
    return "127.0.0.1:" + server.getAddress().getPort();
  }

  /**
   * Classifies a host (all its pages) or one "host/path": result codes 1 bad page, 2 bad domain,
   * 3 suspicious, 5 clean, 6 phishing; then pairs of category id and confidence.
   */
  public synchronized void classify(String hostOrPage, int result, int riskScore, int... categoryConfidencePairs) {
    int[] row = new int[2 + categoryConfidencePairs.length];
    row[0] = result;
    row[1] = riskScore;
    System.arraycopy(categoryConfidencePairs, 0, row, 2, categoryConfidencePairs.length);
    table.put(hostOrPage.toLowerCase(), row);
  }

  /** URLs looked up so far. */
  public synchronized int lookups() {
    return lookups;
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange ex) throws IOException {
    try {
      JSONObject req = new JSONObject(LicenseServerStub.read(ex));
      JSONObject auth = req.getJSONObject("auth");
      if (!auth.getString("digest").equals(digest(Base64.getDecoder().decode(auth.getString("nonce")), auth.getString("ts")))) {
        LicenseServerStub.reply(ex, 403, "");
        return;
      }
      JSONArray urls = req.getJSONArray("urls");
      JSONArray answers = new JSONArray();
      for (int i = 0; i < urls.length(); i++) {
        answers.put(lookup(urls.getJSONObject(i).getString("url")));
      }
      byte[] nonce = new byte[32];
      new SecureRandom().nextBytes(nonce);
      SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
      fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
      String ts = fmt.format(new Date());
      JSONObject myAuth = new JSONObject().put("ts", ts).put("nonce", Base64.getEncoder().encodeToString(nonce))
          .put("digest", digest(nonce, ts));
      LicenseServerStub.reply(ex, 200, new JSONObject().put("auth", myAuth).put("ver", req.getInt("ver"))
          .put("urls", answers).toString());
    } catch (JSONException | IllegalArgumentException e) {
      LicenseServerStub.reply(ex, 400, "");
    }
  }

  private synchronized JSONObject lookup(String url) throws JSONException {
    lookups++;
    String page = url.toLowerCase();
    int slash = page.indexOf('/');
    int[] row = table.get(page);
    if (row == null) {
      row = table.get(slash < 0 ? page : page.substring(0, slash));
    }
    JSONArray cats = new JSONArray();
    for (int i = 2; row != null && i + 1 < row.length; i += 2) {
      cats.put(new JSONObject().put("catid", row[i]).put("conf", row[i + 1]));
    }
    return new JSONObject().put("result", row == null ? 0 : row[0]).put("a1cat", cats.length() > 0 ? 1 : 0)
        .put("bcri", row == null ? 0 : row[1]).put("categories", cats);
  }

  /** Base64(SHA1(nonce, ts, secret)), the digest both sides put in "auth". */
  private static String digest(byte[] nonce, String ts) {
    try {
      MessageDigest sha1 = MessageDigest.getInstance("SHA1");
      sha1.update(nonce);
      sha1.update(ts.getBytes(StandardCharsets.ISO_8859_1));
      sha1.update(SECRET.getBytes(StandardCharsets.ISO_8859_1));
      return Base64.getEncoder().encodeToString(sha1.digest());
    } catch (java.security.NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}

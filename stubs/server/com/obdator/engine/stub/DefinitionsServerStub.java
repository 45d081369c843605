// Stand-in for the definitions download server (pref PREF_DEF_FULL_URL_PATH of Definitions): not the real
// server. It serves definitions.txt, a plain list kept beside this file, as the definitions file: a JSON array
// ({"version":n}, then {"id","type","category","name","value"} rows) encrypted with AES/CBC/PKCS7, key MD5(phrase).
package com.obdator.engine.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class DefinitionsServerStub {
  /** The list, relative to the project folder (the tests' working folder). */
  public static final String LIST = "stubs/server/com/obdator/engine/stub/definitions.txt";
  /** The fixed IV of the definitions file format. */
  private static final byte[] IV = {32, 50, 24, 114, 127, 45, 81, 28, 84, 68, 48, 25, 66, 1, 49, 18};

  private final HttpServer server;
  private final byte[] file;

  /** Serves the list encrypted under phrase at url(). */
  public DefinitionsServerStub(String phrase) throws IOException, GeneralSecurityException {
    file = encrypt(toJson(Files.readAllLines(Paths.get(LIST), StandardCharsets.UTF_8)), phrase);
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/definitions", exchange -> {
      exchange.sendResponseHeaders(200, file.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(file);
      }
    });
    server.start();
  }

  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/definitions";
  }

  public void stop() {
    server.stop(0);
  }

  private static byte[] toJson(Iterable<String> lines) {
    JsonArray rows = new JsonArray();
    for (String line : lines) {
      if (line.trim().isEmpty() || line.startsWith("#")) {
        continue;
      }
      String[] f = line.trim().split("\\s+", 5);
      JsonObject row = new JsonObject();
      if (f[0].equals("version")) {
        row.addProperty("version", Integer.parseInt(f[1]));
      } else {
        row.addProperty("type", Integer.parseInt(f[0]));
        row.addProperty("id", Integer.parseInt(f[1]));
        row.addProperty("category", Integer.parseInt(f[2]));
        row.addProperty("name", f[3]);
        row.addProperty("value", f[4]);
      }
      rows.add(row);
    }
    return rows.toString().getBytes(StandardCharsets.UTF_8);
  }

  private static byte[] encrypt(byte[] plain, String phrase) throws GeneralSecurityException {
    byte[] key = MessageDigest.getInstance("MD5").digest(phrase.getBytes(StandardCharsets.UTF_8));
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding"); // the JDK's name for PKCS7 padding of AES blocks
    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(IV));
    return cipher.doFinal(plain);
  }
}

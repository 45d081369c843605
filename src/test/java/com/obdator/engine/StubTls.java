package com.obdator.engine;

import com.obdator.engine.stub.LicenseServerStub;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Test trust setup: the engine's https clients (StradaClient, UberAccountCreator) use the default
 * socket factory, which is made to trust the stand-ins' self-signed key. Under Robolectric that
 * factory is taken once per sandbox at the first org.apache.http client, so every test class that
 * runs one calls this first.
 */
final class StubTls {
  /**
   * Guarded by the class lock. Each sandbox's class loader has its own copy of this flag.
   */
  private static boolean done;

  static synchronized void trustStubs() throws Exception {
    if (!done) {
      KeyStore ks = KeyStore.getInstance("PKCS12");
      try (InputStream in = new FileInputStream(LicenseServerStub.keyStore())) {
        ks.load(in, LicenseServerStub.STORE_PASSWORD.toCharArray());
      }
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      tmf.init(ks);
      SSLContext ssl = SSLContext.getInstance("TLS");
      ssl.init(null, tmf.getTrustManagers(), null);
      // Applies to every HttpsURLConnection created afterwards. Connections that already exist
      // keep their factory.
      HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
      done = true;
    }
  }
}

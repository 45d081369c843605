package no.talrimex.mobilkontroll.samsung.network;

import javax.net.ssl.SSLSocketFactory;

/**
 * Supplies the SSL socket factory for the server client. The app ships no certificate of its own
 * (the tree has no trust store or pin), so the server is checked against the platform's trusted
 * CAs: getFactory returns null, which makes ApiManager keep the HTTP client's default factory.
 */
public class MySSLSocketFactory {

	public SSLSocketFactory getFactory() {
		// Null on every call, so callers must treat null as no custom factory.
		return null;
	}
}

/*
 * Overrides the connection-manager hook of DefaultHttpClient, so this client's requests use the
 * scheme registry built here instead of the default one. The https socket factory is made by
 * newSslSocketFactory and registered for port 443.
 */
package net.obmevia.utility;

import android.util.MySSLSocketFactory;

import java.security.KeyStore;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;

/**
 * HTTP client of private-cloud setups: plain http on port 80, and https on 443 through
 * MySSLSocketFactory, which accepts the private server's own certificate.
 */
public class MyHttpClient extends DefaultHttpClient {

	@Override
	protected ClientConnectionManager createClientConnectionManager() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", newSslSocketFactory(), 443));
		// SingleClientConnManager manages a single connection, so one client serves one request at
		// a time rather than parallel calls from several threads.
		return new SingleClientConnManager(getParams(), registry);
	}

	private SSLSocketFactory newSslSocketFactory() {
		try {
			KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with a null stream and null password yields an empty key store, which is
			// then handed to MySSLSocketFactory.
			trusted.load(null, null);
			SSLSocketFactory factory = new MySSLSocketFactory(trusted);
			factory.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
			return factory;
		} catch (Exception e) {
			// A failure becomes an AssertionError, an Error rather than an Exception, so a catch
			// (Exception) around the client does not catch it.
			throw new AssertionError(e);
		}
	}
}

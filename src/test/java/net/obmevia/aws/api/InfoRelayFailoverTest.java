/*
 * Runs a folder-create call through FolderCreateHelper against a two-relay list. The first relay
 * refuses connections and the second is a local HTTPS server. The test then checks the parsed
 * reply, the relay index the config ends on and what the server received. The server is rebuilt
 * before each test from a key made on the spot with the JDK's keytool, and it is stopped after
 * each test.
 */
package net.obmevia.aws.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import net.obmevia.aws.api.entity.FolderCreateResponse;
import net.obmevia.aws.api.exception.HttpException;
import net.obmevia.aws.api.helper.FolderCreateHelper;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * An info-relay call whose first relay cannot be reached goes to the next one (a local HTTPS
 * server with a self-signed certificate, accepted because the config is a private cloud's).
 */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = Config.NONE, application = android.app.Application.class)
public class InfoRelayFailoverTest {
	private HttpsServer server;
	/**
	 * Set by the handler on each request: the XML body and the Cookie header the client sent.
	 */
	private String lastBody;
	private String lastCookie;

	@Before
	public void startServer() throws Exception {
		// Deleting the temp file keeps only its unique path, so keytool creates a new keystore
		// there instead of reading an empty file.
		File ks = File.createTempFile("relay", ".p12");
		ks.delete();
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
				"-keyalg", "RSA", "-alias", "relay", "-dname", "CN=localhost", "-validity", "2", "-storetype", "PKCS12",
				"-keystore", ks.getPath(), "-storepass", "secret", "-keypass", "secret").redirectErrorStream(true).start();
		// The output is drained before waitFor so the child process cannot stall on a full pipe.
		IOUtils.toString(p.getInputStream(), "UTF-8");
		p.waitFor();
		KeyStore store = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(ks);
		store.load(in, "secret".toCharArray());
		in.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, "secret".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		// The server only presents a certificate, so only key managers are given; null trust
		// managers and a null random take the defaults.
		ssl.init(kmf.getKeyManagers(), null, null);
		// Port 0 lets the system pick a free port, which config reads back through getAddress.
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/folder/create/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				lastBody = IOUtils.toString(ex.getRequestBody(), "UTF-8");
				lastCookie = ex.getRequestHeaders().getFirst("Cookie");
				byte[] reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?><create><status>0</status><id>731</id></create>".getBytes("UTF-8");
				ex.sendResponseHeaders(200, reply.length);
				OutputStream out = ex.getResponseBody();
				out.write(reply);
				out.close();
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private ApiConfig config(boolean isPrivate) throws Exception {
		// Binding port 0 and then closing the socket gives a loopback port that was just free, so
		// connecting to it is refused.
		ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int deadPort = closed.getLocalPort();
		closed.close();
		ApiConfig cfg = new ApiConfig();
		cfg.userid = "amy";
		cfg.setToken("tk");
		cfg.isPrivate = isPrivate;
		// Two relays joined by @@: the dead port first and the live server second.
		cfg.setInfoRelay("127.0.0.1:" + deadPort + "@@127.0.0.1:" + server.getAddress().getPort());
		return cfg;
	}

	@Test
	public void unreachableFirstRelayFailsOverToTheNext() throws Exception {
		ApiConfig cfg = config(true);
		FolderCreateResponse r = (FolderCreateResponse) new FolderCreateHelper("5", "Docs", null, false).process(cfg);
		assertEquals(0, r.getStatus());
		assertEquals(731L, r.getId());
		// Index 1 is the second relay, the one that answered.
		assertEquals(1, cfg.getInfoIndex());
		assertTrue(lastBody, lastBody.contains("<create><userid>amy</userid><token>tk</token><parent>5</parent><display>Docs</display>"));
		assertTrue(lastCookie, lastCookie.startsWith("sid="));
	}

	@Test
	public void withoutPrivateCloudAnUntrustedCertificateIsRefused() throws Exception {
		// The self-signed certificate must surface as HttpException. A normal return reaches fail,
		// and any other exception fails the test too.
		try {
			new FolderCreateHelper("5", "Docs", null, false).process(config(false));
			fail("self-signed certificate accepted");
		} catch (HttpException expected) {
		}
	}
}

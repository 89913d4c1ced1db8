// Stand-in for the cloud service (service portal and gateway, token service, info relay, web relay,
// search server, mail relay, Keycloak/OIDC, WOPI, job relay, store, home-cloud device manager).
// One HTTPS server (and one plain HTTP server) on loopback answers every host name of stubs/hosts;
// a dispatcher sends each call by its path to the handler of its area. State lives in memory and
// file contents in a fresh temporary data folder.
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class CloudStandIn {
	/** The log server's folder for data-collection sessions of region 01. */
	static final long MPM_FOLDER = 94445949L;
	/** Host names the stand-in hands out in its replies (all in stubs/hosts). */
	static final String GATEWAY = "sg01.storage.example", INFO = "ir01.storage.example", WEB = "w01.storage.example",
			SEARCH = "ss01.storage.example", MEDIA = "mr01.storage.example", JOB = "jr01.storage.example",
			MAIL = "ml01.storage.example", CHAMELEON = "cap01.storage.example", NAVIGATE = "www.storage.example",
			STARTON = "starton.cloud.example", DPM = "dpm01.storage.example", WOPI = "wopi01.storage.example",
			KEYCLOAK = "kc01.storage.example", DEVICE_MANAGER = "dm01.storage.example";
	/** The demo user's home-cloud device (its area guid = its device id at the device manager). */
	public static final String HOME_DEVICE = "a1b2c3d4e5f60718";
	public static final String DEMO_USER = "demo@example.com", DEMO_PASSWORD = "demo1234";
	/** The home-cloud device's https port, on its LAN address (127.0.0.1): the NAT tunnel's far end too. */
	public static final int DEVICE_PORT = 50443;

	interface Handler {
		void handle(Req r) throws Exception;
	}

	final State state;
	FilesArea files;
	Accounts accounts;
	HomeCloud homeCloud;
	private final Map<String, Handler> exact = new HashMap<>();
	private final List<Map.Entry<String, Handler>> prefixes = new ArrayList<>();
	private final boolean verbose;
	private HttpsServer https;
	private HttpServer http;
	private ExecutorService pool;
	/** The demo user's home-cloud device: a server of its own, with its own folders (null when its port is taken). */
	private CloudStandIn device;

	private CloudStandIn(Path dir, boolean verbose) throws IOException {
		this.state = new State(dir);
		this.verbose = verbose;
		accounts = new Accounts(this);
		files = new FilesArea(this);
		new Sharing(this);
		new Search(this);
		new Messages(this);
		new Shop(this);
		homeCloud = new HomeCloud(this);
		on("/standin/mails", r -> r.json(Map.of("mails", state.mails)));
	}

	/** Starts on the ports of -Dstandin.https.port (443) and -Dstandin.http.port (80), seeded with the demo user. */
	public static CloudStandIn start() throws IOException {
		return start(Integer.getInteger("standin.https.port", 443), Integer.getInteger("standin.http.port", 80));
	}

	/** Starts on the given ports (0: any free port, -1: that server not started). */
	public static CloudStandIn start(int httpsPort, int httpPort) throws IOException {
		Path dir = Files.createTempDirectory("cloud-standin");
		CloudStandIn s = new CloudStandIn(dir, Boolean.getBoolean("standin.verbose"));
		s.seed();
		s.listen(httpsPort, httpPort);
		s.homeCloud.listenLan();
		s.device = s.startDevice();
		return s;
	}

	/** The home device: its area and owner (the tunnel or its LAN signs the owner in), a few folders of its own. */
	private CloudStandIn startDevice() throws IOException {
		CloudStandIn d = new CloudStandIn(Files.createTempDirectory("home-device"), verbose);
		State.User owner = state.user(DEMO_USER);
		State.User me = d.state.addUser(owner.id, owner.hash);
		me.nickname = owner.nickname;
		me.agreed.addAll(owner.agreed);
		d.state.areas.putAll(state.areas);
		State.Entry root = d.state.root(me);
		State.Entry photos = d.state.newEntry(true, "Family Photos", root.id, me.id);
		d.state.newEntry(true, "Movies", root.id, me.id);
		d.state.storeFile(me, photos, "garden.png", picture(new Color(90, 170, 80), new Color(200, 230, 255)));
		d.state.storeFile(me, root, "nas-readme.txt", "Files on the Home NAS.\n".getBytes(StandardCharsets.UTF_8));
		try {
			d.listen(DEVICE_PORT, -1);
		} catch (IOException e) {
			d.stop();
			return null;
		}
		return d;
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("standin.verbose", System.getProperty("standin.verbose", "true"));
		CloudStandIn s = start();
		System.out.println("cloud stand-in: https port " + s.httpsPort() + ", http port " + s.httpPort() + ", data " + s.state.dir
				+ ", user " + DEMO_USER + " / " + DEMO_PASSWORD);
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		Thread.currentThread().join();
	}

	public int httpsPort() {
		return https == null ? -1 : https.getAddress().getPort();
	}

	public int httpPort() {
		return http == null ? -1 : http.getAddress().getPort();
	}

	public Path dataFolder() {
		return state.dir;
	}

	/** Stops both servers and deletes the data folder. */
	public void stop() {
		if (https != null) https.stop(0);
		if (http != null) http.stop(0);
		https = null;
		http = null;
		homeCloud.stopLan();
		if (device != null) device.stop();
		if (pool != null) pool.shutdownNow();
		try (var walk = Files.walk(state.dir)) {
			walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		} catch (IOException e) {
			// the temporary folder is left behind
		}
	}

	// ================================================================= routing

	void on(String path, Handler h) {
		exact.put(key(path), h);
	}

	void prefix(String prefix, Handler h) {
		prefixes.add(Map.entry(prefix.toLowerCase(Locale.ROOT), h));
		prefixes.sort((a, b) -> b.getKey().length() - a.getKey().length());
	}

	private static String key(String path) {
		String p = path.toLowerCase(Locale.ROOT);
		while (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
		return p;
	}

	private void dispatch(HttpExchange ex) {
		Req r = new Req(ex);
		int code = 200;
		try {
			Handler h = exact.get(key(r.path));
			if (h == null) {
				String lower = r.path.toLowerCase(Locale.ROOT);
				for (Map.Entry<String, Handler> p : prefixes) {
					if (lower.startsWith(p.getKey())) {
						h = p.getValue();
						break;
					}
				}
			}
			if (h == null) {
				code = 404;
				r.status(404, "no such call: " + r.path);
			} else {
				synchronized (state) {
					h.handle(r);
				}
				r.finish();
				if (!r.answered()) r.status(204, "");
			}
		} catch (Exception e) {
			code = 500;
			if (verbose) e.printStackTrace();
			try {
				if (!r.answered()) r.status(500, String.valueOf(e));
			} catch (IOException ignored) {
				// the client went away
			}
		} finally {
			if (verbose) System.err.println("[stand-in] " + r.method + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI() + (code != 200 ? " -> " + code : ""));
			ex.close();
		}
	}

	private void listen(int httpsPort, int httpPort) throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "cloud-standin");
			t.setDaemon(true);
			return t;
		});
		if (httpsPort >= 0) {
			https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 64);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			https.createContext("/", this::dispatch);
			https.setExecutor(pool);
			https.start();
		}
		if (httpPort >= 0) {
			http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 64);
			http.createContext("/", this::dispatch);
			http.setExecutor(pool);
			http.start();
		}
	}

	/** The key store stubs/tls/server.p12 (or -Dstandin.keystore), found from the working folder upwards. */
	private static SSLContext sslContext() throws IOException {
		String given = System.getProperty("standin.keystore");
		Path ks = given != null ? Paths.get(given) : null;
		for (Path d = Paths.get("").toAbsolutePath(); ks == null && d != null; d = d.getParent()) {
			Path p = d.resolve("stubs/tls/server.p12");
			if (Files.exists(p)) ks = p;
		}
		if (ks == null) throw new IOException("stubs/tls/server.p12 not found; set -Dstandin.keystore");
		try (InputStream in = new FileInputStream(ks.toFile())) {
			char[] pw = "standin".toCharArray();
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(in, pw);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(store, pw);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			return ctx;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	// ================================================================= seed

	/**
	 * The demo account: a few folders, text files and pictures in its My Sync Folder; an account that
	 * signs in with a one-time password (-Dstandin.otp); one that binds the device first (MFA); one whose password has expired; a friend who shares a collaboration folder with demo.
	 */
	private void seed() throws IOException {
		State.User demo = state.addUser(DEMO_USER, State.clientHash(DEMO_PASSWORD));
		demo.nickname = "Demo";
		demo.agreed.add("serviceagreement");
		demo.agreed.add("privacypolicy");
		State.Entry sync = state.mySync(demo);
		State.Entry docs = state.newEntry(true, "Documents", sync.id, demo.id);
		State.Entry photos = state.newEntry(true, "Photos", sync.id, demo.id);
		state.newEntry(true, "Music", sync.id, demo.id);
		state.storeFile(demo, sync, "Welcome.txt", "Welcome to the cloud stand-in.\nThis file lives in My Sync Folder.\n".getBytes(StandardCharsets.UTF_8));
		state.storeFile(demo, docs, "notes.txt", "Shopping list: bread, milk, coffee.\n".getBytes(StandardCharsets.UTF_8));
		state.storeFile(demo, docs, "notes.txt", "Shopping list: bread, milk, coffee, apples.\n".getBytes(StandardCharsets.UTF_8));
		State.Entry report = state.storeFile(demo, docs, "report.txt", "Quarterly report\n\nSales grew in every region.\n".getBytes(StandardCharsets.UTF_8));
		State.Entry sunset = state.storeFile(demo, photos, "sunset.png", picture(new Color(250, 120, 40), new Color(60, 20, 90)));
		state.storeFile(demo, photos, "sea.png", picture(new Color(40, 140, 220), new Color(230, 230, 250)));

		State.User otp = state.addUser("otp@example.com", State.clientHash("otp12345"));
		otp.otp = System.getProperty("standin.otp", "246810");
		otp.agreed.addAll(demo.agreed);

		State.User mfa = state.addUser("mfa@example.com", State.clientHash("mfa12345"));
		mfa.mfa = true;
		mfa.agreed.addAll(demo.agreed);

		State.User expired = state.addUser("expired@example.com", State.clientHash("expired123"));
		expired.pwdExpired = true;
		expired.agreed.addAll(demo.agreed);

		State.User friend = state.addUser("friend@example.com", State.clientHash("friend1234"));
		friend.nickname = "Friend";
		friend.agreed.add("serviceagreement");
		friend.agreed.add("privacypolicy");
		State.Entry shared = state.newEntry(true, "Holiday plans", state.mySync(friend).id, friend.id);
		state.storeFile(friend, shared, "trip.txt", "Day 1: mountains. Day 2: lake.\n".getBytes(StandardCharsets.UTF_8));
		shared.acl.put(friend.id, "ff");
		shared.acl.put(demo.id, "2");
		shared.groupAware = true;
		Messages.notifyShare(state, friend, demo, shared);
		Messages.notifyStore(state, friend, "space_is_full");

		// The log server's account of the gateway's region (sg01), with the password the app's
		// data-collection service sends; its sessions go into the folder MPM_FOLDER.
		State.User logs = state.addUser("logserver.sg01@logs.example", State.clientHash("your_password"));
		logs.agreed.add("serviceagreement");
		logs.agreed.add("privacypolicy");
		State.Entry mpm = state.newEntry(true, "MPM", state.mySync(logs).id, logs.id);
		state.entries.remove(mpm.id);
		mpm.id = MPM_FOLDER;
		state.entries.put(mpm.id, mpm);

		homeCloud.seedDevice(demo, HOME_DEVICE, "Home NAS");

		// Two applications to share protected files: one waiting for sign-off, one approved yesterday (its
		// members: the applicant and whom the file is shared with).
		long now = System.currentTimeMillis();
		state.applications.add(new java.util.LinkedHashMap<>(Map.of("id", "app-1001", "userId", demo.id, "srcFileId", String.valueOf(report.id),
				"filename", b64("report.txt"), "type", "PUB_DL", "state", "WAIT_SIGN_OFF", "createdDttmMillis", now - 3600_000L,
				"note", b64("For the sales meeting"), "shareUrl", "",
				"acl", Map.of("password", "", "users", List.of(), "expiryDttmMillis", now + 7 * 86_400_000L, "countToClose", 0))));
		state.applications.add(new java.util.LinkedHashMap<>(Map.of("id", "app-1002", "userId", demo.id, "srcFileId", String.valueOf(sunset.id),
				"filename", b64("sunset.png"), "type", "PRI_DL", "state", "APPROVED", "createdDttmMillis", now - 86_400_000L,
				"note", b64("Holiday picture"), "shareUrl", "https://" + WEB + "/s/app-1002",
				"acl", Map.of("password", "", "users", List.of(Map.of("userId", demo.id), Map.of("userId", friend.id)), "expiryDttmMillis", now + 7 * 86_400_000L, "countToClose", 5))));
	}

	/** The DPM relay sends file names and notes in Base64. */
	static String b64(String s) {
		return java.util.Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	/** A small PNG: a two-colour gradient with a sun. */
	static byte[] picture(Color top, Color bottom) throws IOException {
		BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setPaint(new java.awt.GradientPaint(0, 0, top, 0, 120, bottom));
		g.fillRect(0, 0, 160, 120);
		g.setColor(Color.YELLOW);
		g.fillOval(60, 40, 40, 40);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}

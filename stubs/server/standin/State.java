// Stand-in for the cloud service: everything the service keeps. Accounts, sessions (tokens), the
// folder tree with file versions (contents stored as files under the data folder), shares, ACLs,
// upload transactions, ChameleonDB entries (messages, comments), store orders, home-cloud areas.
package standin;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class State {
	/** Ids the app uses for a user's own system folders. */
	static final long ROOT = -5, BACKUP = -3, SYSTEM = -23, SAVED_SEARCH = -13;
	static final String MYSYNC = "MySyncFolder", RECYCLE = "MyRecycleBin";

	final Path dir;
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<Long, Entry> entries = new LinkedHashMap<>();
	final Map<String, Session> sessions = new HashMap<>();
	final Map<String, Upload> uploads = new HashMap<>();
	/** ChameleonDB: schema key -> entry key -> attributes. */
	final Map<String, Map<String, Map<String, Object>>> chameleon = new LinkedHashMap<>();
	final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
	final List<Map<String, Object>> mails = new ArrayList<>();
	/** DPM: applications to share a protected file, as the DPM relay lists them. */
	final List<Map<String, Object>> applications = new ArrayList<>();
	final Map<String, Area> areas = new LinkedHashMap<>();
	/** Keycloak: one-time codes and refresh tokens -> user id; access tokens -> user id. */
	final Map<String, String> oidcCodes = new HashMap<>(), oidcRefresh = new HashMap<>(), oidcAccess = new HashMap<>();
	long tokenLifetimeMs = Long.getLong("standin.token.seconds", 3600) * 1000;
	private long nextId = 100000;
	private final SecureRandom random = new SecureRandom();

	State(Path dir) throws IOException {
		this.dir = dir;
		Files.createDirectories(dir.resolve("blobs"));
		Files.createDirectories(dir.resolve("uploads"));
	}

	// ================================================================= accounts

	static final class User {
		String id, hash, nickname, language = "en_US", country = "", idp;
		long created = System.currentTimeMillis(), capacityMb = 5120;
		String otp; // when set, sign-in needs this one-time password as auxpassword
		int failures, otpFailures;
		String captchaCode, validateId; // set after repeated wrong passwords
		boolean otpLocked;
		boolean mfa; // when set, sign-in answers 516 until this device is bound with a mailed one-time ticket
		boolean pwdExpired; // when set, sign-in answers 509 (password expired) until the password is changed
		final Map<Long, Long> special = new HashMap<>();
		final Set<String> agreed = new HashSet<>();
	}

	static final class Session {
		String token, user, refresh;
		long expires;
		final Set<Long> opened = new HashSet<>(); // shares whose password this token passed
	}

	User user(String id) {
		return id == null ? null : users.get(id.trim().toLowerCase(Locale.ROOT));
	}

	/** Creates the account with its root, My Sync Folder, backup and system folders. */
	User addUser(String id, String hash) {
		User u = new User();
		u.id = id.trim();
		u.hash = hash.toLowerCase(Locale.ROOT);
		u.nickname = u.id.contains("@") ? u.id.substring(0, u.id.indexOf('@')) : u.id;
		users.put(u.id.toLowerCase(Locale.ROOT), u);
		Entry root = newEntry(true, "root", 0, u.id);
		root.system = true;
		u.special.put(ROOT, root.id);
		Entry sys = newEntry(true, "system", 0, u.id);
		sys.system = true;
		u.special.put(SYSTEM, sys.id);
		Entry backup = newEntry(true, "backup", 0, u.id);
		backup.system = true;
		u.special.put(BACKUP, backup.id);
		newEntry(true, MYSYNC, root.id, u.id);
		return u;
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The hash the client sends for a password: MD5 of the trimmed, lower-cased text. */
	static String clientHash(String password) {
		return md5(password.trim().toLowerCase(Locale.ROOT));
	}

	String randomText(int len) {
		String abc = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < len; i++) b.append(abc.charAt(random.nextInt(abc.length())));
		return b.toString();
	}

	Session newSession(User u) {
		Session s = new Session();
		s.token = randomText(32);
		s.refresh = randomText(40);
		s.user = u.id;
		s.expires = System.currentTimeMillis() + tokenLifetimeMs;
		sessions.put(s.token, s);
		return s;
	}

	/** 0 when the token is live, 403 when it has expired, 2 when it is unknown or released. */
	int tokenStatus(String token) {
		Session s = token == null ? null : sessions.get(token);
		if (s == null) return 2;
		return s.expires < System.currentTimeMillis() ? 403 : 0;
	}

	User byToken(String token) {
		return tokenStatus(token) == 0 ? user(sessions.get(token).user) : null;
	}

	// ================================================================= the tree

	static final class Version {
		int no;
		long size, created;
		String contributor;
		Path blob;
	}

	static final class Share {
		String code, compact, password;
		long expires; // 0: never
		boolean isPublic;
	}

	static final class Entry {
		long id, parent, origParent, created, modified, changeSeq, folderQuota;
		boolean folder, system, deleted, groupAware, bulletin;
		String name, owner, ctime, atime, mtime, nonMember = "0"; // 0: only members
		final Set<String> markedBy = new HashSet<>();
		final List<Version> versions = new ArrayList<>();
		final Map<String, String> acl = new LinkedHashMap<>(); // user id -> privilege
		final Set<String> rejected = new HashSet<>();
		Share share;

		Version head() {
			return versions.isEmpty() ? null : versions.get(versions.size() - 1);
		}

		long size() {
			Version v = head();
			return v == null ? 0 : v.size;
		}
	}

	Entry newEntry(boolean folder, String name, long parent, String owner) {
		Entry e = new Entry();
		e.id = nextId++;
		e.folder = folder;
		e.name = name;
		e.parent = parent;
		e.owner = owner;
		e.created = e.modified = System.currentTimeMillis();
		entries.put(e.id, e);
		touch(parent);
		return e;
	}

	/** Marks a folder (and its ancestors) changed: their change sequence moves on. */
	void touch(long folderId) {
		for (Entry f = entries.get(folderId); f != null; f = entries.get(f.parent)) {
			f.changeSeq++;
			f.modified = System.currentTimeMillis();
		}
	}

	/**
	 * The entry an id names for user u: a plain id, one of the user's system ids (-5 root, -3
	 * backups, -23 system, -13 saved searches, any other negative id a system folder made on first
	 * use), "0" or "system.*.home.root" (the root), "system.backup.root".
	 */
	Entry resolve(User u, String id) {
		if (id == null) return null;
		id = id.trim();
		if (id.isEmpty()) return null;
		if (id.equals("0") || (id.startsWith("system.") && id.endsWith(".home.root"))) id = String.valueOf(ROOT);
		if (id.equals("system.backup.root")) id = String.valueOf(BACKUP);
		long n;
		try {
			n = Long.parseLong(id);
		} catch (NumberFormatException e) {
			return null;
		}
		if (n < 0) {
			if (u == null) return null;
			Long real = u.special.get(n);
			if (real == null) {
				Entry f = newEntry(true, "system" + n, u.special.get(SYSTEM), u.id);
				f.system = true;
				u.special.put(n, f.id);
				real = f.id;
			}
			return entries.get(real);
		}
		return entries.get(n);
	}

	/** The id the app sees for e: the user's root shows as -5. */
	String publicId(User u, long id) {
		if (u != null && Long.valueOf(id).equals(u.special.get(ROOT))) return String.valueOf(ROOT);
		return String.valueOf(id);
	}

	Entry root(User u) {
		return entries.get(u.special.get(ROOT));
	}

	Entry mySync(User u) {
		return child(root(u), MYSYNC);
	}

	/** The user's personal system folder of that name (My Sync Folder, recycle bin, ...). */
	Entry personalFolder(User u, String name) {
		if (name.equalsIgnoreCase(MYSYNC)) return mySync(u);
		Entry sys = entries.get(u.special.get(SYSTEM));
		Entry f = child(sys, name);
		if (f == null) {
			f = newEntry(true, name, sys.id, u.id);
			f.system = true;
		}
		return f;
	}

	Entry recycleBin(User u) {
		return personalFolder(u, RECYCLE);
	}

	List<Entry> children(Entry folder) {
		List<Entry> r = new ArrayList<>();
		if (folder == null) return r;
		for (Entry e : entries.values()) {
			if (e.parent == folder.id && e.id != folder.id) r.add(e);
		}
		return r;
	}

	Entry child(Entry folder, String name) {
		for (Entry e : children(folder)) {
			if (e.name.equalsIgnoreCase(name) && !e.deleted) return e;
		}
		return null;
	}

	boolean isAncestor(Entry maybeAncestor, Entry e) {
		for (Entry p = e; p != null; p = entries.get(p.parent)) {
			if (p.id == maybeAncestor.id) return true;
			if (p.parent == p.id) break;
		}
		return false;
	}

	/** The user's privilege on e: "owner" for his own, the ACL entry of e or an ancestor, else null. */
	String privilege(User u, Entry e) {
		if (u == null || e == null) return null;
		if (e.owner.equalsIgnoreCase(u.id)) return "owner";
		for (Entry p = e; p != null; p = entries.get(p.parent)) {
			String v = p.acl.get(u.id.toLowerCase(Locale.ROOT));
			if (v != null && !p.rejected.contains(u.id.toLowerCase(Locale.ROOT))) return v;
		}
		return null;
	}

	boolean canSee(User u, Entry e) {
		return privilege(u, e) != null;
	}

	/** Bytes held by the user's files, every version and the recycle bin included. */
	long usedBytes(String owner) {
		long sum = 0;
		for (Entry e : entries.values()) {
			if (!e.folder && e.owner.equalsIgnoreCase(owner)) for (Version v : e.versions) sum += v.size;
		}
		return sum;
	}

	long treeSize(Entry e) {
		if (!e.folder) return e.size();
		long s = 0;
		for (Entry c : children(e)) if (!c.deleted) s += treeSize(c);
		return s;
	}

	/** Adds a version holding the bytes of data (moved into the blob store); new file when none by that name. */
	Entry storeFile(User u, Entry parent, String name, Path data, String contributor) throws IOException {
		Entry f = child(parent, name);
		if (f != null && f.folder) return null;
		if (f == null) f = newEntry(false, name, parent.id, parent.owner);
		Version v = new Version();
		v.no = f.versions.size() + 1;
		v.size = Files.size(data);
		v.created = System.currentTimeMillis();
		v.contributor = contributor;
		v.blob = dir.resolve("blobs").resolve(f.id + "." + v.no);
		Files.move(data, v.blob);
		f.versions.add(v);
		f.modified = v.created;
		touch(parent.id);
		return f;
	}

	Entry storeFile(User u, Entry parent, String name, byte[] data) throws IOException {
		Path tmp = Files.createTempFile(dir.resolve("uploads"), "put", ".bin");
		Files.write(tmp, data);
		return storeFile(u, parent, name, tmp, u.id);
	}

	/** Deep copy of e (and its children) under target, named name. */
	Entry copy(Entry e, Entry target, String name, String owner) throws IOException {
		Entry c = newEntry(e.folder, name, target.id, owner);
		c.ctime = e.ctime;
		c.atime = e.atime;
		c.mtime = e.mtime;
		for (Version v : e.versions) {
			Version n = new Version();
			n.no = v.no;
			n.size = v.size;
			n.created = v.created;
			n.contributor = v.contributor;
			n.blob = dir.resolve("blobs").resolve(c.id + "." + n.no);
			Files.copy(v.blob, n.blob);
			c.versions.add(n);
		}
		for (Entry k : children(e)) if (!k.deleted) copy(k, c, k.name, owner);
		return c;
	}

	/** Removes e and everything below it for good, contents included. */
	void purge(Entry e) throws IOException {
		for (Entry c : children(e)) purge(c);
		for (Version v : e.versions) Files.deleteIfExists(v.blob);
		entries.remove(e.id);
		touch(e.parent);
	}

	/** A name not yet used in folder: "name", "name (2)", ... */
	String freeName(Entry folder, String name) {
		if (child(folder, name) == null) return name;
		int dot = name.lastIndexOf('.');
		String base = dot > 0 ? name.substring(0, dot) : name, ext = dot > 0 ? name.substring(dot) : "";
		for (int i = 2; ; i++) {
			String n = base + " (" + i + ")" + ext;
			if (child(folder, n) == null) return n;
		}
	}

	// ================================================================= uploads, areas

	static final class Upload {
		String id, user, name, attribute, checksum;
		long parent, size;
		Path data;
	}

	static final class Area {
		String id, guid, name, owner, deviceManager, accessCode, state = "1";
		long created = System.currentTimeMillis(), capacity = 1024;
		final Map<String, String> members = new LinkedHashMap<>(); // user id -> "invited" / "member"
		String deviceTicket, userTicket;
		boolean awake;
	}

	// ================================================================= formats

	static String date(long ms) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(ms));
	}

	static String compactDate(long ms) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(ms));
	}
}

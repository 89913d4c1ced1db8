// Stand-in for the cloud service: sharing. Share codes (links with password and expiry, compact and
// normal forms, info by code, password checks), ACLs of collaboration folders and shares with named
// users, the lists of what is shared from and to others, rejecting a share, the share page of the
// navigate host, and the mails the mail relay sends about shares.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;

final class Sharing extends Area {
	private final FilesArea files;

	Sharing(CloudStandIn s) {
		super(s);
		files = s.files;
		on("/fsentry/getsharecode/", this::getShareCode);
		on("/fsentry/deletesharecode/", this::deleteShareCode);
		on("/fsentry/getadvancedsharecode/", r -> shareInfo(r, "getadvancedsharecode"));
		on("/fsentry/setadvancedsharecode/", r -> setShare(r, "setadvancedsharecode"));
		on("/fsentry/getacl/", r -> shareInfo(r, "getacl"));
		on("/fsentry/setacl/", r -> setShare(r, "setacl"));
		on("/sharecode/getinfobysharecode/", this::infoByCode);
		on("/sharecode/checkpassword/", this::checkPassword);
		on("/sharecode/comparepassword/", this::comparePassword);
		on("/sharecode/tocompactform/", this::toCompact);
		on("/sharecode/tonormalform/", this::toNormal);
		on("/fsentry/listacls/", r -> list(r, "listacls"));
		on("/fsentry/listaclfromothers/", r -> list(r, "listaclfromothers"));
		on("/fsentry/listacltoothers/", r -> list(r, "listacltoothers"));
		on("/fsentry/listsharingfromothers/", r -> list(r, "listsharingfromothers"));
		on("/fsentry/listsharingtoothers/", r -> list(r, "listsharingtoothers"));
		on("/fsentry/getsharedentries/", this::sharedEntries);
		on("/folder/getsharedfolderlist/", this::sharedFolders);
		on("/fsentry/rejectsharing/", this::reject);
		on("/rest/acls/validate", this::validate);
		prefix("/navigate/s/", this::sharePage);
		prefix("/navigate/share/", this::sharePage);
		on("/mailrelay/api/mail/template/send", this::sendMail);
		prefix("/mailrelay/api/notice/status/", r -> r.json(Map.of("status", 0)));
		on("/dpm/api/application/history", this::dpmHistory);
		prefix("/dpm/api/application/", this::dpmDetails);
		on("/mailrelay/version", r -> r.json(Map.of("status", 0, "version", "stand-in 1.0")));
	}

	/** True when session t may open e through a share: e or a folder above it has a live share without password, or one whose password t passed. */
	static boolean openShare(State state, State.Session t, State.Entry e) {
		for (State.Entry p = e; p != null; p = state.entries.get(p.parent)) {
			State.Share s = p.share;
			if (s != null && (s.expires == 0 || s.expires > System.currentTimeMillis())
					&& (s.password == null || s.password.isEmpty() || t != null && t.opened.contains(p.id))) return true;
		}
		return false;
	}

	private State.Entry byCode(String code) {
		if (code == null) return null;
		code = code.substring(code.lastIndexOf('/') + 1).trim();
		for (State.Entry e : state.entries.values()) {
			if (e.share != null && (code.equals(e.share.code) || code.equals(e.share.compact)
					|| e.share.compact != null && code.equals(keypadForm(e.share.compact)))) return e;
		}
		// the app's own short form of a share: entry type, area length, area, entry id (NewShortenURL)
		String u = code.toUpperCase(Locale.ROOT);
		if (u.length() >= 3 && u.chars().allMatch(c -> SHORT.indexOf(c) >= 0)) {
			int typeLen = (int) shortNumber(u.substring(1, 2)) + 2;
			State.Entry e = typeLen < u.length() ? state.entries.get(shortNumber(u.substring(typeLen))) : null;
			if (e != null && e.share != null) return e;
		}
		return null;
	}

	private static final String SHORT = "GY4LIW7NAX6BFPM5HQSUJ9KV", WIDE = "3D_8CTtRmHiekpybgUunMJEhVc1OFrlvKW.9I6S2jN7wZdLYsaBGQ-f4qX50AzoxP";

	private static long shortNumber(String w) {
		long n = 0;
		for (int i = w.length() - 1; i >= 0; i--) n = n * SHORT.length() + SHORT.indexOf(w.charAt(i));
		return n;
	}

	/** A compact code as the app sends it when typed on a keypad: its digits read in base 12, written in the wide share-code letters. */
	private static String keypadForm(String compact) {
		long n = 0;
		for (char c : compact.toCharArray()) n = n * 12 + "0123456789*#".indexOf(c);
		StringBuilder b = new StringBuilder();
		for (; n > 0; n /= WIDE.length()) b.insert(0, WIDE.charAt((int) (n % WIDE.length())));
		return b.toString();
	}

	private String link(State.Share s) {
		return "https://" + CloudStandIn.NAVIGATE + "/navigate/s/" + s.code;
	}

	private State.Share ensureShare(State.Entry e) {
		if (e.share == null) {
			e.share = new State.Share();
			// 32 characters, then the share's area (1) in the app's NewURLtransfer letters; the head
			// carries the area too, as the app's NewShortenURL reads it ("G": digit, "Y": one area letter, "Y": area 1)
			e.share.code = "GYY" + state.randomText(29) + "Y";
			e.share.compact = String.valueOf(100000 + (e.id * 7919) % 900000); // the short code a share has from the start
			e.share.isPublic = true;
		}
		return e.share;
	}

	/** The entry of a sharing call that only its owner may change; null after answering. */
	private State.Entry owned(Req r, String root, State.User u, String id) throws IOException {
		State.Entry e = files.visible(r, root, u, id);
		if (e != null && !e.owner.equalsIgnoreCase(u.id) && !"ff".equals(state.privilege(u, e))) {
			r.xml(new Xml(root, 245));
			return null;
		}
		return e;
	}

	private void getShareCode(Req r) throws IOException {
		State.User u = session(r, "getsharecode");
		if (u == null) return;
		State.Entry e = owned(r, "getsharecode", u, r.xmlText("entryid"));
		if (e == null) return;
		State.Share s = ensureShare(e);
		s.isPublic = r.xmlText("ispublic").isEmpty() || r.xmlFlag("ispublic");
		r.xml(new Xml("getsharecode", 0).add("uri", link(s)).add("sharecode", s.code));
	}

	private void deleteShareCode(Req r) throws IOException {
		State.User u = session(r, "deletesharecode");
		if (u == null) return;
		State.Entry e = owned(r, "deletesharecode", u, r.xmlText("entryid"));
		if (e == null) return;
		e.share = null;
		r.xml(new Xml("deletesharecode", 0));
	}

	/** getacl / getadvancedsharecode: the share code, its password and expiry, the members. */
	private void shareInfo(Req r, String root) throws IOException {
		State.User u = session(r, root);
		if (u == null) return;
		State.Entry e = files.visible(r, root, u, r.xmlText("entryid"));
		if (e == null) return;
		Xml x = new Xml(root, 0);
		shareFields(x, e);
		for (String m : e.acl.keySet()) x.add("shareforuserid", m);
		x.add("nonmemberprivilege", e.nonMember).flag("isbulletin", e.bulletin);
		aclLines(x, e);
		r.xml(x);
	}

	private void shareFields(Xml x, State.Entry e) {
		State.Share s = e.share;
		if (s != null) {
			x.add("sharecode", s.code);
			if (s.expires > 0) x.add("expiredtime", State.date(s.expires));
		}
		x.add("folderquota", e.folderQuota).flag("isgroupaware", e.groupAware).flag("ispasswordneeded", s != null && s.password != null && !s.password.isEmpty());
	}

	private void aclLines(Xml x, State.Entry e) {
		for (Map.Entry<String, String> a : e.acl.entrySet()) {
			State.User m = state.user(a.getKey());
			x.open("acl").add("privilege", a.getValue()).add("shareforuserid", a.getKey()).add("sharefornickname", m == null ? "" : m.nickname)
					.add("shareforavatarid", "").close();
		}
	}

	/**
	 * setacl / setadvancedsharecode: share on or off, password, validity (days), group awareness,
	 * members (ACL lines or shareforuserid list; unknown ids come back as invaliduserid), the folder
	 * quota. New members get a message in their message box.
	 */
	private void setShare(Req r, String root) throws IOException {
		State.User u = session(r, root);
		if (u == null) return;
		State.Entry e = owned(r, root, u, r.xmlText("entryid"));
		if (e == null) return;
		boolean wantsLink = root.equals("setadvancedsharecode") || e.share != null || !r.xmlText("password").isEmpty() || r.xmlLong("validityduration") > 0
				|| r.xmlLong("nonmemberprivilege") > 0;
		if (r.xmlFlag("clearshare")) {
			e.share = null;
			e.nonMember = "0";
		} else if (wantsLink) {
			State.Share s = ensureShare(e);
			if (r.xmlFlag("clearpassword")) s.password = null;
			else if (!r.xmlText("password").isEmpty()) s.password = r.xmlText("password");
			if (r.xmlFlag("clearvalidityduration")) s.expires = 0;
			else if (r.xmlLong("validityduration") > 0) s.expires = System.currentTimeMillis() + r.xmlLong("validityduration") * 3600 * 1000; // hours
		}
		if (!r.xmlText("isgroupaware").isEmpty()) e.groupAware = e.folder && r.xmlFlag("isgroupaware");
		if (!r.xmlText("nonmemberprivilege").isEmpty() && !r.xmlFlag("clearshare")) e.nonMember = r.xmlText("nonmemberprivilege");
		if (!r.xmlText("folderquota").isEmpty()) e.folderQuota = r.xmlLong("folderquota");
		List<String[]> members = new ArrayList<>();
		Element acls = Xml.children(r.xml(), "acls").isEmpty() ? null : Xml.children(r.xml(), "acls").get(0);
		if (acls != null) {
			for (Element a : Xml.children(acls, "acl")) members.add(new String[] { Xml.text(a, "shareforuserid"), Xml.text(a, "privilege") });
		} else {
			for (String m : Xml.texts(r.xml(), "shareforuserid")) members.add(new String[] { m, "1" });
		}
		List<String> invalid = new ArrayList<>();
		if (acls != null || !members.isEmpty()) {
			List<String> before = new ArrayList<>(e.acl.keySet());
			e.acl.clear();
			for (String[] m : members) {
				State.User mu = state.user(m[0]);
				if (mu == null) {
					invalid.add(m[0]);
					continue;
				}
				String key = mu.id.toLowerCase(Locale.ROOT);
				e.acl.put(key, m[1] == null || m[1].isEmpty() ? "1" : m[1]);
				e.rejected.remove(key);
				if (!before.contains(key) && !mu.id.equalsIgnoreCase(u.id)) Messages.notifyShare(state, u, mu, e);
			}
		}
		state.touch(e.parent);
		Xml x = new Xml(root, 0);
		if (e.share != null) {
			x.add("sharecode", e.share.code);
			if (e.share.expires > 0) x.add("expiredtime", State.date(e.share.expires));
		}
		x.flag("ispasswordneeded", e.share != null && e.share.password != null && !e.share.password.isEmpty());
		x.flag("isgroupaware", e.groupAware).add("nonmemberprivilege", e.nonMember);
		for (String i : invalid) x.add("invaliduserid", i);
		aclLines(x, e);
		r.xml(x);
	}

	private void infoByCode(Req r) throws IOException {
		if (state.tokenStatus(r.xmlText("token")) != 0) {
			r.xml(new Xml("getinfobysharecode", state.tokenStatus(r.xmlText("token"))));
			return;
		}
		State.Entry e = byCode(r.xmlText("sharecode"));
		boolean live = e != null && (e.share.expires == 0 || e.share.expires > System.currentTimeMillis());
		if (!live) r.xml(new Xml("getinfobysharecode", 219));
		else r.xml(new Xml("getinfobysharecode", 0).add("entryid", e.id).add("entrytype", e.folder ? 1 : 0).flag("isgroupaware", e.groupAware)
				.add("display", e.name).add("owner", e.owner));
	}

	private void checkPassword(Req r) throws IOException {
		if (state.tokenStatus(r.xmlText("token")) != 0) {
			r.xml(new Xml("checkpassword", state.tokenStatus(r.xmlText("token"))));
			return;
		}
		State.Entry e = byCode(r.xmlText("suri"));
		if (e == null) r.xml(new Xml("checkpassword", 219));
		else r.xml(new Xml("checkpassword", 0).flag("ifpasswd", e.share.password != null && !e.share.password.isEmpty()));
	}

	private void comparePassword(Req r) throws IOException {
		if (state.tokenStatus(r.xmlText("token")) != 0) {
			r.xml(new Xml("comparepassword", state.tokenStatus(r.xmlText("token"))));
			return;
		}
		State.Entry e = state.resolve(state.byToken(r.xmlText("token")), r.xmlText("ffid"));
		boolean right = e != null && e.share != null && (e.share.password == null || e.share.password.equals(r.xmlText("passwd")));
		if (right) state.sessions.get(r.xmlText("token")).opened.add(e.id);
		r.xml(new Xml("comparepassword", e == null || e.share == null ? 219 : right ? 0 : 2));
	}

	private void toCompact(Req r) throws IOException {
		State.Entry e = byCode(r.xmlText("sharecode"));
		if (e == null) {
			r.xml(new Xml("tocompactform", 219));
			return;
		}
		if (e.share.compact == null) e.share.compact = String.valueOf(100000 + (e.id * 7919) % 900000);
		r.xml(new Xml("tocompactform", 0).add("compactsharecode", e.share.compact));
	}

	private void toNormal(Req r) throws IOException {
		State.Entry e = byCode(r.xmlText("sharecode"));
		if (e == null) r.xml(new Xml("tonormalform", 219));
		else r.xml(new Xml("tonormalform", 0).add("sharecode", e.share.code).add("servicearea", 1)); // the area number of the share, as in its code
	}

	/** The five sharing lists; collaboration (group-aware) ones for the acl lists, plain shares for the sharing lists. */
	private void list(Req r, String root) throws IOException {
		State.User u = session(r, root);
		if (u == null) return;
		String me = u.id.toLowerCase(Locale.ROOT);
		Xml x = new Xml(root, 0);
		for (State.Entry e : state.entries.values()) {
			if (e.deleted || e.acl.isEmpty()) continue;
			boolean mine = e.owner.equalsIgnoreCase(u.id), member = e.acl.containsKey(me) && !e.rejected.contains(me);
			boolean others = e.acl.keySet().stream().anyMatch(k -> !k.equalsIgnoreCase(e.owner));
			boolean show = switch (root) {
			case "listacls" -> e.groupAware && (mine || member);
			case "listaclfromothers" -> e.groupAware && !mine && member;
			case "listacltoothers" -> e.groupAware && mine && others;
			case "listsharingfromothers" -> !e.groupAware && !mine && member;
			default -> !e.groupAware && mine && others;
			};
			if (!show) continue;
			State.User owner = state.user(e.owner);
			String priv = mine ? "ff" : e.acl.get(me);
			x.open("entry").add("entryid", e.id).add("rawentryname", e.name).add("isfolder", e.folder ? 1 : 0).add("userid", e.owner)
					.add("usernickname", owner == null ? "" : owner.nickname).add("privilege", priv).add("nonmemberprivilege", e.nonMember)
					.add("quota", e.folderQuota).add("used", state.treeSize(e)).add("filesizelimit", 2048).add("rootfolderid", e.id)
					.add("time", State.date(e.modified)).add("isprivacyrisk", 0).add("isprivacysuspect", 0).flag("isbulletin", e.bulletin)
					.add("ismark", files.mark(u, e)).flag("ispasswordaccess", e.share != null && e.share.password != null);
			x.close();
		}
		r.xml(x);
	}

	/** The user's entries that have a share code, by kind, sorted and paged from firstentrybound. */
	private void sharedEntries(Req r) throws IOException {
		State.User u = session(r, "getsharedentries");
		if (u == null) return;
		String kind = r.xmlText("kind").toLowerCase(Locale.ROOT);
		List<State.Entry> list = new ArrayList<>();
		for (State.Entry e : state.entries.values()) {
			if (e.deleted || e.share == null || !e.owner.equalsIgnoreCase(u.id)) continue;
			if (kind.equals("file") && e.folder || kind.equals("folder") && !e.folder) continue;
			list.add(e);
		}
		boolean byName = r.xmlText("sortby").toLowerCase(Locale.ROOT).contains("name");
		list.sort(byName ? java.util.Comparator.comparing(e -> e.name.toLowerCase(Locale.ROOT)) : java.util.Comparator.comparingLong(e -> e.modified));
		if (r.xmlText("sortdirection").equals("1") || r.xmlText("sortdirection").equalsIgnoreCase("desc")) java.util.Collections.reverse(list);
		int from = (int) Math.min(list.size(), r.xmlLong("firstentrybound"));
		long size = r.xmlLong("pagesize") > 0 ? r.xmlLong("pagesize") : list.size();
		Xml x = new Xml("getsharedentries", 0);
		for (State.Entry e : list.subList(from, (int) Math.min(list.size(), from + size))) files.entryXml(x, "entry", "rawentryname", u, e);
		r.xml(x);
	}

	private void sharedFolders(Req r) throws IOException {
		State.User u = session(r, "getsharedfolderlist");
		if (u == null) return;
		Xml x = new Xml("getsharedfolderlist", 0);
		for (State.Entry e : state.entries.values()) {
			if (e.folder && !e.deleted && !e.acl.isEmpty() && state.canSee(u, e) && (e.owner.equalsIgnoreCase(u.id) || e.acl.containsKey(u.id.toLowerCase(Locale.ROOT)))) {
				x.open("folder").add("id", e.id).add("display", e.name).add("accesscontrol", e.owner.equalsIgnoreCase(u.id) ? "ff" : e.acl.get(u.id.toLowerCase(Locale.ROOT)));
				FilesArea.attribute(x, e);
				x.close();
			}
		}
		r.xml(x);
	}

	private void reject(Req r) throws IOException {
		State.User u = session(r, "rejectsharing");
		if (u == null) return;
		State.Entry e = state.resolve(u, r.xmlText("entryid"));
		String me = u.id.toLowerCase(Locale.ROOT);
		if (e == null || !e.acl.containsKey(me) || e.owner.equalsIgnoreCase(u.id)) {
			r.xml(new Xml("rejectsharing", 219));
			return;
		}
		e.rejected.add(me);
		r.xml(new Xml("rejectsharing", 0));
	}

	/** May the entry be shared with these users: 0 when every one of them has an account, else 7. */
	private void validate(Req r) throws IOException {
		State.User u = state.byToken(restToken(r));
		Map<String, Object> j = r.json();
		if (u == null) {
			r.json(Map.of("status", state.tokenStatus(restToken(r))));
			return;
		}
		State.Entry e = state.resolve(u, Accounts.str(j.get("entryId")));
		int status = e == null ? 219 : !e.owner.equalsIgnoreCase(u.id) ? 245 : 0;
		if (status == 0 && j.get("shareToUsers") instanceof List<?> l) {
			for (Object o : l) if (state.user(String.valueOf(o)) == null) status = 7;
		}
		r.json(Map.of("status", status));
	}

	/** The share page a link opens: the entry's name, and a download link for a file without password. */
	private void sharePage(Req r) throws IOException {
		String code = r.path.substring(r.path.lastIndexOf('/') + 1);
		State.Entry e = byCode(code);
		if (e == null || e.share.expires > 0 && e.share.expires < System.currentTimeMillis()) {
			r.send(404, "text/html; charset=utf-8", "<html><body>This share does not exist or has expired.</body></html>".getBytes(StandardCharsets.UTF_8));
			return;
		}
		StringBuilder html = new StringBuilder("<html><body><h1>" + Xml.esc(e.name) + "</h1><p>Shared by " + Xml.esc(e.owner) + "</p>");
		if (e.share.password != null && !e.share.password.isEmpty()) html.append("<p>This share needs a password.</p>");
		else if (e.folder) for (State.Entry c : state.children(e)) if (!c.deleted) html.append("<p>").append(Xml.esc(c.name)).append("</p>");
		r.send(200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The mail relay: the mail is kept in the outbox (GET /standin/mails) for every receiver. */
	private void sendMail(Req r) throws IOException {
		Map<String, Object> j = r.json();
		int count = 0;
		if (j.get("receiveUserIdList") instanceof List<?> l) {
			for (Object to : l) {
				state.mails.add(Map.of("to", String.valueOf(to), "subject", Accounts.str(j.get("templateId")), "from", String.valueOf(j.get("sendUserIdList")),
						"body", Accounts.str(j.get("entryName")) + " " + Accounts.str(j.get("shareUrl")), "time", State.date(System.currentTimeMillis())));
				count++;
			}
		}
		r.json(Map.of("status", count == 0 ? 2 : 0));
	}

	/** DPM history: the user's applications filtered by type, state and time, 20 a page. */
	private void dpmHistory(Req r) throws IOException {
		Map<String, Object> j = r.json();
		String token = restToken(r) != null ? restToken(r) : Accounts.str(j.get("token"));
		State.User u = state.byToken(token);
		if (u == null) {
			r.json(Map.of("status", state.tokenStatus(token)));
			return;
		}
		List<Map<String, Object>> mine = new ArrayList<>();
		for (Map<String, Object> a : state.applications) {
			if (!u.id.equalsIgnoreCase(Accounts.str(a.get("userId")))) continue;
			if (j.get("type") != null && !Accounts.str(j.get("type")).isEmpty() && !Accounts.str(j.get("type")).equals(a.get("type"))) continue;
			if (j.get("state") != null && !Accounts.str(j.get("state")).isEmpty() && !Accounts.str(j.get("state")).equals(a.get("state"))) continue;
			long created = ((Number) a.get("createdDttmMillis")).longValue();
			if (j.get("startDttmMillis") != null && created < Req.num(Accounts.str(j.get("startDttmMillis")))) continue;
			if (j.get("endDttmMillis") != null && created > Req.num(Accounts.str(j.get("endDttmMillis")))) continue;
			mine.add(a);
		}
		// The app numbers pages from 1 (no page field: the first).
		int page = (int) Math.max(0, Req.num(Accounts.str(j.get("page"))) - 1);
		int from = Math.min(mine.size(), page * 20), to = Math.min(mine.size(), from + 20);
		r.json(Map.of("status", 0, "hasNext", to < mine.size(), "applications", mine.subList(from, to)));
	}

	private void dpmDetails(Req r) throws IOException {
		State.User u = state.byToken(restToken(r));
		if (u == null) {
			r.json(Map.of("status", state.tokenStatus(restToken(r))));
			return;
		}
		String id = r.segment("/dpm/api/application/");
		for (Map<String, Object> a : state.applications) {
			if (id.equals(Accounts.str(a.get("id"))) && u.id.equalsIgnoreCase(Accounts.str(a.get("userId")))) {
				Map<String, Object> reply = new java.util.LinkedHashMap<>(a);
				reply.put("status", 0);
				r.json(reply);
				return;
			}
		}
		r.json(Map.of("status", 219));
	}
}

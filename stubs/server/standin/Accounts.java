// Stand-in for the cloud service: accounts. Service portal (service gateway lookup, sign-up, password
// change, consent, country list), service gateway (token request with password hash, captcha and
// one-time password, token refresh and release, account info with quota), the iam REST calls
// (relay list, member search, OIDC login/bind/register, MFA device binding), Keycloak (login page,
// code and refresh-token grants, logout) and the version/WOPI calls.
package standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

final class Accounts extends Area {
	private static final String REALM = "/auth/realms/omnistor";
	/** Keycloak client of the app, as handed out by /rest/system/relay/. */
	private static final String CLIENT_ID = "cloud-app", CLIENT_SECRET = "stand-in-secret";
	/** MFA tickets: midway token -> code mailed to the user. */
	private final Map<String, String[]> mfaTickets = new LinkedHashMap<>();

	Accounts(CloudStandIn s) {
		super(s);
		// ---- service portal
		on("/member/requestservicegateway/", this::requestServiceGateway);
		on("/member/acquireservicegateway/", r -> r.xml(new Xml("acquireservicegateway", 0).add("servicegateway", CloudStandIn.GATEWAY)));
		on("/member/newregister/", r -> register(r, "newregister", r.xmlText("userid"), r.xmlText("password"), r.xmlText("language")));
		prefix("/member/register/", r -> register(r, "register", r.xmlText("userid"), r.xmlText("password"), r.xmlText("language")));
		on("/member/resendregistrationemail/", this::resendMail);
		on("/member/selfactivation/", r -> r.xml(new Xml("selfactivation", r.xmlText("clienttype").isEmpty() || r.xmlText("uuid").isEmpty() ? 2 : 0)));
		prefix("/member/updatelogin/", this::updateLogin);
		on("/member/changepassword/", this::changePassword);
		prefix("/server/getservertime/", r -> r.xml(new Xml("getservertime", 0).add("time", System.currentTimeMillis())));
		on("/member/updateconsentterms/", this::consent);
		on("/system/listcountryinfo/", this::countries);
		on("/member/accumulateprivilege/", r -> privilege(r, "accumulateprivilege", true));
		on("/hardware/hasprivilege/", r -> privilege(r, "hasprivilege", false));
		// ---- service gateway
		on("/member/requesttoken/", r -> requestToken(r, "aaa"));
		on("/member/acquiretoken/", r -> requestToken(r, "aaa"));
		on("/navigate/fetchtoken/", this::fetchToken);
		on("/member/getinfo/", this::getInfo);
		on("/member/getsharedtoken/", this::sharedToken);
		on("/member/releasetoken/", this::releaseToken);
		on("/member/nicknames/", this::nicknames);
		on("/member/setuseragreement/", this::userAgreement);
		// the info relay's version: the app compares it number by number with the releases it knows (1.6.0 ...)
		on("/version", r -> r.json(Map.of("status", 0, "version", "1.7.0")));
		on("/getDocumentLink", this::documentLink);
		prefix("/wopi/view/", this::wopiView);
		// ---- iam REST
		on("/rest/system/relay/", this::relays);
		on("/rest/member/list", this::memberList);
		on("/rest/member/userstate/", this::userState);
		on("/rest/member/login/", this::oidcLogin);
		prefix("/rest/member/bind/", this::oidcBind);
		prefix("/rest/member/register/", this::oidcRegister);
		on("/rest/mfa-device/init", this::mfaInit);
		on("/rest/mfa-device/one-time-ticket/validate", this::mfaValidate);
		on("/rest/one-time-secret/validate", this::mfaValidate);
		prefix("/captcha/", this::captchaImage);
		// ---- Keycloak
		on(REALM, r -> r.json(Map.of("realm", "omnistor", "token-service", "https://" + CloudStandIn.KEYCLOAK + REALM + "/protocol/openid-connect")));
		on(REALM + "/protocol/openid-connect/auth", this::oidcPage);
		on(REALM + "/protocol/openid-connect/token", this::oidcToken);
		on(REALM + "/protocol/openid-connect/logout", this::oidcLogout);
	}

	// ================================================================= portal

	private void requestServiceGateway(Req r) throws IOException {
		State.User u = state.user(r.xmlText("userid"));
		if (u == null) {
			r.xml(new Xml("requestservicegateway", 7));
			return;
		}
		int status = !u.agreed.contains("serviceagreement") ? 284 : !u.agreed.contains("privacypolicy") ? 285 : 0;
		Xml x = new Xml("requestservicegateway", status).add("servicegateway", CloudStandIn.GATEWAY);
		if (!r.xmlText("domain").isEmpty()) x.add("wesservicegateway", CloudStandIn.GATEWAY).add("wesareaname", r.xmlText("domain"));
		r.xml(x);
	}

	/** The stored hash of a password the client sent: kept when already an MD5 hex, else hashed as the client does. */
	private static String toHash(String sent) {
		return sent.matches("[0-9a-fA-F]{32}") ? sent.toLowerCase(Locale.ROOT) : State.clientHash(sent);
	}

	/** Sign-up: 234 for an id already taken, 2 for a bad id or password (empty, under 6 or over 64 characters). */
	private void register(Req r, String root, String userid, String password, String language) throws IOException {
		userid = userid.trim();
		if (!userid.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || password.trim().length() < 6 || password.length() > 64) {
			r.xml(new Xml(root, 2));
			return;
		}
		if (state.user(userid) != null) {
			r.xml(new Xml(root, 234));
			return;
		}
		State.User u = state.addUser(userid, toHash(password.trim()));
		if (!language.isEmpty()) u.language = language;
		u.country = r.xmlText("country");
		u.agreed.add("serviceagreement");
		u.agreed.add("privacypolicy");
		mail(u.id, "registration", "Welcome, your account " + u.id + " is ready.");
		r.xml(new Xml(root, 0));
	}

	private void resendMail(Req r) throws IOException {
		State.User u = state.user(r.xmlText("email"));
		if (u != null) mail(u.id, "registration", "Your account " + u.id + " is ready.");
		r.xml(new Xml("resendregistrationemail", u == null ? 7 : 0));
	}

	/** Status of a user id + password hash: 0, 7 unknown account, 2 wrong password. */
	private int check(State.User u, String hash) {
		if (u == null) return 7;
		return u.hash.equalsIgnoreCase(hash.trim()) ? 0 : 2;
	}

	private void updateLogin(Req r) throws IOException {
		r.xml("/member/updatelogin/");
		State.User u = state.user(r.xmlText("userid"));
		int status = check(u, r.xmlText("password"));
		String newId = r.xmlText("newuserid").trim();
		if (status == 0 && !newId.isEmpty() && !newId.equalsIgnoreCase(u.id)) {
			if (state.user(newId) != null) {
				status = 234;
			} else {
				String old = u.id;
				state.users.remove(old.toLowerCase(Locale.ROOT));
				u.id = newId;
				state.users.put(newId.toLowerCase(Locale.ROOT), u);
				for (State.Entry e : state.entries.values()) {
					if (e.owner.equalsIgnoreCase(old)) e.owner = newId;
					String p = e.acl.remove(old.toLowerCase(Locale.ROOT));
					if (p != null) e.acl.put(newId.toLowerCase(Locale.ROOT), p);
				}
				for (State.Session s : state.sessions.values()) if (s.user.equalsIgnoreCase(old)) s.user = newId;
			}
		}
		if (status == 0 && !r.xmlText("newpassword").isEmpty()) u.hash = toHash(r.xmlText("newpassword"));
		r.xml(new Xml("updatelogin", status));
	}

	private void changePassword(Req r) throws IOException {
		State.User u = state.user(r.xmlText("userid"));
		int status = check(u, r.xmlText("password"));
		String np = r.xmlText("newpassword");
		if (status == 0 && np.trim().isEmpty()) status = 510;
		if (status == 0) {
			u.hash = toHash(np.trim());
			u.pwdExpired = false;
		}
		r.xml(new Xml("changepassword", status));
	}

	private void consent(Req r) throws IOException {
		Map<String, Object> j = r.json();
		State.User u = state.user(str(j.get("userId")));
		int status = u == null ? 7 : 0;
		if (u != null && !"keycloak".equalsIgnoreCase(str(j.get("authType"))) && j.get("accessToken") == null) status = check(u, str(j.get("passwd")));
		if (u != null && j.get("accessToken") != null && !u.id.equalsIgnoreCase(state.oidcAccess.get(str(j.get("accessToken"))))) status = 2;
		if (status == 0) {
			for (String t : str(j.get("terms")).split("[,;\\s]+")) if (!t.isEmpty()) u.agreed.add(t.toLowerCase(Locale.ROOT));
		}
		r.json(Map.of("status", status));
	}

	private void countries(Req r) throws IOException {
		List<Object> list = new ArrayList<>();
		for (String c : Locale.getISOCountries()) {
			// the age of digital consent: 16 in most of the EU, 13 elsewhere
			boolean eu = List.of("AT", "BG", "CY", "DE", "EE", "FI", "FR", "GR", "HR", "HU", "IE", "IT", "LT", "LU", "LV", "MT", "NL", "PL", "PT", "RO", "SE", "SI", "SK").contains(c);
			list.add(Map.of("countryCode2", c, "countryAgeLimit", eu ? 16 : 13));
		}
		r.json(Map.of("status", 0, "countryInfoList", list));
	}

	/** Activation codes: adding space for one is the real service's to grant, so the stand-in refuses every code and knows of none redeemed. */
	private void privilege(Req r, String root, boolean accumulate) throws IOException {
		State.User u = state.user(r.xmlText("userid"));
		int status = check(u, r.xmlText("password"));
		if (status == 0) status = !accumulate ? 245 : r.xmlText("activationcode").isEmpty() ? 2 : 214;
		r.xml(new Xml(root, status));
	}

	// ================================================================= gateway

	private void requestToken(Req r, String root) throws IOException {
		State.User u = state.user(r.xmlText("userid"));
		if (u == null) {
			r.xml(new Xml(root, 7));
			return;
		}
		if (u.otpLocked) {
			r.xml(new Xml(root, 505));
			return;
		}
		String refresh = r.xmlText("refreshticket");
		boolean refreshed = false;
		if (!refresh.isEmpty()) {
			for (State.Session s : new ArrayList<>(state.sessions.values())) {
				if (refresh.equals(s.refresh) && s.user.equalsIgnoreCase(u.id)) {
					state.sessions.remove(s.token);
					refreshed = true;
				}
			}
		}
		if (!refreshed) {
			String aux = r.xmlText("auxpassword");
			if (u.validateId != null) {
				if (!u.validateId.equals(r.xmlText("validateid")) || !aux.equalsIgnoreCase(u.captchaCode)) {
					captcha(r, root, u);
					return;
				}
				u.validateId = null;
				u.captchaCode = null;
				aux = "";
			}
			String password = r.xmlText("password");
			// a home-cloud device signs in its owner and members without a password: they reached it
			// through the signed-in tunnel (or its LAN)
			boolean homeUser = r.device && state.areas.values().stream().anyMatch(a -> a.owner.equalsIgnoreCase(u.id) || "member".equals(a.members.get(u.id.toLowerCase(Locale.ROOT))));
			if (password.isEmpty() && homeUser) {
				r.xml(tokenReply(r, new Xml(root, 0), u, state.newSession(u)));
				return;
			}
			if (password.isEmpty()) {
				r.xml(new Xml(root, 510));
				return;
			}
			if (check(u, password) != 0) {
				if (++u.failures >= 3) captcha(r, root, u);
				else r.xml(new Xml(root, 2));
				return;
			}
			u.failures = 0;
			if (u.pwdExpired) {
				r.xml(new Xml(root, 509));
				return;
			}
			if (u.otp != null) {
				if (!aux.equals(u.otp)) {
					if (!aux.isEmpty() && ++u.otpFailures >= 5) u.otpLocked = true;
					r.xml(new Xml(root, u.otpLocked ? 505 : 504));
					return;
				}
				u.otpFailures = 0;
			}
			if (u.mfa) {
				String midway = state.randomText(24);
				mfaTickets.put(midway, new String[] { "", u.id, "0" });
				r.xml(new Xml(root, 516).add("userid", u.id).add("midwaytoken", midway).add("ticketdeliverymethod", "mail"));
				return;
			}
		}
		State.Session s = state.newSession(u);
		r.xml(tokenReply(r, new Xml(root, 0), u, s));
	}

	/** Asks for a captcha: a new code (-Dstandin.captcha, else random) and validate id; the picture is at /captcha/<validateid>.png. */
	private void captcha(Req r, String root, State.User u) throws IOException {
		u.captchaCode = System.getProperty("standin.captcha", state.randomText(5));
		u.validateId = state.randomText(16);
		r.xml(new Xml(root, 508).add("validateid", u.validateId).add("captchauri", "https://" + CloudStandIn.GATEWAY + "/captcha/" + u.validateId + ".png"));
	}

	private void captchaImage(Req r) throws IOException {
		String id = r.segment("/captcha/").replace(".png", "");
		for (State.User u : state.users.values()) {
			if (id.equals(u.validateId)) {
				BufferedImage img = new BufferedImage(140, 50, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = img.createGraphics();
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, 140, 50);
				g.setColor(Color.DARK_GRAY);
				g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 28));
				g.drawString(u.captchaCode, 18, 35);
				g.dispose();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(img, "png", out);
				r.send(200, "image/png", out.toByteArray());
				return;
			}
		}
		r.status(404, "no such captcha");
	}

	/**
	 * The token reply: token, every relay (all pointing at the stand-in) and the package. A home-cloud
	 * device serves its relays itself, at the address it was called on (its tunnel or LAN address).
	 */
	Xml tokenReply(Req r, Xml x, State.User u, State.Session s) {
		String home = r.device ? r.header("Host") : null;
		x.add("userid", u.id).add("token", s.token).add("refreshticket", s.refresh)
				.add("inforelay", home != null ? home + "/ir" : CloudStandIn.INFO).add("webrelay", home != null ? home : CloudStandIn.WEB)
				.add("searchserver", home != null ? home : CloudStandIn.SEARCH).add("mediarelay", home != null ? home : CloudStandIn.MEDIA)
				.add("jobrelay", home != null ? home : CloudStandIn.JOB).add("mailrelay", CloudStandIn.MAIL)
				.add("navigate", home != null ? home : CloudStandIn.NAVIGATE).add("omnisearch", CloudStandIn.SEARCH)
				.add("chameleondb", home != null ? home : CloudStandIn.CHAMELEON)
				.add("starton", CloudStandIn.STARTON).add("dpm", CloudStandIn.DPM).add("wopi", CloudStandIn.WOPI)
				.add("sharegroup", 10).add("packageattrs", "00c00").add("time", System.currentTimeMillis())
				.add("expiredtime", s.expires);
		packageXml(x, u);
		return x;
	}

	void packageXml(Xml x, State.User u) {
		x.open("package").add("id", 1).add("display", "Free").add("capacity", u.capacityMb).add("expire", State.date(u.created + 365L * 24 * 3600 * 1000))
				.add("maxfilesize", FilesArea.maxFileMb()).add("downloadandopen", 1).add("enablecreatepublicshare", 1).add("omniapp", 0)
				.add("isfulltxtsearch", 1).add("searchfulltext", 1).add("searchomnistore", 1).add("offlinepreview", 1)
				.add("collaborationoffline", 1).add("filesizelimit", 2048).add("officedoconlineedit", 1).add("sps", 0).add("sharegroup", 10).close();
		x.open("teaminfo").add("commercialid", "").add("isadministrator", 0).close();
	}

	private void fetchToken(Req r) throws IOException {
		State.User u = state.user(r.xmlText("userid"));
		String ticket = r.xmlText("ticket");
		for (State.Session s : new ArrayList<>(state.sessions.values())) {
			if (u != null && !ticket.isEmpty() && ticket.equals(s.refresh) && s.user.equalsIgnoreCase(u.id)) {
				state.sessions.remove(s.token);
				r.xml(tokenReply(r, new Xml("aaa", 0), u, state.newSession(u)));
				return;
			}
		}
		r.xml(new Xml("aaa", u == null ? 7 : 2));
	}

	private void getInfo(Req r) throws IOException {
		State.User u = session(r, "getinfo");
		if (u == null) return;
		long usedMb = (state.usedBytes(u.id) + 1024 * 1024 - 1) / (1024 * 1024);
		Xml x = new Xml("getinfo", 0).add("account", u.id).add("email", u.id).add("nickname", u.nickname).add("avatarid", "")
				.add("activateddate", State.date(u.created)).add("packageattrs", "00c00").add("usedcapacity", usedMb)
				.add("diskfreespace", Math.max(0, u.capacityMb - usedMb)).add("homecloudusedspacemb", 0)
				.add("pwdexpiredtime", 0).add("sourcetype", u.idp == null ? "native" : u.idp);
		packageXml(x, u);
		r.xml(x);
	}

	/** A guest session for browsing shares by code: no account behind it. */
	private void sharedToken(Req r) throws IOException {
		State.Session s = new State.Session();
		s.token = state.randomText(32);
		s.user = "";
		s.expires = System.currentTimeMillis() + state.tokenLifetimeMs;
		state.sessions.put(s.token, s);
		r.xml(new Xml("getsharedtoken", 0).add("token", s.token).add("inforelay", CloudStandIn.INFO).add("webrelay", CloudStandIn.WEB)
				.add("searchserver", CloudStandIn.SEARCH).add("mediarelay", CloudStandIn.MEDIA).add("jobrelay", CloudStandIn.JOB)
				.add("mailrelay", CloudStandIn.MAIL));
	}

	private void releaseToken(Req r) throws IOException {
		State.User u = state.user(r.xmlText("userid"));
		State.Session s = state.sessions.get(r.xmlText("token"));
		int status = s == null || u == null || !s.user.equalsIgnoreCase(u.id) ? 2 : 0;
		if (status == 0 && !r.xmlText("password").isEmpty()) status = check(u, r.xmlText("password"));
		if (status == 0) state.sessions.remove(s.token);
		r.xml(new Xml("releasetoken", status));
	}

	private void nicknames(Req r) throws IOException {
		if (session(r, "nicknames") == null) return;
		Xml x = new Xml("nicknames", 0);
		for (String id : r.xmlTexts("userid")) {
			State.User u = state.user(id);
			x.open("user").add("userid", id).add("nickname", u == null ? "" : u.nickname).close();
		}
		r.xml(x);
	}

	private void userAgreement(Req r) throws IOException {
		State.User u = state.user(r.xmlText("userid"));
		if (u != null && r.xmlFlag("isagreed")) u.agreed.add(r.xmlText("appname").toLowerCase(Locale.ROOT));
		if (u != null && !r.xmlFlag("isagreed")) u.agreed.remove(r.xmlText("appname").toLowerCase(Locale.ROOT));
		r.xml(new Xml("setuseragreement", u == null ? 7 : 0));
	}

	private void documentLink(Req r) throws IOException {
		Map<String, Object> j = r.json();
		State.User u = state.byToken(str(j.get("token")));
		State.Entry e = u == null ? null : state.resolve(u, str(j.get("fileId")));
		if (u == null) r.json(Map.of("status", state.tokenStatus(str(j.get("token")))));
		else if (e == null || e.folder || !state.canSee(u, e)) r.json(Map.of("status", 219));
		else r.json(Map.of("status", 0, "clientUrl", "https://" + CloudStandIn.WOPI + "/wopi/view/" + e.id + "?access_token=" + j.get("token") + "&type=" + str(j.get("type"))));
	}

	/** The document page the WOPI link opens: the text of the file's newest version. */
	private void wopiView(Req r) throws IOException {
		State.User u = state.byToken(r.queryParam("access_token"));
		State.Entry e = state.resolve(u, r.segment("/wopi/view/"));
		if (u == null || e == null || e.folder || !state.canSee(u, e)) {
			r.status(403, "no access");
			return;
		}
		String text = new String(java.nio.file.Files.readAllBytes(e.head().blob), StandardCharsets.UTF_8);
		r.send(200, "text/html; charset=utf-8", ("<html><body><h1>" + Xml.esc(e.name) + "</h1><pre>" + Xml.esc(text) + "</pre></body></html>").getBytes(StandardCharsets.UTF_8));
	}

	// ================================================================= iam REST

	private void relays(Req r) throws IOException {
		Map<String, Object> host = Map.of("host", CloudStandIn.KEYCLOAK, "clientId", CLIENT_ID, "clientSecret", CLIENT_SECRET);
		Map<String, Object> relay = Map.of("name", "keycloak", "hosts", List.of(host));
		r.json(Map.of("status", 0, "data", Map.of("relays", List.of(relay))));
	}

	private void memberList(Req r) throws IOException {
		String kw = r.queryParam("keyword") == null ? "" : r.queryParam("keyword").toLowerCase(Locale.ROOT);
		List<Object> data = new ArrayList<>();
		for (State.User u : state.users.values()) {
			if (!kw.isEmpty() && (u.id.toLowerCase(Locale.ROOT).contains(kw) || u.nickname.toLowerCase(Locale.ROOT).contains(kw))) {
				data.add(Map.of("accountId", String.valueOf(u.created), "email", u.id, "nickname", u.nickname, "userId", u.id));
			}
		}
		r.json(Map.of("status", 0, "data", data));
	}

	private void userState(Req r) throws IOException {
		String user = state.oidcAccess.get(r.queryParam("accesstoken"));
		r.json(Map.of("status", user == null ? 2 : state.user(user) == null ? 7 : 0));
	}

	private void oidcLogin(Req r) throws IOException {
		Map<String, Object> j = r.json();
		String user = state.oidcAccess.get(str(j.get("accessToken")));
		int status = user == null ? 2 : !user.equalsIgnoreCase(str(j.get("userId"))) ? 2 : state.user(user) == null ? 7 : 0;
		r.json(Map.of("status", status));
	}

	private void oidcBind(Req r) throws IOException {
		Map<String, Object> j = r.json();
		State.User u = state.user(str(j.get("userId")));
		String user = state.oidcAccess.get(str(j.get("accessToken")));
		int status = u == null ? 7 : user == null || !user.equalsIgnoreCase(u.id) ? 2 : 0;
		if (status == 0) u.idp = r.segment("/rest/member/bind/");
		r.json(Map.of("status", status));
	}

	private void oidcRegister(Req r) throws IOException {
		Map<String, Object> j = r.json();
		String id = str(j.get("userId"));
		String user = state.oidcAccess.get(str(j.get("accessToken")));
		int status = user == null || !user.equalsIgnoreCase(id) ? 2 : state.user(id) != null ? 234 : 0;
		if (status == 0) {
			State.User u = state.addUser(id, State.md5(state.randomText(20)));
			u.idp = r.segment("/rest/member/register/");
			u.agreed.add("serviceagreement");
			u.agreed.add("privacypolicy");
		}
		r.json(Map.of("status", status));
	}

	/** MFA: a code (-Dstandin.ticket, 135790) is mailed (see /standin/mails) for the midway token; 518 after 5 tickets for one token. */
	private void mfaInit(Req r) throws IOException {
		Map<String, Object> j = r.json();
		String midway = str(j.get("midwayToken"));
		String[] old = mfaTickets.get(midway);
		int count = old == null ? 1 : Integer.parseInt(old[2]) + 1;
		if (midway.isEmpty() || count > 5) {
			r.json(Map.of("status", midway.isEmpty() ? 2 : 518));
			return;
		}
		String code = System.getProperty("standin.ticket", "135790");
		String user = old == null ? "" : old[1];
		mfaTickets.put(midway, new String[] { code, user, String.valueOf(count) });
		mail(user.isEmpty() ? str(j.get("deviceName")) : user, "device binding", "Your one-time ticket: " + code);
		r.json(Map.of("status", 0, "ticketDelivery", Map.of("target", user.isEmpty() ? "mail" : user, "expiryDttmMillis", System.currentTimeMillis() + 600_000, "reInitHintSeconds", 60)));
	}

	private void mfaValidate(Req r) throws IOException {
		Map<String, Object> j = r.json();
		// the app sends the midway token back as the binding's reference token
		String midway = str(j.containsKey("referenceToken") ? j.get("referenceToken") : j.get("midwayToken"));
		String[] t = mfaTickets.get(midway);
		String given = str(j.containsKey("ticket") ? j.get("ticket") : j.containsKey("oneTimeTicket") ? j.get("oneTimeTicket") : j.get("secret"));
		boolean ok = t != null && !t[0].isEmpty() && t[0].equals(given);
		if (ok) {
			mfaTickets.remove(midway);
			State.User u = state.user(t[1]);
			if (u != null) u.mfa = false; // this device is bound now
		}
		r.json(Map.of("status", ok ? 0 : 2));
	}

	// ================================================================= Keycloak

	/** The sign-in page: GET shows the form, POST checks the password and sends the browser back with a code. */
	private void oidcPage(Req r) throws IOException {
		// Keycloak's auth endpoint first rejects an unknown client_id, a redirect_uri not
		// registered for that client and an unsupported response_type; this page checks none of
		// them, so a right password always redirects to whatever redirect_uri was sent.
		Map<String, String> p = "POST".equals(r.method) ? r.formBody() : r.query;
		String error = "";
		if ("POST".equals(r.method)) {
			State.User u = state.user(p.get("username"));
			if (u != null && u.hash.equals(State.clientHash(p.getOrDefault("password", "")))) {
				String code = state.randomText(24);
				// The code stays usable until it is exchanged, while Keycloak's authorization
				// codes lapse after a short lifespan, 60 seconds by default.
				state.oidcCodes.put(code, u.id);
				String to = p.getOrDefault("redirect_uri", "");
				// Keycloak's redirect also carries session_state; here only code and state are
				// appended.
				r.redirect(to + (to.contains("?") ? "&" : "?") + "code=" + code + "&state=" + java.net.URLEncoder.encode(p.getOrDefault("state", ""), StandardCharsets.UTF_8));
				return;
			}
			error = "<p>Wrong user id or password.</p>";
		}
		StringBuilder hidden = new StringBuilder();
		for (String k : List.of("client_id", "redirect_uri", "state", "scope", "response_type")) {
			hidden.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"").append(Xml.esc(p.getOrDefault(k, ""))).append("\"/>");
		}
		String html = "<html><body><h1>Sign in</h1>" + error + "<form method=\"post\">" + hidden
				+ "<input name=\"username\"/><input name=\"password\" type=\"password\"/><button>Sign in</button></form></body></html>";
		r.send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private void oidcToken(Req r) throws IOException {
		Map<String, String> f = r.formBody();
		String user = null;
		if ("authorization_code".equals(f.get("grant_type"))) user = state.oidcCodes.remove(f.getOrDefault("code", ""));
		else if ("refresh_token".equals(f.get("grant_type"))) user = state.oidcRefresh.remove(f.getOrDefault("refresh_token", ""));
		// Only client_id is compared. The client_secret from /rest/system/relay/ is never checked,
		// and for authorization_code the redirect_uri is not matched against the authorization
		// request as OAuth 2.0 requires. A wrong client also gets invalid_grant, where Keycloak
		// answers 401 invalid_client, and an unknown grant_type gets invalid_grant rather than
		// unsupported_grant_type.
		if (user == null || !CLIENT_ID.equals(f.get("client_id"))) {
			r.send(400, "application/json", Xml.json(Map.of("error", "invalid_grant")).getBytes(StandardCharsets.UTF_8));
			return;
		}
		// Both tokens are random text rather than the signed JWTs Keycloak issues, so a client
		// cannot read claims from them; the user name goes out instead as the extra
		// preferred_username field, which Keycloak keeps inside the tokens.
		String access = state.randomText(40), refresh = state.randomText(40);
		state.oidcAccess.put(access, user);
		state.oidcRefresh.put(refresh, user);
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("access_token", access);
		// expires_in and refresh_expires_in are only reported: no expiry time is stored with
		// either token in oidcAccess or oidcRefresh.
		reply.put("expires_in", state.tokenLifetimeMs / 1000);
		reply.put("refresh_token", refresh);
		reply.put("refresh_expires_in", 30 * 24 * 3600);
		reply.put("token_type", "Bearer");
		reply.put("scope", "openid");
		reply.put("preferred_username", user);
		r.json(reply);
	}

	private void oidcLogout(Req r) throws IOException {
		Map<String, String> f = r.formBody();
		// Keycloak's logout ends the whole session, so every token issued for it stops working;
		// this one drops only the posted refresh token and the bearer access token, and asks for
		// no client credentials.
		String user = state.oidcRefresh.remove(f.getOrDefault("refresh_token", ""));
		String auth = r.header("Authorization");
		if (auth != null && auth.startsWith("Bearer ")) state.oidcAccess.remove(auth.substring(7).trim());
		if (user == null) r.send(400, "application/json", Xml.json(Map.of("error", "invalid_grant")).getBytes(StandardCharsets.UTF_8));
		else r.status(204, "");
	}

	// ================================================================= small helpers

	void mail(String to, String subject, String body) {
		state.mails.add(Map.of("to", to, "subject", subject, "body", body, "time", State.date(System.currentTimeMillis())));
	}

	static String str(Object o) {
		if (o == null) return "";
		if (o instanceof Double d && d == Math.rint(d)) return String.valueOf(d.longValue());
		return String.valueOf(o);
	}
}

// Stand-in for the cloud service: home cloud. The portal's attachable areas (a home-cloud device's
// storage area: init, list, invite, reject, authorize, heartbeat, members, token by access code) and
// the device manager (AAE: service area, device sign-in with tickets, device profiles, wake-up,
// keep-alive, sign-out).
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Answers portal and device-manager XML requests against the shared state's areas and a private
 * map of signed-in devices, replying with status codes: 0 for success, 7 for an unknown user, 2
 * for a bad password or ticket, 219 for a missing area and 245 for a caller who is not the owner.
 * A device-manager login must come first. It keys the device by a hash of the user id and MAC and
 * issues the random ticket that every later device call is checked against. Logout blanks that
 * ticket, and unregister drops the device. An area role goes from invited to member, or is removed
 * on rejection, and only owners and members get tokens.
 */
final class HomeCloud extends Area {
	/** Devices signed in to the device manager: device id -> {userid, name, mac, ticket, awake}. */
	private final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
	/** The home boxes' LAN discovery port (UDP broadcast), and the port their answer goes to. */
	static final int LAN_PORT = 8585, LAN_REPLY_PORT = 8586;
	private DatagramSocket lan;

	HomeCloud(CloudStandIn s) {
		super(s);
		on("/member/browseattachablearea/", r -> listAreas(r, "browseattachablearea"));
		on("/member/listattachablearea/", r -> listAreas(r, "listattachablearea"));
		on("/member/initattachablearea/", this::initArea);
		on("/member/invitetoattachablearea/", this::invite);
		on("/member/rejectattachableareainvitation/", r -> answerInvitation(r, "rejectattachableareainvitation"));
		on("/member/authorizeattachableareauser/", r -> answerInvitation(r, "authorizeattachableareauser"));
		on("/member/attachableareaheartbeat/", this::heartbeat);
		on("/member/listattachablemember/", this::members);
		on("/member/obtaintoken/", this::obtainToken);
		prefix("/aae/", this::aae);
		// a home device's gateway check: its info relay answers
		on("/ir", r -> r.status(200, "home-cloud device"));
	}

	/** The user of userid + password (hash); null after answering 7 / 2. */
	private State.User signedIn(Req r, String root) throws IOException {
		State.User u = state.user(r.xmlText("userid"));
		String pw = r.xmlText("password").isEmpty() ? r.xmlText("passwd") : r.xmlText("password");
		int status = u == null ? 7 : !pw.isEmpty() && !u.hash.equalsIgnoreCase(pw) ? 2 : 0;
		if (status != 0) {
			r.xml(new Xml(root, status));
			return null;
		}
		return u;
	}

	private State.Area area(String idOrGuid) {
		for (State.Area a : state.areas.values()) if (a.id.equals(idOrGuid) || a.guid.equals(idOrGuid)) return a;
		return null;
	}

	private void listAreas(Req r, String root) throws IOException {
		State.User u = signedIn(r, root);
		if (u == null) return;
		Xml x = new Xml(root, 0);
		for (State.Area a : state.areas.values()) {
			String role = a.owner.equalsIgnoreCase(u.id) ? "owner" : a.members.get(u.id.toLowerCase(Locale.ROOT));
			if (role == null) continue;
			x.open("attachablearea").add("status", 0).add("state", role.equals("invited") ? "0" : a.state).add("owneruserid", a.owner)
					.add("areaguid", a.guid).add("attachableareaname", a.name).add("attachableareaid", a.id)
					.add("devicemanagerhost", a.deviceManager).add("accesscode", role.equals("invited") ? "" : a.accessCode)
					.add("expiredtime", State.date(a.created + 365L * 24 * 3600 * 1000)).add("licensedmembercount", 5)
					.add("licensedcapacity", a.capacity).close();
		}
		r.xml(x);
	}

	private void initArea(Req r) throws IOException {
		State.User u = signedIn(r, "initattachablearea");
		if (u == null) return;
		String guid = r.xmlText("areaguid");
		State.Area a = area(guid);
		if (guid.isEmpty() || a != null && !a.owner.equalsIgnoreCase(u.id)) {
			r.xml(new Xml("initattachablearea", guid.isEmpty() ? 2 : 214));
			return;
		}
		if (a == null) {
			a = new State.Area();
			a.id = String.valueOf(state.areas.size() + 1);
			a.guid = guid;
			a.owner = u.id;
			a.accessCode = state.randomText(10);
			state.areas.put(a.id, a);
		}
		a.name = r.xmlText("attachableareaname");
		a.deviceManager = r.xmlText("devicemanagerhost").isEmpty() ? CloudStandIn.DEVICE_MANAGER : r.xmlText("devicemanagerhost");
		r.xml(new Xml("initattachablearea", 0).add("attachableareaid", a.id).add("accesscode", a.accessCode));
	}

	private void invite(Req r) throws IOException {
		State.User u = signedIn(r, "invitetoattachablearea");
		if (u == null) return;
		State.Area a = area(r.xmlText("attachableareaid"));
		State.User invitee = state.user(r.xmlText("inviteeuserid"));
		int status = a == null ? 219 : !a.owner.equalsIgnoreCase(u.id) ? 245 : invitee == null ? 7 : 0;
		if (status == 0) a.members.putIfAbsent(invitee.id.toLowerCase(Locale.ROOT), "invited");
		r.xml(new Xml("invitetoattachablearea", status));
	}

	private void answerInvitation(Req r, String root) throws IOException {
		State.User u = signedIn(r, root);
		if (u == null) return;
		State.Area a = area(r.xmlText("attachableareaid").isEmpty() ? r.xmlText("areaguid") : r.xmlText("attachableareaid"));
		String me = u.id.toLowerCase(Locale.ROOT);
		if (a == null || !a.members.containsKey(me)) {
			r.xml(new Xml(root, 219));
			return;
		}
		if (root.startsWith("reject")) a.members.remove(me);
		else a.members.put(me, "member");
		r.xml(new Xml(root, 0));
	}

	private void heartbeat(Req r) throws IOException {
		State.User u = signedIn(r, "attachableareaheartbeat");
		if (u == null) return;
		State.Area a = area(r.xmlText("areaguid"));
		int status = a == null ? 219 : !a.owner.equalsIgnoreCase(u.id) ? 245 : 0;
		if (status == 0) a.state = "1";
		r.xml(new Xml("attachableareaheartbeat", status));
	}

	private State.Area byAccessCode(String code) {
		for (State.Area a : state.areas.values()) if (a.accessCode.equals(code)) return a;
		return null;
	}

	private void members(Req r) throws IOException {
		State.Area a = byAccessCode(r.xmlText("accesscode"));
		if (a == null) {
			r.xml(new Xml("listattachablemember", 219));
			return;
		}
		Xml x = new Xml("listattachablemember", 0);
		x.open("member").add("userid", a.owner).add("usedspace", state.usedBytes(a.owner) / (1024 * 1024)).close();
		for (Map.Entry<String, String> m : a.members.entrySet()) {
			if (m.getValue().equals("member")) x.open("member").add("userid", m.getKey()).add("usedspace", state.usedBytes(m.getKey()) / (1024 * 1024)).close();
		}
		r.xml(x);
	}

	/** A token for a member of the area whose access code is given. */
	private void obtainToken(Req r) throws IOException {
		State.User u = state.user(r.xmlText("userid"));
		State.Area a = byAccessCode(r.xmlText("accesscode"));
		String me = u == null ? "" : u.id.toLowerCase(Locale.ROOT);
		if (u == null || a == null || !a.owner.equalsIgnoreCase(u.id) && !"member".equals(a.members.get(me))) {
			r.xml(new Xml("aaa", u == null ? 7 : a == null ? 219 : 245));
			return;
		}
		Xml x = server.accounts.tokenReply(r, new Xml("aaa", 0), u, state.newSession(u));
		x.add("diskfreespace", Math.max(0, a.capacity - state.usedBytes(u.id) / (1024 * 1024)));
		r.xml(x);
	}

	/** A home device of owner's, signed in to the device manager and online (status 2), with its area. */
	void seedDevice(State.User owner, String guid, String name) {
		State.Area a = new State.Area();
		a.id = String.valueOf(state.areas.size() + 1);
		a.guid = guid;
		a.name = name;
		a.owner = owner.id;
		a.accessCode = state.randomText(10);
		a.deviceManager = CloudStandIn.DEVICE_MANAGER;
		state.areas.put(a.id, a);
		Map<String, String> d = new LinkedHashMap<>();
		d.put("userid", owner.id);
		d.put("devicename", name);
		d.put("deviceservice", "aicloud");
		d.put("devicetype", "nas");
		d.put("ticket", state.randomText(24));
		d.put("status", "2");
		devices.put(guid, d);
	}

	/**
	 * The home devices on the LAN: answers a "HomeBox GetHost" broadcast naming a known area guid with
	 * "Success", from 127.0.0.1 to the asker's reply port. Skipped when the port is taken.
	 */
	void listenLan() {
		try {
			lan = new DatagramSocket(null);
			lan.setReuseAddress(true);
			lan.bind(new InetSocketAddress(LAN_PORT));
		} catch (IOException e) {
			lan = null;
			return;
		}
		Thread t = new Thread(() -> {
			byte[] buf = new byte[1024];
			while (lan != null && !lan.isClosed()) {
				try {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					lan.receive(p);
					String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.ISO_8859_1);
					boolean known = false;
					synchronized (state) {
						for (State.Area a : state.areas.values()) known |= text.contains("HomeBox") && text.contains(a.guid);
					}
					if (!known) continue;
					byte[] reply = "HomeBox GetHost Success".getBytes(StandardCharsets.UTF_8);
					try (DatagramSocket out = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
						out.send(new DatagramPacket(reply, reply.length, InetAddress.getLoopbackAddress(), LAN_REPLY_PORT));
					}
				} catch (IOException e) {
					// closed, or one bad packet
				}
			}
		}, "standin-homebox-lan");
		t.setDaemon(true);
		t.start();
	}

	void stopLan() {
		DatagramSocket s = lan;
		lan = null;
		if (s != null) s.close();
	}

	// ================================================================= device manager

	private void aae(Req r) throws IOException {
		String cmd = r.path.substring(5).replace("/", "").toLowerCase(Locale.ROOT);
		switch (cmd) {
		case "getservicearea", "getserviceareabyticket" -> {
			State.User u = state.user(r.xmlText("userid"));
			boolean ok = u != null && (aaePassword(u, r.xmlText("passwd")) || ticketUser(r.xmlText("userticket")) != null);
			r.xml(ok ? new Xml(cmd, 0).add("servicearea", CloudStandIn.DEVICE_MANAGER).add("time", System.currentTimeMillis()) : new Xml(cmd, u == null ? 7 : 2));
		}
		case "login", "loginbyticket" -> {
			State.User u = state.user(r.xmlText("userid"));
			if (u == null || !aaePassword(u, r.xmlText("passwd")) && ticketUser(r.xmlText("userticket")) == null) {
				r.xml(new Xml(cmd, u == null ? 7 : 2));
				return;
			}
			String id = State.md5(u.id + "|" + r.xmlText("devicemd5mac")).substring(0, 12);
			Map<String, String> d = devices.computeIfAbsent(id, k -> new LinkedHashMap<>());
			d.put("userid", u.id);
			d.put("devicename", r.xmlText("devicename"));
			d.put("deviceservice", r.xmlText("deviceservice"));
			d.put("devicetype", r.xmlText("devicetype"));
			d.put("ticket", state.randomText(24));
			d.put("status", "1");
			r.xml(new Xml(cmd, 0).add("cusid", u.id).add("userticket", d.get("ticket")).add("deviceticket", d.get("ticket")).add("deviceid", id)
					.add("relayinfo", "").add("stuninfo", "").add("turninfo", "").add("ssoflag", 0));
		}
		case "listprofile", "userbindtodevice_list" -> {
			String user = ticketUser(r.xmlText("deviceticket").isEmpty() ? r.xmlText("userticket") : r.xmlText("deviceticket"));
			if (user == null) {
				r.xml(new Xml(cmd, 2));
				return;
			}
			Xml x = new Xml(cmd, 0);
			for (Map.Entry<String, Map<String, String>> d : devices.entrySet()) {
				if (!d.getValue().get("userid").equalsIgnoreCase(user)) continue;
				x.open("profile").add("deviceid", d.getKey()).add("devicename", d.getValue().get("devicename")).add("deviceip", "127.0.0.1")
						.add("devicestatus", d.getValue().get("status")).add("devicenat", 0).add("deviceservice", d.getValue().get("deviceservice"))
						.add("devicedesc", d.getValue().get("devicetype")).close();
			}
			r.xml(x);
		}
		case "wakeupdevice" -> {
			String user = ticketUser(r.xmlText("deviceticket"));
			Map<String, String> d = devices.get(r.xmlText("todeviceid"));
			int status = user == null ? 2 : d == null ? 219 : !d.get("userid").equalsIgnoreCase(user) ? 245 : 0;
			if (status == 0) d.put("status", "2");
			r.xml(new Xml(cmd, status));
		}
		case "logout", "unregister" -> {
			String ticket = r.xmlText("deviceticket").isEmpty() ? r.xmlText("userticket") : r.xmlText("deviceticket");
			boolean found = ticketUser(ticket) != null;
			if (cmd.equals("unregister")) {
				devices.values().removeIf(d -> ticket.equals(d.get("ticket")));
			} else {
				for (Map<String, String> d : devices.values()) {
					if (ticket.equals(d.get("ticket"))) {
						d.put("ticket", "");
						d.put("status", "0");
					}
				}
			}
			r.xml(new Xml(cmd, found ? 0 : 2));
		}
		default -> {
			// keepalive, pns_reg, profile updates, pins ...: accepted for a live ticket
			String ticket = r.xmlText("deviceticket").isEmpty() ? r.xmlText("userticket") : r.xmlText("deviceticket");
			r.xml(new Xml(cmd, ticketUser(ticket) != null ? 0 : 2));
		}
		}
	}

	/** The device manager takes the user's password as typed (the app posts it so), or its hash. */
	private static boolean aaePassword(State.User u, String passwd) {
		return !passwd.isEmpty() && (u.hash.equalsIgnoreCase(passwd) || u.hash.equalsIgnoreCase(State.clientHash(passwd)));
	}

	private String ticketUser(String ticket) {
		if (ticket == null || ticket.isEmpty()) return null;
		for (Map<String, String> d : devices.values()) if (ticket.equals(d.get("ticket"))) return d.get("userid");
		return null;
	}
}

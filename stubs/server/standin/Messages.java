// Stand-in for the cloud service: ChameleonDB, which keeps the user's message box (schemaType
// "message", schemaName = user id) and the comments of each file or folder (schemaType = entry id,
// schemaGroup = "1" folder / "0" file, entryName = owner): create schema, put, get, query, update,
// delete. Shares made through the stand-in drop a message in the receiver's box.
package standin;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Messages extends Area {
	/** Status for an entry key or schema that does not exist. */
	static final int NOT_FOUND = 253;

	Messages(CloudStandIn s) {
		super(s);
		on("/chameleondb/", this::call);
		on("/jobrelay/version", r -> r.json(Map.of("status", 0, "version", "stand-in 1.0")));
		prefix("/jobrelay/submitjob/", this::submitJob);
	}

	static String schemaKey(Map<String, Object> p) {
		return Accounts.str(p.get("schemaType")) + "|" + Accounts.str(p.get("schemaGroup")) + "|" + Accounts.str(p.get("schemaName")) + "|" + Accounts.str(p.get("entryName"));
	}

	/** A message in to's box telling that from shared e. */
	static void notifyShare(State state, State.User from, State.User to, State.Entry e) {
		Map<String, Object> m = new LinkedHashMap<>();
		String key = "share-" + e.id + "-" + System.nanoTime();
		m.put("key", key);
		m.put("entryId", String.valueOf(e.id));
		m.put("owner", from.id);
		m.put("isFolder", e.folder);
		m.put("fname", URLEncoder.encode(e.name, StandardCharsets.UTF_8));
		m.put("rootFolder", String.valueOf(e.id));
		m.put("type", e.groupAware ? 2 : 1);
		m.put("read", false);
		m.put("author", from.id);
		m.put("body", from.nickname + " shared " + e.name);
		m.put("timestamp", String.valueOf(System.currentTimeMillis()));
		m.put("revision", 1);
		m.put("LastModified", System.currentTimeMillis());
		state.chameleon.computeIfAbsent("message||" + to.id + "|", k -> new LinkedHashMap<>()).put(key, m);
	}

	/** A message from the service in to's box (type 4): its text is the app's string msgKey; opening it leads to the store. */
	static void notifyStore(State state, State.User to, String msgKey) {
		Map<String, Object> m = new LinkedHashMap<>();
		String key = "store-" + System.nanoTime();
		m.put("key", key);
		m.put("fname", "");
		m.put("type", 4);
		m.put("read", false);
		m.put("msg_key", msgKey);
		m.put("timestamp", String.valueOf(System.currentTimeMillis()));
		m.put("revision", 1);
		m.put("LastModified", System.currentTimeMillis());
		state.chameleon.computeIfAbsent("message||" + to.id + "|", k -> new LinkedHashMap<>()).put(key, m);
	}

	private void call(Req r) throws IOException {
		String token = r.header("X-Omni-Token");
		State.User u = state.byToken(token);
		if (u == null) {
			r.json(Map.of("status", state.tokenStatus(token)));
			return;
		}
		Map<String, Object> p = r.json();
		String action = String.valueOf(r.header("X-Omni-Target"));
		String type = Accounts.str(p.get("schemaType"));
		// a message box is its owner's alone; comments belong to whoever may see the entry
		if ("message".equals(type) ? !u.id.equalsIgnoreCase(Accounts.str(p.get("schemaName")))
				: !state.canSee(u, state.resolve(u, type))) {
			r.json(Map.of("status", 245));
			return;
		}
		String key = schemaKey(p);
		Map<String, Map<String, Object>> table = state.chameleon.get(key);
		String entryKey = Accounts.str(p.get("entryKey"));
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("status", 0);
		switch (action) {
		case "ChameleonDB.CreateEntrySchema" -> state.chameleon.computeIfAbsent(key, k -> new LinkedHashMap<>());
		case "ChameleonDB.PutEntry" -> {
			if (entryKey.isEmpty()) entryKey = state.randomText(16);
			Map<String, Object> e = new LinkedHashMap<>();
			if (p.get("attributes") instanceof Map<?, ?> a) a.forEach((k, v) -> e.put(String.valueOf(k), v));
			e.put("key", entryKey);
			e.put("revision", 1);
			e.put("LastModified", System.currentTimeMillis());
			state.chameleon.computeIfAbsent(key, k -> new LinkedHashMap<>()).put(entryKey, e);
			reply.put("result", Map.of("entryKey", entryKey, "revision", 1));
		}
		case "ChameleonDB.GetEntry" -> {
			Map<String, Object> e = table == null ? null : table.get(entryKey);
			if (e == null) reply.put("status", NOT_FOUND);
			else reply.put("result", e);
		}
		case "ChameleonDB.Query" -> {
			List<Map<String, Object>> all = new ArrayList<>(table == null ? List.of() : table.values());
			String order = Accounts.str(p.get("orderBy"));
			Comparator<Map<String, Object>> cmp = Comparator.comparing(e -> String.format("%020d", (long) num(e.get(order.isEmpty() ? "LastModified" : order))));
			if (Boolean.TRUE.equals(p.get("descending"))) cmp = cmp.reversed();
			all.sort(cmp);
			int offset = (int) Math.min(all.size(), num(p.get("offset")));
			int limit = p.get("limit") == null ? all.size() : (int) num(p.get("limit"));
			List<Map<String, Object>> page = all.subList(offset, Math.min(all.size(), offset + limit));
			Map<String, Object> res = new LinkedHashMap<>();
			res.put("Count", page.size());
			res.put("Entries", page);
			res.put("LastEvaluatedEntryNumber", offset + page.size());
			res.put("ConcurrencyIndices", List.of());
			reply.put("result", res);
		}
		case "ChameleonDB.UpdateEntry" -> {
			Map<String, Object> e = table == null ? null : table.get(entryKey);
			if (e == null) {
				reply.put("status", NOT_FOUND);
			} else if (p.get("revision") != null && num(p.get("revision")) != num(e.get("revision"))) {
				reply.put("status", 254); // stale revision
			} else {
				if (p.get("attributes") instanceof Map<?, ?> a) a.forEach((k, v) -> e.put(String.valueOf(k), v));
				if (p.get("deleteAttributes") instanceof List<?> d) d.forEach(k -> e.remove(String.valueOf(k)));
				e.put("revision", (long) num(e.get("revision")) + 1);
				e.put("LastModified", System.currentTimeMillis());
				reply.put("result", Map.of("entryKey", entryKey, "revision", e.get("revision")));
			}
		}
		case "ChameleonDB.DeleteEntry" -> {
			if (table == null || table.remove(entryKey) == null) reply.put("status", NOT_FOUND);
		}
		default -> reply.put("status", 2);
		}
		r.json(reply);
	}

	private static double num(Object o) {
		if (o instanceof Number n) return n.doubleValue();
		try {
			return o == null ? 0 : Double.parseDouble(String.valueOf(o));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The job relay: a job (queue, message) is accepted when both are given; it is recorded with the mails. */
	private void submitJob(Req r) throws IOException {
		r.xml("/jobrelay/submitjob/");
		boolean ok = !r.xmlText("queue").isEmpty() && !r.xmlText("message").isEmpty();
		if (ok) state.mails.add(Map.of("to", "job:" + r.xmlText("queue"), "subject", "job", "body", r.xmlText("message"), "time", State.date(System.currentTimeMillis())));
		r.xml(new Xml("submitjob", ok ? 0 : 2));
	}
}

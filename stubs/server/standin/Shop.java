// Stand-in for the cloud service: the store. A product list (storage plans), orders created for a
// signed-in user, and order updates, which are recorded but never make an order paid: nothing can
// be verified here, so every order stays unpaid.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Shop extends Area {
	/** id, plan name, size in GB, term (Y yearly / M monthly), price in USD. */
	private static final Object[][] PRODUCTS = {
			{ "storage_100gb_m", "100 GB", 100, "M", 1.99 }, { "storage_100gb_y", "100 GB", 100, "Y", 19.99 },
			{ "storage_500gb_m", "500 GB", 500, "M", 4.99 }, { "storage_500gb_y", "500 GB", 500, "Y", 49.99 },
			{ "storage_2tb_y", "2 TB", 2048, "Y", 99.99 } };

	Shop(CloudStandIn s) {
		super(s);
		on("/api/product/listwithplatform/", this::list);
		on("/api/product/payment/", this::payment);
		on("/member/listmerchandise/", this::merchandise);
		// the store screens' access log (which step of the purchase the user reached): accepted
		on("/omniutils/accesslog/", r -> r.json(Map.of("status", 0)));
		// the home-cloud health log (OmniLogHandler): each record is kept, one a line, in the data folder's health.log
		on("/omniutils/gatherClientHealthState", r -> {
			Files.write(state.dir.resolve("health.log"), (r.text() + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			r.json(Map.of("status", 0));
		});
	}

	private static Object[] product(String id) {
		for (Object[] p : PRODUCTS) if (p[0].equals(id)) return p;
		return null;
	}

	private void list(Req r) throws IOException {
		Map<String, Object> j = r.json();
		if (!Accounts.str(j.get("token")).isEmpty() && state.byToken(Accounts.str(j.get("token"))) == null) {
			r.json(Map.of("status", state.tokenStatus(Accounts.str(j.get("token")))));
			return;
		}
		// A group is one capacity (its plan name); its products are the terms. Tab 0 is yearly, 1 monthly.
		Map<String, List<Object>> byPlan = new LinkedHashMap<>();
		for (Object[] p : PRODUCTS) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("productId", p[0]);
			m.put("type", p[3]);
			m.put("focus", (int) p[2] == 500);
			m.put("showTitle", true);
			m.put("specialTheme", false);
			m.put("subscribe", true);
			m.put("tab", p[3].equals("Y") ? "0" : "1");
			m.put("titleKey", "plan_" + p[0]);
			byPlan.computeIfAbsent((String) p[1], k -> new ArrayList<>()).add(m);
		}
		List<Object> groups = new ArrayList<>();
		for (Map.Entry<String, List<Object>> g : byPlan.entrySet()) {
			groups.add(Map.of("groupName", g.getKey(), "groupContent", "Storage plan of " + g.getKey(), "products", g.getValue()));
		}
		Map<String, Object> section = Map.of("sectionName", "Storage", "sectionContent", "More space for your files", "sectionKey", "storage", "groups", groups);
		r.json(Map.of("status", 0, "data", Map.of("pages", List.of(Map.of("sections", List.of(section))))));
	}

	/** POST creates an order (unpaid); PATCH records what the client reports, and the order stays unpaid (status 2). */
	private void payment(Req r) throws IOException {
		Map<String, Object> j = r.json();
		if ("PATCH".equals(r.method)) {
			Map<String, Object> order = state.orders.get(Accounts.str(j.get("paymentId")));
			if (order == null) {
				r.json(Map.of("status", 219));
				return;
			}
			order.put("reportedStatus", j.get("status"));
			order.put("txnId", Accounts.str(j.get("txnId")));
			order.put("state", "unpaid");
			r.json(Map.of("status", 2));
			return;
		}
		State.User u = state.byToken(Accounts.str(j.get("token")));
		Object[] p = product(Accounts.str(j.get("productId")));
		if (u == null || !u.id.equalsIgnoreCase(Accounts.str(j.get("userId")))) {
			r.json(Map.of("status", u == null ? Math.max(2, state.tokenStatus(Accounts.str(j.get("token")))) : 2));
			return;
		}
		if (p == null) {
			r.json(Map.of("status", 219));
			return;
		}
		String id = "PAY" + (state.orders.size() + 1) + state.randomText(6);
		Map<String, Object> order = new LinkedHashMap<>();
		order.put("paymentId", id);
		order.put("userId", u.id);
		order.put("productId", p[0]);
		order.put("price", p[4]);
		order.put("state", "unpaid");
		state.orders.put(id, order);
		r.json(Map.of("status", 0, "data", Map.of("paymentId", id)));
	}

	private void merchandise(Req r) throws IOException {
		State.User u = state.user(r.xmlText("userid"));
		if (u == null) {
			r.xml(new Xml("listmerchandise", 7));
			return;
		}
		Xml x = new Xml("listmerchandise", 0);
		for (Object[] p : PRODUCTS) {
			String type = r.xmlText("merchandisetype");
			if (!type.isEmpty() && !type.equalsIgnoreCase(String.valueOf(p[3]))) continue;
			x.open("merchandise").add("id", p[0]).add("name", p[1]).add("capacity", (int) p[2] * 1024).add("term", p[3]).add("price", p[4]).close();
		}
		r.xml(x);
	}
}

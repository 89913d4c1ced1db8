// Stand-in for the cloud service: the search server. Query by name (with star mark, kind, extension
// and folder filters, paging, order by name or time) and full-text search over the contents of text
// files (criteria on name, content and ancestor folders, with highlighted snippets).
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

final class Search extends Area {
	private static final List<String> TEXT = List.of("txt", "md", "csv", "log", "xml", "json", "html", "htm", "java", "ini", "srt");

	Search(CloudStandIn s) {
		super(s);
		prefix("/fulltext/query/", r -> query(r, "query"));
		prefix("/fulltext/sqlquery/", r -> query(r, "sqlquery"));
		prefix("/fulltext/search/", this::search);
		on("/fulltext/version", r -> r.json(Map.of("status", 0, "version", "stand-in 1.0")));
	}

	static boolean isText(String name) {
		int dot = name.lastIndexOf('.');
		return dot > 0 && TEXT.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
	}

	private static String ext(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
	}

	/** The live entries the user may see (his own tree and what is shared with him), system folders and saved searches left out. */
	private List<State.Entry> candidates(State.User u) {
		List<State.Entry> l = new ArrayList<>();
		Long saved = u.special.get(State.SAVED_SEARCH);
		for (State.Entry e : state.entries.values()) {
			if (!e.deleted && !e.system && state.canSee(u, e) && (saved == null || e.parent != saved)) l.add(e);
		}
		return l;
	}

	private void query(Req r, String root) throws IOException {
		State.User u = session(r, root);
		if (u == null) return;
		String kw = r.xmlText("keyword").toLowerCase(Locale.ROOT).replace("*", "");
		String kind = r.xmlText("kind");
		List<String> exts = new ArrayList<>();
		for (String x : r.xmlText("ext").split("[,;|\\s]+")) if (!x.isBlank()) exts.add(x.replace(".", "").toLowerCase(Locale.ROOT));
		boolean starred = !r.xmlText("markid").isEmpty() && !r.xmlText("markid").equals("0");
		State.Entry under = r.xmlText("ancestorid").isEmpty() ? null : state.resolve(u, r.xmlText("ancestorid"));
		List<State.Entry> hits = new ArrayList<>();
		for (State.Entry e : candidates(u)) {
			if (!kw.isEmpty() && !e.name.toLowerCase(Locale.ROOT).contains(kw)) continue;
			if (kind.equals("file") && e.folder || kind.equals("folder") && !e.folder) continue;
			if (!exts.isEmpty() && (e.folder || !exts.contains(ext(e.name)))) continue;
			if (starred && !e.markedBy.contains(u.id.toLowerCase(Locale.ROOT))) continue;
			if (under != null && (e == under || !state.isAncestor(under, e))) continue;
			hits.add(e);
		}
		Comparator<State.Entry> cmp = "1".equals(r.xmlText("orderbytime")) ? Comparator.comparingLong(e -> e.modified)
				: Comparator.comparing(e -> e.name.toLowerCase(Locale.ROOT));
		if ("1".equals(r.xmlText("orderdescending"))) cmp = cmp.reversed();
		hits.sort(cmp);
		r.xml(page(new Xml(root, 0).add("total", hits.size()), hits, r, u));
	}

	private Xml page(Xml x, List<State.Entry> hits, Req r, State.User u) throws IOException {
		int from = (int) Math.min(hits.size(), Math.max(0, r.xmlLong("offset")));
		long size = r.xmlLong("pagesize") > 0 ? r.xmlLong("pagesize") : hits.size();
		for (State.Entry e : hits.subList(from, (int) Math.min(hits.size(), from + size))) server.files.entryXml(x, "entry", "rawentryname", u, e);
		return x;
	}

	/** Full text: entries meeting every "and" criterion and, when there are "or" criteria, at least one of them. */
	private void search(Req r) throws IOException {
		State.User u = session(r, "search", r.segment("/fulltext/search/"));
		if (u == null) return;
		List<Element> criteria = Xml.children(r.xml(), "criteria");
		String pre = r.xmlText("highlightprefix"), post = r.xmlText("highlightsuffix");
		List<State.Entry> hits = new ArrayList<>();
		List<List<String>> snippets = new ArrayList<>();
		for (State.Entry e : candidates(u)) {
			String content = !e.folder && isText(e.name) && e.head() != null ? new String(Files.readAllBytes(e.head().blob), StandardCharsets.UTF_8) : "";
			boolean allAnd = true, anyOr = false, hasOr = false;
			List<String> found = new ArrayList<>();
			for (Element c : criteria) {
				String field = Xml.text(c, "field"), value = Xml.text(c, "value");
				boolean or = "or".equalsIgnoreCase(Xml.text(c, "occur"));
				boolean m = matches(u, e, content, field == null ? "" : field, value == null ? "" : value, pre, post, found);
				if (or) {
					hasOr = true;
					anyOr |= m;
				} else {
					allAnd &= m;
				}
			}
			if (allAnd && (!hasOr || anyOr)) {
				hits.add(e);
				snippets.add(found);
			}
		}
		Xml x = new Xml("search", 0).add("total", hits.size());
		int from = (int) Math.min(hits.size(), Math.max(0, r.xmlLong("offset")));
		long size = r.xmlLong("pagesize") > 0 ? r.xmlLong("pagesize") : hits.size();
		for (int i = from; i < Math.min(hits.size(), from + size); i++) {
			State.Entry e = hits.get(i);
			x.open("entry").add("id", e.id).add("rawentryname", e.name).add("parent", state.publicId(u, e.parent)).add("size", e.size())
					.add("time", State.compactDate(e.modified)).add("kind", e.folder ? "folder" : "file").add("marks", server.files.starMarks(u, e))
					.add("isbackup", 0).add("isorigdeleted", 0).flag("ispublic", e.share != null).flag("isgroupaware", server.files.groupAware(e))
					.add("isinfected", 0).add("isprivacyrisk", 0).add("isprivacysuspect", 0);
			for (String s : snippets.get(i)) x.add("content", s);
			FilesArea.attribute(x, e);
			x.close();
		}
		r.xml(x);
	}

	private boolean matches(State.User u, State.Entry e, String content, String field, String value, String pre, String post, List<String> found) {
		switch (field.toLowerCase(Locale.ROOT)) {
		case "ancestorid", "ancestorids" -> {
			if (value.isBlank()) return true;
			return Arrays.stream(value.split(",")).map(id -> state.resolve(u, id.trim())).anyMatch(a -> a != null && a != e && state.isAncestor(a, e));
		}
		case "name", "rawentryname", "filename" -> {
			if (value.isBlank()) return true;
			String regex = "(?i)" + Arrays.stream(value.split("\\*", -1)).map(Pattern::quote).reduce((a, b) -> a + ".*" + b).orElse("");
			return e.name.matches(regex);
		}
		case "content" -> {
			if (value.isBlank() || content.isEmpty()) return false;
			int at = content.toLowerCase(Locale.ROOT).indexOf(value.toLowerCase(Locale.ROOT));
			if (at < 0) return false;
			int from = Math.max(0, at - 30), to = Math.min(content.length(), at + value.length() + 30);
			found.add(content.substring(from, at) + pre + content.substring(at, at + value.length()) + post + content.substring(at + value.length(), to));
			return true;
		}
		default -> {
			return false;
		}
		}
	}
}

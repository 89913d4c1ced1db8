// Stand-in for the cloud service: files. Info relay calls on the folder tree (browse with paging and
// sort, create, rename, move, copy, remove to the recycle bin, restore, clear, entry info, file
// history, change sequence, My Sync Folder and the other system folders, latest changes and
// uploads, star marks) and web relay / media relay calls on contents (binary upload in parts:
// init, resume, finish; direct multipart upload; download by id with byte ranges; thumbnails,
// text companion, streaming).
package standin;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.w3c.dom.Element;

final class FilesArea extends Area {
	FilesArea(CloudStandIn s) {
		super(s);
		on("/folder/browse/", this::browse);
		on("/folder/create/", this::create);
		on("/file/remove/", r -> remove(r));
		on("/folder/remove/", r -> remove(r));
		on("/file/rename/", this::rename);
		on("/folder/rename/", this::rename);
		on("/file/move/", this::move);
		on("/folder/move/", this::move);
		on("/file/copy/", this::copy);
		on("/folder/copy/", this::copy);
		on("/file/restore/", this::restore);
		on("/folder/restore/", this::restore);
		on("/file/clearrecyclebin/", this::clear);
		on("/folder/clearrecyclebin/", this::clear);
		on("/folder/getchangeseq/", this::changeSeq);
		on("/fsentry/getentryinfo/", this::entryInfo);
		on("/file/gethistory/", this::history);
		on("/find/propfind/", this::propfind);
		on("/folder/getmysyncfolder/", r -> {
			State.User u = session(r, "getmysyncfolder");
			if (u != null) r.xml(new Xml("getmysyncfolder", 0).add("id", state.mySync(u).id));
		});
		on("/folder/getpersonalsystemfolder/", r -> {
			State.User u = session(r, "getpersonalsystemfolder");
			if (u != null) r.xml(new Xml("getpersonalsystemfolder", 0).add("folderid", state.personalFolder(u, r.xmlText("rawfoldername")).id));
		});
		on("/file/getlatestchangefiles/", r -> latest(r, "getlatestchangefiles", false));
		on("/file/getlatestuploads/", r -> latest(r, "getlatestuploads", true));
		on("/fsentry/setmark/", this::setMark);
		// ---- web relay
		on("/webrelay/initbinaryupload/", this::initUpload);
		on("/webrelay/resumebinaryupload/", this::resumeUpload);
		on("/webrelay/finishbinaryupload/", this::finishUpload);
		prefix("/webrelay/directupload/", this::directUpload);
		prefix("/webrelay/directdownload/", r -> download(r, fileOf(r, r.queryParam("fi")), r.queryParam("ve")));
		prefix("/mediarelay/streamingdownload/", r -> {
			String[] p = r.path.split("/");
			download(r, fileOf(r, p.length > 4 ? p[4] : ""), null);
		});
		prefix("/webrelay/getresizedphoto/", r -> picture(r, true));
		prefix("/webrelay/getvideosnapshot/", r -> picture(r, false));
		prefix("/webrelay/getfulltextcompanion/", this::textCompanion);
		prefix("/webrelay/getuseravatar/", r -> r.status(404, "no avatar"));
		prefix("/webrelay/convertformat/", this::convert);
		prefix("/webrelay/getvideoconvertprogress/", this::videoProgress);
		prefix("/webrelay/error/", r -> r.status(403, "refused: " + r.segment("/webrelay/error/")));
		on("/webrelay/version", r -> r.json(Map.of("status", 0, "version", "stand-in 1.0")));
	}

	// ================================================================= writing entries

	static void attribute(Xml x, State.Entry e) {
		x.open("attribute").add("creationtime", or(e.ctime, e.created / 1000)).add("lastaccesstime", or(e.atime, e.modified / 1000))
				.add("lastwritetime", or(e.mtime, e.modified / 1000)).close();
	}

	private static Object or(String given, long fallback) {
		return given == null || given.isEmpty() ? fallback : given;
	}

	String mark(State.User u, State.Entry e) {
		return u != null && e.markedBy.contains(u.id.toLowerCase(Locale.ROOT)) ? "1" : "0";
	}

	String starMarks(State.User u, State.Entry e) {
		return mark(u, e).equals("1") ? "1" : "";
	}

	boolean shared(State.Entry e) {
		return e.share != null || e.acl.size() > (e.acl.containsKey(e.owner.toLowerCase(Locale.ROOT)) ? 1 : 0);
	}

	/**
	 * A browse line; an entry listed in the recycle bin is the entry itself, so its original is not "deleted" (the app hides
	 * such files). A folder's markid is empty unless starred: the app takes any folder markid as a star.
	 */
	void folderXml(Xml x, State.User u, State.Entry e) {
		State.User owner = state.user(e.owner);
		x.open("folder").add("id", state.publicId(u, e.id)).add("display", e.name).add("createdtime", State.date(e.created))
				.add("contributor", e.owner).add("contributornickname", owner == null ? "" : owner.nickname).add("isbackup", 0)
				.add("isencrypted", 0).add("isgroupaware", e.groupAware ? 1 : 0).add("isorigdeleted", 0)
				.flag("isowner", u != null && e.owner.equalsIgnoreCase(u.id)).flag("ispublic", e.share != null)
				.flag("issharing", shared(e)).add("markid", mark(u, e).equals("1") ? "1" : "").add("treesize", state.treeSize(e));
		attribute(x, e);
		x.close();
	}

	void fileXml(Xml x, State.User u, State.Entry e) {
		State.Version v = e.head();
		State.User c = v == null ? null : state.user(v.contributor);
		x.open("file").add("id", e.id).add("display", e.name).add("size", e.size()).add("headversion", v == null ? 0 : v.no)
				.add("createdtime", State.date(e.created)).add("lastmodifiedtime", State.date(e.modified))
				.add("contributor", v == null ? e.owner : v.contributor).add("contributornickname", c == null ? "" : c.nickname)
				.add("isbackup", 0).add("isencrypted", 0).add("isgroupaware", groupAware(e) ? 1 : 0).add("isinfected", 0)
				.add("isorigdeleted", 0).flag("isowner", u != null && e.owner.equalsIgnoreCase(u.id)).add("isprivacyrisk", 0)
				.add("isprivacysuspect", 0).flag("ispublic", e.share != null).add("markid", mark(u, e));
		attribute(x, e);
		x.close();
	}

	boolean groupAware(State.Entry e) {
		for (State.Entry p = e; p != null; p = state.entries.get(p.parent)) if (p.groupAware) return true;
		return false;
	}

	/** An entry line of the latest-changes / search replies; marks is empty unless starred (the app takes any search marks as a star). */
	void entryXml(Xml x, String tag, String nameTag, State.User u, State.Entry e) {
		x.open(tag).add("id", e.id).add(nameTag, e.name).add("parent", state.publicId(u, e.parent)).add("size", e.folder ? state.treeSize(e) : e.size())
				.add("createdtime", State.date(e.created)).add("lastchangetime", e.modified / 1000).add("time", State.compactDate(e.modified))
				.add("kind", e.folder ? "folder" : "file").flag("isfolder", e.folder).add("marks", starMarks(u, e)).add("isbackup", 0)
				.flag("isorigdeleted", e.deleted).flag("ispublic", e.share != null).flag("isgroupaware", groupAware(e)).add("isinfected", 0)
				.add("isprivacyrisk", 0).add("isprivacysuspect", 0);
		attribute(x, e);
		x.close();
	}

	// ================================================================= tree calls

	/** The folder/entry the id names, when the user may see it; else answers 219 (no entry) or 245 (no right). */
	State.Entry visible(Req r, String root, State.User u, String id) throws IOException {
		State.Entry e = state.resolve(u, id);
		if (e == null || (e.deleted && !e.owner.equalsIgnoreCase(u.id))) {
			r.xml(new Xml(root, 219));
			return null;
		}
		// without a user (a shared token from getsharedtoken): what an open share reaches
		if (u == null ? !Sharing.openShare(state, state.sessions.get(r.xmlText("token")), e) : !state.canSee(u, e)) {
			r.xml(new Xml(root, 245));
			return null;
		}
		return e;
	}

	private void browse(Req r) throws IOException {
		State.User u = session(r, "browse");
		if (u == null && r.answered()) return;
		State.Entry f = visible(r, "browse", u, r.xmlText("parent"));
		if (f == null) return;
		if (!f.folder) {
			r.xml(new Xml("browse", 219));
			return;
		}
		boolean desc = r.xmlLong("sortdirection") == 1;
		long sort = r.xmlLong("sort");
		long start = seconds(r.xmlLong("starttime")), end = seconds(r.xmlLong("endtime"));
		List<State.Entry> folders = new ArrayList<>(), files = new ArrayList<>();
		for (State.Entry c : state.children(f)) {
			if (c.system || (c.deleted && (u == null || f.id != state.recycleBin(u).id))) continue;
			if (end > start && (c.modified / 1000 < start || c.modified / 1000 > end)) continue;
			(c.folder ? folders : files).add(c);
		}
		Comparator<State.Entry> cmp = sort == 2 ? Comparator.comparingLong(e -> e.modified)
				: sort == 3 ? Comparator.comparingLong(e -> e.id) : Comparator.comparing(e -> e.name.toLowerCase(Locale.ROOT));
		if (desc) cmp = cmp.reversed();
		folders.sort(cmp);
		files.sort(cmp);
		List<State.Entry> all = new ArrayList<>(folders);
		all.addAll(files);
		long page = r.xmlLong("pageno"), size = r.xmlLong("pagesize");
		if (r.xmlFlag("pageenable") && page > 0 && size > 0) {
			int from = (int) Math.min(all.size(), (page - 1) * size);
			all = all.subList(from, (int) Math.min(all.size(), from + size));
		}
		State.Entry parent = state.entries.get(f.parent);
		boolean top = parent == null || parent.system && !state.canSee(u, parent) || u != null && f.id == state.root(u).id;
		String parentId = top ? "-999" : state.publicId(u, f.parent);
		Xml x = new Xml("browse", 0).add("parent", parentId).add("owner", f.owner).add("totalcount", folders.size() + files.size());
		x.open("parentfolder").add("id", parentId).add("name", top || parent == null ? "" : parent.name).close();
		x.open("selffolder").add("display", f.name).flag("ispublic", f.share != null).close();
		for (State.Entry c : all) {
			if (c.folder) folderXml(x, u, c);
			else fileXml(x, u, c);
		}
		r.xml(x);
	}

	private static long seconds(long t) {
		return t > 100_000_000_000L ? t / 1000 : t;
	}

	/** Writing into folder f: its owner or a member with a right other than read-only ("1"). */
	boolean canWrite(State.User u, State.Entry f) {
		String p = state.privilege(u, f);
		return p != null && !p.equals("1") && !f.deleted;
	}

	private void create(Req r) throws IOException {
		State.User u = session(r, "create");
		if (u == null) return;
		State.Entry parent = visible(r, "create", u, r.xmlText("parent"));
		if (parent == null) return;
		String name = r.xmlText("display").trim();
		int status = !parent.folder || name.isEmpty() || name.contains("/") ? 2 : !canWrite(u, parent) ? 245 : state.child(parent, name) != null ? 214 : 0;
		if (status != 0) {
			r.xml(new Xml("create", status));
			return;
		}
		State.Entry f = state.newEntry(true, name, parent.id, parent.owner);
		readAttribute(r.xml(), f);
		f.groupAware = r.xmlFlag("isgroupaware") && parent.system;
		r.xml(new Xml("create", 0).add("id", f.id));
	}

	static void readAttribute(Element xml, State.Entry e) {
		String c = Xml.text(xml, "creationtime"), a = Xml.text(xml, "lastaccesstime"), w = Xml.text(xml, "lastwritetime");
		if (c != null && !c.isEmpty()) e.ctime = c;
		if (a != null && !a.isEmpty()) e.atime = a;
		if (w != null && !w.isEmpty()) e.mtime = w;
	}

	/** The ids of a call: repeated id elements, or entryid / fileid. */
	private List<String> ids(Req r) throws IOException {
		List<String> ids = new ArrayList<>(r.xmlTexts("id"));
		if (ids.isEmpty() && !r.xmlText("entryid").isEmpty()) ids.add(r.xmlText("entryid"));
		return ids;
	}

	private void remove(Req r) throws IOException {
		State.User u = session(r, "remove");
		if (u == null) return;
		int status = 0;
		for (String id : ids(r)) {
			State.Entry e = state.resolve(u, id);
			if (e == null || e.system) {
				status = 219;
				continue;
			}
			State.Entry parent = state.entries.get(e.parent);
			if (!e.owner.equalsIgnoreCase(u.id) && !canWrite(u, parent)) {
				status = 245;
			} else if (e.deleted) {
				state.purge(e);
			} else {
				State.User owner = state.user(e.owner);
				State.Entry bin = state.recycleBin(owner == null ? u : owner);
				e.origParent = e.parent;
				e.parent = bin.id;
				e.deleted = true;
				e.modified = System.currentTimeMillis();
				state.touch(e.origParent);
				state.touch(bin.id);
			}
		}
		r.xml(new Xml("remove", status));
	}

	private void rename(Req r) throws IOException {
		State.User u = session(r, "rename");
		if (u == null) return;
		State.Entry e = visible(r, "rename", u, r.xmlText("id"));
		if (e == null) return;
		String name = r.xmlText("display").trim();
		State.Entry parent = state.entries.get(e.parent);
		State.Entry clash = state.child(parent, name);
		int status = name.isEmpty() || name.contains("/") || e.system ? 2 : !canWrite(u, e) ? 245 : clash != null && clash != e ? 214 : 0;
		if (status == 0) {
			e.name = name;
			e.modified = System.currentTimeMillis();
			state.touch(e.parent);
		}
		r.xml(new Xml("rename", status));
	}

	/** The target folder of a move/copy/restore, or null after answering 219/245. */
	private State.Entry target(Req r, String root, State.User u, String id) throws IOException {
		State.Entry t = visible(r, root, u, id);
		if (t == null) return null;
		if (!t.folder || !canWrite(u, t)) {
			r.xml(new Xml(root, t.folder ? 245 : 2));
			return null;
		}
		return t;
	}

	private void move(Req r) throws IOException {
		State.User u = session(r, "move");
		if (u == null) return;
		State.Entry t = target(r, "move", u, r.xmlText("parent"));
		if (t == null) return;
		int status = 0;
		for (String id : ids(r)) {
			State.Entry e = state.resolve(u, id);
			if (e == null || e.system || e.deleted) status = 219;
			else if (!canWrite(u, e)) status = 245;
			else if (e.folder && state.isAncestor(e, t)) status = 2;
			else if (state.child(t, e.name) != null && state.child(t, e.name) != e) status = 214;
			else {
				long old = e.parent;
				e.parent = t.id;
				e.modified = System.currentTimeMillis();
				state.touch(old);
				state.touch(t.id);
			}
		}
		r.xml(new Xml("move", status));
	}

	private void copy(Req r) throws IOException {
		State.User u = session(r, "copy");
		if (u == null) return;
		State.Entry t = target(r, "copy", u, r.xmlText("parent"));
		if (t == null) return;
		int status = 0;
		for (String id : ids(r)) {
			State.Entry e = state.resolve(u, id);
			if (e == null || e.system || e.deleted) status = 219;
			else if (!state.canSee(u, e)) status = 245;
			else if (e.folder && state.isAncestor(e, t)) status = 2;
			else if (state.usedBytes(t.owner) + state.treeSize(e) > state.user(t.owner).capacityMb * 1024 * 1024) status = 224;
			else state.copy(e, t, state.freeName(t, e.name), t.owner);
		}
		r.xml(new Xml("copy", status));
	}

	private void restore(Req r) throws IOException {
		State.User u = session(r, "restore");
		if (u == null) return;
		State.Entry given = r.xmlText("parent").isEmpty() ? null : target(r, "restore", u, r.xmlText("parent"));
		if (given == null && !r.xmlText("parent").isEmpty()) return;
		int status = 0;
		for (String id : ids(r)) {
			State.Entry e = state.resolve(u, id);
			if (e == null || !e.deleted || !e.owner.equalsIgnoreCase(u.id)) {
				status = 219;
				continue;
			}
			State.Entry to = given;
			if (to == null) {
				to = state.entries.get(e.origParent);
				if (to == null || to.deleted) to = state.mySync(u);
			}
			e.name = state.freeName(to, e.name);
			e.deleted = false;
			long bin = e.parent;
			e.parent = to.id;
			state.touch(bin);
			state.touch(to.id);
		}
		r.xml(new Xml("restore", status));
	}

	private void clear(Req r) throws IOException {
		State.User u = session(r, "clearrecyclebin");
		if (u == null) return;
		List<String> ids = ids(r);
		State.Entry bin = state.recycleBin(u);
		int status = 0;
		if (ids.isEmpty()) {
			for (State.Entry e : state.children(bin)) state.purge(e);
		}
		for (String id : ids) {
			State.Entry e = state.resolve(u, id);
			if (e == null || e.parent != bin.id) status = 219;
			else state.purge(e);
		}
		r.xml(new Xml("clearrecyclebin", status));
	}

	private void changeSeq(Req r) throws IOException {
		State.User u = session(r, "getchangeseq");
		if (u == null) return;
		State.Entry f = visible(r, "getchangeseq", u, r.xmlText("folderid"));
		if (f != null) r.xml(new Xml("getchangeseq", 0).add("changeseq", f.changeSeq));
	}

	private void entryInfo(Req r) throws IOException {
		State.User u = session(r, "getentryinfo");
		if (u == null && r.answered()) return;
		State.Entry e = visible(r, "getentryinfo", u, r.xmlText("entryid"));
		if (e == null) return;
		State.Version v = e.head();
		Xml x = new Xml("getentryinfo", 0).add("display", e.name).add("parent", state.publicId(u, e.parent)).add("filesize", e.size())
				.add("treesize", state.treeSize(e)).add("headversion", v == null ? 0 : v.no).add("contributor", e.owner)
				.add("isbackup", 0).add("isinfected", 0).add("isprivacyrisk", 0).add("isprivacysuspect", 0).flag("isfolder", e.folder)
				.flag("ispublic", e.share != null).add("markid", mark(u, e)).add("createdtime", State.date(e.created));
		attribute(x, e);
		r.xml(x);
	}

	private void history(Req r) throws IOException {
		State.User u = session(r, "gethistory");
		if (u == null) return;
		State.Entry e = visible(r, "gethistory", u, r.xmlText("fileid"));
		if (e == null) return;
		State.User owner = state.user(e.owner);
		Xml x = new Xml("gethistory", 0).add("owner", e.owner).add("ownernickname", owner == null ? "" : owner.nickname);
		// the earlier versions, newest first: the app shows the head version from the entry itself
		for (int i = e.versions.size() - 2; i >= 0; i--) {
			State.Version v = e.versions.get(i);
			State.User c = state.user(v.contributor);
			x.open("history").add("contributor", v.contributor).add("contributornickname", c == null ? "" : c.nickname)
					.add("createdtime", State.date(v.created)).add("origintime", State.date(v.created)).add("size", v.size)
					.add("version", v.no).add("isinfected", 0).add("isprivacyrisk", 0).add("isprivacysuspect", 0).close();
		}
		r.xml(x);
	}

	private void propfind(Req r) throws IOException {
		State.User u = session(r, "propfind");
		if (u == null) return;
		State.Entry parent = visible(r, "propfind", u, r.xmlText("parent"));
		if (parent == null) return;
		String type = r.xmlText("type");
		State.Entry found = null;
		for (State.Entry c : state.children(parent)) {
			if (c.deleted || !c.name.equalsIgnoreCase(r.xmlText("find"))) continue;
			if (type.equals("system.folder") && !c.folder || type.equals("system.file") && c.folder) continue;
			found = c;
		}
		if (found == null) r.xml(new Xml("propfind", 0).add("type", "system.notfound"));
		else r.xml(new Xml("propfind", 0).add("id", found.id).add("size", found.folder ? state.treeSize(found) : found.size())
				.add("type", found.folder ? "system.folder" : "system.file"));
	}

	private void latest(Req r, String root, boolean uploads) throws IOException {
		State.User u = session(r, root);
		if (u == null) return;
		State.Entry scope = r.xmlText("targetroot").isEmpty() ? null : state.resolve(u, r.xmlText("targetroot"));
		List<State.Entry> files = new ArrayList<>();
		for (State.Entry e : state.entries.values()) {
			if (e.folder || e.deleted || !state.canSee(u, e)) continue;
			if (scope != null && !state.isAncestor(scope, e)) continue;
			if (uploads && !u.id.equalsIgnoreCase(e.head() == null ? "" : e.head().contributor)) continue;
			files.add(e);
		}
		Comparator<State.Entry> cmp = uploads ? Comparator.comparingLong(e -> e.head().created) : Comparator.comparingLong(e -> e.modified);
		files.sort(r.xmlLong("sortdirection") == 1 ? cmp.reversed() : cmp);
		long top = r.xmlLong("top") > 0 ? r.xmlLong("top") : 50;
		Xml x = new Xml(root, 0);
		for (State.Entry e : files.subList(0, (int) Math.min(top, files.size()))) entryXml(x, "entry", "rawfilename", u, e);
		r.xml(x);
	}

	private void setMark(Req r) throws IOException {
		State.User u = session(r, "setmark");
		if (u == null) return;
		State.Entry e = visible(r, "setmark", u, r.xmlText("entryid"));
		if (e == null) return;
		String m = r.xmlText("markid");
		if (m.isEmpty() || m.equals("0")) e.markedBy.remove(u.id.toLowerCase(Locale.ROOT));
		else e.markedBy.add(u.id.toLowerCase(Locale.ROOT));
		r.xml(new Xml("setmark", 0));
	}

	// ================================================================= web relay: uploads

	/** The folder an upload goes to, checked: null after answering. */
	private State.Entry uploadTarget(Req r, String root, State.User u, String parentId, long size) throws IOException {
		State.Entry parent = state.resolve(u, parentId);
		int status = parent == null || !parent.folder ? 219 : !canWrite(u, parent) ? 245 : 0;
		if (status == 0 && state.usedBytes(parent.owner) + size > state.user(parent.owner).capacityMb * 1024 * 1024) status = 224;
		if (status != 0) {
			r.xml(new Xml(root, status));
			return null;
		}
		return parent;
	}

	private static String b64Name(String v) {
		String s = v.contains("%") ? Req.decode(v) : v;
		try {
			return new String(Base64.getMimeDecoder().decode(s.replace(' ', '+')), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** The package's largest single upload in MB (-Dstandin.maxfile.mb, read on each call). */
	static long maxFileMb() {
		return Long.getLong("standin.maxfile.mb", 2048);
	}

	private void initUpload(Req r) throws IOException {
		State.User u = session(r, "initbinaryupload");
		if (u == null) return;
		String tx = r.xmlText("transactionid");
		State.Upload up = tx.isEmpty() ? null : state.uploads.get(tx);
		if (up != null && up.user.equalsIgnoreCase(u.id)) {
			r.xml(new Xml("initbinaryupload", 0).add("transactionid", up.id).add("offset", Files.size(up.data)).add("latestchecksum", up.checksum));
			return;
		}
		long size = r.xmlLong("size");
		if (size > maxFileMb() * 1024 * 1024) {
			r.xml(new Xml("initbinaryupload", 211)); // larger than the package's maximum file size
			return;
		}
		State.Entry parent = uploadTarget(r, "initbinaryupload", u, r.xmlText("parent"), size);
		if (parent == null) return;
		String name = b64Name(r.xmlText("name"));
		State.Entry same = state.child(parent, name);
		if (same != null && same.folder) {
			r.xml(new Xml("initbinaryupload", 214));
			return;
		}
		String checksum = r.xmlText("checksum");
		if (same != null && !checksum.isEmpty() && same.size() == size && checksum.equalsIgnoreCase(sha512(same.head().blob))) {
			r.xml(new Xml("initbinaryupload", 0).add("fileid", same.id).add("offset", size).add("latestchecksum", checksum));
			return;
		}
		up = new State.Upload();
		up.id = state.randomText(24);
		up.user = u.id;
		up.parent = parent.id;
		up.name = name;
		up.size = size;
		up.checksum = checksum;
		up.attribute = r.xmlText("attribute");
		up.data = Files.createTempFile(state.dir.resolve("uploads"), "tx", ".part");
		state.uploads.put(up.id, up);
		r.xml(new Xml("initbinaryupload", 0).add("transactionid", up.id).add("offset", 0).add("latestchecksum", checksum));
	}

	private void resumeUpload(Req r) throws IOException {
		State.User u = session(r, "resumebinaryupload", r.queryParam("tk"));
		if (u == null) return;
		State.Upload up = state.uploads.get(r.queryParam("tx"));
		if (up == null || !up.user.equalsIgnoreCase(u.id)) {
			r.xml(new Xml("resumebinaryupload", 219));
			return;
		}
		try (InputStream in = r.stream(); OutputStream out = Files.newOutputStream(up.data, StandardOpenOption.APPEND)) {
			in.transferTo(out);
		}
		r.xml(new Xml("resumebinaryupload", Files.size(up.data) > up.size ? 2 : 0));
	}

	private void finishUpload(Req r) throws IOException {
		State.User u = session(r, "finishbinaryupload");
		if (u == null) return;
		State.Upload up = state.uploads.get(r.xmlText("transactionid"));
		if (up == null || !up.user.equalsIgnoreCase(u.id)) {
			r.xml(new Xml("finishbinaryupload", 219));
			return;
		}
		String sum = r.xmlText("latestchecksum").isEmpty() ? up.checksum : r.xmlText("latestchecksum");
		if (Files.size(up.data) != up.size || sum.matches("[0-9a-fA-F]{128}") && !sum.equalsIgnoreCase(sha512(up.data))) {
			r.xml(new Xml("finishbinaryupload", 999));
			return;
		}
		state.uploads.remove(up.id);
		State.Entry parent = state.entries.get(up.parent);
		if (parent == null || parent.deleted) {
			Files.deleteIfExists(up.data);
			r.xml(new Xml("finishbinaryupload", 219));
			return;
		}
		State.Entry f = state.storeFile(u, parent, up.name, up.data, u.id);
		Element attr = Xml.parse(up.attribute);
		if (attr != null) readAttribute(attr, f);
		r.xml(new Xml("finishbinaryupload", 0).add("fileid", f.id));
	}

	/** multipart/form-data upload: text parts (pa, at, rn, fi, upid, ar) and the file part. */
	private void directUpload(Req r) throws IOException {
		State.User u = session(r, "directupload", r.segment("/webrelay/directupload/"));
		if (u == null) return;
		Map<String, byte[]> parts = new HashMap<>();
		Map<String, String> fileNames = new HashMap<>();
		multipart(r, parts, fileNames);
		byte[] data = parts.get("file");
		if (data == null) {
			r.xml(new Xml("directupload", 2));
			return;
		}
		String pa = text(parts.get("pa"));
		State.Entry parent = uploadTarget(r, "directupload", u, pa.isEmpty() ? String.valueOf(state.mySync(u).id) : pa, data.length);
		if (parent == null) return;
		String rn = text(parts.get("rn"));
		String name = rn.isEmpty() ? fileNames.getOrDefault("file", "upload.bin") : b64Name(rn);
		name = name.substring(name.lastIndexOf('/') + 1);
		State.Entry same = state.child(parent, name);
		if (same != null && same.folder || parent.id == state.resolve(u, String.valueOf(State.SAVED_SEARCH)).id && same != null) {
			r.xml(new Xml("directupload", 214));
			return;
		}
		State.Entry f = state.storeFile(u, parent, name, data);
		String at = text(parts.get("at"));
		Element attr = Xml.parse(at.startsWith("%") ? Req.decode(at) : at);
		if (attr != null) readAttribute(attr, f);
		r.xml(new Xml("directupload", 0).add("fileid", f.id));
	}

	private static String text(byte[] b) {
		return b == null ? "" : new String(b, StandardCharsets.UTF_8).trim();
	}

	static void multipart(Req r, Map<String, byte[]> parts, Map<String, String> fileNames) throws IOException {
		String type = r.header("Content-Type");
		int bi = type == null ? -1 : type.indexOf("boundary=");
		if (bi < 0) return;
		String boundary = type.substring(bi + 9).replace("\"", "").split(";")[0].trim();
		byte[] body = r.body();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd + 4);
			if (next < 0) next = body.length;
			byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
			String name = attr(head, "name"), file = attr(head, "filename");
			if (name != null) {
				parts.put(name, content);
				if (file != null) fileNames.put(name, file);
			}
			pos = next + 2 >= body.length ? -1 : next + 2;
		}
	}

	private static String attr(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
			return i;
		}
		return -1;
	}

	static String sha512(Path p) throws IOException {
		try (InputStream in = new DigestInputStream(Files.newInputStream(p), MessageDigest.getInstance("SHA-512"))) {
			DigestInputStream d = (DigestInputStream) in;
			d.transferTo(OutputStream.nullOutputStream());
			StringBuilder b = new StringBuilder();
			for (byte x : d.getMessageDigest().digest()) b.append(String.format("%02x", x));
			return b.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	// ================================================================= web relay: downloads

	/**
	 * The file a download names, when the token's user (or, for a guest token, a live password-free
	 * share) may read it; otherwise the call is answered (403 bad token, 404 no file, redirect to
	 * /245 no right) and null comes back.
	 */
	private State.Entry fileOf(Req r, String id) throws IOException {
		String token = r.path.split("/").length > 3 ? r.path.split("/")[3] : "";
		if (state.tokenStatus(token) != 0) {
			r.status(403, "token");
			return null;
		}
		State.Session s = state.sessions.get(token);
		State.User u = state.user(s.user);
		State.Entry e = id == null ? null : state.resolve(u, id);
		if (e == null || e.folder || e.head() == null) {
			r.status(404, "no such file");
			return null;
		}
		boolean ok = u != null ? state.canSee(u, e) : Sharing.openShare(state, s, e);
		if (!ok) {
			r.redirect("https://" + CloudStandIn.WEB + "/webrelay/error/245");
			return null;
		}
		return e;
	}

	private void download(Req r, State.Entry e, String version) throws IOException {
		if (e == null) return;
		State.Version v = e.head();
		if (version != null && !version.isEmpty()) {
			v = null;
			for (State.Version x : e.versions) if (String.valueOf(x.no).equals(version)) v = x;
			if (v == null) {
				r.status(404, "no such version");
				return;
			}
		}
		String range = r.header("Range") != null ? r.header("Range") : r.header("Content-Range");
		long from = 0, to = v.size - 1;
		if (range != null && range.startsWith("bytes=")) {
			String[] p = range.substring(6).split("-", -1);
			from = Req.num(p[0]);
			if (p.length > 1 && !p[1].isBlank()) to = Math.min(to, Req.num(p[1]));
		}
		if (from > to && v.size > 0) {
			r.status(416, "range");
			return;
		}
		String mime = Files.probeContentType(Path.of(e.name));
		r.ex.getResponseHeaders().set("Content-Disposition", "attachment; filename*=UTF-8''" + java.net.URLEncoder.encode(e.name, StandardCharsets.UTF_8).replace("+", "%20"));
		r.ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		boolean partial = from > 0 || to < v.size - 1;
		if (partial) r.ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + v.size);
		InputStream in = Files.newInputStream(v.blob);
		in.skipNBytes(from);
		r.stream(partial ? 206 : 200, mime == null ? "application/octet-stream" : mime, in, v.size == 0 ? 0 : to - from + 1);
	}

	/** The key=value pairs packed Base64 into the path's last segment (before .jpg/.txt). */
	private static Map<String, String> packed(Req r) {
		String last = r.path.substring(r.path.indexOf('/', r.path.indexOf('/', 10) + 1) + 1);
		last = Req.decode(last.replaceAll("\\.(jpg|txt)$", "")).replace(' ', '+');
		String plain;
		try {
			plain = new String(Base64.getMimeDecoder().decode(last.replace('-', '+').replace('_', '/')), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			plain = last;
		}
		Map<String, String> m = new LinkedHashMap<>();
		for (String kv : plain.split(",")) {
			int eq = kv.indexOf('=');
			if (eq > 0) m.put(kv.substring(0, eq).trim(), kv.substring(eq + 1).trim());
		}
		return m;
	}

	/** Thumbnails: the picture scaled down (st 0: 120 px, 1: 320 px, 2+: 800 px); 404 for what is no picture. */
	private void picture(Req r, boolean photo) throws IOException {
		Map<String, String> p = packed(r);
		State.Entry e = fileOf(r, p.containsKey("pfd") ? p.get("pfd") : p.get("fi"));
		if (e == null) return;
		BufferedImage img = ImageIO.read(e.head().blob.toFile());
		if (img == null) {
			r.status(404, photo ? "not a picture" : "no snapshot for this file");
			return;
		}
		long st = Req.num(p.get("st"));
		int max = st == 0 ? 120 : st == 1 ? 320 : 800;
		double k = Math.min(1.0, (double) max / Math.max(img.getWidth(), img.getHeight()));
		int w = Math.max(1, (int) (img.getWidth() * k)), h = Math.max(1, (int) (img.getHeight() * k));
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		out.getGraphics().drawImage(img.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(out, "jpg", b);
		r.send(200, "image/jpeg", b.toByteArray());
	}

	private void textCompanion(Req r) throws IOException {
		Map<String, String> p = packed(r);
		State.Entry e = fileOf(r, p.get("fi"));
		if (e == null) return;
		if (!Search.isText(e.name)) {
			r.status(404, "no text for this file");
			return;
		}
		r.send(200, "text/plain; charset=utf-8", Files.readAllBytes(e.head().blob));
	}

	/** Format conversion: only the file's own format can be had, so the answer names the version that serves as the converted one. */
	private void convert(Req r) throws IOException {
		String token = r.segment("/webrelay/convertformat/");
		State.User u = state.byToken(token);
		State.Entry e = u == null ? null : state.resolve(u, r.queryParam("fi"));
		int status = u == null ? state.tokenStatus(token) : e == null || e.folder ? 219 : !state.canSee(u, e) ? 245 : 0;
		if (status != 0) r.json(Map.of("status", status));
		else r.json(Map.of("status", 0, "version", r.queryParam("ve") != null && Req.num(r.queryParam("ve")) > 0 ? r.queryParam("ve") : String.valueOf(e.head().no)));
	}

	private void videoProgress(Req r) throws IOException {
		State.User u = session(r, "getvideoconvertprogress", r.segment("/webrelay/getvideoconvertprogress/"));
		if (u == null) return;
		State.Entry e = visible(r, "getvideoconvertprogress", u, r.xmlText("fileid"));
		if (e == null) return;
		Xml x = new Xml("getvideoconvertprogress", 0);
		for (State.Version v : e.versions) x.open("video").add("version", v.no).add("progressstate", "100").close();
		r.xml(x);
	}
}

/*
 * Acts as the device media store for these tests: a content provider whose rows live in one
 * in-memory SQLite table. Images, video and audio share that table and are told apart by a kind
 * column taken from the URI's second path segment, and every query filters on it. addPhoto writes
 * bytes to a file and inserts a row naming it. query first sets each row's _size from its file, so
 * bytes written later through openFile show up. install registers the provider as owned by another
 * package, as on a phone.
 */
package com.zallenor.asuswebstorage.capture;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Test support: the device's media store (authority "media") as a phone has it, kept in SQLite:
 * content://media/external/{images,video,audio}/media[/id]; a row's bytes live in the file its _data names.
 */
public class DeviceMediaStore extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// A null path gives an in-memory database, so each provider instance starts empty and
		// keeps nothing between tests.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT, _data TEXT, _display_name TEXT,"
				+ " _size INTEGER DEFAULT 0, date_added INTEGER, date_modified INTEGER, mime_type TEXT, bucket_display_name TEXT,"
				+ " datetaken INTEGER, orientation INTEGER DEFAULT 0, width INTEGER, height INTEGER)");
		return true;
	}

	/** Registers the store as the phone has it: another package's provider. */
	public static void install(android.app.Application app) {
		// Besides registering the provider under "media", the package info below makes it belong
		// to a separate media package, not to the app.
		org.robolectric.Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
		android.content.pm.PackageInfo media = new android.content.pm.PackageInfo();
		media.packageName = "com.android.providers.media";
		media.applicationInfo = new android.content.pm.ApplicationInfo();
		media.applicationInfo.packageName = media.packageName;
		android.content.pm.ProviderInfo provider = new android.content.pm.ProviderInfo();
		provider.authority = "media";
		provider.packageName = media.packageName;
		provider.name = DeviceMediaStore.class.getName();
		provider.applicationInfo = media.applicationInfo;
		media.providers = new android.content.pm.ProviderInfo[] {provider};
		org.robolectric.Shadows.shadowOf(app.getPackageManager()).installPackage(media);
	}

	/** Adds a picture as the camera app would: its bytes in DCIM/Camera and a row in the store. */
	public static Uri addPhoto(android.content.Context ctx, String name, byte[] bytes) throws IOException {
		// Photos go into DCIM/Camera under the app's external files directory; mkdirs does nothing
		// when the directory already exists.
		File dir = new File(ctx.getExternalFilesDir(null), "DCIM/Camera");
		dir.mkdirs();
		File f = new File(dir, name);
		try (FileOutputStream o = new FileOutputStream(f)) {
			o.write(bytes);
		}
		ContentValues v = new ContentValues();
		v.put("_data", f.getAbsolutePath());
		v.put("_display_name", name);
		v.put("_size", bytes.length);
		v.put("mime_type", "image/jpeg");
		// Returns the row's URI with its new id appended, for example .../images/media/5, which
		// callers turn back into 5 with ContentUris.parseId.
		return ctx.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
	}

	private static String kind(Uri uri) {
		return uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "files";
	}

	private static boolean isRow(Uri uri) {
		// Only a row URI has a fourth segment: [external, images, media, 7] has four, so it names
		// row 7.
		return uri.getPathSegments().size() > 3;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Works on a copy so that adding kind and dates leaves the caller's ContentValues
		// unchanged.
		ContentValues v = new ContentValues(values);
		v.put("kind", kind(uri));
		long now = System.currentTimeMillis();
		// Dates are stored in seconds, so 12345 ms is stored as 12; values the caller supplies are
		// kept.
		if (!v.containsKey("date_added")) v.put("date_added", now / 1000);
		if (!v.containsKey("date_modified")) v.put("date_modified", now / 1000);
		long id = db.insert("media", null, v);
		// A row inserted without _data is given a cache file named after its id, such as media-3,
		// so openFile always has a path to open.
		if (!v.containsKey("_data")) {
			File f = new File(getContext().getCacheDir(), "media-" + id);
			ContentValues d = new ContentValues();
			d.put("_data", f.getAbsolutePath());
			db.update("media", d, "_id=?", new String[] {String.valueOf(id)});
		}
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// Kind comes first, then the id for row URIs, then the caller's selection in parentheses
		// so an OR inside it can't get past the kind filter; images row 7 with selection "x=?"
		// gives "kind=? AND _id=7 AND (x=?)".
		String where = "kind=?" + (isRow(uri) ? " AND _id=" + ContentUris.parseId(uri) : "")
				+ (selection != null ? " AND (" + selection + ")" : "");
		// The caller's arguments move up by one place, so kind binds the first placeholder and
		// theirs still line up.
		String[] all = new String[(args == null ? 0 : args.length) + 1];
		all[0] = kind(uri);
		if (args != null) System.arraycopy(args, 0, all, 1, args.length);
		// Runs on every query so that a file written after insert reports its current length.
		syncSizes();
		return db.query("media", projection, where, all, null, null, sortOrder);
	}

	/** A row's _size follows its file, as the media scanner keeps it. */
	private void syncSizes() {
		try (Cursor c = db.query("media", new String[] {"_id", "_data"}, null, null, null, null, null)) {
			while (c.moveToNext()) {
				File f = new File(c.getString(1));
				// A row whose file doesn't exist keeps its old _size.
				if (f.exists()) db.execSQL("UPDATE media SET _size=? WHERE _id=?", new Object[] {f.length(), c.getLong(0)});
			}
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Looks the row up by id alone and ignores kind, so an id from any media URI opens its
		// file.
		try (Cursor c = db.query("media", new String[] {"_data"}, "_id=?", new String[] {String.valueOf(ContentUris.parseId(uri))}, null, null, null)) {
			if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
			File f = new File(c.getString(0));
			// MODE_CREATE is always added, so a row whose file was never written, such as a cache
			// path from insert, is created on open.
			return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
		}
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		// Deletes only the row named by the URI's id and ignores selection and args; a URI with no
		// id makes parseId throw.
		return db.delete("media", "_id=?", new String[] {String.valueOf(ContentUris.parseId(uri))});
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		// Like delete, updates one row by the URI's id and ignores selection and args.
		return db.update("media", values, "_id=?", new String[] {String.valueOf(ContentUris.parseId(uri))});
	}
}

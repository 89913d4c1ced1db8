// Stand-in for the Intel MPM utility library (com.intel.util), which is not served anywhere: the library's storage, a
// folder named after the library in the app's private data (context.getDir, e.g. app_mpm) or, with local storage off,
// in the app's external files; plus plain file helpers.
package com.intel.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FileUtils2 {
	private static Context appContext;

	private final String name;
	private boolean localStorage = true;
	private int maxStoragePercent = 10;

	public FileUtils2(String name) {
		this.name = name;
	}

	public static void setContext(Context context) {
		appContext = context.getApplicationContext();
	}

	private File root() {
		return localStorage ? appContext.getDir(name, Context.MODE_PRIVATE) : appContext.getExternalFilesDir(name);
	}

	public void setLocalStorageEnabled(boolean enabled) {
		localStorage = enabled;
	}

	public void setMaxStoragePercent(int percent) {
		maxStoragePercent = percent;
	}


	/** The absolute path of a folder under the storage root, created when missing. */
	public String getDirectoryPath(String folder) {
		File dir = new File(root(), folder);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public String getDirectory(String folder) {
		return getDirectoryPath(folder);
	}

	public String getPath(String folder) {
		return getDirectoryPath(folder);
	}

	public String getTempPath(String folder) {
		return getDirectoryPath(folder);
	}

	public String getPluginPath(String folder) {
		return getDirectoryPath(folder);
	}

	public boolean hasDirectory(String folder) {
		return new File(root(), folder).isDirectory();
	}

	/** Copies the contents of folder src into folder dest. */
	public void copyDirectory(String dest, String src) throws IOException {
		copyTree(new File(src), new File(dest));
	}

	/** Moves the contents of folder src into folder dest. */
	public void moveDirectory(String dest, String src) throws IOException {
		copyTree(new File(src), new File(dest));
		deleteContents(src);
	}

	private static void copyTree(File src, File dest) throws IOException {
		dest.mkdirs();
		File[] files = src.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				copyTree(f, new File(dest, f.getName()));
			} else {
				copyFile(f, new File(dest, f.getName()));
			}
		}
	}

	private static void copyFile(File src, File dest) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dest);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	public static String buildPath(String name, String folder) {
		return folder + File.separator + name;
	}

	public static String combinePath(String name, String folder) {
		return buildPath(name, folder);
	}

	public static void copyToFolder(File dir, File f) throws IOException {
		dir.mkdirs();
		copyFile(f, new File(dir, f.getName()));
	}

	public static void moveToFolder(File dir, File f) throws IOException {
		dir.mkdirs();
		if (!f.renameTo(new File(dir, f.getName()))) {
			copyFile(f, new File(dir, f.getName()));
			f.delete();
		}
	}

	/** The first line of a file, null when it cannot be read. */
	public static String readLine(String path) {
		try {
			BufferedReader r = new BufferedReader(new FileReader(path));
			try {
				return r.readLine();
			} finally {
				r.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/** A whole text file, null when it cannot be read. */
	public static String readFile(String path) {
		try {
			BufferedReader r = new BufferedReader(new FileReader(path));
			try {
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = r.readLine()) != null) {
					sb.append(line).append('\n');
				}
				return sb.toString();
			} finally {
				r.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/** Paths of the files in dir whose names start with prefix and end with "." + extension. */
	public static String[] findFiles(String dir, String prefix, String extension) {
		ArrayList<String> found = new ArrayList<String>();
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && f.getName().startsWith(prefix) && f.getName().endsWith("." + extension)) {
					found.add(f.getAbsolutePath());
				}
			}
		}
		return found.toArray(new String[found.size()]);
	}

	public static boolean delete(String path) {
		File f = new File(path);
		if (f.isDirectory()) {
			deleteContents(path);
		}
		return f.delete();
	}

	public static boolean deleteRecursive(String path) {
		return delete(path);
	}

	public static boolean deleteFolder(String path) {
		return delete(path);
	}

	/** Deletes what a folder holds, keeping the folder. */
	public static void deleteContents(String path) {
		File[] files = new File(path).listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f.getAbsolutePath());
			}
		}
	}

	/** Sessions are archived (session.zip) when they stop, so a session folder is ready to send as it is. */
	public static void prepareSession(String sessionPath) {
	}

	public static void logMessage(String message) {
		ErrorLogger.logMessage("FileUtils", message);
	}
}

// Stand-in for the Intel MPM library, which is not served anywhere: the registry of the loggers, uploaders and analyzers the client registers (by their names);
// each get hands out a new instance.
package com.intel.mpm.lib;

import com.intel.mpm.analyzer.IAnalyzer;
import com.intel.mpm.logger.ILogger;
import com.intel.mpm.uploader.IUploader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;


public class ComponentRegistry {
	private static final HashMap<String, ILogger> loggers = new HashMap<String, ILogger>();
	private static final LinkedHashMap<String, IUploader> uploaders = new LinkedHashMap<String, IUploader>();
	private static final HashMap<String, IAnalyzer> analyzers = new HashMap<String, IAnalyzer>();

	static void register(ILogger logger) {
		loggers.put(logger.getName(), logger);
	}

	static void register(IUploader uploader) {
		uploaders.put(uploader.getName(), uploader);
	}

	static void register(IAnalyzer analyzer) {
		analyzers.put(analyzer.getName(), analyzer);
	}

	/** Components register themselves when the client starts, so there is nothing to read in. */
	public static void load() {
	}

	public static ILogger getLogger(String name) {
		ILogger l = loggers.get(name);
		return l == null ? null : l.newInstance();
	}

	public static IUploader getUploader(String name) {
		IUploader u = uploaders.get(name);
		return u == null ? null : u.newInstance();
	}

	public static IAnalyzer getAnalyzer(String name) {
		IAnalyzer a = analyzers.get(name);
		return a == null ? null : a.newInstance();
	}

	public static ArrayList<String> getUploaderNames() {
		return new ArrayList<String>(uploaders.keySet());
	}

	/** Parameters per component name of one component type (IClient.TYPE_*); none are configured. */
	public static HashMap<String, HashMap<String, String>> getParameters(int type) {
		return new HashMap<String, HashMap<String, String>>();
	}

	public static HashMap<String, HashMap<String, String>> getSettings(int type) {
		return getParameters(type);
	}
}

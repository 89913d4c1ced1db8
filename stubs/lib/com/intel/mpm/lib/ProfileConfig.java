// Stand-in for the Intel MPM library, which is not served anywhere: reads the profiles file (config/profiles.cfg) into the profile manager. Each "[Name]" line
// starts a profile; "logger=", "intent=" and "filter=" lines below it set its logger, add a
// recorded intent or an analyzer; "data=Name,ms" adds a data item sampled every ms milliseconds.
package com.intel.mpm.lib;

import com.intel.mpm.dataProvider.dataTypes.IData;
import com.intel.util.ErrorLogger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class ProfileConfig {
	public boolean loaded = false;
	private final ProfileManager manager;

	ProfileConfig(ProfileManager manager) {
		this.manager = manager;
	}

	public void load(String file) {
		try {
			BufferedReader r = new BufferedReader(new FileReader(file));
			try {
				ProfileManager.MPMProfile profile = null;
				String line;
				while ((line = r.readLine()) != null) {
					line = line.trim();
					if (line.startsWith("[") && line.endsWith("]")) {
						profile = manager.new MPMProfile();
						manager.addProfile(line.substring(1, line.length() - 1), profile);
					} else if (profile != null && line.startsWith("logger=")) {
						profile.setLoggerTag(line.substring(7));
					} else if (profile != null && line.startsWith("intent=")) {
						profile.addIntent(line.substring(7));
					} else if (profile != null && line.startsWith("filter=")) {
						profile.addDataFilter(line.substring(7));
					} else if (profile != null && line.startsWith("data=")) {
						String[] item = line.substring(5).split(",");
						if (profile.getDataList() == null) {
							profile.setDataList(new ArrayList<IData>());
						}
						profile.getDataList().add(new IData("MPM", item[0].trim(), "", Long.parseLong(item[1].trim()), true, false));
					}
				}
			} finally {
				r.close();
			}
		} catch (IOException e) {
			ErrorLogger.logException("ProfileConfig", e);
		}
	}
}

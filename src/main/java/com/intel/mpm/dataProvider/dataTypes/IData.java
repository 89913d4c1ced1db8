/*
 * Describes one sampled data item (name, source, category and sample period) along with its
 * sampling timer, string parameters and a flat list of associated child items, and flattens it to
 * an Android Parcel. A collector calls start once, then repeatedly checks isTimerExpired, runs
 * update (which does nothing here) and records the sample time with onUpdateCompleted. setActive
 * returns the item followed by its children so the caller can walk them. Subclasses extend the
 * versioned parcel layout by appending their own section after this one.
 */
package com.intel.mpm.dataProvider.dataTypes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class IData implements Parcelable {
	/**
	 * Written first in every parcel. readFromParcel reads a field group only when this number
	 * passes that group's threshold, so a new group must raise it and be appended after the
	 * existing ones.
	 */
	private int VERSION = 4;

	public static final Parcelable.Creator<IData> CREATOR = new Creator<IData>() {
        @Override
        public IData[] newArray(int size) {
                return null;
        }

        @Override
        public IData createFromParcel(Parcel source) {
                return new IData(source);
        }
    };

	// variables to create arrays
	private ArrayList<IData> m_associatedData;

	// variables to describe the data sample
	protected String m_name;
	protected String m_shortName;
	protected String m_source;
	protected String m_category;
	protected long m_sampleRate;


	// variables to configure the caching
	protected boolean m_enabled;
	protected boolean m_hidden;
	protected boolean m_loggable;
	protected boolean m_collect;
	protected long m_startTime;
	protected long m_prevTime;

	// variables for any specific options
	protected ArrayList<String> m_options;
	protected HashMap<String, String> m_params;

	public IData() {
		m_associatedData = new ArrayList<IData>();
		m_name = "";
		m_shortName = "";
		m_source = "Unknown";
		m_category = "";
		m_sampleRate = 1000;
		m_enabled = true;
		m_hidden = false;
		m_loggable = true;
		m_collect = false;

		m_startTime = 0;
		m_prevTime = 0;
		m_options = new ArrayList<String>();
		m_params = new HashMap<String, String>();
	}

	/**
	 * Copies the descriptive and timing fields only. Loggable, options, parameters and associated
	 * data keep the fresh defaults set by this().
	 */
	public IData(IData ddParent) {
		this();
		m_name = ddParent.getName();
		m_shortName = ddParent.getShortName();
		m_source = ddParent.getSource();
		m_category = ddParent.getCategory();
		m_sampleRate = ddParent.getSampleRate();
		m_enabled = ddParent.isEnabled();
		m_hidden = ddParent.isHidden();
		m_collect = ddParent.m_collect;
		m_startTime = ddParent.getStartTime();
		m_prevTime = ddParent.m_prevTime;
	}

	public IData(String source, String name, String category, long sampleRate, boolean enabled, boolean hidden) {
		m_associatedData = new ArrayList<IData>();
		m_name = name;
		m_shortName = "";
		m_source = source;
		m_category = category;
		m_sampleRate = sampleRate;
		m_enabled = enabled;
		m_hidden = hidden;
		m_loggable = true;
		m_collect = false;
		m_startTime = 0;
		m_prevTime = 0;
		m_options = new ArrayList<String>();
		m_params = new HashMap<String, String>();
	}

	/**
	 * Runs this() first so the list and map exist before readFromParcel fills them. Fields that an
	 * older parcel lacks keep their defaults.
	 */
	private IData(Parcel in) {
		this();
		readFromParcel(in);
	}
    
    @Override
    public int describeContents() {
            return 0;
    }

	/**
	 * Must come before the timer is used, because setting both times equal makes the next
	 * isTimerExpired report true at once.
	 */
	public void start(long startTime) {
		m_startTime = startTime;
		m_prevTime = startTime;
	}

	/**
	 * Example with start(1000) and a sample rate of 500: a check at 1100 is true because no update
	 * has completed yet. onUpdateCompleted(1100) then moves the previous time, so a check at 1400
	 * gives 300 < 500 and is false, and a check at 1600 is true again.
	 */
	public boolean isTimerExpired(long currentTimeMS) {
		if ((currentTimeMS - m_prevTime) >= m_sampleRate || m_prevTime == m_startTime) {
			return true;
		}
		return false;
	}

	public void update(long currentTimeMS) {
		// Intentionally Blank.  Please override in derived class to supply low-level data structures.
	}

	public void onUpdateCompleted(long currentTimeMS) {
		m_prevTime = currentTimeMS;
	}

	public void stop() {
		m_sampleRate = 1000;
	}

	public Iterator<IData> setActive(boolean active) {
		m_collect = active;
		return getAssociatedData();
	}

	public String getName() {
		return m_name;
	}

	public String getSource() {
		return m_source;
	}

	public String getCategory() {
		return m_category;
	}

	public long getSampleRate() {
		return m_sampleRate;
	}

	public boolean isEnabled() {
		return m_enabled;
	}

	public void setEnabled(boolean enabled) {
		m_enabled = enabled;
	}

	public long getStartTime() {
		return m_startTime;
	}

	public boolean isActive() {
		return m_collect;
	}

	public boolean isHidden() {
		return m_hidden;
	}

	public void setHidden(boolean isHidden) {
		m_hidden = isHidden;
	}

	/**
	 * Builds a new list on every call, with this item first, so removing through the iterator
	 * never touches m_associatedData. Children of children are not included.
	 */
	public Iterator<IData> getAssociatedData() {
		ArrayList<IData> allData = new ArrayList<IData>();
		allData.add(this);
		allData.addAll(m_associatedData);
		return allData.iterator();
	}

	public void addAssociatedData(IData ddChild) {
		m_associatedData.add(ddChild);
	}
	
	public void setName(String name) {
		m_name = name;
	}
	
	public void setSampleRate(long sampleRate) {
		m_sampleRate = sampleRate;
	}
	
	public void setSource(String source) {
		m_source = source;
	}
	
	public void setCategory(String category) {
		m_category = category;
	}

	@Deprecated
	public ArrayList<String> getOptions() {
		return m_options;
	}

	@Deprecated
	public void setOptions(ArrayList<String> options) {
		m_options = options;
	}

	public HashMap<String, String> getParameters() {
		return m_params;
	}

	public void addParameter(String name, String value) {
		m_params.put(name, value);
	}

	/**
	 * Falls back to the full name when no short name is set. Because writeToParcel writes this
	 * result, a parcel round trip turns an empty short name into the name.
	 */
	public String getShortName() {
		if (m_shortName.length() == 0) {
			return this.getName();
		}
		return m_shortName;
	}

	public void setShortName(String shortName) {
		m_shortName = shortName;
	}

	public void setLoggable(boolean loggable) {
		m_loggable = loggable;
	}
	
	public boolean isLoggable() {
		return m_loggable;
	}

	public static IData newInstance(IData src) {
		return new IData(src);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(VERSION);

		dest.writeString(getName());
		dest.writeString(getCategory());
		dest.writeLong(m_startTime);
		dest.writeLong(getSampleRate());
		dest.writeByte((byte)(this.isEnabled()?1:0));
		dest.writeByte((byte)(this.isHidden()?1:0));
		dest.writeString(getSource());
		dest.writeStringList(m_options);
		dest.writeString(getShortName());
		dest.writeByte((byte)(this.isLoggable()?1:0));
		// Parameters travel as two parallel lists that pair up by index. Both lists are filled in
		// the same keySet pass, so they stay aligned.
		ArrayList<String> paramNames = new ArrayList<String>();
		ArrayList<String> paramValues = new ArrayList<String>();
		for (String p : m_params.keySet()) {
			paramNames.add(p);
			paramValues.add(m_params.get(p));
		}
		dest.writeStringList(paramNames);
		dest.writeStringList(paramValues);
	}
	
	public void readFromParcel(Parcel src) {
		// A lower version from an older writer leaves the later groups unread and at their
		// defaults. Subclass sections follow straight after, so every group up to the writer's
		// version must be consumed here.
		int version = src.readInt();
		if (version > 0) {
			m_name = src.readString();
			m_category = src.readString();
			m_startTime = src.readLong();
			m_sampleRate = src.readLong();
			m_enabled = (src.readByte() == 1);
			m_hidden = (src.readByte() == 1);
			m_source = src.readString();
			src.readStringList(m_options);
		}
		if (version > 1) {
			m_shortName = src.readString();
		}
        if (version > 2) {
            m_loggable = (src.readByte() == 1);
        }
		if (version > 3) {
			ArrayList<String> paramNames = new ArrayList<String>();
			ArrayList<String> paramValues = new ArrayList<String>();
			src.readStringList(paramNames);
			src.readStringList(paramValues);
			for (int i = 0; i < paramNames.size(); i++) {
				m_params.put(paramNames.get(i), paramValues.get(i));
			}
		}
	}

}

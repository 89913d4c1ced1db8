package com.intel.mpm.collectionService;

import android.os.Parcel;
import android.os.Parcelable;

import com.intel.mpm.dataProvider.dataTypes.IData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 *
 *	Profile represents a structure for the profiling configurations used for specifying the
 *	metric and data which needs to be collected from a system.
 *
 */
public class IProfile implements Parcelable {
    /**
     * Written first by writeToParcel; readFromParcel reads the fields only when this is positive.
     */
    private int VERSION = 1;

    /**
     * Profile name.
     */
    protected String m_profileName = "";

    /**
     * Data list
     */
    protected ArrayList<IData> m_dataList = new ArrayList<IData>();

    /**
     * Intent list
     */
    protected String[] m_intentList = null;

    /**
     * Logging interval in milliseconds
     */
    protected long m_loggingIntervalMS = 1000;

    /**
     * Duration in milliseconds
     */
    protected long m_durationMS = 0;

    /**
     * Default constructor.
     */
    public IProfile() {
        // Starts as an empty array, not null, so the copy constructor and writeStringArray do not
        // have to handle a null list.
        m_intentList = new String[0];
    }

    /**
     * Used only by CREATOR; with a version of 0 or less, every field keeps its default value.
     */
    private IProfile(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Copy constructor. Makes deep copy.
     * @param other  other IProfile object
     */
    public IProfile(IProfile other) {
        m_profileName = other.m_profileName;
        for (IData data : other.m_dataList) {
            // Each IData is cloned with IData.newInstance, so changing the copy's data leaves the
            // source untouched.
            m_dataList.add(IData.newInstance(data));
        }
        // Throws NullPointerException if the source intent list was set to null, and so does new
        // String on a null element.
        m_intentList = new String[other.m_intentList.length];
        for (int i = 0; i < other.m_intentList.length; ++i) {
            m_intentList[i] = new String(other.m_intentList[i]);
        }
        m_loggingIntervalMS = other.m_loggingIntervalMS;
        m_durationMS = other.m_durationMS;
    }

    /**
     * Static factory method.
     * @param other  other IProfile object
     * @return newly made IProfile object
     */
    public static IProfile newInstance(IProfile other) {
        return new IProfile(other);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Get the Data List.
     * @return Data List
     */
    public ArrayList<IData> getDataList() {
        // Returns the list itself, not a copy; callers share and can change the profile's
        // contents.
        return m_dataList;
    }

    /**
     * Get profileDuration
     * @return The profileDuration in millisecond
     */
    public long getDuration() {
        return m_durationMS;
    }

    /**
     * Get Intent list
     * @return Intent list
     */
    public String[] getIntents() {
        return m_intentList;
    }

    /**
     * Get Logging interval
     * @return The logging interval in millisecond
     */
    public long getLoggingInterval() {
        return m_loggingIntervalMS;
    }

    /**
     * Get profileName
     * @return Profile name
     */
    public String getProfileName() {
        return m_profileName;
    }

    public void readFromParcel(Parcel in) {
        int v = in.readInt();
        // An unknown or zero version leaves the defaults set by field initializers in place.
        if(v>0) {
            m_profileName = in.readString();
            m_dataList = in.createTypedArrayList(IData.CREATOR);
            // createStringArray returns null if null was written, so m_intentList can be null
            // after unparceling.
            m_intentList = in.createStringArray();
            m_loggingIntervalMS = in.readLong();
            m_durationMS = in.readLong();
        }
    }

    /**
     * Set Data list.
     * @param dataList Data list
     */
    public void setDataList(ArrayList<IData> dataList) {
        // Stores the reference as passed; a null list makes setParameters and writeToParcel fail.
        m_dataList = dataList;
    }

    /**
     * Set the profileDuration
     * @param time The profileDuration in millisecond
     */
    public void setDuration(long time) {
        m_durationMS = time;
    }

    /**
     * Set the intent list
     * @param intentList Intent list for profile
     */
    public void setIntents(String[] intentList) {
        m_intentList = intentList;
    }

    /**
     * Set the logging interval
     * @param time logging interval in millisecond
     */
    public void setLoggingInterval(long time) {
        m_loggingIntervalMS = time;
    }

    /**
     * Add parameter to the Data
     *
     * @param parameterList Parameter list with key and value
     */
    public void setParameters(HashMap<String, HashMap<String, String>> parameterList) {
        // Apply the parameters to each data entry whose name appears in the map
        for (int i = 0; i < m_dataList.size(); i++) {
            IData data = m_dataList.get(i);
            String dataName = data.getName();
            // Data entries with no entry in the map are left unchanged; names in the map with no
            // matching data are ignored.
            if (parameterList.containsKey(dataName)) {
                HashMap<String, String> paramList = parameterList.get(dataName);   // Get the parameter list from dataName
                Set<String> keys = paramList.keySet();
                for (String key : keys) {
                    // addParameter is called once per key, in HashMap iteration order, so no
                    // particular order can be relied on.
                    data.addParameter(key, paramList.get(key));
                }
            }
        }
    }

    /**
     * Set profileName
     * @param name  Profile name
     */
    public void setProfileName(String name) {
        m_profileName = name;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The field order below must match readFromParcel exactly.
        dest.writeInt(VERSION);
        dest.writeString(getProfileName());
        dest.writeTypedList(getDataList());
        dest.writeStringArray(getIntents());
        dest.writeLong(getLoggingInterval());
        dest.writeLong(getDuration());
    }

    public static final Parcelable.Creator<IProfile> CREATOR = new Parcelable.Creator<IProfile>() {
        public final IProfile createFromParcel(Parcel in) {
            return new IProfile(in);
        }

        public final IProfile[] newArray(int size) {
            // Returns null instead of an array, so unparceling an IProfile array will fail.
            return null;
        }
    };
}

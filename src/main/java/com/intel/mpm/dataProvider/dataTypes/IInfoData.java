/*
 * Extends IData with a text value, a static identifier, a state number, a display color and a
 * graphable flag, and parcels them as a second versioned section after the IData section. toMetric
 * turns it into an IMetricData that carries the state number as its numeric value, so state-style
 * information can be shown like a metric with zero decimals.
 */
package com.intel.mpm.dataProvider.dataTypes;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

public class IInfoData extends IData implements Parcelable {

	private int VERSION = 2;
	public static final Parcelable.Creator<IInfoData> CREATOR = new Creator<IInfoData>() {
		@Override
		public IInfoData[] newArray(int size) {
			return null;
		}

		@Override
		public IInfoData createFromParcel(Parcel source) {
			return new IInfoData(source);
		}
	};

	protected String m_staticID;
	protected String m_value;
	/**
	 * Stays -1 until setStateID is called, and toMetric then reports -1 as the metric value.
	 */
	protected int m_stateID;
	protected int m_color;
	protected boolean m_graphable;

	public IInfoData() {
		super();
		m_staticID = null;
		m_value = null;
		m_stateID = -1;
		m_color = Color.WHITE;
		m_graphable = false;
	}
	
	private IInfoData(Parcel src) {
		this();
		readFromParcel(src);
	}
	
	/**
	 * The state number is not copied, so the copy starts again at -1.
	 */
	public IInfoData(IInfoData idParent) {
		super(idParent);
		m_value = idParent.getString();
		m_staticID = idParent.getStaticID();
		m_stateID = -1;
		m_color = idParent.getColor();
		m_graphable = idParent.isGraphable();
	}

	public void setStaticID(String staticID) {
		m_staticID = staticID;
	}

	public String getStaticID() {
		return m_staticID;
	}
	
	public String getString() {
		return m_value;
	}

	public void setColor(int color) {
		m_color = color;
	}

	public void setStateID(int stateID) {
		m_stateID = stateID;
	}

	public void setGraphable(boolean graphable) {
		m_graphable = graphable;
	}
	
	public int getStateID() {
		return m_stateID;
	}

	public int getColor() {
		return m_color;
	}

	public boolean isGraphable() {
		return m_graphable;
	}

	public static IInfoData newInstance(IInfoData src) {
		return new IInfoData(src);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);

		dest.writeInt(VERSION);
		dest.writeString(getStaticID());
		dest.writeString(getString());
		dest.writeInt(getStateID());
		dest.writeInt(getColor());
		dest.writeByte((byte)(this.isGraphable() ? 1:0));
	}
	
	public void readFromParcel(Parcel src) {
        // The IData section must be consumed first because writeToParcel writes it first. This
        // section's own version number then gates its two field groups: version 1 restores only
        // the ID and text, while version 2 also restores state, color and graphable.
        super.readFromParcel(src);
		int version = src.readInt();
		if (version > 0) {
			m_staticID = src.readString();
			m_value = src.readString();
		}
		if (version > 1) {
			m_stateID = src.readInt();
			m_color = src.readInt();
			m_graphable = (src.readByte() == 1);
		}
	}

	/**
	 * The static ID may be null here. In that case the metric's getStaticID answers with the name
	 * instead.
	 */
	public IMetricData toMetric() {
		IMetricData ddOut = new IMetricData();
		ddOut.setStaticID(this.getStaticID());
		ddOut.setName(this.getName());
		ddOut.setCategory(this.getCategory());
		
		// IMetric uses "value" field for display values
		ddOut.setValue(this.getStateID());
		
		ddOut.setColor(this.getColor());
		ddOut.setGraphable(this.isGraphable());
		ddOut.setDecimals(0);
		
		return ddOut;
	}
	
}

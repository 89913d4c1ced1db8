/*
 * Extends IData with a single float value and its display settings: units, decimal count, color,
 * and whether the value is graphable, instantaneous and to be used at all. Its parcel form is the
 * IData section followed by its own section under one version number. The copy constructor and
 * newInstance duplicate every field this class adds, on top of what the IData copy constructor
 * carries over.
 */
package com.intel.mpm.dataProvider.dataTypes;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

public class IMetricData extends IData implements Parcelable {
	private int VERSION = 1;
	
	public static final Parcelable.Creator<IMetricData> CREATOR = new Creator<IMetricData>() {
		@Override
		public IMetricData[] newArray(int size) {
			return null;
		}

		@Override
		public IMetricData createFromParcel(Parcel source) {
			return new IMetricData(source);
		}
	};

	public static final String AVG = "avg:";
	public static final String MAX = "max:";
	public static final String MIN = "min:";
	public static final String VAL = "val:";
	
	protected String m_staticID;
	
	/**
	 * Starts at -1 until setDecimals is called; IInfoData.toMetric sets it to 0.
	 */
	protected int m_decimals;
	protected int m_color;
	protected boolean m_graphable;
	protected boolean m_instantaneous;
	protected String m_units;
	
	protected float m_val;
	private boolean m_useValue;

	public IMetricData() {
		super();
		m_staticID = null;
		m_decimals = -1;
		m_color = Color.WHITE;
		m_graphable = true;
		m_instantaneous = true;
		m_units = "";
		
		m_val = 0;

		m_useValue = true;
	}
	
	private IMetricData(Parcel src) {
		this();
		readFromParcel(src);
	}

	public IMetricData(IMetricData mdParent) {
		super(mdParent);
		m_staticID = mdParent.getStaticID();
		m_decimals = mdParent.getDecimals();
		m_color = mdParent.getColor();
		m_graphable = mdParent.isGraphable();
		m_instantaneous = mdParent.isInstantaneous();
		m_units = mdParent.getUnits();
		
		m_val = mdParent.getValue();

		m_useValue = mdParent.useValue();
	}

	public void setUnits(String units) {
		m_units = units;
	}

	public void setGraphable(boolean graphable) {
		m_graphable = graphable;
	}

	public void setColor(int color) {
		m_color = color;
	}

	public void setStaticID(String staticID) {
		m_staticID = staticID;
	}

	/**
	 * Falls back to the name while no static ID is set. Because writeToParcel writes this result,
	 * a parcel round trip stores the name as the static ID.
	 */
	public String getStaticID() {
		if (m_staticID == null) {
			return getName();
		}
		return m_staticID;
	}

	public void setDecimals(int decimals) {
		m_decimals = decimals;
	}
	
	public void setInstantaneous(boolean instantaneous) {
		m_instantaneous = instantaneous;
	}
	
	public float getValue() {
		return m_val;
	}
	
	public void setValue(float value) {
		m_val = value;
	}
	
	/**
	 * 
	 * Set if the value should be used.  
	 * Defaults to true.
	 *  
	 */
	public void useValue(boolean useValue) {
		m_useValue = useValue;
	}
	
	/**
	 * Getter overload of useValue; it reports the flag last set by the setter, true by default.
	 */
	public boolean useValue() {
		return m_useValue;
	}
	
	public int getDecimals() {
		return m_decimals;
	}

	public int getColor() {
		return m_color;
	}

	public boolean isGraphable() {
		return m_graphable;
	}
	
	public boolean isInstantaneous() {
		return m_instantaneous;
	}

	public String getUnits() {
		return m_units;
	}

	public static IMetricData newInstance(IMetricData src) {
		return new IMetricData(src);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The IData section goes first, and readFromParcel reads it first. This class's fields
		// follow in a fixed order that readFromParcel must mirror exactly.
		super.writeToParcel(dest, flags);
		dest.writeInt(VERSION);
		
		dest.writeString(getStaticID());
		dest.writeString(getUnits());
		dest.writeInt(getDecimals());
		dest.writeInt(getColor());
		dest.writeByte((byte)(this.isGraphable() ? 1:0));
		dest.writeByte((byte)(this.isInstantaneous() ? 1:0));
		dest.writeByte((byte)(this.useValue() ? 1:0));
		
		dest.writeFloat(this.getValue());
	}
	
	public void readFromParcel(Parcel src) {
		super.readFromParcel(src);
		int version = src.readInt();
		// A parcel section with version 0 leaves every field below at its constructor default.
		if (version > 0) {
			m_staticID = src.readString();
			m_units = src.readString();
			m_decimals = src.readInt();
			m_color = src.readInt();
			m_graphable = (src.readByte() == 1);
			m_instantaneous = (src.readByte() == 1);
			m_useValue = (src.readByte() == 1);
			m_val = src.readFloat();
		}
	}

}

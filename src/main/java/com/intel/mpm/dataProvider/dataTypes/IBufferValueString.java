package com.intel.mpm.dataProvider.dataTypes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *         IBufferValueString -
 * 
 *         Basic string data type for buffer.
 */
public class IBufferValueString extends IBufferValue implements Parcelable {
  protected String m_val = null;
  
  /**
   * Create new instance.
   */
  public IBufferValueString() {
    
  }
  
  private IBufferValueString(Parcel data) {
    readFromParcel(data);
  }
  
  /**
   * Create new instance.
   * 
   * @param name  of value
   * @param value assigned
   */
  public IBufferValueString(String name, String value) {
    setName(name);
    m_val = value;
  }
  
  @Override
  public int describeContents() {
    return 0;
  }
  
  /**
   * Get value.
   * 
   * @return the value
   */
  public String getValue() {
    return m_val;
  }
  
  /**
   * Populate instance's attributes from the Parcel.
   * 
   * @param p   with data
   */
  public void readFromParcel(Parcel p) {
    // Reads the full tagged layout into this instance; the tag in the parcel must be TYPE_STR or
    // the cast in read() fails.
    IBufferEntry.read(p, this);
  }
  
  /**
   * Set value.
   * 
   * @param val to assign
   */
  public void setValue(String val) {
    m_val = val;
  }
  
  @Override
  public String toString() {
    // Returns null when no value has been set.
    return m_val;
  }
  
  /**
   * Save instance attributes to the Parcel.
   * 
   * @param p to receive data
   * @param flags to use
   */
  public void writeToParcel(Parcel p, int flags) {
    // Writes version, name, the TYPE_STR tag and the value, in the format that IBufferEntry.read
    // expects.
    IBufferEntry.write(p, this);
  }
  
  /**
   * Used to regenerate object.
   */
  public static final Parcelable.Creator<IBufferValueString> CREATOR = new Parcelable.Creator<IBufferValueString>() {
    
    @Override
    public IBufferValueString[] newArray(int size) {
      return null;
    }
    
    @Override
    public IBufferValueString createFromParcel(Parcel source) {
      return new IBufferValueString(source);
    }
  };
}

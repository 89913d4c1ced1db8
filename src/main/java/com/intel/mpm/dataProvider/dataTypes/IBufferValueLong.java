package com.intel.mpm.dataProvider.dataTypes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *         IBufferValueLong -
 * 
 *         Basic long data type for buffer.
 */
public class IBufferValueLong extends IBufferValue implements Parcelable {
  protected long m_val = 0;
  
  /**
   * Create new instance.
   */
  public IBufferValueLong() {
    
  }
  
  private IBufferValueLong(Parcel data) {
    readFromParcel(data);
  }
  
  /**
   * Create new instance.
   * 
   * @param name   of value
   * @param value  to use
   */
  public IBufferValueLong(String name, long value) {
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
  public long getValue() {
    return m_val;
  }
  
  /**
   * Populate instance's attributes from the Parcel.
   * 
   * @param p   with data
   */
  public void readFromParcel(Parcel p) {
    // Reads the full tagged layout into this instance; the tag in the parcel must be TYPE_LONG or
    // the cast in read() fails.
    IBufferEntry.read(p, this);
  }
  
  /**
   * Set value.
   * 
   * @param val to set
   */
  public void setValue(long val) {
    m_val = val;
  }
  
  @Override
  public String toString() {
    return Long.toString(m_val);
  }
  
  /**
   * Save instance attributes to the Parcel.
   * 
   * @param p to receive data
   * @param flags to use
   */
  public void writeToParcel(Parcel p, int flags) {
    // Writes version, name, the TYPE_LONG tag and the value, in the format that IBufferEntry.read
    // expects.
    IBufferEntry.write(p, this);
  }
  
  /**
   * Used to regenerate object.
   */
  public static final Parcelable.Creator<IBufferValueLong> CREATOR = new Parcelable.Creator<IBufferValueLong>() {
    
    @Override
    public IBufferValueLong[] newArray(int size) {
      return null;
    }
    
    @Override
    public IBufferValueLong createFromParcel(Parcel source) {
      return new IBufferValueLong(source);
    }
  };
}

package com.intel.mpm.dataProvider.dataTypes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *         IBufferValueFloat - 
 * 
 *         Basic float data type for buffer.
 */
public class IBufferValueFloat extends IBufferValue implements Parcelable {
  protected float m_val = 0f;
  
  /**
   * Create a new float value.
   */
  public IBufferValueFloat() {
    
  }
  
  private IBufferValueFloat(Parcel data) {
    // Reads the full tagged layout into this instance; the tag in the parcel must be TYPE_FLOAT or
    // the cast in read() fails.
    readFromParcel(data);
  }
  
  /**
   * Create new instance.
   * 
   * @param name   of value
   * @param value  to use
   */
  public IBufferValueFloat(String name, float value) {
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
  public float getValue() {
    return m_val;
  }
  
  /**
   * Populate instance's attributes from the Parcel.
   * 
   * @param p   with data
   */
  public void readFromParcel(Parcel p) {
    IBufferEntry.read(p, this);
  }
  
  /**
   * Set value.
   * 
   * @param value  to set
   */
  public void setValue(float value) {
    m_val = value;
  }
  
  @Override
  public String toString() {
    return Float.toString(m_val);
  }
  
  /**
   * Save instance attributes to the Parcel.
   * 
   * @param p to receive data
   * @param flags to use
   */
  public void writeToParcel(Parcel p, int flags) {
    // Writes version, name, the TYPE_FLOAT tag and the value, in the format that IBufferEntry.read
    // expects.
    IBufferEntry.write(p, this);
  }
  
  /**
   * Used to regenerate object.
   */
  public static final Parcelable.Creator<IBufferValueFloat> CREATOR = new Parcelable.Creator<IBufferValueFloat>() {
    
    @Override
    public IBufferValueFloat[] newArray(int size) {
      return null;
    }
    
    @Override
    public IBufferValueFloat createFromParcel(Parcel source) {
      return new IBufferValueFloat(source);
    }
  };
}

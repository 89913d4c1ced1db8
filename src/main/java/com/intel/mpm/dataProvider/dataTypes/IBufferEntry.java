package com.intel.mpm.dataProvider.dataTypes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 *         IBufferEntry -
 * 
 *         Basic component of buffer data. The value container can hold complex
 *         data components.
 */
public class IBufferEntry implements Parcelable {
  public static final int TYPE_STR = 0;
  public static final int TYPE_LONG = 1;
  public static final int TYPE_FLOAT = 2;
  public static final int TYPE_LIST = 3;
  public static final int TYPE_OBJECT = 4;
  
  private final int VERSION = 2;
  
  /**
   * Read buffer value.
   * 
   * @param p   to read
   * @param b   entry to reuse
   * 
   * @return the entry passed or new one created when null
   */
  public static IBufferValue read(Parcel p, IBufferValue b) {
    // Layout is version, name, type tag, then the payload for that tag; write() must emit fields
    // in exactly this order or every later read shifts.
    int version = p.readInt();
    String name = p.readString();
    int type = p.readInt();
    
    // An unknown type tag matches no case, so b is returned as passed (null when none was given)
    // and no payload is consumed.
    switch (type) {
      case IBufferEntry.TYPE_LONG:
        // When b is supplied its concrete class must match the tag read, otherwise the cast below
        // throws ClassCastException.
        if (b == null) {
          b = new IBufferValueLong();
        }
        b.setName(name);
        b.setVersion(version);
        long val = p.readLong();
        ((IBufferValueLong) b).setValue(val);
        break;
      case IBufferEntry.TYPE_FLOAT:
        if (b == null) {
          b = new IBufferValueFloat();
        }
        b.setName(name);
        b.setVersion(version);
        float fval = p.readFloat();
        ((IBufferValueFloat) b).setValue(fval);
        break;
      case IBufferEntry.TYPE_STR:
        if (b == null) {
          b = new IBufferValueString();
        }
        b.setName(name);
        b.setVersion(version);
        String sval = p.readString();
        ((IBufferValueString) b).setValue(sval);
        break;
      case IBufferEntry.TYPE_LIST:
        if (b == null) {
          b = new IBufferValueList();
        }
        b.setName(name);
        b.setVersion(version);
        // Children are read recursively with a null target, so each child gets a fresh instance of
        // the class its own tag selects.
        int num = p.readInt();
        List<IBufferValue> values = new ArrayList<IBufferValue>();
        for (int i = 0; i < num; i++) {
          IBufferValue bi = read(p, null);
          values.add(bi);
        }
        ((IBufferValueList) b).setValues(values);
        break;
      case IBufferEntry.TYPE_OBJECT:
        if (b == null) {
          b = new IBufferValueObject();
        }
        b.setName(name);
        b.setVersion(version);
        // Objects share the list layout: a count followed by that many nested values, each one in
        // full read() format.
        int num2 = p.readInt();
        List<IBufferValue> values2 = new ArrayList<IBufferValue>();
        for (int i = 0; i < num2; i++) {
          IBufferValue b2 = read(p, null);
          values2.add(b2);
        }
        ((IBufferValueObject) b).setValues(values2);
        break;
    }
    
    return b;
  }
  
  /**
   * Write buffer value.
   * 
   * @param p  to write
   * @param b  entry to write
   */
  public static void write(Parcel p, IBufferValue b) {
    // Writes the same field order that read() expects: version, name, tag, payload.
    p.writeInt(b.getVersion());
    p.writeString(b.getName());
    if (b instanceof IBufferValueString) {
      p.writeInt(IBufferEntry.TYPE_STR);
      IBufferValueString sb = (IBufferValueString) b;
      p.writeString(sb.getValue());
    } else if (b instanceof IBufferValueLong) {
      p.writeInt(IBufferEntry.TYPE_LONG);
      IBufferValueLong lb = (IBufferValueLong) b;
      p.writeLong(lb.getValue());
    } else if (b instanceof IBufferValueFloat) {
      p.writeInt(IBufferEntry.TYPE_FLOAT);
      IBufferValueFloat lb = (IBufferValueFloat) b;
      p.writeFloat(lb.getValue());
    } else if (b instanceof IBufferValueList && !(b instanceof IBufferValueObject)) {
      p.writeInt(IBufferEntry.TYPE_LIST);
      IBufferValueList lb = (IBufferValueList) b;
      p.writeInt(lb.getValues().size());
      for (IBufferValue bb : lb.getValues()) {
        write(p, bb);
      }
    } else if (b instanceof IBufferValueObject) {
      p.writeInt(IBufferEntry.TYPE_OBJECT);
      IBufferValueObject lb = (IBufferValueObject) b;
      p.writeInt(lb.getValues().size());
      for (IBufferValue bb : lb.getValues()) {
        write(p, bb);
      }
    }
  }
  
  protected String m_category = null;
  
  protected long m_time = 0;
  protected IBufferValue m_value = null;
  
  /**
   * Create a new entry.
   */
  public IBufferEntry() {
    
  }
  
  /**
   * Create new instance.
   * 
   * @param time       event was generated
   * @param category   of event
   * @param value      to write
   */
  public IBufferEntry(long time, String category, IBufferValue value) {
    m_time = time;
    m_category = category;
    m_value = value;
  }
  
  /**
   * Create new instance.
   * 
   * @param time       event was generated
   * @param category   of event
   * @param name       of event
   * @param strVal     textual value
   * @param value      numeric value
   */
  public IBufferEntry(long time, String category, String name, String strVal, float value) {
    m_time = time;
    m_category = category;
    // A null strVal stores the numeric value instead.
    if (strVal != null) {
      m_value = new IBufferValueString(name, strVal);
    } else {
      IBufferValueFloat fv = new IBufferValueFloat();
      fv.setName(name);
      fv.setValue(value);
      m_value = fv;
    }
  }
  
  private IBufferEntry(Parcel data) {
    readFromParcel(data);
  }
  
  @Override
  public int describeContents() {
    return 0;
  }
  
  /**
   * Get category.
   * 
   * @return the category
   */
  public String getCategory() {
    return m_category;
  }
  
  /**
   * Get name.
   * 
   * @return the name
   */
  public String getName() {
    // Throws NullPointerException when no value was set.
    return m_value.getName();
  }
  
  /**
   * Get string.
   * 
   * @return the string
   */
  public String getString() {
    return m_value.toString();
  }
  
  /**
   * Get time.
   * 
   * @return the time
   */
  public long getTime() {
    return m_time;
  }
  
  /**
   * Get value.
   * 
   * @return the value
   */
  public IBufferValue getValue() {
    return m_value;
  }
  
  /**
   * Populate instance's attributes from the Parcel.
   * 
   * @param p   with data
   */
  public void readFromParcel(Parcel p) {
    int version = p.readInt();
    // Version 1 parcels carried category, name, time and a string or number; the version 2
    // layout carries category, time and then the typed value.
    if (version == 1) {
      // Version 1 layout: category, name, time, string value, numeric value
      m_category = p.readString();
      String name = p.readString();
      m_time = p.readLong();
      String strVal = p.readString();
      // The numeric field is read only to move past it, so the following data stays aligned.
      p.readFloat();
      m_value = new IBufferValueString(name, strVal);
    } else {
      m_category = p.readString();
      m_time = p.readLong();
      m_value = IBufferEntry.read(p, null);
    }
  }
  
  /**
   * Save instance attributes to the Parcel.
   * 
   * @param p to receive data
   * @param flags to use
   */
  @Override
  public void writeToParcel(Parcel p, int flags) {
    p.writeInt(VERSION);
    p.writeString(m_category);
    p.writeLong(m_time);
    IBufferEntry.write(p, m_value);
  }

  /**
   * Used to regenerate object.
   */
  public static final Creator<IBufferEntry> CREATOR = new Creator<IBufferEntry>() {
    
    @Override
    public IBufferEntry[] newArray(int size) {
      return null;
    }
    
    @Override
    public IBufferEntry createFromParcel(Parcel source) {
      return new IBufferEntry(source);
    }
  };
}

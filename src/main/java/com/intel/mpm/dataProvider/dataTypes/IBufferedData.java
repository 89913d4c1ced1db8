package com.intel.mpm.dataProvider.dataTypes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

/**
 *         IBufferedData -
 * 
 *         Used as a container for buffered data entries.
 */
public class IBufferedData extends IData implements Parcelable {
  private final int VERSION = 1;
  
  /**
   * Create a new empty buffer with the name of the passed buffered data.
   * 
   * @param org   to take the name from
   * @return the new instance
   */
  public static IBufferedData newInstance(IBufferedData org) {
    return new IBufferedData(org.getName());
  }
  
  ArrayList<IBufferEntry> m_buffer = new ArrayList<IBufferEntry>();
  
  /**
   * Create a new buffered data.
   */
  public IBufferedData() {
    
  }
  
  private IBufferedData(Parcel data) {
    readFromParcel(data);
  }
  
  /**
   * Create new instance.
   * 
   * @param name of buffer
   */
  public IBufferedData(String name) {
    m_name = name;
  }
  
  /**
   * Remove all items from the buffer.
   */
  public void clearData() {
    synchronized (this) {
      m_buffer.clear();
    }
  }
  
  /**
   * Makes a copy of the buffered data and clears this buffer.
   * 
   * @return the buffered data
   */
  public IBufferedData copyAndClearData() {
    IBufferedData rc = new IBufferedData();
    rc.setName(this.getName());
    rc.setCategory(getCategory());
    rc.setSource(getSource());
    // The entries are moved and the buffer cleared under one lock, so an entry written
    // concurrently lands either in the copy or in this buffer, and is never lost or counted twice.
    synchronized (this) {
      Iterator<IBufferEntry> it = m_buffer.iterator();
      while (it.hasNext()) {
        IBufferEntry b = it.next();
        rc.m_buffer.add(b);
      }
      m_buffer.clear();
    }
    return rc;
  }
  
  @Override
  public int describeContents() {
    return 0;
  }
  
  /**
   * Get iterator over all items.
   * 
   * @return the iterator
   */
  public Iterator<IBufferEntry> getData() {
    synchronized (this) {
      // The iterator runs over a copy taken under the lock, so writes by another thread do not
      // disturb it.
      return new ArrayList<IBufferEntry>(m_buffer).iterator();
    }
  }
  
  /**
   * Determine if buffer has any data.
   * 
   * @return true when data is available
   */
  public boolean hasData() {
    synchronized (this) {
      return m_buffer.size() != 0;
    }
    
  }
  
  /**
   * Populate instance's attributes from the Parcel.
   * 
   * @param p   with data
   */
  public void readFromParcel(Parcel p) {
    super.readFromParcel(p);
    // The int read here is the version that writeToParcel wrote, not a count. readTypedList is
    // reached only when that value is positive.
    int cnt = p.readInt();
    if (cnt > 0) {
      p.readTypedList(m_buffer, IBufferEntry.CREATOR);
    }
  }
  
  /**
   * Set data.
   * 
   * @param time     measurement was taken
   * @param category event belongs to
   * @param val      to set
   */
  public void write(long time, String category, IBufferValue val) {
    synchronized (this) {
      m_buffer.add(new IBufferEntry(time, category, val));
    }
  }
  
  /**
   * Write data.
   * 
   * @param time     time event occurred
   * @param category of event
   * @param name     of event
   * @param strVal   event value
   * @param numVal   numeric value associated with event
   */
  public void write(long time, String category, String name, String strVal, float numVal) {
    synchronized (this) {
      m_buffer.add(new IBufferEntry(time, category, name, strVal, numVal));
    }
  }
  
  /**
   * Write data.
   * 
   * @param b to write
   */
  public void write(IBufferEntry b) {
    synchronized (this) {
      m_buffer.add(b);
    }
  }
  
  /**
   * Write data.
   * 
   * @param e  to write
   */
  public void write(IEventData e) {
    synchronized (this) {
      m_buffer.add(e);
    }
  }
  
  /**
   * Save instance attributes to the Parcel.
   * 
   * @param p to receive data
   * @param flags to use
   */
  public void writeToParcel(Parcel p, int flags) {
    super.writeToParcel(p, flags);
    p.writeInt(VERSION);
    // The version must come right after the superclass fields, because readFromParcel reads it in
    // that position.
    p.writeTypedList(m_buffer);
  }
  
  /**
   * Used to regenerate object.
   */
  public static final Parcelable.Creator<IBufferedData> CREATOR = new Parcelable.Creator<IBufferedData>() {
    
    @Override
    public IBufferedData[] newArray(int size) {
      return null;
    }
    
    @Override
    public IBufferedData createFromParcel(Parcel source) {
      return new IBufferedData(source);
    }
  };
}

package com.intel.mpm.dataProvider.dataTypes;

/**
 *         IBufferValue - 
 * 
 *         Basic data types for buffer.
 */
public abstract class IBufferValue {
  protected String m_name = null;
  /**
   * The default is 2, matching the current parcel layout; read() overwrites it with the version
   * found in the parcel.
   */
  protected int m_version = 2;
  /**
   * Defaults to true; nothing in this class reads the flag, so it is up to callers to honour it.
   */
  protected boolean m_loggable = true;
  
  /**
   * Get name.
   * 
   * @return the name
   */
  public String getName() {
    return m_name;
  }
  
  /**
   * Get version.
   * 
   * @return the version
   */
  public int getVersion() {
    return m_version;
  }
  
  /**
   * Determine if loggable.
   * 
   * @return true when loggable
   */
  public boolean isLoggable() {
    return m_loggable;
  }
  
  /**
   * Set loggable.
   * 
   * @param isIt state of loggable value
   */
  public void setLoggable(boolean isIt) {
    m_loggable = isIt;
  }
  
  /**
   * Set name.
   * 
   * @param name - value
   */
  public void setName(String name) {
    m_name = name;
  }
  
  /**
   * Set version.
   * 
   * @param version - value
   */
  public void setVersion(int version) {
    m_version = version;
  }
  
  @Override
  public abstract String toString();
}

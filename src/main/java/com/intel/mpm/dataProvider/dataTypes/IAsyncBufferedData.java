package com.intel.mpm.dataProvider.dataTypes;

/**
 *         IAsyncBufferedData -
 * 
 *         A buffered data that allows for asynchronous sending of buffer
 *         contents.
 */
public abstract class IAsyncBufferedData extends IBufferedData {

  /**
   * Deliver the buffer to the client.
   * 
   * @param name
   *          name of buffer
   */
  public abstract void sendBuffer(String name);

  /**
   * Send any triggered events to the client.
   */
  public abstract void sendEvents();
}

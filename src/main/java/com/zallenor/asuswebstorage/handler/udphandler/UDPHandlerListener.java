/*
 * Contract for a UDP handler that runs, exposes a result and is closed, with three state codes.
 */
package com.zallenor.asuswebstorage.handler.udphandler;

public interface UDPHandlerListener {
    static final int STATE_END = 0;
    static final int STATE_CONTINUE = 1;
    static final int STATE_ERROR = -1;

    public void close();
    public int udpExecute() throws Exception;
    public Object getResult();
}

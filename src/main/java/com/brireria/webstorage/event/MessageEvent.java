/*
 * Mutable holder for one message string, replaced by the constructor argument.
 */
package com.brireria.webstorage.event;

public class MessageEvent {
    public String message = "";

    public MessageEvent(String message) {
        this.message = message;
    }
}

/*
 * Mutable holder of a show flag set by the constructor, empty-default title and message, and a
 * change flag.
 */
package com.brireria.webstorage.event;

public class LoadingEvent {

    public boolean isShow;
    public String title = "";
    public String message = "";
    public boolean isChange;

    public LoadingEvent(boolean isShow) {
        this.isShow = isShow;
    }
}

/*
 * Public fields only: six strings start null and the new flag false until assigned.
 */
package com.brireria.webstorage.event;

public class SwitchEvent {
    public String accessCode;
    public String deviceId;
    public String statusCode;
    public String userId;
    public String deviceName;
    public String port;
    public boolean isNew;
}

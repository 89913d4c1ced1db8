package com.intel.mpm.clientInterface;

/**
 * Client can implement this interface to receive collection start and stop events.
 *
 */
public interface IClientCallback {
    /**
     *
     * @param profileName
     * @param profileName1
     */
    void onStartCollection(String profileName, String profileName1);
    /**
     *
     * @param profileName
     * @param profileName1
     */
    void onStopCollection(String profileName, String profileName1);
}

/*
 * Single-method callback through which NatHomecloudCallback forwards each tunnel event.
 */
package com.brireria.homecloud;

public interface NatListener {

    void callback(NatHomecloudCallback callback);

}

/*
 * Callback receiving a chosen menu action's icon id, label and entry position.
 */
package com.zallenor.asuswebstorage;

public interface AWSBaseContextMenuListener {
    public void contextMenuActionPerform(int resource, String value, int position);
}

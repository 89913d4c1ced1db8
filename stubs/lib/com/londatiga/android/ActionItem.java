// Stand-in for the QuickAction popup library (com.londatiga.android, not served on Maven Central):
// only the members the app calls.
package com.londatiga.android;

import android.graphics.drawable.Drawable;

/**
 * One icon of a QuickAction popup, identified by its action id.
 */
public class ActionItem {
    private final int actionId;
    private final Drawable icon;

    public ActionItem(int actionId, Drawable icon) {
        this.actionId = actionId;
        this.icon = icon;
    }

    public int getActionId() {
        return actionId;
    }

    public Drawable getIcon() {
        return icon;
    }
}

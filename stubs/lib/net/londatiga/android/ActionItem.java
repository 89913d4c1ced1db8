// Stand-in for Lorensius Londa's QuickAction popup (net.londatiga.android, a source snippet never
// published as an artifact): one icon of a quick-action popup, with its action id.
package net.londatiga.android;

import android.graphics.drawable.Drawable;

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

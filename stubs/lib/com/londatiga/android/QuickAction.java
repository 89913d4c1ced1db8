// Stand-in for the QuickAction popup library (com.londatiga.android, not served on Maven Central):
// only the members the app calls.
package com.londatiga.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of action icons shown in a popup under an anchor view; a tap reports the item's position
 * and action id to the listener and closes the popup.
 */
public class QuickAction {

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    private final Context context;
    private final List<ActionItem> actionItems = new ArrayList<>();
    private final LinearLayout track;
    private final PopupWindow window;
    private OnActionItemClickListener listener;

    public QuickAction(Context context) {
        this.context = context;
        track = new LinearLayout(context);
        track.setOrientation(LinearLayout.HORIZONTAL);
        window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    public void addActionItem(ActionItem action) {
        final int pos = actionItems.size();
        actionItems.add(action);
        ImageButton button = new ImageButton(context);
        button.setImageDrawable(action.getIcon());
        button.setOnClickListener(v -> {
            if (listener != null)
                listener.onItemClick(QuickAction.this, pos, action.getActionId());
            // Every tap closes the popup here; the library keeps it open for an item marked
            // sticky, and this stub's ActionItem has no such mark.
            dismiss();
        });
        track.addView(button);
    }

    public ActionItem getActionItem(int index) {
        return actionItems.get(index);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        window.showAsDropDown(anchor);
    }

    public void dismiss() {
        window.dismiss();
    }
}

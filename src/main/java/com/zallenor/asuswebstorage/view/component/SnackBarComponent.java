/*
 * Wraps one Snackbar call so that callers pass string resource ids rather than strings.
 */
package com.zallenor.asuswebstorage.view.component;

import android.content.Context;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * Shows a long Snackbar on the given view with a message and one action button (e.g. a
 * permission notice with a button that opens the system settings).
 */
public class SnackBarComponent {

    public static void showSnackBar(Context context, View view, int messageId, int actionTextId, View.OnClickListener actionListener) {
        // The ids are resolved through the given context. The listener runs when the action is
        // tapped, and the Snackbar then hides itself.
        Snackbar.make(view, context.getString(messageId), Snackbar.LENGTH_LONG)
                .setAction(context.getString(actionTextId), actionListener)
                .show();
    }
}

/*
 * Both pairs of names map to the same two MaterialDialog calls. setPrimaryButton and setPositive
 * go to setPositiveButton, while setSecondaryButton and setNegative go to
 * setNegativeButtonWithColor. Text and colour are resource ids passed through unchanged, so either
 * name of a pair sets up the same button.
 */
package com.zallenor.asuswebstorage.view.component;

import android.content.Context;
import android.view.View;

/**
 * The MaterialDialog under the names the newer screens use for a two-button confirmation with
 * coloured buttons: the primary (positive) and the secondary (negative) button.
 */
public class ConfirmDialogBuilder extends MaterialDialog {

    public ConfirmDialogBuilder(Context context) {
        super(context);
    }

    public void setPrimaryButton(int textId, int colorId, View.OnClickListener listener) {
        setPositiveButton(textId, colorId, listener);
    }

    public void setSecondaryButton(int textId, int colorId, View.OnClickListener listener) {
        setNegativeButtonWithColor(textId, colorId, listener);
    }

    public void setPositive(int textId, int colorId, View.OnClickListener listener) {
        setPositiveButton(textId, colorId, listener);
    }

    public void setNegative(int textId, int colorId, View.OnClickListener listener) {
        setNegativeButtonWithColor(textId, colorId, listener);
    }
}

/*
 * Wraps an AlertDialog that is created up front. The setters store the texts, colors and
 * View.OnClickListener values. show() first displays the dialog and only then binds the listeners
 * and colors onto the real buttons, because AlertDialog creates its button views only when it is
 * shown.
 */
package com.zallenor.asuswebstorage.view.component;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

/**
 * A dialog with a title, a message or a content view, and up to two buttons. A button given a
 * View.OnClickListener runs only that listener (the caller dismisses the dialog); a button
 * without one closes the dialog.
 */
public class MaterialDialog {
    private final Context context;
    private final AlertDialog alertDialog;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    private int positiveColor;
    private int negativeColor;

    public MaterialDialog(Context context) {
        this.context = context;
        this.alertDialog = new AlertDialog.Builder(context).create();
    }

    public void setTitle(int titleId) {
        alertDialog.setTitle(titleId);
    }

    public void setTitle(CharSequence title) {
        alertDialog.setTitle(title);
    }

    public void setMessage(int messageId) {
        alertDialog.setMessage(context.getString(messageId));
    }

    public void setMessage(CharSequence message) {
        alertDialog.setMessage(message);
    }

    public void setContentView(View view) {
        alertDialog.setView(view);
    }

    public void setPositiveButton(int textId, View.OnClickListener listener) {
        setPositiveButton(context.getString(textId), listener);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveListener = listener;
        // The button is added with no DialogInterface listener. AlertDialog still dismisses the
        // dialog when it is clicked, and that behavior is kept when no View listener is given.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, text, (DialogInterface.OnClickListener) null);
    }

    public void setPositiveButton(int textId, int colorId, View.OnClickListener listener) {
        // The color is stored before the text so that show() can apply it later. A value of 0
        // means no color.
        positiveColor = colorId;
        setPositiveButton(textId, listener);
    }

    public void setNegativeButton(int textId, View.OnClickListener listener) {
        setNegativeButton(context.getString(textId), listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeListener = listener;
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, (DialogInterface.OnClickListener) null);
    }

    public void setNegativeButtonWithColor(int textId, int colorId, View.OnClickListener listener) {
        negativeColor = colorId;
        setNegativeButton(textId, listener);
    }

    public void show() {
        alertDialog.show();
        // getButton returns null until the dialog is shown, so the binding must come after show().
        // Setting a View listener here replaces the button's own click handling, which is why such
        // a listener has to dismiss the dialog itself.
        bindButton(alertDialog.getButton(DialogInterface.BUTTON_POSITIVE), positiveListener, positiveColor);
        bindButton(alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE), negativeListener, negativeColor);
    }

    private void bindButton(Button button, View.OnClickListener listener, int colorId) {
        // A button that was never set is absent, and nothing is bound to it.
        if (button == null) {
            return;
        }
        // A color id of 0, the value when no color was set, leaves the theme color.
        if (colorId != 0) {
            button.setTextColor(ContextCompat.getColor(context, colorId));
        }
        if (listener != null) {
            button.setOnClickListener(listener);
        }
    }

    public void dismiss() {
        alertDialog.dismiss();
    }

    public AlertDialog getAlertDialog() {
        return alertDialog;
    }
}

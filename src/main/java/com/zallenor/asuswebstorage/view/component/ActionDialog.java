/*
 * Each method forwards its arguments unchanged to a showView or showMessage overload of
 * MaterialDialogComponent, and the method name picks the overload. For example, setContent with a
 * view goes to the view form, while setContent with two strings goes to the message form. Nothing
 * is stored here, so all behaviour comes from the base class.
 */
package com.zallenor.asuswebstorage.view.component;

import android.content.Context;
import android.view.View;

/**
 * The MaterialDialogComponent under the names the newer screens use: each set* call prepares a
 * new dialog, show() puts it on screen and dismiss() closes it.
 */
public class ActionDialog extends MaterialDialogComponent {

    public ActionDialog(Context context) {
        super(context);
    }

    /** An input view (e.g. an EditText) under a title, with one button. */
    public void setInput(View input, String title, String buttonText, View.OnClickListener listener) {
        showView(input, title, buttonText, listener);
    }

    public void setContent(View content, String title, String buttonText, View.OnClickListener listener) {
        showView(content, title, buttonText, listener);
    }

    public void setContent(String title, String message) {
        showMessage(title, message);
    }

    public void setContentWithAction(String title, String message, View.OnClickListener listener) {
        showMessage(title, message, listener);
    }

    public void setConfirmAction(String message, View.OnClickListener listener) {
        showMessage(message, listener);
    }

    /**
     * Two-button form; the positive text and listener come before the negative ones, in the same
     * order as in showView.
     */
    public void setup(View content, String title, String positiveText, View.OnClickListener positiveListener, String negativeText, View.OnClickListener negativeListener) {
        showView(content, title, positiveText, positiveListener, negativeText, negativeListener);
    }
}

/*
 * Every showMessage and showView overload fills in defaults (confirm text, cancel text, a null
 * title or null listeners) and funnels into one of two full forms. Both full forms build the
 * dialog through newDialog and then add either the message or the content view. Only the last
 * prepared dialog is kept in materialDialog, so show and dismiss act on that one alone.
 */
package com.zallenor.asuswebstorage.view.component;

import android.content.Context;
import android.view.View;

import com.zallenor.asuswebstorage.R;

/**
 * Holds one MaterialDialog at a time: each showMessage / showView call prepares a new dialog,
 * show() puts it on screen and dismiss() closes it. A button given a listener runs only that
 * listener; a button without one closes the dialog.
 */
public class MaterialDialogComponent {
    private final Context context;
    private MaterialDialog materialDialog;

    public MaterialDialogComponent(Context context) {
        this.context = context;
    }

    public void showMessage(String title, String message) {
        // With one button text and no listener, the confirm button just closes the dialog.
        showMessage(title, message, context.getString(R.string.Btn_confirm));
    }

    public void showMessage(String message, View.OnClickListener listener) {
        // A null title leaves the dialog untitled.
        showMessage(null, message, listener);
    }

    public void showMessage(String title, String message, String buttonText) {
        showMessage(title, message, buttonText, null);
    }

    public void showMessage(String title, String message, View.OnClickListener listener) {
        showMessage(title, message, context.getString(R.string.Btn_confirm), listener);
    }

    public void showMessage(String title, String message, String buttonText, View.OnClickListener listener) {
        showMessage(title, message, buttonText, listener, null, null);
    }

    public void showMessage(String title, String message, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        showMessage(title, message, context.getString(R.string.Btn_confirm), positiveListener,
                context.getString(R.string.app_cancel), negativeListener);
    }

    public void showMessage(String title, String message, String positiveText, View.OnClickListener positiveListener, String negativeText, View.OnClickListener negativeListener) {
        // Replaces the reference to any earlier dialog. A dialog already on screen is not
        // dismissed by this call.
        materialDialog = newDialog(title, positiveText, positiveListener, negativeText, negativeListener);
        materialDialog.setMessage(message);
    }

    public void showView(View view, String buttonText, View.OnClickListener listener) {
        showView(view, null, buttonText, listener);
    }

    public void showView(View view, String title, String buttonText, View.OnClickListener listener) {
        showView(view, title, buttonText, listener, null, null);
    }

    public void showView(View view, String title, String positiveText, View.OnClickListener positiveListener, String negativeText, View.OnClickListener negativeListener) {
        // The same build as the message form, with the view as the content and no message.
        materialDialog = newDialog(title, positiveText, positiveListener, negativeText, negativeListener);
        materialDialog.setContentView(view);
    }

    /**
     * A button that has a listener but no text gets the confirm (positive) or cancel (negative)
     * text, so that its listener can be reached.
     */
    private MaterialDialog newDialog(String title, String positiveText, View.OnClickListener positiveListener, String negativeText, View.OnClickListener negativeListener) {
        MaterialDialog dialog = new MaterialDialog(context);
        if (title != null) {
            dialog.setTitle(title);
        }
        // Example: a null positiveText with a listener yields a confirm button. When both are null
        // there is no positive button at all. The negative side works the same way with the cancel
        // text.
        if (positiveText != null) {
            dialog.setPositiveButton(positiveText, positiveListener);
        } else if (positiveListener != null) {
            dialog.setPositiveButton(R.string.Btn_confirm, positiveListener);
        }
        if (negativeText != null) {
            dialog.setNegativeButton(negativeText, negativeListener);
        } else if (negativeListener != null) {
            dialog.setNegativeButton(R.string.app_cancel, negativeListener);
        }
        return dialog;
    }

    public void show() {
        // materialDialog is null until a showMessage or showView call has prepared one, so such a
        // call must come first.
        materialDialog.show();
    }

    public void dismiss() {
        // Does nothing before any dialog has been prepared; otherwise it closes only the latest
        // one.
        if (materialDialog != null) {
            materialDialog.dismiss();
        }
    }

    public MaterialDialog getMaterialDialog() {
        return materialDialog;
    }
}

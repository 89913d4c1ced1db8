/*
 * The overloads chain down to a few builders. The shorter message forms fill in the
 * R.string.Btn_confirm label and null listeners, then call the seven-argument form, which builds
 * the dialog. The list, view and progress forms each build their own dialog. Every method calls
 * show() before it returns, so the caller gets a visible dialog to keep or dismiss.
 */
package com.zallenor.asuswebstorage.view.component;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

import com.zallenor.asuswebstorage.R;

/**
 * Static helpers that build and show the app's alert dialogs: messages with one or two buttons,
 * item lists, a custom view, and progress dialogs. A null title shows no title; a button without
 * a listener just closes the dialog.
 */
public class AlertDialogComponent {

    public static AlertDialog showMessage(Context context, String title, String message) {
        // The cast types the null as a DialogInterface.OnClickListener, so the call binds to the
        // four-argument message form.
        return showMessage(context, title, message, (DialogInterface.OnClickListener) null);
    }

    public static AlertDialog showMessage(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        return showMessage(context, title, message, context.getString(R.string.Btn_confirm), listener);
    }

    public static AlertDialog showMessage(Context context, String title, String message, String buttonText, DialogInterface.OnClickListener listener) {
        // A null negativeText makes the full form below leave out the second button.
        return showMessage(context, title, message, buttonText, listener, null, null);
    }

    /** OK / Cancel message; each button runs its listener (if any) and closes the dialog. */
    public static AlertDialog showMessage(Context context, String title, String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        // The cancel label comes from R.string.app_cancel. A null cancelListener still shows the
        // Cancel button, which then only closes the dialog.
        return showMessage(context, title, message, context.getString(R.string.Btn_confirm), okListener,
                context.getString(R.string.app_cancel), cancelListener);
    }

    /** Message with a positive button and, when negativeText is not null, a negative one. */
    public static AlertDialog showMessage(Context context, String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null title is skipped rather than set, so no title is shown.
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // A null positiveListener is allowed; AlertDialog buttons close the dialog after running
        // any listener, so the button then only dismisses.
        builder.setPositiveButton(positiveText, positiveListener);
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return builder.show();
    }

    /** A list of rows from an adapter; a picked row is reported to listener with its position. */
    public static AlertDialog showMessage(Context context, String title, ListAdapter adapter, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        // The listener's which argument is the adapter position, and picking a row also closes the
        // dialog.
        builder.setAdapter(adapter, listener);
        return builder.show();
    }

    /** A list of rows from a string-array resource; a picked row is reported with its index. */
    public static AlertDialog showMessage(Context context, String title, int itemsId, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        // itemsId must name a string-array resource; the rows appear in the array's order.
        builder.setItems(itemsId, listener);
        return builder.show();
    }

    /** A custom view under a title, with no buttons; the caller dismisses it. */
    public static AlertDialog showView(Context context, View view, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setView(view);
        return builder.show();
    }

    /** A progress dialog built from a layout (a spinner) under the given title. */
    public static AlertDialog showProgressDialog(Context context, int layoutId, String title, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Unlike the other builders, the title is set here even when it is null.
        builder.setTitle(title);
        builder.setView(layoutId);
        // With cancelable false, the back key and outside touches leave the dialog open, so the
        // caller must dismiss it. cancelListener runs only when the user cancels a cancelable
        // dialog.
        builder.setCancelable(cancelable);
        builder.setOnCancelListener(cancelListener);
        return builder.show();
    }

    public static ProgressDialog showProgressDialog(Context context, String message, boolean cancelable) {
        // The true argument makes the spinner indeterminate, and the null title means no title is
        // shown.
        return ProgressDialog.show(context, null, message, true, cancelable);
    }

    public static ProgressDialog showProgressDialog(Context context, String title, String message, boolean cancelable) {
        return ProgressDialog.show(context, title, message, true, cancelable);
    }
}

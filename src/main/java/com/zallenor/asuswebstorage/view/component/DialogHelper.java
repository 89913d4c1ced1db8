/*
 * Almost every method is a one-line forward to an AlertDialogComponent.showMessage form, and many
 * names share one form. For example, the three-argument showMessage, show, showAlert, showOkDialog
 * and showErrorDialog all give the same single-button dialog. The buttonText forms pass a custom
 * label, and the seven-argument showConfirmDialog gives two buttons. showListDialog is the only
 * method that builds its own dialog.
 */
package com.zallenor.asuswebstorage.view.component;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * AlertDialogComponent under the names the newer screens use. Every method shows its dialog at
 * once and returns it.
 */
public class DialogHelper {

    public static AlertDialog showMessage(Context context, String title, String message) {
        // Three-argument forms: title, message, and a confirm button that only closes the dialog;
        // a null title shows none.
        return AlertDialogComponent.showMessage(context, title, message);
    }

    public static AlertDialog show(Context context, String title, String message) {
        return AlertDialogComponent.showMessage(context, title, message);
    }

    public static AlertDialog showAlert(Context context, String title, String message) {
        return AlertDialogComponent.showMessage(context, title, message);
    }

    public static AlertDialog showMessageDialog(Context context, String title, String message) {
        return AlertDialogComponent.showMessage(context, title, message);
    }

    public static AlertDialog showOkDialog(Context context, String title, String message) {
        return AlertDialogComponent.showMessage(context, title, message);
    }

    public static AlertDialog showOkDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        // Listener forms keep the default confirm label and run the listener when the button is
        // pressed; with a null listener they behave like the three-argument form.
        return AlertDialogComponent.showMessage(context, title, message, listener);
    }

    public static AlertDialog showErrorDialog(Context context, String title, String message) {
        return AlertDialogComponent.showMessage(context, title, message);
    }

    public static AlertDialog showMessage(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        return AlertDialogComponent.showMessage(context, title, message, listener);
    }

    public static AlertDialog showAlert(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        return AlertDialogComponent.showMessage(context, title, message, listener);
    }

    public static AlertDialog showAlertWithListener(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        return AlertDialogComponent.showMessage(context, title, message, listener);
    }

    public static AlertDialog showDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        return AlertDialogComponent.showMessage(context, title, message, listener);
    }

    public static AlertDialog showConfirm(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        // showConfirm shows a single confirm button; the seven-argument showConfirmDialog is the
        // form with a second button.
        return AlertDialogComponent.showMessage(context, title, message, listener);
    }

    public static AlertDialog showMessage(Context context, String title, String message, String buttonText, DialogInterface.OnClickListener listener) {
        // buttonText replaces the confirm label, and the listener runs when that button is
        // pressed.
        return AlertDialogComponent.showMessage(context, title, message, buttonText, listener);
    }

    public static AlertDialog showConfirm(Context context, String title, String message, String buttonText, DialogInterface.OnClickListener listener) {
        return AlertDialogComponent.showMessage(context, title, message, buttonText, listener);
    }

    public static AlertDialog showConfirmDialog(Context context, String title, String message, String buttonText, DialogInterface.OnClickListener listener) {
        return AlertDialogComponent.showMessage(context, title, message, buttonText, listener);
    }

    public static AlertDialog showErrorDialogWithAction(Context context, String title, String message, String buttonText) {
        // Without a listener, the single button labelled buttonText only closes the dialog.
        return AlertDialogComponent.showMessage(context, title, message, buttonText, null);
    }

    public static AlertDialog showErrorDialogWithAction(Context context, String title, String message, String buttonText, DialogInterface.OnClickListener listener) {
        return AlertDialogComponent.showMessage(context, title, message, buttonText, listener);
    }

    public static AlertDialog showConfirmDialog(Context context, String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener) {
        // A null negativeText leaves out the second button, as in the matching
        // AlertDialogComponent form.
        return AlertDialogComponent.showMessage(context, title, message, positiveText, positiveListener, negativeText, negativeListener);
    }

    /** A list of the given rows; a picked row is reported to listener with its index. */
    public static AlertDialog showListDialog(Context context, String title, String[] items, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        // The rows come from a String array held in memory rather than a resource; picking one
        // reports its index and closes the dialog.
        builder.setItems(items, listener);
        return builder.show();
    }

    public static AlertDialog showViewDialog(Context context, View view, String title) {
        // No buttons are added, so the caller keeps the returned dialog in order to dismiss it.
        return AlertDialogComponent.showView(context, view, title);
    }

    public static ProgressDialog showProgressDialog(Context context, String title, String message, boolean cancelable) {
        // Indeterminate spinner with a title and message; with cancelable false, only a dismiss
        // call closes it.
        return AlertDialogComponent.showProgressDialog(context, title, message, cancelable);
    }

    public static AlertDialog showCustomProgressDialog(Context context, int layoutId, String title, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // layoutId is set as the dialog's view, and cancelListener runs when the user cancels a
        // cancelable dialog.
        return AlertDialogComponent.showProgressDialog(context, layoutId, title, cancelable, cancelListener);
    }
}

/*
 * Asks the server for the compact form of a long share code, then either hands it to a listener or
 * shows it to the user. doInBackground sets status to 1 and stores the short code only when the
 * response has status 0; every other outcome leaves status at 0. Without a listener, onPostExecute
 * shows the code in a dialog with a copy button when usedDialog is true, or otherwise copies it
 * straight to the clipboard. Failures show only a toast.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.view.component.MaterialDialogComponent;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ToCompactFormResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.ToCompactFormHelper;

public class GetInputShareCodeTask extends BaseAsyncTask {
    public static final String TAG = GetInputShareCodeTask.class.getSimpleName();
    private String longShareCode = null;
    /**
     * Set only on a successful conversion and read by the dialog, clipboard and listener paths.
     */
    private String shortShareCode = null;

    /**
     * Sets no listener, so when listener is null a successful result goes to the dialog path in
     * onPostExecute.
     */
    public GetInputShareCodeTask(Context context, ApiConfig apicfg, String longShareCode) {
        this.context = context;
        this.apiConfig = apicfg;
        this.longShareCode = longShareCode;
        this.usedDialog = true;
    }

    public GetInputShareCodeTask(Context context, ApiConfig apicfg, String longShareCode, AsyncTaskListener listener) {
        this.context = context;
        this.apiConfig = apicfg;
        this.longShareCode = longShareCode;
        this.listener = listener;
        this.usedDialog = true;
    }

    @Override
    protected Void doInBackground(Void... params) {
        status = 0;
        ToCompactFormHelper helper = new ToCompactFormHelper(longShareCode);
        try {
            // The config passed to the constructor is replaced by getApiCfg("0") before the
            // request.
            apiConfig = ASUSWebstorage.getApiCfg("0");
            ToCompactFormResponse res = (ToCompactFormResponse) helper.process(apiConfig);
            if (res == null) {
                errorMessage = String.format("%s\rresponse is null", context.getString(R.string.dialog_na_server));
            } else if (res.getStatus() == 0) {
                shortShareCode = res.getCompactShareCode();
                status = 1;
            } else {
                errorMessage = String.format("%s\rstatus:%s", context.getString(R.string.dialog_na_server), res.getStatus());
            }
        } catch (APIException e) {
            errorMessage = String.format("%s\r%s", context.getString(R.string.dialog_na_server), e.getMessage());
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        try {
            if (status == 1) {
                if (listener == null) {
                    if (usedDialog) {
                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View dialog_text = inflater.inflate(R.layout.dialog_ibon_share_code, null);

                        TextView showShareCodeTxt = (TextView) dialog_text.findViewById(R.id.ibon_dialog_ibon_sharecode_txt);
                        showShareCodeTxt.setText(shortShareCode);

                        MaterialDialogComponent dialog = new MaterialDialogComponent(context);
                        // The first button copies the code, and the second, labelled close, has a
                        // null handler. The copy handler dismisses the dialog before writing to
                        // the clipboard.
                        dialog.showView(dialog_text,
                                context.getString(R.string.dialog_share_code),
                                context.getString(R.string.menu_copy_to_clipboard),
                                v -> {
                                    dialog.dismiss();
                                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText(context.getString(R.string.dialog_share_code), shortShareCode);
                                    clipboard.setPrimaryClip(clip);
                                    Toast.makeText(context.getApplicationContext(), R.string.msg_selected_content, Toast.LENGTH_LONG).show();
                                },
                                context.getString(R.string.app_close),
                                null);
                        dialog.show();
                    } else {
                        // Same copy and toast as the dialog button, done at once with no dialog.
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText(context.getString(R.string.dialog_share_code), shortShareCode);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(context.getApplicationContext(), R.string.msg_selected_content, Toast.LENGTH_LONG).show();
                    }
                } else {
                    listener.taskSuccess(TAG, shortShareCode);
                }
            } else {
                // A null response, a non-zero status and an APIException all end here with the
                // same toast. errorMessage is never shown, and the listener gets no failure call.
                Toast.makeText(context.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Lets the user type a text note and saves it as a UTF-8 .txt file named by timestamp, returning
 * its path in the "output" extra. onCreate requires a positive quickUploadFolder value for the
 * account before it shows the layout, and otherwise goes to the splash page. Saving is triggered
 * by the IME Go key or the save handler, and a failure shows a dialog whose button finishes the
 * activity.
 */
package com.zallenor.asuswebstorage.view.capture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.ExternalStorageHandler;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;
import com.zallenor.asuswebstorage.view.component.ActionDialog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.obmevia.aws.api.ApiConfig;

public class DialogNoteActivity extends Activity implements TextView.OnEditorActionListener {
    private static final String logTag = DialogNoteActivity.class.getSimpleName();
    private ApiConfig apiConfig;
    /**
     * -999 until onCreate loads the account value, and saveFunction also rejects anything below 0.
     */
    private long quota = -999L;
    private EditText noteEditText;
    private ActionDialog dialog;
    private final DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    private boolean writeNoteFile(String fileFullPath, String content) {
        // Becomes true only when both write and close complete, while each caught exception is
        // logged and leaves it false.
        boolean success = false;
        try {

            Writer out = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(fileFullPath), "UTF8"));

            out.write(content);
            out.close();

            success = true;

        } catch (UnsupportedEncodingException ex) {
            AccessLogUtility.showErrorMessage(false, logTag, ex.getMessage(), null);
        } catch (FileNotFoundException ex) {
            AccessLogUtility.showErrorMessage(false, logTag, ex.getMessage(), null);
        } catch (IOException ex) {
            AccessLogUtility.showErrorMessage(false, logTag, ex.getMessage(), null);
        }
        // Logged after the try whether or not the write succeeded.
        AccessLogUtility.showDebugMessage(true, logTag, "Your file has been written:" + fileFullPath,
                null);
        return success;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog = new ActionDialog(this);
        apiConfig = ASUSWebstorage.getApiCfg("0");

        // The quota check runs before setContentView, so on the splash path no layout is set and
        // noteEditText stays null.
        quota = ASUSWebstorage.getAccSetting(apiConfig.userid).quickUploadFolder;
        if (!(quota > 0)) {
            GoPageUtil.goSplashPage(this);
            return;
        }
        setContentView(R.layout.dialog_upload_note);

        noteEditText = (EditText) findViewById(R.id.upload_note);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO) {
            saveFunction(v);
        }
        // Returns true for every action, so the editor never falls back to its default handling.
        return true;
    }

    private void onErrorDialogConfirm(View button) {
        dialog.dismiss();
        finish();
    }

    private void onErrorDialogCancel(View button) {
        dialog.dismiss();
        finish();
    }

    public void saveFunction(View button) {
        // Saving requires mounted external storage, and the error dialog's button closes the
        // activity.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || quota < 0) {
            dialog.setContentWithAction(null, getString(R.string.alert_save_note_err),
                    v -> onErrorDialogCancel(v));
            dialog.show();
            return;
        }

        String content = noteEditText.getText().toString();
        // The name is 14 timestamp digits plus .txt, so saves within the same second target the
        // same file.
        File targetFile = new File(ExternalStorageHandler.getNotRoot(), dateFormat.format(new Date(System
                .currentTimeMillis())) + ".txt");
        // Whitespace-only text writes nothing and finishes with no result set, which the caller
        // sees as RESULT_CANCELED.
        if (content.trim().length() > 0) {
            if (writeNoteFile(targetFile.getAbsolutePath(), content)) {
                Intent result = new Intent();
                result.putExtra("output", targetFile.getAbsolutePath());
                setResult(Activity.RESULT_OK, result);
                finish();
            } else {
                dialog.setContentWithAction(null, getString(R.string.alert_save_note_err),
                        v -> onErrorDialogConfirm(v));
                dialog.show();
            }
        } else {
            finish();
        }
    }

    /**
     * The View parameter matches the signature Android requires for XML onClick handlers.
     */
    public void cancelFunction(View button) {
        finish();
    }

}

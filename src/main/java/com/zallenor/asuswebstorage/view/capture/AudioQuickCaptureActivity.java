/*
 * Checks for a stored login for account "0" and, if there is one, reads that account's
 * quick-upload folder. With no login it goes to the splash page. With a folder chosen it checks
 * the audio storage root, opens DialogAudioActivity with the folder id and closes itself. When
 * logged in without a folder it shows a message whose confirm button closes the activity.
 * onActivityResult repeats the login and folder lookup, and for request code 2 it turns the
 * returned file path into an upload queue item, which addCreateUploadTask queues before starting
 * the uploader and finishing.
 */
package com.zallenor.asuswebstorage.view.capture;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.ExternalStorageHandler;
import com.zallenor.asuswebstorage.model.InputFileNameDialog;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.obmevia.aws.api.ApiConfig;

public class AudioQuickCaptureActivity extends Activity {
    private static final String TAG = AudioQuickCaptureActivity.class.getSimpleName();

    private Context ctx;

    /**
     * Only values above zero count as a chosen folder, so -999 (not logged in yet) and an unset
     * folder both skip the recorder.
     */
    private long uploadFolderId = -999;
    private ApiConfig apicfg;

    private InputFileNameDialog inputFileNameDialog;

    private ArrayList<String> filePath = new ArrayList<>();
    private ArrayList<File> auxFile = new ArrayList<>();

    private int quickCapture = -1;
    /**
     * The upload name is this year-to-second stamp (14 digits) plus the file's extension.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * The time is taken once, when this object is built, so every name formatted here uses that
     * instant rather than the moment of upload.
     */
    private Date mDate = new Date(System.currentTimeMillis());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ctx = this;

        getIntent();

        apicfg = ASUSWebstorage.getApiCfg("0");
        if( apicfg == null ||
                apicfg.userid == null ||
                apicfg.userid.trim().length() == 0 )
        // Not even log in yet, go back to main activity
        {
            GoPageUtil.goSplashPage(ctx);
        }
        else
        // Already logged in, have we select the quick upload folder
        {
            uploadFolderId = ASUSWebstorage.getAccSetting(apicfg.userid).quickUploadFolder;
        }


        // If we do have the target upload folder
        if( uploadFolderId > 0 ) {
            // The anonymous subclass sends the dialog's upload requests to addCreateUploadTask, so
            // each one is queued and then the activity closes.
            inputFileNameDialog = new InputFileNameDialog(ctx) {
                @Override
                protected void addUploadTask(Context ctx, UploadItem item ) {
                    addCreateUploadTask(ctx,item);
                }
            };

            // okClick does not use its View argument, so null is passed when it is called straight
            // from onCreate.
            okClick(null);
        }
        else {
            // The login test is repeated because uploadFolderId also stays at -999 when no one is
            // logged in; only the logged-in case gets the message, since the logged-out case
            // already went to splash.
            if( apicfg != null &&
                    apicfg.userid != null &&
                    apicfg.userid.trim().length() > 0 )
            // logined, but yet to set upload folder
            {
                AlertDialogComponent.showMessage(ctx,
                        null,
                        ctx.getString(R.string.widget_set_upload_empty),
                        ctx.getString(R.string.Btn_confirm),
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) ctx).finish();
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void okClick(View v) {
        if (ASUSWebstorage.DEBUG)Log.d(TAG,"Audio is pressed");
        // A null audio root means there is nowhere to record to; only the toast is shown and this
        // activity stays open.
        if( ExternalStorageHandler.getAdoRoot() == null )
        // No SD card
        {
            Toast.makeText( ctx.getApplicationContext(), R.string.dialog_sdcard_error, Toast.LENGTH_LONG ).show();
        }
        else {
            Intent i = new Intent();
            i.setClass(ctx, DialogAudioActivity.class);
            i.putExtra("uploadFolder", uploadFolderId);
            startActivity(i);
            // The recorder is started without a request code and this activity finishes at once,
            // so the recorder's result is not delivered back here.
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Login and folder are read again here instead of relying on the fields set in onCreate.
        apicfg = ASUSWebstorage.getApiCfg("0");
        ctx = this;
        if( apicfg == null ||
                apicfg.userid == null ||
                apicfg.userid.trim().length() == 0 )
        // Not even log in yet, go back to main activity
        {
            GoPageUtil.goSplashPage(ctx);
        }
        else
        // Already logged in, have we select the quick upload folder
        {
            uploadFolderId = ASUSWebstorage.getAccSetting(apicfg.userid).quickUploadFolder;
        }
        // data may be null only when requestCode is 0, and the code 2 branch below reads data
        // without a null check.
        if (resultCode == Activity.RESULT_OK && (data != null || requestCode == 0)) {
            switch (requestCode) {
                // Audio capture result
                case 2:
                    Bundle bundle = data.getExtras();
                    String uri;
                    int extpos;
                    String postFix;
                    if (bundle != null) {
                        uri = bundle.getString("fileuri");
                        File file = new File(uri);
                        // The extension starts at the last dot, e.g. "a.b.m4a" gives ".m4a", while
                        // a name with no dot gives an empty postfix.
                        extpos = file.getName().lastIndexOf(".");
                        postFix = "";
                        if (extpos > -1)
                            postFix = file.getName().substring(extpos).trim();
                        String fileNameUri = dateFormat.format(mDate) + postFix;
                        // The item carries the user and device ids, the absolute local path, the
                        // stamped upload name, the size in bytes, the constant 1, the target
                        // folder and an empty string.
                        UploadItem insertUploadQueue = new UploadItem(apicfg.userid, apicfg.deviceId, file.getAbsolutePath(), fileNameUri, file.length(), 1, uploadFolderId, "");
                        addCreateUploadTask(ctx, insertUploadQueue);
                    } else
                        finish();
                    break;
                default:
                    break;
            }
        } else {
            finish();
        }
    }

    public String getRealPathFromURI(Uri contentUri, String Media) {
        Cursor cursor = managedQuery(contentUri, new String[]{Media}, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(Media);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        else
            return contentUri.toString().replace("file:///", "/");
    }

    private void addCreateUploadTask(Context ctx, UploadItem item ) {
        // The item is written to the queue before the uploader starts, so the upload task can pick
        // it up from there.
        UploadQueueHelper.insertUploadItem( ctx, item );

        // Any exception from starting the uploader is swallowed, and the finally block closes the
        // activity either way, leaving the item in the queue.
        try {
            AWSUploader.startUploadTask( ctx, true );
        }
        catch(Exception e ){
        }
        finally
        {
            finish();
        }
    }
}

/*
 * Takes files shared to the app through a single or multiple send intent, resolves each shared URI
 * to a local file, and queues every readable one for upload to the account's quick-upload folder.
 * onCreate first collects content-provider authorities from installed packages, then loads the
 * account config. With a user and a positive folder id it calls getInputData, which fills the
 * paired lists filePathList and auxFile, and then okClick, which turns each entry of auxFile into
 * an upload-queue row and starts the uploader. Content URIs are resolved either by a media-store
 * query for the file path or, for the gallery provider, by copying the stream into a cache file
 * through getBitmap.
 */
package com.zallenor.asuswebstorage.view.capture;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Files;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.util.Log;
import android.view.AWSToast;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.asuswebstorage.handler.ExternalStorageHandler;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;

public class QuickUploadActivity extends Activity {

  private static final String TAG = "QuickUploadActivity";
  private static final long ROOT_ID = 0L;

  private ProgressDialog mProgressDialog;
  private Handler mProgressHandler;

  private Button saveBt;
  private ApiConfig apicfg;
  private Context ctx;
  /**
   * Paths and File objects are appended together in getInputData, so index i of filePathList pairs
   * with index i of auxFile; only auxFile is read when queueing.
   */
  private ArrayList<String> filePathList = new ArrayList<String>();
  private ArrayList<File> auxFile = new ArrayList<File>();
  /**
   * Stays -999 until onCreate reads the account's quick-upload folder; only values above zero lead
   * to an upload.
   */
  private long uploadFolderId = -999;

  /**
   * Authorities of every content provider declared by installed packages, filled in onCreate and
   * checked in getInputData to decide whether a gallery3d URI is rewritten to the
   * com.google.android.gallery3d authority.
   */
  private ArrayList<String> providers = new ArrayList<String>();

  private String postDisp = "";

  SharedPreferences mPrefs;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ctx = this;

    // get providers
    PackageManager pm = getPackageManager();
    // Without GET_PROVIDERS pack.providers stays null and the list below remains empty.
    List<PackageInfo> packs = pm.getInstalledPackages(PackageManager.GET_PROVIDERS);
    for (PackageInfo pack : packs) {
      if (pack.providers != null) {

        for (ProviderInfo provider : pack.providers) {
          Log.d(QuickUploadActivity.class.getName(),
              "provider: " + provider.authority);
          providers.add(provider.authority);
        }
      }
    }
    // Config stored under key "0"; a null config or a blank userid counts as no signed-in account
    // and sends the user to the splash screen instead.
    apicfg = ASUSWebstorage.getApiCfg("0");

    if (apicfg != null
        && (apicfg.userid != null && apicfg.userid.trim().length() != 0)) {

      AccSetting accSetting = ASUSWebstorage.getAccSetting(apicfg.userid);
      // The folder id comes from the per-user settings; zero or a negative value means no
      // quick-upload folder has been chosen, which leads to the dialog below.
      uploadFolderId = accSetting.quickUploadFolder;
      if (uploadFolderId > 0) {
        getInputData(getIntent());
        // Called with a null view because no button press is involved; it queues whatever
        // getInputData collected and finishes the activity.
        okClick(null);
      } else {
        // setCancelable(false) keeps back from dismissing the dialog, so the confirm button, which
        // closes the activity, is the way out.
        new AlertDialog.Builder(ctx)
        .setMessage(R.string.common_set_upload_empty)
        .setCancelable(false)
        .setPositiveButton(R.string.Btn_confirm,
            new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog,
              int id) {
            ((Activity) ctx).finish();
          }
        }).show();
      }
    } else {
      ASUSWebstorage.goSplash(ctx);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onResume() {
    super.onResume();

  };

  /**
   * Makes sure a session token exists before showing saveBt: with a null token it runs
   * LoginHandler.doBackgroundLogin on the calling thread and shows the button on OK, or an error
   * dialog whose button closes the activity on any other status. An exception from the login is
   * only printed, leaving the button as it was.
   */
  private void checkToken() {
    if (apicfg.getToken() == null) {
      try {
        LoginHandler.AAAStatus as = LoginHandler.doBackgroundLogin(QuickUploadActivity.this);
        switch (as) {
          case OK:
            saveBt.setVisibility(View.VISIBLE);
            break;
          default:
            new AlertDialog.Builder(QuickUploadActivity.this)
            .setTitle(Res.string.dialog_error)
            .setMessage(R.string.dialog_login_fail_empty_title)
            .setPositiveButton(R.string.app_close,
                new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog,
                  int which) {
                QuickUploadActivity.this.finish();
              }
            }).show();
            break;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      saveBt.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Handles ACTION_SEND_MULTIPLE, a list of EXTRA_STREAM URIs, and ACTION_SEND, a single one; any
   * other action adds nothing, so okClick then finishes without queueing. Each URI is mapped to a
   * path string and a File, and both go into filePathList and auxFile.
   */
  private void getInputData(Intent extraIntent) {
    String action = extraIntent.getAction();
    if (extraIntent != null
        && Intent.ACTION_SEND_MULTIPLE.equals(action)) {
      ArrayList<Uri> uriList = extraIntent
          .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
      for (int i = 0; i < uriList.size(); i++) {
        Uri itm1 = uriList.get(i);
        String _filePath = null;
        // Media-store image, video, audio and file URIs are resolved by querying DATA and
        // DISPLAY_NAME; gallery3d provider URIs are copied to a local file instead. Any other
        // content URI leaves both projection and _filePath null, so it is skipped.
        if (itm1 != null && itm1.getScheme().equals("content")) {
          String[] projection = null;
          Cursor cursor = null;
          ;
          // get file name
          if (itm1.toString().startsWith(
              "content://media/external/images/media/")) {
            projection = new String[] { MediaStore.Images.Media.DATA,
                Images.Media.DISPLAY_NAME };
          } else if (itm1.toString().startsWith(
              "content://media/external/video/media/")) {
            projection = new String[] { MediaStore.Video.Media.DATA,
                Video.Media.DISPLAY_NAME };
          } else if (itm1.toString().startsWith(
              "content://media/external/audio/media/")) {
            projection = new String[] { MediaStore.Audio.Media.DATA,
                Audio.Media.DISPLAY_NAME };
          } else if (itm1.toString().startsWith(
              "content://media/external/file/")) {
            projection = new String[] { MediaStore.Files.FileColumns.DATA,
                Files.FileColumns.DISPLAY_NAME };
          } else if (itm1.toString().startsWith(
              "content://com.android.gallery3d.provider")) {

            // for Google Photos
            projection = null;

            // Get the Uri of the selected file
            Uri imageUri = itm1;
            if (imageUri == null) {
              imageUri = (Uri) extraIntent
                  .getParcelableExtra(Intent.EXTRA_STREAM);
            }

            // Get the cursor
            String[] filePathColumn = {
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DISPLAY_NAME };
            Cursor cursor1 = getContentResolver().query(imageUri,
                filePathColumn, null, null, null);

            // in case we have google photos
            if (providers.contains("com.google.android.gallery3d.provider")
                && imageUri.toString().startsWith(
                    "content://com.android.gallery3d.provider")) {
              imageUri = Uri.parse(imageUri.toString().replace(
                  "com.android.gallery3d", "com.google.android.gallery3d"));
            }
            if (imageUri != null) {

              // The copy is named from the URI's hashCode plus .jpg, so sharing the same URI again
              // reuses the name and overwrites the earlier copy; when getBitmap returns null the
              // item is skipped.
              File the_image = getBitmap(imageUri.hashCode() + ".jpg",
                  imageUri);
              if (the_image != null) {
                _filePath = the_image.getAbsolutePath();
              }
            }
          }

          if (projection != null) {
            // managedQuery ties the cursor to the activity lifecycle, so it is not closed here.
            // Column 0 is DATA and column 1 DISPLAY_NAME, following the projection order.
            cursor = managedQuery(itm1, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {

              String data = cursor.getString(0);
              // get display name
              String displayName = cursor.getString(1);

              if (ASUSWebstorage.DEBUG) {
                Log.d("Data", data);
                Log.d("Display name", displayName);
              }
              _filePath = "file:/" + data;
            }
          }
        } else if (itm1 != null && itm1.getScheme().equals("file")) {
          _filePath = itm1.toString();
        } else {
          // A URI with any other scheme, or a null entry, ends the loop so later entries are
          // dropped, while entries already collected remain and are still queued; a null entry
          // also finishes the activity.
          if (itm1 == null) {
            finish();
          }
          return;
        }

        if (_filePath != null) {
          File _auxFile = new File(_filePath.replace("file://", "/"));
          if (_auxFile != null && !_auxFile.exists()) {
            _auxFile = new File(URLDecoder.decode(_filePath)
                .replace("file://", "/").replace(" ", "+"));
          }
          if (_auxFile != null && !_auxFile.exists()) {
            _auxFile = new File(URLDecoder.decode(_filePath).replace("file://",
                "/"));
          }
          _auxFile.getAbsolutePath();
          // A file URI that points inside the app's own data directory is not queued; paths
          // obtained from content URIs are not checked this way.
          if (!"file".equals(itm1.getScheme()) || !isInAppDataDir(_auxFile)) {
            filePathList.add(_filePath);
            auxFile.add(_auxFile);
          }
        }
      }
    } else if (extraIntent != null && Intent.ACTION_SEND.equals(action)) { // for
      // other
      // apps;
      Uri itm1 = (Uri) extraIntent.getParcelableExtra(Intent.EXTRA_STREAM);
      // Single-item share: resolved as in the multiple-send branch, except that a gallery3d URI is
      // read from getData() with EXTRA_STREAM as fallback, and an unsupported scheme shows a
      // dialog whose OK closes the activity rather than returning silently.
      String _filePath = null;
      if (itm1 != null && itm1.getScheme().equals("content")) {
        String[] projection = null;
        Cursor cursor = null;
        ;
        // get file name
        if (itm1.toString().startsWith(
            "content://media/external/images/media/")) {
          projection = new String[] { MediaStore.Images.Media.DATA,
              Images.Media.DISPLAY_NAME };
        } else if (itm1.toString().startsWith(
            "content://media/external/video/media/")) {
          projection = new String[] { MediaStore.Video.Media.DATA,
              Video.Media.DISPLAY_NAME };
        } else if (itm1.toString().startsWith(
            "content://media/external/audio/media/")) {
          projection = new String[] { MediaStore.Audio.Media.DATA,
              Audio.Media.DISPLAY_NAME };
        } else if (itm1.toString().startsWith(
            "content://media/external/file/")) {
          projection = new String[] { MediaStore.Files.FileColumns.DATA,
              Files.FileColumns.DISPLAY_NAME };
        } else if (itm1.toString().startsWith(
            "content://com.android.gallery3d.provider")) {

          // for Google Photos
          projection = null;

          // Get the Uri of the selected file
          Uri imageUri = extraIntent.getData();
          if (imageUri == null) {
            imageUri = (Uri) extraIntent
                .getParcelableExtra(Intent.EXTRA_STREAM);
          }

          // Get the cursor
          String[] filePathColumn = {
              MediaStore.Files.FileColumns.DATA,
              MediaStore.Files.FileColumns.DISPLAY_NAME };
          Cursor cursor1 = getContentResolver().query(imageUri,
              filePathColumn, null, null, null);

          // in case we have google photos
          if (providers.contains("com.google.android.gallery3d.provider")
              && imageUri.toString().startsWith(
                  "content://com.android.gallery3d.provider")) {
            imageUri = Uri.parse(imageUri.toString().replace(
                "com.android.gallery3d", "com.google.android.gallery3d"));
          }
          if (imageUri != null) {

            File the_image = getBitmap(imageUri.hashCode() + ".jpg", imageUri);
            if (the_image != null) {
              _filePath = the_image.getAbsolutePath();
            }
          }
        }

        if (projection != null) {
          cursor = managedQuery(itm1, projection, null, null, null);
          if (cursor != null && cursor.moveToFirst()) {

            String data = cursor.getString(0);
            // get display name
            String displayName = cursor.getString(1);

            if (ASUSWebstorage.DEBUG) {
              Log.d("Data", data);
              Log.d("Display name", displayName);
            }
            _filePath = "file:/" + data;
          }
        }
      } else if (itm1 != null && itm1.getScheme().equals("file")) {

        _filePath = itm1.toString();

      } else if (itm1 == null) {
        // A missing stream finishes the activity; _filePath stays null, so nothing is added.
        finish();
      } else {

        new AlertDialog.Builder(QuickUploadActivity.this)
            .setTitle(Res.string.capture_confirm_ng_capture)
            .setMessage(R.string.capture_confirm_canot_upload)
            .setIcon(1)
            .setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {

                QuickUploadActivity.this.finish();

              }
            }).show();
      }
      if (_filePath != null) {
        // Any exception while building the File is swallowed, leaving both lists unchanged.
        try {
          File _auxFile = new File(_filePath.replace("file://", "/"));
          if (_auxFile != null && !_auxFile.exists()) {
            _auxFile = new File(URLDecoder.decode(_filePath)
                .replace("file://", "/").replace(" ", "+"));
          }
          if (_auxFile != null && !_auxFile.exists()) {
            _auxFile = new File(URLDecoder.decode(_filePath).replace("file://",
                "/"));
          }
          _auxFile.getAbsolutePath();
          if (!"file".equals(itm1.getScheme()) || !isInAppDataDir(_auxFile)) {
            filePathList.add(_filePath);
            auxFile.add(_auxFile);
          }
        } catch (Exception e) {

        }
      }
    }

  }

  /**
   * Compares canonical paths, so symlinks and .. segments are resolved before the prefix test;
   * appending the separator stops a sibling such as /x/app2 from matching a data dir of /x/app. If
   * canonicalisation throws, the file counts as inside, which makes the caller drop it.
   */
  private boolean isInAppDataDir(File file) {
    try {
      String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
      String path = file.getCanonicalPath();
      return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
    } catch (IOException e) {
      return true;
    }
  }

  /**
   * Copies the stream behind imageUri into filename inside a cache directory and returns that
   * file, or null when opening or copying throws. With external storage mounted the directory is
   * an app-name folder under ExternalStorageHandler.getSdRoot(), otherwise the internal cache dir.
   * gallery3d URIs are read through the content resolver; any other URI through java.net.URL,
   * which throws MalformedURLException for schemes it has no handler for, such as content.
   */
  private File getBitmap(String filename, Uri imageUri) {

    File cacheDir;
    File f = null;

    if (android.os.Environment.getExternalStorageState().equals(
        android.os.Environment.MEDIA_MOUNTED)) {

      String temp = File.separator
          + ctx.getString(Res.string.app_name) + File.separator;
      cacheDir = new File(ExternalStorageHandler.getSdRoot(), temp);
    } else {
      cacheDir = ctx.getCacheDir();
    }
    // The mkdirs result is not checked; if the directory cannot be made, opening the
    // FileOutputStream throws and the method returns null.
    if (!cacheDir.exists())
      cacheDir.mkdirs();

    f = new File(cacheDir, filename);
    InputStream is;

    try {

      if (imageUri.toString().startsWith(
          "content://com.google.android.gallery3d")
          || imageUri.toString().startsWith(
              "content://com.android.gallery3d")) {

        is = this.getContentResolver().openInputStream(imageUri);
      } else {

        String url = imageUri.toString();
        URL imageUrl = new URL(url);
        is = imageUrl.openStream();
      }

      int len;
      byte[] buffer = new byte[1024];
      OutputStream output = new FileOutputStream(f);

      // Copies 1024 bytes at a time until read returns -1 at end of stream.
      while ((len = is.read(buffer)) != -1) {
        output.write(buffer, 0, len);
      }

      output.close();
    } catch (Exception ex) {
      ex.printStackTrace();
      f = null;
    }
    return f;
  }

  /**
   * Turns each File in auxFile that exists and is readable into an UploadItem carrying the
   * configured folder, the account's user and device ids and delete-after-upload off, inserts it
   * into the upload queue, and calls AWSUploader.startUploadTask. Missing or unreadable files are
   * skipped. finish() only marks the activity to close, so the loop keeps running and every
   * remaining file is still queued; the toast shows once after the loop, and with no collected
   * files the activity just finishes.
   */
  public void okClick(View v) {

    if (auxFile != null && auxFile.size() > 0) {
      for (int i = 0; i < auxFile.size(); i++) {
        UploadItem itm = new UploadItem();
        File item = auxFile.get(i);
        if (item.exists() && item.canRead()) {
          itm.path = item.getAbsolutePath();
          itm.uploadFileName = item.getName();

          itm.size = item.length();
          itm.uptype = 3;
          itm.uploadFolder = uploadFolderId;
          itm.userid = apicfg.userid;
          itm.homeid = apicfg.deviceId;
          itm.delAfterUpload = 0;
          UploadQueueHelper.insertUploadItem(getApplicationContext(), itm);
          try {
            Log.d("TAG", "start upload");
            AWSUploader.startUploadTask(ctx, true);
          } catch (Exception e1) {

          } finally {
            finish();
          }
        }
      }

      AWSToast.makeText(ctx.getApplicationContext(),
          R.string.msg_create_file_add_to_uploadq, Toast.LENGTH_LONG)
          .show();

      finish();
    } else {
      finish();
    }
  }

  /**
   * Button listener that forwards to okClick, queueing the collected files.
   */
  private class OKListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      okClick(v);
    }
  }

  /**
   * Button listener that closes the activity without queueing anything.
   */
  private class NGListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      finish();
    }
  }

  /**
   * On a connectivity change with no connected network, builds a server-error dialog whose OK
   * dismisses mProgressDialog, printing any exception such as one from a null dialog, and then
   * closes the activity.
   */
  public class MearBroadcastRecv extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals(
          android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {

        Boolean noConnectivity = intent.getBooleanExtra(
            ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        NetworkInfo info = intent
            .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

        if (info == null || !info.isConnected()) {
           new AlertDialog.Builder(QuickUploadActivity.this)
                .setTitle(Res.string.dialog_na_server)
                .setMessage(R.string.dialog_svr_err)
                .setIcon(1)
           .setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                    int whichButton) {
                  try {
                    mProgressDialog.dismiss();
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                  QuickUploadActivity.this.finish();
                }
              });

        }

      }
    }
  }
}

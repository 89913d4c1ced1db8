/*
 * Static helpers that start camera, video, picker and page activities for a result, and read a
 * media item's name and size back from its Uri. requestCamera and requestVideo take their output
 * Uri from getStorageMediaPath, which on Android Q and later inserts a MediaStore row and on older
 * versions makes a cache-directory File shared through FileProvider or a file Uri. The static
 * mContentPath keeps the latest capture target for the result handler to read through
 * getMediaPathUri. getMediaNameByUri and getMediaSizeByUri query the content resolver under the
 * same version and type rules, and otherwise treat the Uri text as a file path.
 */
package com.zallenor.asuswebstorage.utility;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;

import androidx.core.content.FileProvider;
import androidx.core.os.EnvironmentCompat;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.view.component.MaterialDialogComponent;
import com.zallenor.asuswebstorage.view.others.ExternalFolderActivity;

import java.io.File;

public class MediaUtility {

    /**
     * Overwritten by each getStorageMediaPath call on Q and later, with null too; on older
     * versions it keeps its old value when no file could be made.
     */
    private static Uri mContentPath;

    public static Uri getMediaPathUri() {
        return mContentPath;
    }

    public static void setMediaPathUri(Uri mediaPathUri){
        mContentPath = mediaPathUri;
    }

    /**
     * Request code 0 identifies the photo result; nothing starts when no app handles the intent or
     * no output Uri can be made.
     */
    public static void requestCamera(Activity activity, String imageName) {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (intent.resolveActivity(activity.getPackageManager()) != null) {

            Uri imageUri = getStorageMediaPath(activity, 0, imageName);
            if (imageUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivityForResult(intent, 0);
            }
        }
    }

    /**
     * Works like requestCamera with type 1 and request code 1, granting read and write on the
     * output Uri.
     */
    public static void requestVideo(Activity activity, String videoName) {

        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        if (intent.resolveActivity(activity.getPackageManager()) != null) {

            Uri videoUri = getStorageMediaPath(activity, 1, videoName);
            if (videoUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * Opens the given activity for a result with request code 2; requestNotePage does the same
     * with code 3.
     */
    public static void requestAudioPage(Activity activity, Class targetActivityClass) {

        Intent intent = new Intent(activity, targetActivityClass);
        activity.startActivityForResult(intent, 2);
    }

    public static void requestNotePage(Activity activity, Class targetActivityClass) {

        Intent intent = new Intent(activity, targetActivityClass);
        activity.startActivityForResult(intent, 3);
    }

    /**
     * From KitKat on, opens the system document picker for any type with multiple selection and
     * request code 8, first showing a notice dialog while isFilePickerNoticeShowed is false.
     * Before KitKat, starts ExternalFolderActivity with the target folder, groupware flag and
     * calling page, without asking for a result.
     */
    public static void selectStorageFilePath(final Activity activity, int isGroupware, long uploadTargetFolderId) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            if (!SharedPreferencesUtility.isFilePickerNoticeShowed(activity)) {

                final MaterialDialogComponent materialDialogComponent = new MaterialDialogComponent(activity);
                View view = activity.getLayoutInflater().inflate(R.layout.dialog_file_picker_notice, null);

                final CheckBox cbNotice = view.findViewById(R.id.cb_picker_notice);

                materialDialogComponent.showView(view, null, activity.getString(R.string.button_confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // file_picker_notice is saved in the aws preferences only when the box is
                        // ticked; the picker opens after confirm either way.
                        if (cbNotice.isChecked()) {

                            new SharedPreferencesUtility(activity, "aws").setBooleanValue("file_picker_notice", true);
                        }

                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.setType("*/*");
                        activity.startActivityForResult(intent, 8);
                        materialDialogComponent.dismiss();
                    }
                });
                materialDialogComponent.show();
            } else {

                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.setType("*/*");
                activity.startActivityForResult(intent, 8);
            }
        } else {

            Intent intent = new Intent(activity, ExternalFolderActivity.class);
            intent.putExtra("type", 0);
            intent.putExtra("uploadFolder", uploadTargetFolderId);
            intent.putExtra("isGroupWare", isGroupware);
            intent.putExtra("parent_page", activity.getLocalClassName());
            activity.startActivity(intent);
        }

    }

    /**
     * From Lollipop on, asks for a whole folder tree with persistable read and write grants; older
     * versions use ACTION_GET_CONTENT. Both report with request code 48.
     */
    public static void selectStorageFolderPath(Activity activity) {

        Intent intent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {

            intent = new Intent(Intent.ACTION_GET_CONTENT);
        }

        activity.startActivityForResult(intent, 48);
    }

    /**
     * Returns the Uri to pass as EXTRA_OUTPUT and records the matching value in mContentPath. type
     * 0, 1 or 2 picks the image, video or audio collection only on Q and later; on older versions
     * every type becomes a File in the cache directory.
     */
    public static Uri getStorageMediaPath(Activity activity, int type, String name) {

        Uri contentPath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            mContentPath = contentPath = createMediaUri(activity, type, name);
        } else {

            File file = createMediaFile(activity, name);
            if (file != null) {

                // On older versions the stored value is the absolute path, not the Uri returned,
                // so the file branches of getMediaNameByUri and getMediaSizeByUri can rebuild a
                // File from its text.
                mContentPath = Uri.parse(file.getAbsolutePath());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    // From Android N a file Uri passed to another app is refused, so the file is
                    // shared through the app's FileProvider authority.
                    contentPath = FileProvider.getUriForFile(activity, "com.zallenor.asuswebstorage.fileProvider", file);
                } else {

                    contentPath = Uri.fromFile(file);
                }
            } else {

                contentPath = null;
            }
        }

        return contentPath;
    }

    /**
     * Inserts a row holding only the display name, and for audio the audio/amr type, into the
     * external collection when storage is mounted and the internal one otherwise. Returns the new
     * row's Uri, or null for any other mediaType.
     */
    private static Uri createMediaUri(Context context, int mediaType, String fileName) {

        ContentValues contentValues = new ContentValues();

        if (mediaType == 0) {

            contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            } else {

                return context.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, contentValues);
            }
        } else if (mediaType == 1) {

            contentValues.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, fileName);
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
            } else {

                return context.getContentResolver().insert(MediaStore.Video.Media.INTERNAL_CONTENT_URI, contentValues);
            }
        } else if (mediaType == 2) {

            contentValues.put(MediaStore.Audio.AudioColumns.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.Audio.AudioColumns.MIME_TYPE, "audio/amr");
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                return context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues);
            } else {

                return context.getContentResolver().insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, contentValues);
            }
        }

        return null;
    }

    /**
     * Only builds the File object in the cache directory and creates nothing on disk; returns null
     * unless that storage reports mounted.
     */
    private static File createMediaFile(Context context, String fileName) {

        File storageDir = new File(StorageUtility.getCacheFile(context), fileName);
        if (!"mounted".equals(EnvironmentCompat.getStorageState(storageDir))) return null;

        return storageDir;
    }
    
    /**
     * && binds tighter than ||, so the resolver is queried on Q and later for every type but 3,
     * and from KitKat for type 8. Example: on API 26, type 8 queries DISPLAY_NAME while type 0
     * takes the last segment of the Uri text, so /x/img.jpg gives img.jpg.
     */
    public static String getMediaNameByUri(Activity activity, Uri mediaUri, int type) {

        String mediaName;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && type != 3
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && type == 8) {

            String[] projection = new String[1];

            if (type == 0) {

                projection[0] = MediaStore.Images.ImageColumns.DISPLAY_NAME;
            } else if (type == 1) {

                projection[0] = MediaStore.Video.VideoColumns.DISPLAY_NAME;
            } else if (type == 2) {

                projection[0] = MediaStore.Audio.AudioColumns.DISPLAY_NAME;
            } else if (type == 8) {

                projection[0] = MediaStore.Images.ImageColumns.DISPLAY_NAME;
            }

            Cursor returnCursor = activity.getContentResolver().query(mediaUri, projection, null, null, null);
            returnCursor.moveToFirst();
            int nameIndex = returnCursor.getColumnIndex(projection[0]);
            mediaName = returnCursor.getString(nameIndex);
            returnCursor.close();
        } else {

            File mediaFile = new File(mediaUri.toString());
            mediaName = mediaFile.getName();
        }

        return mediaName;
    }

    /**
     * Uses the same choice of branch as getMediaNameByUri but reads SIZE; the file branch returns
     * File.length, which is 0 for a path that does not exist.
     */
    public static long getMediaSizeByUri(Activity activity, Uri mediaUri, int type) {

        long mediaSize;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && type != 3
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && type == 8) {

            String[] projection = new String[1];

            if (type == 0) {

                projection[0] = MediaStore.Images.ImageColumns.SIZE;
            } else if (type == 1) {

                projection[0] = MediaStore.Video.VideoColumns.SIZE;
            } else if (type == 2) {

                projection[0] = MediaStore.Audio.AudioColumns.SIZE;
            } else if (type == 8) {

                projection[0] = MediaStore.Images.ImageColumns.SIZE;
            }

            Cursor returnCursor = activity.getContentResolver().query(mediaUri, projection, null, null, null);
            returnCursor.moveToFirst();
            int sizeIndex = returnCursor.getColumnIndex(projection[0]);
            mediaSize = returnCursor.getLong(sizeIndex);
            returnCursor.close();
        } else {

            File mediaFile = new File(mediaUri.toString());
            mediaSize = mediaFile.length();
        }

        return mediaSize;
    }
}

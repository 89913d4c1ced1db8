/*
 * Scans the device's MediaStore image and video tables and records the _ID of the last row each
 * query returns into imageId and videoId, showing a toast with each. It needs the account config
 * stored under key "0" with a non-empty user id and returns without querying otherwise. Start is a
 * plain method, so the queries run on whatever thread calls it. Any exception ends the scan
 * silently, and both cursors are closed in finally.
 */
package net.obmevia.aws.ansytask;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.AWSToast;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import net.obmevia.aws.api.ApiConfig;

public class MediaScanTask {
    ApiConfig apicfg = null;
    int imageId = 0;
    int videoId = 0;
    Context context = null;

    public MediaScanTask(Context context, int imageId, int videoId) {

        this.imageId = imageId;
        this.videoId = videoId;
        this.context = context;
    }

    public void Start() {
        Cursor cursorImages = null;
        Cursor cursorVideo = null;
        try {
            // Reads the account config stored under key "0".
            apicfg = ASUSWebstorage.getApiCfg("0");
            // A null config or blank user id ends the scan; finally still runs, with both cursors
            // null.
            if (apicfg == null || apicfg.userid == null
                    || apicfg.userid.trim().length() <= 0)
                return;
            String[] columns = new String[] {
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Thumbnails.IMAGE_ID };// 欄位
            // getColumnIndexOrThrow below only works for columns named in this projection.
            String[] mediaColumns = { MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE,
                    MediaStore.Images.Media.MIME_TYPE };
            ContentResolver contentResolver = context
                    .getContentResolver();
            String columnImg = MediaStore.Images.Media._ID + ">" + imageId;
            // No selection and no sort order are passed, so every row of the external image table
            // is returned in the provider's default order and the "last" row is whichever comes
            // last in that order.
            cursorImages = contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaColumns,
                    null, null, null);
            // An empty table makes moveToFirst false, so imageId keeps the constructor value and
            // no toast is shown; a null cursor throws here and the outer catch ends the scan
            // before the video part.
            if (cursorImages.moveToFirst()) {
                do {
                    String data = cursorImages
                            .getString(cursorImages
                                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    String mimetype = cursorImages
                            .getString(cursorImages
                                    .getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
                    String title = cursorImages
                            .getString(cursorImages
                                    .getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));

                    int _id = cursorImages
                            .getInt(cursorImages
                                    .getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                    if (ASUSWebstorage.DEBUG)
                        Log.d("Media_lib_id", String.valueOf(_id));
                    // Overwritten on each row, so after the loop it holds the last row's _ID; rows
                    // with ids 5, 9 and 12 leave imageId at 12.
                    imageId = _id;
                } while (cursorImages.moveToNext());
                // One toast after the whole loop, not one per row.
                AWSToast.makeText(context.getApplicationContext(),
                                "last upload image:" + imageId, Toast.LENGTH_LONG)
                        .show();
            }

            columns = new String[] { MediaStore.Video.Media.DATA,
                    MediaStore.Video.Thumbnails.VIDEO_ID };// 欄位
            mediaColumns = new String[] { MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
                    MediaStore.Video.Media.MIME_TYPE };
            contentResolver = context.getContentResolver();
            columnImg = MediaStore.Video.Media._ID + ">" + videoId;
            // Same full-table query as for images, against the external video table.
            cursorVideo = contentResolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns,
                    null, null, null);
            if (cursorVideo.moveToFirst()) {
                do {
                    String data = cursorVideo
                            .getString(cursorVideo
                                    .getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    String mimetype = cursorVideo
                            .getString(cursorVideo
                                    .getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                    String title = cursorVideo
                            .getString(cursorVideo
                                    .getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                    int _id = cursorVideo
                            .getInt(cursorVideo
                                    .getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    if (ASUSWebstorage.DEBUG)
                        Log.d("Media_lib_id", String.valueOf(_id));
                    // As with images, holds the last video row's _ID after the loop.
                    videoId = _id;
                } while (cursorVideo.moveToNext());
                AWSToast.makeText(context.getApplicationContext(),
                                "last upload video:" + videoId, Toast.LENGTH_LONG)
                        .show();
            }

        } catch (Exception exx) {

        } finally {
            // Closing here covers normal completion, the early return and any exception.
            if (cursorImages != null)
                cursorImages.close();
            if (cursorVideo != null)
                cursorVideo.close();
        }
    }

}

/*
 * Computes a web-relay preview URL for one file and passes it, with the chosen MIME type, to an
 * overridable hook. doInBackground maps the display name to a preview MIME type and builds the URL
 * for image, text, audio or video types. onPostExecute calls previewUrlFinish on success and
 * convertFileError otherwise; the three hooks do nothing unless a subclass overrides them.
 * Cancelling the task also cancels the GetInternetTextTask held in the protected field, if one is
 * set.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.ItemFormatUtility;
import com.zallenor.utils.codec.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;

public class PreviewProcessTask extends BaseAsyncTask {
    public final static String TAG = "PreviewProcessTask";

    private String previewUrl;
    private String mimeType;

    public FsInfo fsinfo;
    private int position;

    protected GetInternetTextTask getInternetTextTask;


    public PreviewProcessTask(Context context, ApiConfig apiConfig, FsInfo fsinfo, int position) {
        this.context = context;
        this.apiConfig = apiConfig;
        this.fsinfo = fsinfo;
        this.position = position;
        usedDialog = false;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        status = 0;

        if (fsinfo != null) {
            mimeType = ItemFormatUtility.getPreviewPageMIMEType(fsinfo.display);
            // fsinfo.id must parse as a long. The URL is null when the type has no preview, yet
            // status still becomes 1, so the hook then receives null.
            previewUrl = getPreviewUrl(apiConfig, Long.parseLong(fsinfo.id), fsinfo.display, mimeType);
            status = 1;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (status == 1) {
            previewUrlFinish(previewUrl, mimeType);
        } else if (status == 403) {
            convertFileHttpError(status);
        } else {
            convertFileError();

        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Only cancels a child task that exists and has not already been cancelled.
        if (getInternetTextTask != null && !getInternetTextTask.isCancelled()) {
            getInternetTextTask.cancel(true);
        }
    }

    /**
     * Builds the web relay preview URL for the given file, or null if its type has no preview.
     */
    private String getPreviewUrl(ApiConfig apicfg, long persistentFileId, String currentDisplay, String mimeType) {

        String encodedURL = null;
        String text = null;
        // The device name is Base64-encoded and then URL-encoded for use in a query parameter; if
        // encoding fails it keeps the value reached so far.
        String device = Build.DEVICE;

        try {
            device = Base64.encodeToBase64String(device, "UTF-8");
            device = URLEncoder.encode(device, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // Common query suffix appended to image, text and video URLs; audio URLs do not carry it.
        String xheader = "&x-asc-device-name=" + device + "&x-asc-sid-version=" + ApiCookies.v_ClientVersion;

        boolean handled = false;
        if ("image/*".equals(mimeType)) {
            // check file type
            if (currentDisplay.toLowerCase().endsWith("jpg") || currentDisplay.toLowerCase().endsWith("gif") ||
                    currentDisplay.toLowerCase().endsWith("png") || currentDisplay.toLowerCase().endsWith("jpeg") ||
                    currentDisplay.toLowerCase().endsWith("bmp")) {
                // Requires the context to be an Activity, because the window size is read from its
                // WindowManager.
                WindowManager windowManager = ((Activity) context).getWindowManager();
                Point point = new Point();
                windowManager.getDefaultDisplay().getSize(point);
                int windowWidth = point.x;
                int windowHeight = point.y;
                // When both sides are below 1280 they are raised to 1280x1280; e.g. 720x1080
                // becomes 1280x1280, while 1080x1920 stays as is because the height already
                // reaches 1280.
                if (windowWidth < 1280 && windowHeight < 1280) {
                    windowWidth = 1280;
                    windowHeight = 1280;
                }

                // Parameter string for the resized photo; it is Base64-encoded and placed in the
                // URL path with a .jpg suffix.
                text = "pfd=" + persistentFileId + ",st=0,size=" + windowWidth + "x" + windowHeight + ",preview=1";
                text = Base64.encodeToBase64String(text);

                try {
                    encodedURL = "https://" + apicfg.getWebRelay() + "/webrelay/getresizedphoto/" +
                            apicfg.getToken() + "/" + URLDecoder.decode(text, "UTF-8") + ".jpg" +
                            "?dis=" + ApiCookies.sid + "&ecd=1" + xheader;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                AccessLogUtility.showInfoMessage(false, TAG, "URL: " + encodedURL, null);

                handled = true;
            }
        } else if ("text/*".equals(mimeType)) {
            // Text previews use the same pattern with different parameters and a .txt suffix.
            text = "fi=" + persistentFileId + ",pv=1,k=0";
            text = Base64.encodeToBase64String(text);
            try {
                encodedURL = "https://" + apicfg.getWebRelay() + "/webrelay/getfulltextcompanion/" + apicfg.getToken() + "/" +
                        URLDecoder.decode(text, "UTF-8") + ".txt?dis=" + ApiCookies.sid + "&ecd=1" + xheader;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            handled = true;
        } else if (mimeType.startsWith("audio/")) {
            // Audio uses a direct download link, with the file id in plain query parameters
            // instead of an encoded path segment.
            encodedURL = "https://" + apicfg.getWebRelay() + "/webrelay/directdownload/" + apicfg.getToken() +
                    "/?dis=" + ApiCookies.sid + "&fi=" + persistentFileId + "&pv=1";
            handled = true;
        } else if ("video/*".equals(mimeType)) {
            // Video previews request a snapshot image, encoded the same way as photos.
            text = "fi=" + persistentFileId + ",pv=1";
            text = Base64.encodeToBase64String(text);

            try {
                encodedURL = "https://" + apicfg.getWebRelay() + "/webrelay/getvideosnapshot/" +
                        apicfg.getToken() + "/" + URLDecoder.decode(text, "UTF-8") + ".jpg" +
                        "?dis=" + ApiCookies.sid + "&ecd=1" + xheader;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            handled = true;
        }

        // handled is set only in the branches that built a URL, so types that match no branch
        // return null.
        if (handled) {

            return encodedURL;
        }

        return null;
    }

    /**
     * Called on the UI thread after a successful run; displayurl may be null for types with no
     * preview.
     */
    protected void previewUrlFinish(String displayurl, String mimType) {

    }

    protected void convertFileHttpError(int errorcode) {

    }

    protected void convertFileError() {

    }
}

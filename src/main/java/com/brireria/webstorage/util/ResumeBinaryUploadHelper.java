/*
 * Resumes a file upload to a web relay server from a saved byte offset, streaming the rest of the
 * file in a chunked POST and parsing the XML reply into a response. doApi packs the token,
 * transaction id, offset and session id into a request. resumeBinaryUpload turns that request into
 * the relay query string. binaryUpload opens the connection, sets cookie and authorization
 * headers, skips the bytes the server already has and copies the remainder. While copying, it
 * polls the shared uploader state and the upload queue to detect cancellation, and it broadcasts
 * each change in percent through one static intent.
 */
package com.brireria.webstorage.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.util.Xml;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.WebRelayAPI;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ResumeBinaryUploadRequest;
import net.obmevia.aws.api.entity.ResumeBinaryUploadResponse;
import net.obmevia.aws.api.helper.BaseWebHelper;
import net.obmevia.aws.api.sax.BaseSaxHandler;
import net.obmevia.aws.api.sax.ResumeBinaryUpload;

import org.xml.sax.SAXException;

public class ResumeBinaryUploadHelper extends BaseWebHelper {
    private static final String TAG = ResumeBinaryUploadHelper.class.getSimpleName();
    /**
     * Bytes read from the file and written per loop pass, so progress is recomputed at most once
     * per chunk of this size.
     */
    private static final int BUFFER_SIZE = 1024;

    private long _upid;
    private String _token;
    private String _transId;
    /**
     * Number of file bytes the server already holds; binaryUpload skips this many bytes before
     * sending and starts its progress count from this value.
     */
    private long _offset = 0;
    private String _filepath;
    /**
     * Only the value 1 adds the igw=1 flag to the upload URL; any other value leaves it out.
     */
    private int _isGroupAware;
    private int _clientType;

    private Context _context;
    /** Private-cloud mode only: this helper's own connections trust the private server. */
    private SSLSocketFactory _sslSocketFactory;

    /**
     * Shared by all instances and created on the first report; every report overwrites its extras
     * before broadcasting, so one intent is reused for every update.
     */
    private static Intent m_broadcast_intent;

    /**
     * Stores the upload parameters as given; doApi and binaryUpload read them later, so one
     * instance serves one resume of one transaction.
     */
    public ResumeBinaryUploadHelper(Context context, String token, long upid, String transactionId, long offset,
            String filePath, int isGroupAware, int clientType) {
        _context = context;
        this._token = token;
        this._upid = upid;
        this._transId = transactionId;
        this._offset = offset;
        this._filepath = filePath;
        this._isGroupAware = isGroupAware;
        this._clientType = clientType;
        // The private-cloud flag is read through the application-wide context, not the context
        // passed in.
        if (ASUSWebstorage.applicationContext.getResources().getBoolean(R.bool.privatecloudmode)) {
            SSLContext sslcontext = null;
            try {
                sslcontext = SSLContext.getInstance("TLS");
                sslcontext.init(null, new TrustManager[] { new UploadTaskTrustManager() }, new SecureRandom());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            _sslSocketFactory = sslcontext.getSocketFactory();
        }
    }

    /**
     * Combines the constructor's fields with the current global session id; any failure is logged
     * and rethrown as an IOException carrying only the message, and a null result from
     * binaryUpload passes through unchanged.
     */
    @Override
    protected ApiResponse doApi(ApiConfig config) throws MalformedURLException, ProtocolException, IOException,
            SAXException {
        ResumeBinaryUploadRequest request = new ResumeBinaryUploadRequest();
        request.setToken(_token);
        request.setTransactionId(_transId);
        request.setOffset(_offset);
        request.setSID(ApiCookies.sid);
        try {
            return resumeBinaryUpload(request, config, _filepath);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            throw new IOException(e.getMessage());
        }
    }

    public ResumeBinaryUploadResponse resumeBinaryUpload(ResumeBinaryUploadRequest request, ApiConfig apiConfig,
            String filePath) throws Exception {
        // tk carries the token, tx the transaction id and dis the session id. The offset is not
        // part of the URL; it goes to binaryUpload as an argument. For example, token abc,
        // transaction t1 and sid s give /webrelay/resumebinaryupload/?tk=abc&tx=t1&dis=s.
        StringBuilder sbUrl = new StringBuilder();
        sbUrl.append("/webrelay/");
        sbUrl.append("resumebinaryupload/");
        sbUrl.append("?tk=");
        sbUrl.append(request.getToken());
        sbUrl.append("&tx=");
        sbUrl.append(request.getTransactionId());
        sbUrl.append("&dis=");
        sbUrl.append(request.getSID());
        if (_isGroupAware == 1)
            sbUrl.append("&igw=1");
        // The cast relies on the ResumeBinaryUpload handler's getResponse producing a
        // ResumeBinaryUploadResponse.
        return (ResumeBinaryUploadResponse) binaryUpload(_context, apiConfig, sbUrl.toString(), filePath, _upid,
                request.getTransactionId(), request.getOffset(), new ResumeBinaryUpload());
    }

    /**
     * Runs the transfer synchronously. On success it returns the handler's parsed response. On
     * cancellation it returns a response with status -2. If reading fails after the file has been
     * removed, it returns one with status 219. If any other exception escapes, it returns null.
     */
    @SuppressWarnings("deprecation")
    protected ApiResponse binaryUpload(Context context, ApiConfig apiConfig, String apiUrl, String filePath,
            long upid, String transId, long offset, BaseSaxHandler handler) {
        // Collects error text: an authorization failure is recorded here and the upload still
        // proceeds, and a read failure later replaces that text with its own message.
        StringBuilder sbError = new StringBuilder();
        try {
            File file = new File(filePath);
            String fileName = file.getName();
            final DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            // The scheme is always HTTPS to the configured relay host, with apiUrl appended
            // directly, so apiUrl must begin with a slash.
            String strUrl = "https://" + apiConfig.getWebRelay() + apiUrl;
            final URL url = new URL(strUrl);
            final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The socket factory is non-null only when the constructor ran in private-cloud mode.
            if (_sslSocketFactory != null && conn instanceof HttpsURLConnection) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(_sslSocketFactory);
                ((HttpsURLConnection) conn).setHostnameVerifier(new UploadTaskHostnameVerifier());
            }

            // Build cookie request property. The format like "sid=99999;c=c;v=2.0;EEE_MANU=ASUS;EEE_PROD=PAD;OS_VER=4.1"
            StringBuilder sbCookie = new StringBuilder();
            sbCookie.append("sid=").append(ApiCookies.sid).append(";");
            sbCookie.append("c=").append(String.valueOf(_clientType)).append(";");
            sbCookie.append("v=").append(ApiCookies.v_ClientVersion).append(";");
            sbCookie.append("EEE_MANU=").append(ApiCookies.EEE_MANU_Maunfactory).append(";");
            sbCookie.append("EEE_PROD=").append(ApiCookies.EEE_PROD_ProductModal).append(";");
            sbCookie.append("OS_VER=").append(Build.VERSION.SDK).append(";");
            conn.setRequestProperty("extension-pragma", sbCookie.toString());
            conn.setRequestProperty("Cookie", sbCookie.toString());

            // If composing the header throws, this stays null and the request is still sent with
            // that null value for Authorization.
            String developerAuthorization = null;
            try {
                WebRelayAPI api = new WebRelayAPI(apiConfig.getWebRelay(), "https://approxy.asuswebstorage.com/api/",
                        apiConfig.isPrivate);
                developerAuthorization = api.composeAuthorizationHeader();
            } catch (Exception e) {
                sbError.append("Composing developer authorization string error:");
                sbError.append(e.getMessage());
            }
            final long fileSize = file.length();
            if (ASUSWebstorage.DEBUG) {
                Log.i("read", "fileSize:" + fileSize);
                Log.i("read", "offset:" + offset);
                Log.i("read", "contentLength:" + (fileSize - offset));
            }
            // A chunk length of 0 lets the connection choose its default chunk size, so the body
            // streams without a known length and without buffering the whole file.
            conn.setChunkedStreamingMode(0);
            conn.setRequestProperty("Authorization", developerAuthorization);
            // Thirty seconds for connecting and thirty for each read.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);

            conn.setRequestMethod("POST");

            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data");
            conn.connect();
            // The output stream is obtained after connect, and it is buffered so the small writes
            // are batched.
            final DataOutputStream ds = new DataOutputStream(new BufferedOutputStream(conn.getOutputStream()));

            // When resuming, the file stream is advanced past the bytes the server has; skip may
            // return fewer than requested, so a second skip is tried for the rest. Example: offset
            // 500 in a 2000-byte file reports 25 percent before any data is sent.
            if (offset > 0) {
                long skipped = dis.skip(offset);
                System.out.println("offset: " + offset + ", skipped: " + skipped);
                if (skipped < offset) {
                    skipped = dis.skip(offset - skipped);
                }
                int resumeProgress = (int) (((double) skipped / (double) fileSize) * 100);
                reportUploadProgress(context, upid, fileName, resumeProgress);
                if (ASUSWebstorage.DEBUG) {
                    Log.i("read", "Continue Upload, progress:" + resumeProgress);
                }
            }

            // Bytes sent so far, counted from the resume offset
            long totalRead = offset;
            // Starts at -1 so the first sent chunk always triggers a report, even if its percent
            // equals the resume value.
            int progress = -1;
            byte buf[] = new byte[BUFFER_SIZE];
            int bytesRead = 0;
            boolean tempUploadCancel = false;
            try {

                while ((bytesRead = dis.read(buf)) != -1) { // Continue Upload.
                    // When the uploader has no current item or is not uploading, the queue row for
                    // upid decides. If the row is missing or its status is -2, the loop stops and
                    // the upload is marked cancelled. Progress is not reported on this path.
                    if (AWSUploader.uploadingItem == null || !AWSUploader.isUploading) {
                        UploadItem uploadQueueItem = UploadQueueHelper.getUploadQueueItem(context, upid);
                        if (uploadQueueItem == null || uploadQueueItem.status == -2) {
                            tempUploadCancel = true;
                            break;
                        }
                        // Not cancelled, but no upload is active: the chunk is still sent
                        ds.write(buf, 0, bytesRead);
                        totalRead += bytesRead;
                        continue;
                    }
                    ds.write(buf, 0, bytesRead);
                    totalRead += bytesRead;
                    // Example: a 2000-byte file resumed at 500 reaches 1524 after one 1024-byte
                    // chunk, giving 76; a broadcast happens only when this whole percent changes.
                    int newProgress = (int) (((double) totalRead / (double) fileSize) * 100);
                    if (progress != newProgress) {
                        reportUploadProgress(context, upid, fileName, newProgress);
                        if (ASUSWebstorage.DEBUG) {
                            Log.i("read", "totalRead:" + totalRead + " ,progress:" + newProgress);
                        }
                        progress = newProgress;
                    }
                }
            } catch (IOException ex) {
                Log.i("read", "totalRead:" + totalRead);
                // Clears any earlier authorization error so only the read error appears in the
                // logged message.
                sbError.delete(0, sbError.length());
                sbError.append("Uploading file to server error:").append(ex.getMessage());
                Log.e(TAG, sbError.toString(), ex);
                // If the file still exists, the exception is rethrown to the outer catch, which
                // prints it and returns null; otherwise the handler's response is returned with
                // status 219.
                if (file.exists()) { // temporary file exists
                    throw ex;
                } else {
                    handler.getResponse().setStatus(219);
                    return handler.getResponse();
                }
            }
            // Flush pushes the last buffered bytes before close ends the chunked body; the server
            // reply is read only after this.
            dis.close();
            ds.flush();
            ds.close();

            // On cancellation the server's reply is never read, and the response carries the same
            // -2 used for cancelled queue items.
            if (tempUploadCancel) {
                handler.getResponse().setStatus(-2);
                return handler.getResponse();
            } else {
                // The SAX handler fills its response from the server's XML reply, decoded as
                // UTF-8, and the connection is disconnected after parsing.
                Xml.parse(conn.getInputStream(), Xml.Encoding.UTF_8, handler);
                conn.disconnect();
                return handler.getResponse();
            }
        } catch (Exception ex) {
            // Failures from opening the file, connecting, parsing or a rethrown read error all end
            // here and lead to the null return below.
            ex.printStackTrace();
        }
        return null;
    }

    private class UploadTaskTrustManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }

    private class UploadTaskHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    }

    /**
     * Sets the percent, upid and file extras on the shared intent and copies the percent onto the
     * uploader's current item if there is one. It then broadcasts through the given context; with
     * a null context the item is still updated but nothing is sent.
     */
    protected static void reportUploadProgress(final Context context, final long upid, final String file,
            final int progress) {
        if (m_broadcast_intent == null) {
            m_broadcast_intent = new Intent();
            m_broadcast_intent.setAction(AWSUploader.UPLOADPERCENTUPDATE);
        }
        m_broadcast_intent.putExtra("percent", progress);
        m_broadcast_intent.putExtra("upid", upid);
        m_broadcast_intent.putExtra("file", file);
        if (AWSUploader.uploadingItem != null)
            AWSUploader.uploadingItem.percent = progress;
        if (context != null) {
            context.sendBroadcast(m_broadcast_intent);
        }
    }
}

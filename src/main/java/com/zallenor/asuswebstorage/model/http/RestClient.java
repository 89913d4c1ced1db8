/*
 * Sends one file to the web relay's direct-upload endpoint as an HTTPS multipart POST and turns
 * the XML reply into an ApiResponse or a typed exception. UploadArtifact builds the URL and the
 * form fields, and CallFunction writes those fields in key order and then the file bytes,
 * broadcasting progress through reportUploadProgress as it goes. Writing depends on shared
 * AWSUploader state: bytes are sent only while an uploading item is set and the uploading flag is
 * true. A successful reply updates the queue row only when that item's index equals the request's
 * upid.
 */
package com.zallenor.asuswebstorage.model.http;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.util.Xml;

import com.brireria.webstorage.util.StringUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;
import com.zallenor.utils.codec.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.WebRelayAPI;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.DirectUploadResponse;
import net.obmevia.aws.api.exception.AAAException;
import net.obmevia.aws.api.exception.AAAFreezeException;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.BackupPCNotExistException;
import net.obmevia.aws.api.exception.CIDCountException;
import net.obmevia.aws.api.exception.CaptchaException;
import net.obmevia.aws.api.exception.FileExistedException;
import net.obmevia.aws.api.exception.HttpException;
import net.obmevia.aws.api.exception.NoMoreWSSpaceException;
import net.obmevia.aws.api.exception.OTPAuthException;
import net.obmevia.aws.api.exception.OTPCidException;
import net.obmevia.aws.api.exception.OTPLockException;
import net.obmevia.aws.api.exception.RegisterException;
import net.obmevia.aws.api.exception.TokenOutOfTimeException;
import net.obmevia.aws.api.exception.UnknowErrorException;
import net.obmevia.aws.api.exception.UrlException;
import net.obmevia.aws.api.sax.DirectUpload;

import org.xml.sax.SAXException;

/**
 * All members are static, so the cached progress intent further down is shared by every caller in
 * the process.
 */
public class RestClient {

    private static final int CONNECTION_TIMEOUT = 100000;
    /**
     * Every part opens with twoHyphens + boundary + end, and the body ends with twoHyphens +
     * boundary + twoHyphens + end, which matches the boundary named in the Content-Type header.
     */
    private final static String boundary = "*****";
    private final static String twoHyphens = "--";
    private final static String end = "\r\n";
    static final String TAG = "RestClient";
    static final boolean DEBUG = false;

    /**
     * Reads the stream line by line with the platform default charset, ending each line with "\n"
     * even when the source had none at the end. On an IOException it returns what was read so far,
     * and it always closes the stream.
     */
    private static String convertStreamToString(InputStream is) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Collects parallel name and value lists for CallFunction, which turns every name except
     * "filename" into a form field. With fileSize 0 and isArtifact false, the fields sent are at,
     * pa, rn and upid, and the file at item.path becomes the file part.
     */
    public static ApiResponse UploadArtifact(ApiConfig apiCfg, UploadItem item, Context context, boolean isArtifact, long fileSize) throws APIException {

        Vector<String> paramsHeader = new Vector<String>();
        Vector<String> params = new Vector<String>();

        // A missing config or token falls back to the config stored under "0", so the URL below
        // always has a token to embed.
        if (apiCfg == null || apiCfg.getToken() == null)
            apiCfg = ASUSWebstorage.getApiCfg("0");

        // The token goes into the path and the session id into the query string; the log line that
        // follows leaves both out.
        String url = "https://" + apiCfg.getWebRelay() + "/webrelay/directupload/" + apiCfg.getToken() + "/?dis=" + ApiCookies.sid;
        Log.d("RestClient::UploadArtifact", "url: https://" + apiCfg.getWebRelay() + "/webrelay/directupload/");
        paramsHeader.add("upid");
        params.add(String.valueOf(item.idx));

        paramsHeader.add("at");
        // The attribute XML is URL-encoded so it reaches the multipart writer as plain ASCII.
        params.add(URLEncoder.encode(getUploadAttribute(item)));

        paramsHeader.add("pa");
        params.add(String.valueOf(item.uploadFolder));

        // The size field is sent only for a positive size, so a caller passing 0 or a negative
        // value leaves it out.
        if (fileSize > 0) {
            paramsHeader.add("fi");
            params.add(String.valueOf(fileSize));
        }
        if (isArtifact) {
            paramsHeader.add("ar");

            // "1", artifact
            params.add("1");
        }
        if (item.isGroupware == 1) {
            try {
                WebRelayAPI wrapi = new WebRelayAPI(apiCfg.getWebRelay(),
                        "https://gateway.example/api/", apiCfg.isPrivate);
                String atrz = wrapi.composeAuthorizationHeader();
                // The groupware parameters are added to the query string already built. A
                // failure while composing the header is swallowed, and the
                // upload goes ahead without the groupware parameters.
                url += "&igw=1&atrz=" + URLEncoder.encode(new String(Base64.encodeToBase64String(atrz)));
            } catch (Exception e) {
                StringBuilder xb = new StringBuilder();
                xb.append("Composing developer authorization string error:");
                xb.append(e.getMessage());
            }
        }

        paramsHeader.add("rn");
        // The display name is Base64-encoded and then URL-encoded, which keeps non-ASCII names out
        // of the raw form body.
        params.add(URLEncoder.encode(new String(Base64.encodeToBase64String(item.uploadFileName))));

        paramsHeader.add("filename");
        // This value is a local file path. CallFunction opens it for the file part and never sends
        // it as a field.
        params.add(item.path);

        return CallFunction(apiCfg, url, paramsHeader.toArray(new String[0]), params.toArray(new String[0]),
                context);
    }

    /**
     * Writes the request body, streams the file, parses the reply with DirectUpload and maps its
     * status. It returns only on status 0. Every other path ends in an exception, and failures
     * that are caught and logged all reach the UnknowErrorException at the end.
     */
    private static ApiResponse CallFunction(ApiConfig apiCfg, String url, String[] paramsHeader, String[] params, Context context) throws APIException {

        ApiResponse aResp = null;

        DirectUpload fxdRes = new DirectUpload();
        InputStream is = null;
        DataInputStream fileInputStream = null;
        HttpsURLConnection conn = null;

        // A TreeMap sends the fields in key order; for the fields UploadArtifact builds, the order
        // is ar, at, fi, pa, rn, upid.
        SortedMap<String, String> map = new TreeMap<String, String>();
        String fileName = "";
        File upload = null;
        String upid = "";
        long totalRead = 0;
        try {

            // paramsHeader and params must be the same length, with matching indexes. upid is kept
            // both as a field and as the id used for progress and queue lookups.
            for (int i = 0; i < paramsHeader.length; i++) {
                if (paramsHeader[i].equals("upid")) {
                    upid = params[i];
                    map.put(paramsHeader[i], params[i]);
                }
                else if (paramsHeader[i].equals("filename")) {
                    File f = new File(params[i]);
                    upload = f;
                    fileName = f.getName();
                }
                else {
                    map.put(paramsHeader[i], params[i]);
                }
            }

            String header = "sid=" + ApiCookies.sid + ";c=" + ApiCookies.c_ClientType + ";v=" + ApiCookies.v_ClientVersion + ";EEE_MANU=" + ApiCookies.EEE_MANU_Maunfactory + ";EEE_PROD=" + ApiCookies.EEE_PROD_ProductModal + ";OS_VER=" + Build.VERSION.SDK + ";";

            URL connectURL = new URL(url);
            conn = (HttpsURLConnection) connectURL.openConnection();

            conn.setDoOutput(true);
            conn.setDoInput(true);

            // Both connect and read use 15 seconds.
            int timeout = 15 * 1000;
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);

            conn.setRequestMethod("POST");
            conn.setRequestProperty("extension-pragma", header);
            conn.setRequestProperty("Cookie", header);
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            conn.connect();

            // DataOutputStream.writeBytes keeps only the low byte of each char. That is why the
            // file name below is written as its UTF-8 bytes instead.
            DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(conn.getOutputStream()));
            for (String s : map.keySet()) {
                addMultiPartString(dos, s, map.get(s));
            }

            dos.writeBytes(twoHyphens + boundary + end);
            dos.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"");
            dos.write(fileName.getBytes("utf-8"));
            dos.writeBytes("\"" + end);
            dos.writeBytes(end);

            // transfer data
            fileInputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(upload)));
            int bytesRead = -1;
            // The file is copied in 1024-byte chunks. Progress is checked after each chunk.
            byte[] buffer = new byte[1024];

            int lastPercent = -1;
            // Each read chunk is written only while an item is uploading; otherwise the bytes are
            // dropped and the loop either keeps reading or stops, and the request is not sent.
            boolean dropped = false;
            while ((bytesRead = fileInputStream.read(buffer)) != -1) {

                // send percent update
                if (AWSUploader.getUploadingItem() != null && AWSUploader.getIsUploading() == true) {
                    dos.write(buffer, 0, bytesRead);
                    totalRead += bytesRead;
                    double percent = (double) totalRead;
                    double fileLength = upload.length();
                    // Progress counts only bytes actually written. For a 2048-byte file, the first
                    // chunk gives totalRead 1024, so (1024 / 2048) * 100 = 50.
                    int progress = (int) ((percent / fileLength) * 100);
                    // A broadcast is sent only when the whole-number percent changes, which keeps
                    // small chunks from flooding receivers.
                    if (lastPercent != progress) {
                        reportUploadProgress(context, Long.parseLong(upid), fileName,
                                progress);

                        if (ASUSWebstorage.DEBUG)
                            Log.i("read",
                                    "totalRead:" + totalRead
                                            + " ,progress:"
                                            + progress);
                        lastPercent = progress;
                    }
                }
                else {
                    dropped = true;
                    // check uploaddb item, if cancel upload did and then
                    // the upload item not delete yet, we should continue to
                    // next round and
                    // let other thread delete it.
                    UploadItem uItem = UploadQueueHelper.getUploadQueueItem(context, Long.parseLong(upid));
                    // A queue row that still exists without status -2 keeps the loop reading and
                    // discarding. A missing row or status -2 stops the read at once, and both
                    // paths reach the -2 exception below.
                    if (uItem != null && uItem.status != -2) {
                        continue;
                    }
                    break;
                }

            }
            // A cancelled or paused upload ends here, so a part of the file is never posted as the
            // whole of it.
            if (dropped)
                throw new HttpException("-2");
            // send multipart form data necesssary after file data...

            dos.writeBytes(end);
            // The closing boundary carries trailing hyphens, which marks the last part.
            dos.writeBytes(twoHyphens + boundary + twoHyphens + end);

            // close streams
            dos.flush();
            dos.close();

            is = conn.getInputStream();
            try {
                // A non-200 HTTP code never reaches the XML parser: 403 becomes
                // TokenOutOfTimeException, and any other code becomes UnknowErrorException.
                if (conn.getResponseCode() != 200) {
                    if (conn.getResponseCode() == 403) {

                        throw new TokenOutOfTimeException("RestClient");
                    }
                    else {
                        throw new UnknowErrorException("RestClient");
                    }
                }

                // DirectUpload is the SAX handler; parsing fills it, and getResponse returns the
                // result.
                Xml.parse(is, Xml.Encoding.UTF_8, fxdRes);
                aResp = fxdRes.getResponse();

                if (ASUSWebstorage.applicationContext != null) {
                    // The queue row is updated only on status 0 and only if the uploader is still
                    // on the same item, so a reply for a replaced item changes nothing.
                    if (aResp.getStatus() == 0 && AWSUploader.getUploadingItem() != null
                            && AWSUploader.getUploadingItem().idx == Long.valueOf(upid))
                    {
                        // after double confirm , change status, if succeed
                        long _fileId = AWSUploader.getUploadingItem().uploadFileId;
                        DirectUploadResponse dup_resp = (DirectUploadResponse) aResp;
                        String tempId = dup_resp.getFileId();
                        // The file id from the reply wins when it is non-empty. Otherwise the
                        // item's existing uploadFileId is stored.
                        if (StringUtil.isEmpty(tempId) == false)
                            _fileId = Long.parseLong(tempId);

                        UploadQueueHelper.updateItemStatus(ASUSWebstorage.applicationContext,
                                Long.valueOf(upid), aResp.getStatus(),
                                AWSUploader.getUploadingItem().uploadFileName, _fileId);
                    }
                }

                // Maps server status codes to typed exceptions. Only 0 returns normally.
                switch (aResp.getStatus()) {
                    case 0:
                        return aResp;
                    case 2:
                        throw new AAAException("RestClient");
                    case 214:
                        throw new FileExistedException("RestClient");
                    case 218:
                        throw new BackupPCNotExistException("RestClient");
                    case 224:
                        // The shared space flag is cleared before the throw, so other uploader
                        // code sees that quota is exhausted.
                        AWSUploader.isSpaceEnough = false;
                        throw new NoMoreWSSpaceException("RestClient");
                    case 226:
                        throw new AAAFreezeException("RestClient");
                    case 234:
                        throw new RegisterException("RestClient");
                    case 403:
                        /* Should refresh Token? */
                        throw new TokenOutOfTimeException("RestClient");
                    case 999:
                        throw new UnknowErrorException("RestClient");
                    case 504:
                        throw new OTPAuthException("RestClient");
                    case 505:
                        throw new OTPLockException("RestClient");
                    case 506:
                        throw new CIDCountException("RestClient");
                    case 507:
                        throw new OTPCidException("RestClient");
                    case 508:
                        throw new CaptchaException("RestClient", null);
                    // Unlisted statuses leave the switch and reach the UnknowErrorException at the
                    // end of the method.
                    default:

                        break;
                } // switch
            }
            catch (MalformedURLException e) {

                Log.w("RestClient:CallFunction", e.getMessage());
                throw new UrlException(e.getMessage());
            }
            catch (ProtocolException e) {

                Log.w("RestClient:CallFunction", e.getMessage());
                throw new HttpException(e.getMessage());
            }
            catch (IOException e) {
                Log.w("RestClient:CallFunction", e.getMessage());
                throw new HttpException(e.getMessage());
            }
            catch (SAXException e) {
                // An unparsable reply is only logged, so control continues to the stream close and
                // then to the final UnknowErrorException.
                Log.e("RestClient:CallFunction", e.getMessage());
            }

            // unparsable response or unexpected status: fall through to the unknown error
            is.close();
        } // try

        catch (IOException e) {
            // Errors caught here are logged and not rethrown. The finally block still runs, and
            // the method ends with UnknowErrorException.
            Log.e("RestClient:CallFunction", e.getMessage());
        }
        catch (IllegalStateException e) {
            Log.e("RestClient:CallFunction", e.getMessage());
        }
        catch (IllegalArgumentException e) {
            Log.e("RestClient:CallFunction", e.getMessage());
        }
        finally {

            // The file stream and the connection are released on every path, including a
            // successful return from the switch.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (conn != null) {
                conn.disconnect();

            }
        }
        // Reached only when no success was returned and no typed exception was thrown.
        throw new UnknowErrorException("RestClient");
    }

    /**
     * Writes one text part. The value goes through writeBytes, so it must already be single-byte
     * text; UploadArtifact URL-encodes the values that can hold other characters.
     */
    private static void addMultiPartString(DataOutputStream dos, String fieldName, String fiedlValue) throws IOException {
        dos.writeBytes(twoHyphens + boundary + end);
        dos.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\"" + end);
        dos.writeBytes("Content-Type: text/plain; charset=UTF-8" + end);
        dos.writeBytes("Content-Transfer-Encoding: 8bit" + end);
        dos.writeBytes(end);
        dos.writeBytes(fiedlValue);
        dos.writeBytes(end);
    }

    /**
     * Builds the attribute XML sent as the at field. Times are whole seconds as decimal strings.
     */
    private static String getUploadAttribute(UploadItem item) {
        // It's a time stamp representing seconds since Jan 1 1970.
        Date date = new Date();
        String millis = String.valueOf(date.getTime() / 1000);
        File file = new File(item.path);

        Attribute attr = new Attribute();

        // Creation and access times are set to the current time.
        attr.setCreationtime(millis);
        attr.setLastaccesstime(millis);
        if (file.exists())
            attr.setLastwritetime(String.valueOf(file.lastModified() / 1000));
        else
            attr.setLastwritetime(millis);

        // The client type attribute is filled from ApiCookies.sid, and the machine name is fixed
        // to "android".
        attr.setClienttype(ApiCookies.sid);
        attr.setxMachinename("android");
        return attr.toXml();

    }

    /**
     * Encodes the string as UTF-8 bytes and decodes those bytes as Big5. If either charset is
     * unsupported, it returns an empty string.
     */
    public static String ChineseToUnicode(String str) {
        String result = "";
        try {
            result = new String(str.getBytes("utf-8"), "Big5");
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Created on first use and reused after that. Each report overwrites its extras before
     * sending.
     */
    private static Intent m_broadcast_intent;

    /**
     * Broadcasts percent, upid and file name to receivers in this app's package, then mirrors the
     * percent onto the current uploading item.
     */
    protected static void reportUploadProgress(Context context, long id, String filename,
            int percent) {

        if (m_broadcast_intent == null) {
            m_broadcast_intent = new Intent();
            m_broadcast_intent.setAction(AWSUploader.UPLOADPERCENTUPDATE);
            m_broadcast_intent.setPackage(context.getPackageName());
        }
        m_broadcast_intent.putExtra("percent", percent);
        m_broadcast_intent.putExtra("upid", id);
        m_broadcast_intent.putExtra("file", filename);
        if (context != null)
            context.sendBroadcast(m_broadcast_intent);
        // The percent is stored on whatever item is uploading at that moment, without checking
        // that its index equals id.
        if (AWSUploader.getUploadingItem() != null)
            AWSUploader.getUploadingItem().percent = percent;
    }
}

/*
 * Uploads one local file to the web relay's direct-upload endpoint as a multipart POST and turns
 * the XML reply into an ApiResponse or a typed exception. UploadArtifact builds parallel
 * name/value arrays from an UploadItem, together with the URL. CallFunction then splits out the
 * file path and sends the remaining values as sorted text parts plus the file. Percent progress is
 * broadcast through reportUploadProgress while the body is written. Session data comes from the
 * static ApiCookies fields, and a successful reply for the item currently being uploaded also
 * updates its upload queue record.
 */
package net.obmevia.aws.model.http;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.util.MySSLSocketFactory;
import android.util.Xml;

import com.brireria.webstorage.util.StringUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.utils.codec.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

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
import net.obmevia.aws.api.exception.NoMoreWSSpaceException;
import net.obmevia.aws.api.exception.OTPAuthException;
import net.obmevia.aws.api.exception.OTPCidException;
import net.obmevia.aws.api.exception.OTPLockException;
import net.obmevia.aws.api.exception.RegisterException;
import net.obmevia.aws.api.exception.TokenOutOfTimeException;
import net.obmevia.aws.api.exception.UnknowErrorException;
import net.obmevia.aws.api.exception.UrlException;
import net.obmevia.aws.api.sax.DirectUpload;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xml.sax.SAXException;

public class RestClient {
	
	static final String TAG = "RestClient";
	static final boolean DEBUG = false;
	
	/**
	 * Milliseconds, used for both the connect and the socket read timeout, so each is 100 seconds.
	 */
	private static final int CONNECTION_TIMEOUT = 100000;
	
    /**
     * Reads the whole body line by line and appends a newline after every line, so non-empty
     * output always ends with one. On a read error the text read so far is returned, and the
     * stream is closed in every case.
     */
    private static String convertStreamToString(InputStream is) {
    	BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    	StringBuilder sb = new StringBuilder();
		try {
	    	String line = null;
	    	while((line = reader.readLine()) != null) {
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
	 * Names and values are kept in two vectors filled in step, so index i of each belongs
	 * together. "filename" must carry the local path, because CallFunction removes it from the
	 * text parts and uploads that file instead. fi is sent only when fileId is positive, and ar=1
	 * only when isAutoRename is set.
	 */
	public static ApiResponse UploadArtifact(ApiConfig apicfg, UploadItem uitem, Context context, boolean isAutoRename, long fileId) throws APIException {
		Vector<String> pNames = new Vector<String>();
		Vector<String> pVals = new Vector<String>();

		// Falls back to the stored config for key "0" when no config or no token was given, since
		// both the relay host and the token go into the URL.
		if( apicfg == null || apicfg.getToken() == null )
			apicfg = ASUSWebstorage.getApiCfg("0");
		
		String url = "https://"+apicfg.getWebRelay()+"/webrelay/directupload/"+apicfg.getToken()+"/?dis="+ApiCookies.sid;			
		Log.d(TAG+"::UploadArtifact", "url: "+url);		
		
		// upload id
		pNames.add("upid");
		pVals.add( String.valueOf( uitem.idx ) );
		
		// attribute
		pNames.add("at");
		// The attribute XML is URL-encoded before it becomes a multipart text value.
		pVals.add( URLEncoder.encode( getUploadAttribute(uitem) ) );

		// parent id
		pNames.add("pa");
		pVals.add(String.valueOf( uitem.uploadFolder ));
		
		if(fileId > 0 )
		{
			pNames.add("fi");
			pVals.add(String.valueOf(fileId));
		}
		
		if(isAutoRename)
		{
			pNames.add("ar");
			pVals.add("1");
		}
		
		// If composing the groupware authorization throws, the exception is swallowed and the
		// upload continues with the URL unchanged.
		if( uitem.isGroupware == 1 ){
			try{
				WebRelayAPI wr = new WebRelayAPI(apicfg.getWebRelay(), "https://approxy.example/api/", apicfg.isPrivate);
				String authorization = wr.composeAuthorizationHeader();
	
				// The URL already holds "?dis=", so the groupware flag and the Base64 authorization
				// are added to that query string.
				url = url+"&igw=1&atrz="+URLEncoder.encode(new String(Base64.encodeToBase64String(authorization)));
	
			}catch(Exception e){
				new StringBuilder().append("Composing developer authorization string error:").append(e.getMessage());
			}
		}
		
		// real name
		pNames.add("rn");
		// The real file name is Base64-encoded and then URL-encoded, so non-ASCII names travel as
		// plain ASCII in the text part.
		byte[] byteEncode = Base64.encodeToBase64String(uitem.uploadFileName);
		pVals.add( URLEncoder.encode( new String(byteEncode)));


		// file object
		pNames.add("filename");
		pVals.add( uitem.path );
				
		// Passing an empty array makes toArray allocate a new array of the vector's exact size.
		String[] paramNames = {};
		String paramNames1[] = pNames.toArray(paramNames);
		String[] paramVals = {};
		String paramVals1[] = pVals.toArray(paramVals);

		return CallFunction(apicfg, url, paramNames1, paramVals1, context);
	}
    
    /**
     * Returns only when the reply's status is 0, and every other outcome ends in an exception.
     * Known statuses map to their own exceptions. I/O or protocol faults while reading the reply
     * become HttpException. Any other caught error, or an unmapped status, is logged and ends in
     * UnknowErrorException.
     */
    public static ApiResponse CallFunction(ApiConfig apicfg, String url, String[] paramNames, String[] paramVals, Context context) throws APIException {
    	DirectUpload handler = new DirectUpload();
        // A fresh client and connection manager are built for each call and shut down in the
        // finally block, so no connections carry over between uploads.
        SchemeRegistry supportedSchemes = new SchemeRegistry();  
        supportedSchemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80)); 
        supportedSchemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        HttpParams http_params = new BasicHttpParams();
        
        ClientConnectionManager ccm = new ThreadSafeClientConnManager(http_params,supportedSchemes);

        http_params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        HttpConnectionParams.setConnectionTimeout(http_params, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(http_params, CONNECTION_TIMEOUT);

        final HttpClient httpclient = new DefaultHttpClient(ccm, http_params);
                
    	if( paramNames == null )
    		paramNames = new String[0];
    	
    	if( paramVals == null )
    		paramVals = new String[0];
    	
    	// Names and values are paired by index, so unequal lengths cannot be matched.
    	if( paramNames.length != paramVals.length ) {
    		Log.w(TAG, "Incompatible nuber of param names and values, bailing on upload!");
    		throw new UnknowErrorException(TAG);
    	}
    	
        SortedMap<String,String> sig_params = new TreeMap<String,String>();
        try{
        	String fileName= "";
        	File file = null;
        	String upid = "";
	        // upid is both remembered for progress reports and kept as a text part, while filename
	        // is removed from the text parts and becomes the file part. The TreeMap orders the
	        // remaining parts by name, e.g. ar, at, fi, pa, rn, upid.
	        for( int i=0; i<paramNames.length; i++ ) {
	        	if(paramNames[i].equals("upid"))
	        		upid = paramVals[i];
	        	else if(paramNames[i].equals("filename"))
	        	{
	        		file = new File(paramVals[i]);
	        		fileName = file.getName();
	        		continue;
	        	}
	        		
	            sig_params.put(paramNames[i],  paramVals[i]);
	        }
        	StringBuilder cookie = new StringBuilder();
    		// cookie
    		cookie.append("sid=").append(ApiCookies.sid).append(";").append("c=").append(ApiCookies.c_ClientType).append(";")
    			  .append("v=").append(ApiCookies.v_ClientVersion).append(";")
    			  .append("EEE_MANU=").append(ApiCookies.EEE_MANU_Maunfactory).append(";")
    			  .append("EEE_PROD=").append(ApiCookies.EEE_PROD_ProductModal).append(";")
    			  .append("OS_VER=").append(Build.VERSION.SDK).append(";");
    		String cookieStr = cookie.toString();
            
            HttpPost httppost = new HttpPost(url);
    		httppost.setHeader("extension-pragma", cookieStr);
    		httppost.setHeader("Cookie", cookieStr);
          
            // The anonymous subclass ties the monitored entity to this request. Cancelling aborts
            // the POST, shuts down the client's connections and throws HttpException "-2". Each
            // progress report is also broadcast through reportUploadProgress.
            MultipartEntityMonitored mp_entity = new MultipartEntityMonitored(context,
					upid, fileName)
			{
            	protected void cancelUpload() throws net.obmevia.aws.api.exception.HttpException {
            		super.cancelUpload();
            		httppost.abort();
					httpclient.getConnectionManager().shutdown();
            		throw new net.obmevia.aws.api.exception.HttpException("-2");
            	}
            	
            	protected void reportProgress(long upid, String fileName,
					int progress) {
					super.reportProgress(upid, fileName, progress);
					reportUploadProgress(context, upid, fileName, progress);
				}
			};
        	
	    	for (Map.Entry<String,String> entry : sig_params.entrySet()) {
	    		mp_entity.addPart(entry.getKey(), new StringBody(entry.getValue()) );
	    	}
	    	
	    	FileBody fb = new FileBody(file);
	    	mp_entity.addPart("userfile", fb);
        	
            httppost.setEntity(mp_entity);

            // Getting response
            HttpResponse response = httpclient.execute(httppost);
            
            // A reply without a body cannot be parsed, so it is treated as an unknown error.
            HttpEntity resEntity = response.getEntity();
            if (resEntity == null) {
            	throw new UnknowErrorException(TAG);
            }
            
            // The body is read before the status check, so it is consumed even when the status
            // leads to an exception. HTTP 403 maps to TokenOutOfTimeException and any other
            // non-200 code to UnknowErrorException.
            String content = convertStreamToString(resEntity.getContent());
            Log.d(TAG+"::CallFunction", "StatusCode: "+response.getStatusLine().getStatusCode());
            if( response.getStatusLine().getStatusCode() != 200 ) {
            	if(  response.getStatusLine().getStatusCode() == 403 ) {
            		throw new TokenOutOfTimeException(TAG);
            	} else {
            		throw new UnknowErrorException(TAG);
            	}
            }

            ApiResponse upresponse;            
            // The text is turned back into UTF-8 bytes to match the encoding given to the SAX
            // parser.
            InputStream is = new ByteArrayInputStream(content.toString().getBytes("UTF-8"));
            try {
            	Xml.parse(is, Xml.Encoding.UTF_8, handler);

            	upresponse = handler.getResponse();		
            	
            	// The queue record is updated only when the app context exists, the status is 0
            	// and the reply belongs to the item currently being uploaded. The file id from the
            	// reply replaces the item's stored id unless it is empty.
            	if(ASUSWebstorage.applicationContext != null && upresponse.getStatus() == 0)
            	{
            		if(AWSUploader.uploadingItem != null && AWSUploader.uploadingItem.idx == Long.valueOf(upid))
            		{
            			long fid = AWSUploader.uploadingItem.uploadFileId;
            			String fileid = ((DirectUploadResponse)upresponse).getFileId();
						if(!StringUtil.isEmpty(fileid))
							fid = Long.parseLong(fileid);
						UploadQueueHelper.updateItemStatus(ASUSWebstorage.applicationContext, Long.valueOf(upid), upresponse.getStatus(), AWSUploader.uploadingItem.uploadFileName, fid);
            		}
            	}
            	// Each listed status maps to its own exception, and 224 also clears the uploader's
            	// space flag before throwing. A status that is not listed falls out of the switch
            	// and ends in the UnknowErrorException at the method's end.
            	switch( upresponse.getStatus() ) {
	        		case 0:
	        			return upresponse;
	        		case 2:
	        			throw new AAAException(TAG);
	        		case 214: 
	        			throw new FileExistedException(TAG);
	        		case 234: 
	        			throw new RegisterException(TAG);
	        		case 218:
	        			throw new BackupPCNotExistException(TAG);
	        		case 403:
	        			throw new TokenOutOfTimeException(TAG);
	        		case 504: 
	        			throw new OTPAuthException(TAG);
	        		case 508:
	        			throw new CaptchaException(TAG, null);
	        		case 999:
	        			throw new UnknowErrorException(TAG);
	        		case 224:
	        			AWSUploader.isSpaceEnough = false;
	        			throw new NoMoreWSSpaceException(TAG);
	        		case 505:
	        			throw new OTPLockException(TAG);
	        		case 506:
	        			throw new CIDCountException(TAG);
					case 226:
						throw new AAAFreezeException(TAG);
	        		case 507:
	        			throw new OTPCidException(TAG);
	        		default:
	        	}

            } catch (MalformedURLException e) {
            	Log.w(TAG+"::CallFunction", e.getMessage());
				throw new UrlException(e.getMessage());
			} catch (ProtocolException e) {
				Log.w(TAG+"::CallFunction", e.getMessage());
				throw new net.obmevia.aws.api.exception.HttpException(e.getMessage());
			} catch (IOException e) {
				Log.w(TAG+"::CallFunction", e.getMessage());
				throw new net.obmevia.aws.api.exception.HttpException(e.getMessage());
			} catch (SAXException e) {
				// A parse failure is only logged, and control then falls through to the
				// UnknowErrorException at the end.
				Log.e(TAG+"::CallFunction", e.getMessage());
			} 
            
            is.close();
        } catch (ClientProtocolException e) {
        	// Errors from sending the request, including IOExceptions raised by execute, are only
        	// logged here and likewise end in UnknowErrorException.
        	Log.e(TAG+"::CallFunction", e.getMessage());
        } catch (IOException e) {
        	Log.e(TAG+"::CallFunction", e.getMessage());
        } catch (IllegalStateException e) {
        	Log.e(TAG+"::CallFunction", e.getMessage());
        } catch (IllegalArgumentException e) {
        	Log.e(TAG+"::CallFunction", e.getMessage());
        } finally {
        	// Runs on every exit, the successful return included, so each call's connection
        	// manager is shut down.
        	httpclient.getConnectionManager().shutdown();
        }

        throw new UnknowErrorException(TAG);
	}
    
    /**
     * Builds the attribute XML sent as "at", with all times in Unix seconds. Creation and
     * last-access are the current time. Last-write is the file's modification time, or the current
     * time when the file does not exist. For example, a lastModified of 12345678 ms becomes
     * "12345".
     */
    private static String getUploadAttribute(UploadItem uitem) {
    	String dateStr = String.valueOf( (new java.util.Date()).getTime() / 1000 );
    	
    	File uf = new File(uitem.path);
    	Attribute at = new Attribute();
    	
    	at.setCreationtime(dateStr);
    	at.setLastaccesstime(dateStr);
    	// The client type attribute is filled with the session id from ApiCookies.
    	at.setClienttype(ApiCookies.sid);

    	if( uf.exists() )
    		at.setLastwritetime( String.valueOf(uf.lastModified() / 1000) );
    	else
    		at.setLastwritetime(dateStr);
    	
    	at.setxMachinename("android");

		return at.toXml();
	}

    /**
     * Encodes the string as UTF-8 and decodes those bytes as Big5, returning an empty string if
     * either charset is unsupported.
     */
    public static String ChineseToUnicode(String s){
        String converted_string = "";

        try
        {
          converted_string = new String(s.getBytes("utf-8"),"Big5");
        }
        catch (UnsupportedEncodingException e)
        {
          e.printStackTrace();
        }

        return converted_string;
    }
    
	/**
	 * One intent is created lazily and reused, so each report overwrites the extras of the
	 * previous one.
	 */
	private static Intent m_broadcast_intent = null;
	/**
	 * Broadcasts the percent, upload id and file name, skipping the broadcast when ctx is null. It
	 * also stores the percent on the current uploading item, whether or not that item's id matches
	 * upid.
	 */
	protected static void reportUploadProgress(Context ctx, long upid, String file, int progress) {		
		if( m_broadcast_intent == null ) {
			m_broadcast_intent = new Intent( );
			m_broadcast_intent.setAction(AWSUploader.UPLOADPERCENTUPDATE);
		}
	
		m_broadcast_intent.putExtra("percent", progress);
		m_broadcast_intent.putExtra("upid", upid);
		m_broadcast_intent.putExtra("file", file);

		if( ctx != null )
			ctx.sendBroadcast(m_broadcast_intent);
		
		if(AWSUploader.uploadingItem != null)
			AWSUploader.uploadingItem.percent = progress;
	}
	/**
	 * Builds an SSL socket factory over an empty BKS keystore, loaded from no stream, with
	 * browser-compatible host name checking. Any failure becomes an AssertionError.
	 */
	private static MySSLSocketFactory newSslSocketFactory() {
		try {
			KeyStore trusted = KeyStore.getInstance("BKS");
			trusted.load(null, null);
			MySSLSocketFactory sslfactory = new MySSLSocketFactory(trusted);
			sslfactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			return sslfactory;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
		
}

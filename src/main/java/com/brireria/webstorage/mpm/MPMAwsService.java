/*
 * Background service that runs a profiling client and, over Wi-Fi, uploads finished session
 * archives to a web relay. Each start runs one upload pass on a worker thread: it asks the portal
 * for a regional service gateway, requests a token and relay host from that gateway, then posts
 * every non-empty session.zip as multipart form data and deletes its session folder on HTTP 200.
 * The stages pass results through the servicegateway, requestToken and webRelay fields, so they
 * must run in that order. Ten seconds after each start, profiling begins and a one-shot alarm is
 * set twelve hours ahead. When it fires, the receiver restarts this service and the cycle repeats.
 */
package com.brireria.webstorage.mpm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.util.Xml;

import com.brireria.homecloud.GetRequestTokenSAXXHandler;
import com.brireria.homecloud.GetServicegatewaySAXXHandler;
import com.brireria.homecloud.Utils;
import com.brireria.webstorage.util.FileUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.intel.mpm.Client;
import com.intel.mpm.clientInterface.IClient;
import com.intel.mpm.clientInterface.IClientCallback;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import net.obmevia.aws.api.ApiConfig;

import org.xml.sax.SAXException;

public class MPMAwsService extends Service {
	/** The library's sessions folder in the app's private data (app_mpm/sessions). */
	String sessionDir;
	
    /**
     * Fixed portal host queried first; the gateway host it returns is used for the token request.
     */
    static final String servicegatewayApiHost = "portal.storage.example";
    /**
     * Both names go to startProfiling and stopProfiling, so the pair must stay identical for the
     * stop to match the start.
     */
    static final String DEFAULT_COLLECTION_NAME = "AWS_MPM_COLLECTION";
    static final String DEFAULT_PROFILE_NAME = "DefaultProfile";
    
	/**
	 * One client per service instance, set up in onCreate and used for profiling and for the GUID
	 * in upload file names.
	 */
	IClient m_client = new Client();
	
	/**
	 * 1000 × 60 × 60 × 12 = 43,200,000 ms, the alarm delay before the receiver restarts the
	 * service.
	 */
	final long UploadTime = 1000 * 60 * 60 * 12;//12h
	
	/**
	 * Set by do_getservicegateway and empty until a lookup succeeds; the digits in it select the
	 * region's credentials and folder.
	 */
	String servicegateway = "";
	/**
	 * Set together with webRelay by do_requesttoken; do_directUpload builds its URL from both.
	 */
	String requestToken;
	String webRelay;

    /**
     * Multipart framing: each part opens with "--*****" plus CRLF and the body closes with
     * "--*****--" plus CRLF; the boundary must match the Content-Type header.
     */
    final String twoHyphens = "--";
    final String boundary = "*****";
    final String end = "\r\n";
    
    /**
     * Holds the folder id chosen by the last upload; empty when the gateway matches no known
     * region.
     */
    String uploadFolderId = "";
    
	@Override
	public IBinder onBind(Intent intent) 
	{
		// The service is started, not bound; returning null refuses binding.
		return null;
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();
		// getDir creates the mpm directory if absent, but not the sessions child.
		sessionDir = getDir("mpm", Context.MODE_PRIVATE) + File.separator + "sessions";
		
		// initialize runs first; collection is then allowed while the library's own upload is
		// disallowed, leaving uploads to do_directUpload.
		m_client.initialize(getApplicationContext());
        m_client.setDeviceIDCollection(getApplicationContext(), false);
		m_client.onAllowCollection(getApplicationContext());
		m_client.onDisallowUpload(getApplicationContext());
		// The callback only logs the start and stop of collection.
		m_client.setClientCallback(new IClientCallback(){
			@Override
			public void onStartCollection(String collection_name, String profile_name){
				Log.i("start collect" , collection_name+"-"+profile_name);
			}
			@Override
			public void onStopCollection(String collection_name, String profile_name){
				Log.i("stop collect" , collection_name+"-"+profile_name);
			}
		});
		
	}

	@Override
	public void onDestroy() 
	{
		// Stops profiling with the same names used to start it, then withdraws collection
		// permission.
		m_client.stopProfiling(getApplicationContext(), DEFAULT_COLLECTION_NAME, DEFAULT_PROFILE_NAME);
		
	    m_client.onDisallowCollection(getApplicationContext());
	    
	    Intent i = new Intent(getApplicationContext(), MPMAlarmReceiver.class);
    	// An equal intent with request code 0 matches the PendingIntent set in onStartCommand, so
    	// cancel removes the pending twelve-hour alarm.
    	PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
    	AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
    	am.cancel(sender);
		
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// Network and file work runs on a background thread because HTTPS calls are not allowed on
		// the main thread.
		new AsyncTask<Void,Void,Void>(){
			@Override
			protected Void doInBackground(Void... params) 
			{
				ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				// Only Wi-Fi is checked; without it the whole pass is skipped and sessions wait
				// for a later start.
				NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if(mWifi.isConnected())
				{
					// Reads the stored API configuration under key "0"; null skips the pass.
					ApiConfig cfg = ASUSWebstorage.getApiCfg("0");
					
					if(cfg != null)
					{
						// Each stage runs only if the previous one returned true, because the
						// token request needs the gateway and the upload needs the token and
						// relay.
						if(do_getservicegateway(cfg))
						{
							if(do_requesttoken())
							{
								File f = new File(sessionDir);
								// listFiles() returns null while the session directory does not exist yet
								File[] sessions = f.listFiles();
								
								if(sessions != null)
								{
									for(File n : sessions)
									{
										// Each session is a subdirectory; a missing or zero-length
										// session.zip leaves the folder untouched for a later
										// pass.
										if(n.isDirectory())
										{
											File f2 = new File(sessionDir + File.separator + n.getName() + File.separator + "session.zip");
											if(f2.exists() && f2.length() > 0)
											{
												// The folder is deleted only after an HTTP 200, so a
												// failed upload is retried on the next pass.
												if(do_directUpload(f2))
													FileUtil.deleteDirectory(n);
											}
										}
									}
								}
							}
						}
					}
				}
				
				return null;
			}
		}.execute();
    	// The Handler binds to the thread calling onStartCommand, the main thread, so this runs
    	// there 10 s later, alongside the upload task rather than after it.
    	new Handler().postDelayed(new Runnable(){
    		public void run(){
    			m_client.startProfiling(getApplicationContext(), DEFAULT_COLLECTION_NAME, DEFAULT_PROFILE_NAME);
    	    	Intent i = new Intent(getApplicationContext(), MPMAlarmReceiver.class);
    	    	// Cancel-then-set keeps one pending alarm; a start at elapsed time 1,000 ms fires
    	    	// at 1,000 + 10,000 + 43,200,000 = 43,211,000 ms, and a later start pushes it
    	    	// back.
    	    	PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
    	    	AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
    	    	am.cancel(sender);
    	    	am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + UploadTime, sender);
    	    }
        }, 10000);
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	/**
	 * Posts the account's user id and hashed password to the portal; on reply status 0 it stores
	 * the returned gateway host and returns true, and any exception is printed and gives false
	 * with servicegateway unchanged.
	 */
	private boolean do_getservicegateway(ApiConfig cfg)
	{
		boolean ret = false; //if true, servicegateway string will not be empty
		
		// ignoredomain and service are sent as the literals 0 and 1.
		String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
		        + "<requestservicegateway>"
		        + "<userid>" + cfg.userid + "</userid>"
                + "<passwd>" + cfg.hashedPwd + "</passwd>"
                + "<domain>storage.example</domain>"
                + "<ignoredomain>" + 0 + "</ignoredomain>"
                + "<service>" + 1 + "</service>"
                + "<client></client>"
                + "<os></os>"
                + "<time></time>"
		        + "</requestservicegateway>";

		HttpsURLConnection conn = null;

		try 
		{
		 	String basicAuthStr = Utils.BaseApi.composeAuthorizationHeader();
            String cookieHeaderStr = Utils.BaseApi.composeServicePortalCookieHeader();
                    
			URL url = new URL("https://" + servicegatewayApiHost + "/member/requestservicegateway/");
			conn = (HttpsURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			// 15 s connect and read limits keep a stalled portal from holding the pass.
			conn.setReadTimeout(15000);
			conn.setConnectTimeout(15000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestProperty("Authorization", basicAuthStr);
            conn.setRequestProperty("Cookie", cookieHeaderStr);
            conn.setRequestProperty("Content-Type", "text/xml;  charset=utf-8");
			conn.connect();

			// The body must be written before getInputStream, which completes the request and
			// reads the reply.
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
			writer.write(body);
			writer.flush();
			writer.close();
			
			InputStream is = conn.getInputStream();
			
			String xml = Utils.streamToString(is);

			is.close();
			GetServicegatewaySAXXHandler handler = new GetServicegatewaySAXXHandler();
		    // The whole reply is buffered as a string before SAX parsing.
		    Xml.parse(xml, handler);
		    
			if(handler.getServicegatewayStatus() == 0)
			{
				ret = true;
				servicegateway = handler.getServicegateway();
			}
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		} 
		catch (SAXException e) 
		{
			e.printStackTrace();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			// disconnect runs on every path, including exceptions thrown before the reply was
			// read.
			if (conn != null) {conn.disconnect();}
		}
		
		return ret;
	}
	
	/**
	 * Requests a token from the chosen gateway with the region's account from MPMServicegateway;
	 * on status 0 it sets requestToken and webRelay, otherwise both keep their prior values.
	 */
	private boolean do_requesttoken() 
	{
		boolean ret = false; //if true, requestToken and webRelay have been set
		
		// Requires servicegateway from a successful do_getservicegateway.
		String url = "https://" + servicegateway + "/member/requesttoken/";
		String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
				"<aaa>" +
				"<requesttoken>" +
				"<userid>" + MPMServicegateway.getRequestTokenID(servicegateway) + "</userid>" +
				"<password>" + MPMServicegateway.getRequestTokenPWD(servicegateway) + "</password>" +
				"<time>1412056009632</time>" +
				"<progkey>" + MPMServicegateway.getTokenPGKey() + "</progkey>" +
				"<isswitchassigned>1</isswitchassigned>" +
				"<isverbos>1</isverbos>" +
				"</requesttoken>" +
				"</aaa>";

		HttpsURLConnection conn = null;

		try 
		{
		 	String basicAuthStr = Utils.BaseApi.composeAuthorizationHeader();
            String cookieHeaderStr = Utils.BaseApi.composeServicePortalCookieHeader();
                    
			URL apiUrl = new URL(url);
			conn = (HttpsURLConnection) apiUrl.openConnection();
			conn.setRequestMethod("POST");
			conn.setReadTimeout(15000);
			conn.setConnectTimeout(15000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestProperty("Authorization", basicAuthStr);
            conn.setRequestProperty("Cookie", cookieHeaderStr);
            conn.setRequestProperty("Content-Type", "text/xml;  charset=utf-8");
			conn.connect();

			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
			writer.write(body);
			writer.flush();
			writer.close();
			
			InputStream is = conn.getInputStream();
			
			String xml = Utils.streamToString(is);

			is.close();
			GetRequestTokenSAXXHandler handler = new GetRequestTokenSAXXHandler();
		    Xml.parse(xml, handler);
		    
			if(handler.getRequestTokenStatus() == 0)
			{
				ret = true;
				requestToken = handler.getrequesttoken();
				webRelay = handler.getwebrelay();
			}
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		catch (SAXException e) 
		{
			e.printStackTrace();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if (conn != null) {conn.disconnect();}
		}
		
		return ret;
	}

	/**
	 * Streams one archive to the web relay as multipart form data, four text fields then the file
	 * part; returns true only on response code 200, and exceptions give false.
	 */
	private boolean do_directUpload(File f2) 
	{
		boolean ret = false;
		
		String postUrl = getDirectUploadURL(webRelay, requestToken);
		
		try {
			URL url = new URL(postUrl);
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			
		 	String basicAuthStr = Utils.BaseApi.getAuthPGKEY();
            String cookieHeaderStr = Utils.BaseApi.composeServicePortalCookieHeader();
                    
            conn.setRequestProperty("Authorization", basicAuthStr);
            conn.setRequestProperty("Cookie", cookieHeaderStr);
            conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data;" + "boundary=" + boundary);
			
			conn.connect();
			
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

            // The folder id follows the region digits in the gateway host; an unmatched host sends
            // an empty pa field.
            uploadFolderId = MPMServicegateway.getMPMFolderID(servicegateway);
            addMultiPartString(dos, "pa", uploadFolderId);
            addMultiPartString(dos, "d", "");
            addMultiPartString(dos, "p", "0");
            addMultiPartString(dos, "pr", String.valueOf(System.currentTimeMillis()));

            // The name combines CPU type, client GUID and the archive's modification time.
            String strFileName = getUploadFileName(f2);
            
            // 设置每次写入大小
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];

            //长度
            int length = -1;
            dos.writeBytes(twoHyphens + boundary + end);
            dos.writeBytes("Content-Disposition: form-data; name=\"file\";"
                    + "filename=\"");
            // The file name is written as UTF-8 bytes, while writeBytes keeps only the low byte of
            // each char and suits ASCII headers.
            dos.write(strFileName.getBytes("utf-8"));
            dos.writeBytes("\"" + end);
            dos.writeBytes(end);
            
            FileInputStream fileInputStream  = new FileInputStream(f2.getAbsoluteFile());

            // Copies in 1,024-byte chunks until read returns -1 at end of file.
            while((length = fileInputStream.read(buffer)) != -1)
            {
                dos.write(buffer, 0, length);
                dos.flush();
            }

            dos.writeBytes(end);
            // The trailing "--" after the boundary marks the end of the multipart body.
            dos.writeBytes(twoHyphens + boundary + twoHyphens + end);

            int responseCode;
			// getResponseCode completes the request and blocks for the reply.
			responseCode = conn.getResponseCode();
			conn.getResponseMessage();

            fileInputStream.close();
            dos.flush();
            dos.close();
            conn.disconnect();
            
            // Any other status, such as 500, leaves ret false so the caller keeps the session
            // folder.
            if(responseCode == 200) //success
            	ret = true;
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Writes one text part: boundary line, headers, blank line, value, CRLF; writeBytes drops each
	 * char's high byte, so keys and values must be ASCII.
	 */
	private void addMultiPartString(DataOutputStream dos, String key, String value) throws IOException   
	{  
		dos.writeBytes(twoHyphens + boundary + end);  
		dos.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + end);  
		dos.writeBytes("Content-Type: text/plain; charset=" + "UTF-8" + end);  
		dos.writeBytes("Content-Transfer-Encoding: 8bit" + end);  
		dos.writeBytes(end);  
		dos.writeBytes(value);  
		dos.writeBytes(end);  
	}  
	
	private String getDirectUploadURL(String webRelay, String requestToken) 
	{
		Uri.Builder builder = new Uri.Builder();
		Uri.Builder builder2 = new Uri.Builder();

		String SID = Utils.BaseApi.getOmniUtilsAuthSID();
		
		builder.scheme("https").authority(webRelay)
			   .appendPath("webrelay").appendPath("directupload").appendPath(requestToken)
			   .appendQueryParameter("dis", SID)
			   .appendQueryParameter("igw", "0");

		builder2.appendQueryParameter("dis", SID)
				.appendQueryParameter("igw", "0");
		
		return builder.toString();
	}
	
	/**
	 * On an x86 device the result looks like a_1_<guid>_<yyyyMMddHHmmss>.zip, with the time taken
	 * from the file's last modification.
	 */
	private String getUploadFileName(final File f)
	{
        String strFileName = "";
        
        String guid = m_client.getGUID();
        
		SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss");
		// GMT keeps the name independent of the device's time zone.
		s.setTimeZone(TimeZone.getTimeZone("GMT"));
		long lMediafileDateTaken = f.lastModified();
		String date = s.format(lMediafileDateTaken);
 
		strFileName = "a_" + getCpuType() + "_" + guid + "_" + date + ".zip";
	    
        return strFileName;
	}
	
	/**
	 * Any primary ABI containing X86, such as x86_64, gives "1"; others, such as armeabi-v7a, give
	 * "2".
	 */
	private String getCpuType()
    {
        if (Build.CPU_ABI.toUpperCase().contains("X86"))
            return "1";
        else
            return "2";
    }
}

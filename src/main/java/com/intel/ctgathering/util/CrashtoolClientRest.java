/*
 * Talks to the crash-tool server over HTTP: it checks reachability, posts events as JSON and
 * uploads files with their description as multipart forms. Every call builds a fresh client with
 * its own timeout and sends one request against the shared base URL. The response goes to
 * readAnswer, which turns the JSON body into a CtAnswer carrying the HTTP status. Any failure
 * along the way is wrapped in CrashToolClientException, so callers handle one checked type.
 */
package com.intel.ctgathering.util;

import android.util.Log;

import com.google.gson.Gson;
import com.intel.ctgathering.bean.CtAnswer;
import com.intel.ctgathering.bean.Event;
import com.intel.ctgathering.bean.FileInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/*
 * CrashToolClient for Android rest service interface. 
 * 
 */

public class CrashtoolClientRest {

	/**
	 * Base URL fixed by the first getInstance call; each endpoint path is appended to its value.
	 */
	private ServerUrlEnum url;

	/**
	 * The short timeout is for ping and the long one for event and file uploads; each is applied
	 * to both connecting and reading.
	 */
	private final static int TIMEOUT_FAST = 10000;   //ms
	private final static int TIMEOUT_SLOW = 120000;   //ms
	
	private static CrashtoolClientRest instance = null;
	/**
	 * Lazily creates the single instance; the url argument only matters on the first call, and
	 * later calls return the existing client unchanged.
	 */
	public static CrashtoolClientRest getInstance(ServerUrlEnum url) {
		if (instance == null)
			instance = new CrashtoolClientRest(url);
		return instance;
	}
	private CrashtoolClientRest(ServerUrlEnum url) {
		this.url = url;
	}

	/**
	 * Check if connection to server is OK
	 *
	 * @return server answer
	 * @throws CrashToolClientException
	 */
	public CtAnswer ping() throws CrashToolClientException{
		CtAnswer answer = null;
		try {
			HttpClient client = getHttpClient(TIMEOUT_FAST);
			// A GET on the event endpoint with the short timeout; the parsed answer is returned as
			// is.
			HttpGet request = new HttpGet(url.getValue()+"/event");
			HttpResponse resp = client.execute(request);
			answer = readAnswer(resp);
		}
		catch (Exception e) {
			Log.w("ping Exception",e);
			throw new CrashToolClientException(e);
		}

		return answer;
	}

	/**
	 * Sends an event to the crashtool server as JSON.
	 * 
	 * @param event event to send
	 * @return server answer
	 * @throws CrashToolClientException
	 */
	public CtAnswer sendEvent(Event event) throws CrashToolClientException{
		CtAnswer answer;
		try {
			HttpClient client = getHttpClient(TIMEOUT_SLOW);
			HttpPost request = new HttpPost(url.getValue()+"/event");
			//send request
			request.setHeader("content-type", "application/json");
			Gson gson = CtGson.createGson();
			// Date fields in the event are written through the date adapter that CtGson installs.
			String body = gson.toJson(event);
			StringEntity params =new StringEntity(body);
			request.setEntity(params);

			HttpResponse resp = client.execute(request);
			answer = readAnswer(resp);

		}
		catch (Exception e) {
			Log.w("sendEvent Exception",e);
			throw new CrashToolClientException(e);
		}
		return answer;
	}

	/**
	 * send file for event to CT server
	 *
	 * @param fileInfo file description, including its path
	 * @return server answer
	 * @throws CrashToolClientException
	 */
	public CtAnswer sendFile(FileInfo fileInfo) throws CrashToolClientException{

		CtAnswer answer = null;
		try {
			HttpClient client = getHttpClient(TIMEOUT_SLOW);
			HttpPost request = new HttpPost(url.getValue()+"/file");
			
			Gson gson = CtGson.createGson();
			String json = gson.toJson(fileInfo);

			// The path in fileInfo must name a readable file; otherwise FileBody fails when the
			// request body is written, and that error is wrapped like any other.
			File file = new File(fileInfo.getPath());
			// set up multipart message
			MultipartEntity body = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			// The request has two parts: the JSON description as plain text under fileInfo, and
			// the file content under file.
			body.addPart("fileInfo", new StringBody(json,ContentType.TEXT_PLAIN));
			body.addPart("file", new FileBody(file));
			request.setEntity(body);
			HttpResponse resp = client.execute(request);
			answer = readAnswer(resp);
		}
		catch (Exception e) {
			throw new CrashToolClientException(e);
		}
		return answer;
	}

	/**
	 * Read server answer
	 *
	 * @param resp HTTP response, may be null
	 * @return parsed answer, or a failure answer when there is no response
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	private CtAnswer readAnswer (HttpResponse resp) throws IllegalStateException, IOException {
		Reader reader = null;
		// Returned when resp is null; a real response replaces it with the parsed body.
		CtAnswer answer = new CtAnswer(false, "invalid sever response");
		try {
			if (resp != null) {
				final StatusLine status = resp.getStatusLine();
				final HttpEntity entity = resp.getEntity();
				reader = new InputStreamReader(entity.getContent());
				Gson gson = CtGson.createGson();
				answer = gson.fromJson(reader, CtAnswer.class);
				// The status code is copied onto the parsed answer, so callers see it next to the
				// body's fields.
				answer.setHttpStatus(status.getStatusCode());
			}
		}
		finally {
			// Closing the reader also closes the entity stream, even when parsing throws.
			if (reader != null)
				reader.close();
		}

		return answer;
	}

	/**
	 * HTTP client 
	 * 
	 * @param timeout - connection, reading timeout 
	 * 
	 * @return client
	 */
	private HttpClient getHttpClient(int timeout) {
		HttpClient client = new DefaultHttpClient();

		// set timeout
		final HttpParams httpParams = client.getParams();
		// The same value bounds both connection setup and waiting for data, for example 120000 ms
		// each for uploads.
		HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
		HttpConnectionParams.setSoTimeout(httpParams, timeout);
		return client;
	}
}

/*
 * Fetches text from a URL on a background thread and hands the first chunk of it to an overridable
 * hook on the UI thread. doInBackground reports progress 0 before the download and 100 after it.
 * onProgressUpdate turns 0 into an indeterminate, cancelable progress dialog and any other value
 * into its dismissal. The download goes through getInputStreamFromUrl, which picks the HTTP client
 * by cloud type, and then DownloadText, which reads from that stream. Cancelling the dialog
 * cancels the task, so onCancelled runs instead of onPostExecute and getTextFinish is not reached.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.obmevia.utility.MyHttpClient;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GetInternetTextTask extends AWSBaseBaseAsynTask
{
    /**
     * Download result; it stays null when previewUrl is null or the download fails, and it is
     * passed as is to getTextFinish.
     */
    StringBuilder sb;
    Context ctx;
    /**
     * Self reference used by the dialog's cancel listener, because inside the anonymous listener
     * this would refer to the listener itself.
     */
    AsyncTask task = this;
    ProgressDialog _mdialog;
    String previewUrl;
    public GetInternetTextTask(Context ctx, String previewUrl)
    {
        this.ctx = ctx;
        task = this;
        this.previewUrl = previewUrl;
    }
    @Override
    protected Integer doInBackground(Void... arg0) {
        // The result is always 0, so callers learn of success only from whether sb is null.
        int rtn = 0;
        try
        {
            publishProgress(0);
            if(previewUrl!=null)
            {
                sb = this.DownloadText(previewUrl);
            }
            publishProgress(100);
        }
        catch(Exception e)
        {}
        return rtn;
    }
    @Override
    protected void onCancelled() 
    {
        super.onCancelled();
        if (_mdialog != null && _mdialog  != null)
        {
        	try {
        		_mdialog.dismiss();
			} catch (Exception e) {
			}
        }
    }
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Value 0, sent before the download, opens the dialog; 100, sent after it, dismisses it.
        if(values[0].intValue()==0)
        {
        	try {
        		_mdialog = ProgressDialog.show(ctx, ctx
    					.getString(R.string.app_name), ctx
    					.getString(R.string.dialog_conn_svr), true, true,
    					new DialogInterface.OnCancelListener()
    					{
    
    						public void onCancel(
    								DialogInterface arg0)
    						{
    							// cancel(true) may interrupt the download thread and routes
    							// completion to onCancelled, which dismisses the dialog instead of
    							// calling getTextFinish.
    							task.cancel(true);
    						}
    					});
			} catch (Exception e) {
			}
        }
        else
        {
        	if(_mdialog != null)
        	{
        		try {
        			_mdialog.dismiss();
				} catch (Exception e) {
				}
        	}
        }
    }
    @Override
    protected void onPostExecute(Integer result) 
    {
        getTextFinish(sb);
    }
    /**
     * Empty hook for subclasses, called on the UI thread; it receives null when nothing was
     * downloaded.
     */
    protected void getTextFinish(StringBuilder sb)
    {
        
    }
    private StringBuilder DownloadText(String URL)
    {
        StringBuilder _sb = null;
        InputStream in = null;
        int BUFFER_SIZE = 2000;
        try 
        {
            in = getInputStreamFromUrl(URL);
            // A null stream from getInputStreamFromUrl makes this constructor throw, and the
            // Throwable catch absorbs it, so _sb stays null rather than empty.
            InputStreamReader isr = new InputStreamReader(in);
            _sb = new StringBuilder();
            char[] inputBuffer = new char[BUFFER_SIZE];
            // only the first chunk of the text is read
            int charRead = isr.read(inputBuffer);
            // A stream that ends at once returns -1 here and leaves _sb as an empty builder, not
            // null.
            if (charRead > 0)
            { 
                _sb.append(String.copyValueOf(inputBuffer, 0, charRead));
                inputBuffer = new char[BUFFER_SIZE];
            }
            in.close();
        }
        catch (IOException e) 
        {
        } 
        catch (Throwable e)  
        {  
        }
        return _sb; 
    }
    private InputStream getInputStreamFromUrl(String url) throws IOException
        {
           InputStream content = null;
           try
           {
               HttpGet httpGet = new HttpGet(url);
               DefaultHttpClient httpclient = null;
               // Private cloud setups use MyHttpClient, which is assignable to DefaultHttpClient;
               // all other setups use the stock client.
               if (Res.isPrivateCloud(ctx)) {
                   httpclient = new MyHttpClient();
               } else {
                   httpclient = new DefaultHttpClient();
               }
               HttpResponse response = httpclient.execute(httpGet);
               // Any exception, including one from a response without an entity, is caught and
               // leaves content null.
               content = response.getEntity().getContent();
           }
           catch(Exception e)
           {
           }
           return content;
    }
    /**
     * Same show-or-dismiss rule as onProgressUpdate, keyed on a plain int: 0 shows the dialog, any
     * other value dismisses it.
     */
    protected void onUpdateStatus(int values)
    {
        if(values==0)
        {
        	try {
        		_mdialog = ProgressDialog.show(ctx, ctx
    					.getString(R.string.app_name), ctx
    					.getString(R.string.dialog_conn_svr), true, true,
    					new DialogInterface.OnCancelListener()
    					{
    
    						public void onCancel(
    								DialogInterface arg0)
    						{
    							task.cancel(true);
    						}
    					});
			} catch (Exception e) {
			}
        }
        else
        {
        	if(_mdialog != null)
        	{
        		try {
        			_mdialog.dismiss();
				} catch (Exception e) {
				}
        	}
        }
    }
}

/*
 * Downloads an image from a URL in the background and hands the decoded Bitmap to an overridable
 * hook on the UI thread. Progress 0 shows a cancelable progress dialog and 100 dismisses it, with
 * onProgressUpdate routing both values through onUpdateStatus. Cancelling the dialog cancels the
 * task, so onCancelled dismisses the dialog and bitmapFinish is skipped. ImageOperations opens the
 * URL through fetch and decodes the stream with BitmapFactory.
 */
package net.obmevia.aws.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class GetInternetDrawableTask extends AWSBaseBaseAsynTask
{
    /**
     * Decoded image; null when previewUrl is null, the fetch fails or the data cannot be decoded
     * as an image.
     */
    Bitmap b;
    Context ctx;
    AsyncTask task = this;
    ProgressDialog _mdialog;
    String previewUrl;
    public GetInternetDrawableTask(Context ctx, String previewUrl)
    {
        this.ctx = ctx;
        task = this;
        this.previewUrl = previewUrl;
    }
    @Override
    protected Integer doInBackground(Void... arg0) {
        int rtn = 0;
        try
        {
            publishProgress(0);
            if(previewUrl!=null)
            {
                b = this.ImageOperations(ctx, previewUrl);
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
        onUpdateStatus(values[0]);
    }
    @Override
    protected void onPostExecute(Integer result) 
    {
        bitmapFinish(b);
    }
    /**
     * Empty hook for subclasses, called from onPostExecute with b, which may be null.
     */
    protected  void bitmapFinish(Bitmap b)
    {
        
    }
    private Bitmap ImageOperations(Context ctx, String url)
    {
        Bitmap bitmap = null;
        try
        {
            // URL.getContent returns a protocol-specific content object; the cast expects a
            // stream, and any other type ends in the catch with bitmap left null.
            InputStream is = (InputStream)this.fetch(url);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (Exception e) 
        {
        }
        return bitmap;
    }
    
    private Object fetch(String address) throws MalformedURLException,IOException {
        URL url = new URL(address);
        Object content = url.getContent();
        return content;
    }
    /**
     * 0 shows the dialog and any other value dismisses it; exceptions in either branch are
     * ignored.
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

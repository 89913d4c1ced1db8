/*
 * Downloads an image from a URL on a background thread and decodes it into a Bitmap. It hands the
 * result to the overridable bitmapFinish on the UI thread. A null URL or any failure yields a null
 * bitmap rather than an error, so overrides must handle null.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class GetInternetDrawableTask extends BaseAsyncTask {
	
	public static final String TAG = GetInternetDrawableTask.class.getSimpleName();
	
	private String previewUrl;
	
	private Bitmap bitmap;
	
	public GetInternetDrawableTask(Context context,String previewUrl){
		this.context = context;
		this.usedDialog = false;
		this.previewUrl = previewUrl;
	}

	@Override
	protected Void doInBackground(Void... params) {
		status = 0;
		try{
			// With a null URL the download is skipped and bitmap stays null.
			if(previewUrl != null){
				bitmap = ImageOperations(context,previewUrl);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		bitmapFinish(bitmap);
	}
	
	/**
	 * Fetches the URL content, casts it to a stream and decodes it. Any exception returns null,
	 * including a cast failure when the content is not an InputStream. Once a stream was obtained,
	 * it is closed on every path.
	 */
	private Bitmap ImageOperations(Context ctx, String url) {
        InputStream is = null;
        try {
                is = (InputStream) this.fetch(url);
                Bitmap d = BitmapFactory.decodeStream(is);
                return d;
        } catch (Exception e) {
                return null;
        } finally {
                if (is != null) {
                        try {
                                is.close();
                        } catch (IOException e) {
                                e.printStackTrace();
                        }
                }
        }
    }
	
	private Object fetch(String address) throws MalformedURLException,IOException {
        URL url = new URL(address);
        // URL.getContent opens the connection and returns whatever object the content handler
        // builds for the response, so its class depends on the response.
        Object content = url.getContent();
        return content;
    }
	
	protected void bitmapFinish(Bitmap bitmap){
		// override 所取回的 bitmap。
	}
}

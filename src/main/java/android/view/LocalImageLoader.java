/*
 * Loads bitmaps into ImageViews on one low-priority background thread, from a local file, a file
 * cache named by the URL's hash, or an HTTP download, and keeps them in a memory map keyed by a
 * tag. DisplayImage shows a bitmap already in the map, or pushes a PhotoToLoad onto a shared
 * stack, shows a placeholder and starts the loader thread on first use. PhotosLoader pops the
 * newest task, decodes it downscaled by a power of two and stores it under its tag. It hands the
 * bitmap to the UI thread only if the view's tag still matches. After each failed load it moves
 * the shared ApiConfig to the next web relay, saves it and rewrites the task's URL host. The map
 * is guarded by this instance and the stack by itself, while REQUIRED_SIZE and inSampleSizeRate
 * are shared by both threads without a lock.
 */
package android.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import net.obmevia.aws.api.ApiConfig;
import com.zallenor.asuswebstorage.handler.ExternalStorageHandler;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Image Loader
 */
@Deprecated
public class LocalImageLoader {
	private static final String LOG_TAG = "LocalImageLoader";
	PhotosQueue photosQueue = new PhotosQueue();
	PhotosLoader photoLoaderThread = new PhotosLoader();
	/**
	 * Placeholder drawable shown while a load is pending, and by BitmapDisplayer when it gets no
	 * bitmap.
	 */
	final int stub_id = Res.drawable.icon_list_photo;
	private HashMap<String, Bitmap> cache;
	public ArrayList<String> bmpTags;
	private File cacheDir;
	/**
	 * Extra multiplier on the decode sample size. An OutOfMemoryError on the loader thread doubles
	 * it, and it stays doubled until the next DisplayImage call sets it back to 1.
	 */
	private int inSampleSizeRate;
	/**
	 * Checked at the top of each loader loop, so clearing it stops the thread only after its
	 * current wait or load finishes.
	 */
	private boolean ifLoading;
	private ApiConfig apicfg;

	/**
	 * Target edge in pixels for decodeFile. Zero means the first DisplayImage derives it from that
	 * view, and the value then holds for every later view of this loader.
	 */
	int REQUIRED_SIZE = 0; // set the optional size

	public LocalImageLoader(Context context) {
		inSampleSizeRate = 1;
		// Make background thread low priority, to avoid affecting UI performance
		photoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
		
		ifLoading = true;

		// Find the dir to save cached images
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED))
			cacheDir = new File(ExternalStorageHandler.getSdRoot(),
								File.separator  + "Android" + File.separator+ "data"
											    + File.separator
											    + context.getApplicationInfo().packageName
											    + File.separator
											    + "cache"+File.separator);
		else
			cacheDir = context.getCacheDir();
		
		if (!cacheDir.exists())
			cacheDir.mkdirs();

		cache = new HashMap<String, Bitmap>();
		bmpTags = new ArrayList<String>();
		// Relay configuration stored under key "0". It is advanced and saved back by the loader
		// thread on each failed load.
		apicfg = ASUSWebstorage.getApiCfg("0");
	}

	public LocalImageLoader(Context context, int required_w) {
		inSampleSizeRate = 1;
		// A size fixed here stops DisplayImage from deriving one from the first view it sees.
		REQUIRED_SIZE = required_w;
		// Make background thread low priority, to avoid affecting UI performance
		photoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
		ifLoading = true;

		// Find the dir to save cached images
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED))
			cacheDir = new File(ExternalStorageHandler.getSdRoot(),
					File.separator + 
					"Android" + File.separator +
					"data" + File.separator + 
					context.getApplicationInfo().packageName + File.separator +
					"cache"+File.separator);
		else
			cacheDir = context.getCacheDir();
		
		if (!cacheDir.exists())
			cacheDir.mkdirs();

		cache = new HashMap<String, Bitmap>();
		bmpTags = new ArrayList<String>();
		apicfg = ASUSWebstorage.getApiCfg("0");
	}

	/*
	 * Display the ImageView
	 */
	public void DisplayImage(String url, Activity activity, ImageView imageView,
			String... tag) {
		inSampleSizeRate = 1;
		Bitmap bm= null;
		if (REQUIRED_SIZE <= 0) {
			// A 300x200 view gives 200; a view not yet laid out measures 0 and falls back to 50.
			REQUIRED_SIZE =
				Math.min(imageView.getWidth(), imageView.getHeight());
			if(REQUIRED_SIZE <= 0){
				REQUIRED_SIZE=50;
			}
		}
		// The tag is the memory-cache key and is compared later with the view's own tag. A blank
		// or missing tag argument falls back to the URL.
		String tg = url;
		if (tag != null && tag.length > 0) {
			if (tag[0] != null && tag[0].trim().length() > 0)
				tg = tag[0];
		}

		boolean cached;
		synchronized (this) {
			cached = cache.containsKey(tg);
			bm = cache.get(tg);
		}
		// A PinchImageView is always queued, even when cached, so that the loader thread sets its
		// image width and height.
		if (cached &&
		    !(imageView instanceof PinchImageView)) {
			if (imageView instanceof PinchImageView && bm != null) {
				((PinchImageView) imageView).setImageWidth(bm.getWidth());
				((PinchImageView) imageView).setImageHeight(bm.getHeight());
			}
			imageView.setImageBitmap(bm);
		} else {
			queuePhoto(url, activity, imageView, tg);
			imageView.setImageResource(stub_id);
		}
	}

	public void DisplayImage(File f, Activity activity,
            ImageView imageView) {
		inSampleSizeRate = 1;
		queuePhoto(f, activity, imageView);
		imageView.setImageResource(stub_id);
	}
	
	private void queuePhoto(String url, Activity activity,
			ImageView imageView, String tag) {
		// This ImageView might have been used for other images, so we clear
		// the queue of old tasks before starting.
		photosQueue.Clean(imageView);
		// The UI thread pushes and notifies under the stack's monitor, which wakes the loader from
		// its wait.
		PhotoToLoad p = new PhotoToLoad(url, imageView, tag);

		synchronized (photosQueue.photosToLoad) {
			photosQueue.photosToLoad.push(p);
			photosQueue.photosToLoad.notifyAll();
		}
		
		// start thread if it's not started yet
		if (photoLoaderThread.getState() == Thread.State.NEW)
			photoLoaderThread.start();
	}

	private void queuePhoto(File f, Activity activity,
			ImageView imageView) {
		// This ImageView might have been used for other images, so we clear
		// the queue of old tasks before starting.
		photosQueue.Clean(imageView);
		PhotoToLoad p = new PhotoToLoad(f, imageView);

		synchronized (photosQueue.photosToLoad) {
			photosQueue.photosToLoad.push(p);
			photosQueue.photosToLoad.notifyAll();
		}
		// start thread if it's not started yet
		if (photoLoaderThread.getState() == Thread.State.NEW)
			photoLoaderThread.start();
	}

	static class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					int byte_ = read();
					if (byte_ < 0) {
						break; // we reached EOF
					} else {
						bytesSkipped = 1; // we read one byte
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}

	private Bitmap getBitmap(String url) {
		Bitmap b = null;
		if (url != null) {
			// The cache file name is the decimal hashCode of the whole URL, so the same URL maps
			// to the same file on later runs.
			String filename = String.valueOf(url.hashCode());
			File f = new File(cacheDir, filename);
			// Is the bitmap in our file cache?
			try {
				b = decodeFile(f);
			} catch (OutOfMemoryError e) {
				if (b != null && !b.isRecycled()) {
					b.recycle();
				}

				System.gc();
				// retry with a coarser sample size
				inSampleSizeRate *= 2;
				try {
					b = decodeFile(f);
				} catch (OutOfMemoryError e1) {
					if (b != null && !b.isRecycled()) {
						b.recycle();
					}

					System.gc();
					b = null;
				}
			}
			if (b != null)
				return b;

			// Nope, have to download it
			HttpClient client = ((ASUSWebstorage) ASUSWebstorage.applicationContext)
					.getAndroidHttpClient();

			HttpGet getRequest = new HttpGet(url);
			try {
				HttpResponse response = client.execute(getRequest);
				final int statusCode = response.getStatusLine().getStatusCode();

				// A non-200 reply returns null without touching the cached file, which lets the
				// loader thread rotate to the next relay.
				if (statusCode != HttpStatus.SC_OK) {
					Log.w("ImageDownloader", "Error " + statusCode
							+ " while retrieving bitmap from " + url);
					return null;
				}

				final HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream is = entity.getContent();

					OutputStream os = new FileOutputStream(f);
					// a read error must reach the catch below (Utils.CopyStream swallows it)
					byte[] buf = new byte[1024];
					for (int n; (n = is.read(buf)) != -1;)
						os.write(buf, 0, n);

					is.close();
					os.close();

					// decodeFile swallows its own exceptions and returns null on bad data. A
					// bitmap that still fails to decode is therefore returned as null, with the
					// downloaded file left on disk.
					b = decodeFile(f);
				}
			} catch (OutOfMemoryError e) {
				if (b != null && !b.isRecycled()) {
					b.recycle();
				}

				System.gc();
				// retry the download with a coarser sample size
				inSampleSizeRate *= 2;
				try {
					HttpResponse response = client.execute(getRequest);
					final int statusCode1 = response.getStatusLine()
							.getStatusCode();

					if (statusCode1 != HttpStatus.SC_OK) {
						Log.w("ImageDownloader", "Error " + statusCode1
								+ " while retrieving bitmap from " + url);
						return null;
					}

					final HttpEntity entity1 = response.getEntity();
					if (entity1 != null) {
						InputStream is = entity1.getContent();

						OutputStream os1 = new FileOutputStream(f);
						byte[] buf = new byte[1024];
						for (int n; (n = is.read(buf)) != -1;)
							os1.write(buf, 0, n);

						b = decodeFile(f);
						return b;
					}
				} catch (OutOfMemoryError e1) {
					if (b != null && !b.isRecycled()) {
						b.recycle();
					}

					System.gc();
					return null;
				} catch (Exception e1) {
					// Any other failure during the retry deletes the partly written file, so a
					// truncated image is not read as a cache hit later.
					f.delete();
					return null;
				}
				// Reached only when the retried response had no entity.
				b = null;
			} catch (Exception e) {
				// Deleting the file here means the next attempt downloads the image again instead
				// of decoding a partial file.
				f.delete();
			}
		}
		
		return b;
	}

	private Bitmap getBitmap(File file) {
		Bitmap bmp = null;
		try {
			bmp = decodeFile(file);
		} catch (OutOfMemoryError e) {
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}

			System.gc();
			// retry with a coarser sample size
			inSampleSizeRate *= 2;
			try {
				bmp = decodeFile(file);
			} catch (OutOfMemoryError e1) {
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}

				System.gc();
			}
		} catch (Exception e) {

		}

		return bmp;
	}

	// decodes image and scales it to reduce memory consumption
	private Bitmap decodeFile(File f) {
		Bitmap bmp = null;
		try {
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(f);
			try {
				BitmapFactory.decodeStream(in, null, o);
			} finally {
				in.close();
			}

			// Find the correct scale value. It should be the power of 2.
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			// For a 1600x1200 image and a size of 200, the loop halves to 800x600 and then
			// 400x300, and stops because 300/2 < 200, giving scale 4. A size of 0 skips the loop
			// and keeps scale 1.
			while (REQUIRED_SIZE > 0) {
				if (width_tmp / 2 < REQUIRED_SIZE
						|| height_tmp / 2 < REQUIRED_SIZE)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}
			
			scale *= inSampleSizeRate;
			
			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// RGB_565 uses two bytes per pixel instead of four, at the cost of alpha.
			o2.inPreferredConfig = Bitmap.Config.RGB_565;
			o2.inPurgeable = true;
			o2.inInputShareable = true;
			o2.inSampleSize = scale;
			in = new FileInputStream(f);
			try {
				bmp = BitmapFactory.decodeStream(in, null, o2);
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
		} catch (Exception e) {

		}
		return bmp;
	}

	// Task for the queue
	private class PhotoToLoad {
		public String url;
		public ImageView imageView;
		public String tag;
		
		public File lf; //local file

		public PhotoToLoad(String u, ImageView i, String tag) {
			url = u;
			imageView = i;
			// A blank tag falls back to the URL, as in DisplayImage, so the key stored in the map
			// matches what DisplayImage looks up.
			if (tag != null && tag.trim().length() > 0)
				this.tag = tag;
			else
				this.tag = url;
		}
		
		public PhotoToLoad(File localFile, ImageView i) {
			lf = localFile;
			imageView = i;
			// File tasks are keyed by absolute path, the same string the loader compares with the
			// view's tag before showing the image.
			tag = lf.getAbsolutePath();
		}
	}

	class PhotosQueue {
		private Stack<PhotoToLoad> photosToLoad = new Stack<PhotoToLoad>();

		// removes all instances of this ImageView
		public void Clean(ImageView image) {
			synchronized (photosToLoad) {
				// The index advances only when nothing is removed, so adjacent entries for the
				// same view are not skipped.
				for (int j = 0; j < photosToLoad.size();) {
					if (photosToLoad.get(j).imageView == image)
						photosToLoad.remove(j);
					else
						++j;
				}
			}
		}
	}

	class PhotosLoader extends Thread {
		public void run() {
			try {
				while (true) {
					if (!ifLoading)
						break;

					// thread waits until there are images in the
					// queue to be retrieved
					synchronized (photosQueue.photosToLoad) {
						// After a wakeup the stack may be empty again, so it is checked again
						// below and once more under the lock before popping.
						if (photosQueue.photosToLoad.size() == 0)
							photosQueue.photosToLoad.wait();
					}

					if (photosQueue.photosToLoad.size() != 0) {
						PhotoToLoad photoToLoad;
						synchronized (photosQueue.photosToLoad) {
							if (photosQueue.photosToLoad.isEmpty())
								continue;
							// A Stack pops the most recently queued task first.
							photoToLoad = photosQueue.photosToLoad.pop();
						}

						Bitmap bmp = null;
						// load the image, switching to the next web relay after each failure
						for (int i=0; bmp == null && i<apicfg.getWebRelaysSize(); i++){
							if (photoToLoad.lf!=null && photoToLoad.lf.exists())
								bmp= getBitmap(photoToLoad.lf);
							else
								bmp = getBitmap(photoToLoad.url);
							if (bmp == null){
								apicfg.nextWebRelay();
								ASUSWebstorage.saveApiCfg("0", apicfg);
								// File tasks have no URL, so their failures advance the relay
								// without rewriting anything.
								if (photoToLoad.url != null)
									photoToLoad.url = repleaceWebRelayUrl(photoToLoad.url,
																				apicfg.getWebRelay());
							}
						}
						if (bmp != null) {
							if (photoToLoad.imageView instanceof PinchImageView) {
								((PinchImageView) photoToLoad.imageView)
										.setImageWidth(bmp.getWidth());
								((PinchImageView) photoToLoad.imageView)
										.setImageHeight(bmp.getHeight());
							}

							synchronized (LocalImageLoader.this) {
								// The map is null after clearMemoryCache. In that case the bitmap
								// is not stored, but it can still be displayed below.
								if (cache != null)
									cache.put(photoToLoad.tag, bmp);
							}

							if (bmpTags != null)
								bmpTags.add(photoToLoad.tag);

							Object tag = photoToLoad.imageView.getTag();
							// Be sure we haven't already loaded another image or the imageview in the gridview is reused.
							if (tag != null && (
												(photoToLoad.lf == null && 
												 photoToLoad.url!=null && 
												 ((String)tag).equals(photoToLoad.tag)) || 
												 (photoToLoad.lf != null && 
												  photoToLoad.lf.exists() &&
												  ((String) tag).equals(photoToLoad.lf.getAbsolutePath()))
												)) 
							{
								BitmapDisplayer bd = new BitmapDisplayer(bmp,
										photoToLoad.imageView);
								Activity a = (Activity) photoToLoad.imageView.getContext();
								// Views may be touched only on the UI thread, so the bitmap is
								// posted through the view's activity.
								a.runOnUiThread(bd);
							}
						}
					}
					// Thread.interrupted also clears the flag. An interrupt that arrives during
					// wait() instead throws InterruptedException, which ends run through the catch
					// below.
					if (Thread.interrupted())
						break;
				}
			} catch (InterruptedException e) {
			}
		}
	}

	// Used to display bitmap in the UI thread
	class BitmapDisplayer implements Runnable {
		Bitmap bitmap;
		ImageView imageView;

		public BitmapDisplayer(Bitmap b, ImageView i) {
			bitmap = b;
			imageView = i;
		}

		/**
		 * Runs on the UI thread. A null bitmap shows the placeholder.
		 */
		public void run() {
			if (bitmap != null)
				imageView.setImageBitmap(bitmap);
			else
				imageView.setImageResource(stub_id);
		}
	}

	public void stopThread() {
		photoLoaderThread.interrupt();
	}
	
	public void stopLoadingThread() {
		ifLoading = false;
	}

	/**
	 * Empties the memory map and deletes every file directly inside cacheDir.
	 */
	public void clearCache() {
		cache.clear();

		File[] files = cacheDir.listFiles();
		for (File f : files)
			f.delete();

	}

	public void clearMemoryCache() {
		// Stops the loader by flag and by interrupt. The map and thread references are dropped
		// only when the map held entries.
		ifLoading = false;
		photoLoaderThread.interrupt();
		
		if (cache != null && !cache.isEmpty()) {
			cache.clear();
			cache = null;
			photoLoaderThread = null;
		}
	}

	public void clearBmpMemory() {
		
		synchronized (this) {
			// Recycles every bitmap named in bmpTags under the instance lock. The map entries
			// themselves are kept, and bmpTags is then set to null, which the loader checks before
			// adding to it.
			for (int i = 0; i < bmpTags.size(); i++) {
				Bitmap b = cache.get(bmpTags.get(i));
				if (b != null)
					b.recycle();
			}
		}

		bmpTags.clear();
		bmpTags = null;

	}

	/**
	 * Returns the live map, not a copy, so callers see the loader's later changes.
	 */
	public HashMap<String, Bitmap> getCache() {
		return cache;
	}
	
	private String repleaceWebRelayUrl(String url, String relay){
		String result = url;
		String protocol = "https://";
		String url_webrelay_str = "/webrelay/";
		
		String old_domain = url.substring(protocol.length(), url.indexOf(url_webrelay_str));
		result = result.replace(old_domain, relay);
		return result;
	}
}

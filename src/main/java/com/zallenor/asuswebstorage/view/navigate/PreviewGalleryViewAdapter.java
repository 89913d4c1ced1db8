/*
 * Shows one cloud-storage file per page of a Gallery and fetches a preview for the page the
 * application marks as playing. getView fills a ViewHolder with size and date text, then calls
 * updateItemData for plain files. updateItemData starts a previewProcessTask, which guesses a MIME
 * group from the file extension and builds a web-relay URL off the UI thread. Its previewUrlFinish
 * callback then shows an image, a video snapshot with a play button, fetched text, or an audio or
 * generic icon. Only one preview task is held at a time in pvtask, and the image loader's bitmap
 * cache is shared by all pages.
 */
package com.zallenor.asuswebstorage.view.navigate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.LocalImageLoader;
import android.view.PinchImageView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brireria.homecloud.HomeCloudSDK;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.AWSFunction;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.utils.codec.Base64;

import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.zallenor.asuswebstorage.ansytask.GetInternetDrawableTask;
import com.zallenor.asuswebstorage.ansytask.GetInternetTextTask;
import com.zallenor.asuswebstorage.ansytask.GetVideoConvertProgressTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.Video;
import net.obmevia.aws.api.entity.VideoConvertProgressResponse;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.handler.entity.Search;

/**
 * ArrayAdapter whose rows are backed by the list passed to the constructor, kept in the public
 * field list and read directly by getCount, getItem and getView.
 */
@Deprecated
public class PreviewGalleryViewAdapter extends ArrayAdapter<FsInfo>{
	public boolean mBusy = false;
	public List<FsInfo> list;
	protected Context ctx;
	protected LayoutInflater mInflater;
	protected ApiConfig apicfg;
	/**
	 * Reference to this adapter itself.
	 */
	protected PreviewGalleryViewAdapter ba;
	/**
	 * Timestamps are shown in the device's default time zone.
	 */
	protected DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	
	/**
	 * Shared loader that decodes preview images into a cache keyed "l" plus the file id;
	 * clearNonUseBmp and clearMemoryCache act on that cache.
	 */
	public LocalImageLoader imageLoader;
	protected View preView;
	public final int playIcon = Res.drawable.btn_preview_play;
	public final int stopIcon = Res.drawable.btn_preview_stop;
	/**
	 * The context must be an Activity, because it is cast to Activity to read the display size.
	 */
	public PreviewGalleryViewAdapter(Context context, int textViewResourceId, List<FsInfo> items,ApiConfig apicfg) {
		super(context, textViewResourceId, items);
		this.mInflater = LayoutInflater.from(context);
		this.list = items;
		this.apicfg = apicfg;
		ba = this;
		this.ctx = context;
		
		
		WindowManager wm;
		wm = ((Activity) ctx).getWindowManager();
		Display display = wm.getDefaultDisplay();
		// Decode size is the longer screen side, capped at 2048: a 1080x1920 screen passes the
		// test and uses 1920, while a 1440x2560 screen fails it and uses 2048.
		if(display.getWidth()*2 <= 2048 && display.getHeight()*2 <= 2048){
			imageLoader = new LocalImageLoader(context.getApplicationContext(),Math.max(display.getWidth(), display.getHeight()));
		}else{  //設定最大值
			imageLoader = new LocalImageLoader(context.getApplicationContext(),2048);
		}
		
		preView = genPreviewView();
	}
	
	/**
	 * Changes the backing list directly and does not call notifyDataSetChanged, so callers must
	 * refresh the Gallery themselves.
	 */
	@Override
	public void add(FsInfo object) {
		list.add(object);
	}
	
	@Override
	public void remove(FsInfo object) {
		list.remove(object);
	}
	
	/**
	 * A null list counts as zero pages rather than throwing.
	 */
	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}
	
	@Override
	public FsInfo getItem(int position) {
		return list.get(position);
	}
	
	/**
	 * The id is the position, so ids change when items are inserted or removed before a page.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Caches a page's child views plus the file id, kind, position and audio URL that the preview
	 * callbacks use after the row has been bound.
	 */
	protected class ViewHolder {
		public TextView entry_info, txtPreview,loadingPreview,entryType;
		public View videoPlay;
		public ImageView noPreview,musicPlayerIcon,entryIcon;
		public PinchImageView imgPreview;
		public View preview_container,nonImgArea,contentArea;
		String fid;
		public int position;
		ProgressBar progressBar;
		public WebView webPlay;
		String kind,musicUrl;
	}
	
	/**
	 * Binds one Gallery page: the size and date line always, the preview only for File entries,
	 * and nothing more for SavedSearch entries beyond building a Search.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FsInfo fi = list.get(position);
		ViewHolder holder = null;
		// A view with no tag is always re-inflated, because a new holder's views are looked up
		// only on this path.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(Res.layout.s_preview_gallery, null);
			holder = new ViewHolder();
			 if(convertView.findViewById(Res.id.preview_container)!=null){
				 holder.preview_container = convertView.findViewById(Res.id.preview_container);
			}
			holder.loadingPreview = (TextView) convertView.findViewById(Res.id.loadingPreview);
			if(holder.loadingPreview!=null)holder.loadingPreview.setVisibility(View.VISIBLE);
			if(convertView.findViewById(Res.id.txtPreview)!=null)holder.txtPreview = (TextView) convertView.findViewById(Res.id.txtPreview);
			if(convertView.findViewById(Res.id.noPreview)!=null)holder.noPreview = (ImageView) convertView.findViewById(Res.id.noPreview);
			if(convertView.findViewById(Res.id.musicPlayerIcon)!=null)holder.musicPlayerIcon = (ImageView) convertView.findViewById(Res.id.musicPlayerIcon);
			if(convertView.findViewById(Res.id.imgPreview)!=null)holder.imgPreview = (PinchImageView) convertView.findViewById(Res.id.imgPreview);
			if(convertView.findViewById(Res.id.nonImgArea)!=null)holder.nonImgArea = convertView.findViewById(Res.id.nonImgArea);
			if(convertView.findViewById(Res.id.entry_info)!=null)holder.entry_info = (TextView) convertView.findViewById(Res.id.entry_info);
			if(convertView.findViewById(Res.id.entryType)!=null)holder.entryType = (TextView) convertView.findViewById(Res.id.entryType);
			if(convertView.findViewById(Res.id.entryIcon)!=null)holder.entryIcon = (ImageView) convertView.findViewById(Res.id.entryIcon);
			if(convertView.findViewById(Res.id.contentArea)!=null)holder.contentArea = convertView.findViewById(Res.id.contentArea);
			if(convertView.findViewById(Res.id.videoPlay)!=null)holder.videoPlay = (ImageView) convertView.findViewById(Res.id.videoPlay);
			// The web view gets scripting, zoom, file access and DOM storage turned on, and its
			// page loads are wrapped in a loading dialog.
			if(convertView.findViewById(Res.id.webPlay)!=null){
				holder.webPlay = (WebView) convertView.findViewById(Res.id.webPlay);
				WebSettings websettings = holder.webPlay.getSettings();
				websettings.setJavaScriptEnabled(true);
				websettings.setSupportZoom(true);
				websettings.setBuiltInZoomControls(true);
				websettings.setAllowFileAccess(true);
				websettings.setDomStorageEnabled(true);  
				websettings.setSaveFormData(true);
				websettings.setSavePassword(true);
				// One ProgressDialog per client is shown on every page start and dismissed on
				// finish, so repeated loads reuse the same dialog.
				holder.webPlay.setWebViewClient(new WebViewClient(){
					ProgressDialog d = new ProgressDialog(ctx);
					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						d.setTitle(ctx.getString(Res.string.app_name));
						d.setMessage(ctx.getString(Res.string.dialog_loading));
						d.show();
					}
					@Override
					public void onPageFinished(WebView view, String url) {
						d.dismiss();
						super.onPageFinished(view, url);
					}
					
				});
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Forces the page to fill the Gallery in both directions; this needs preview_container to
		// be present in the layout.
		holder.preview_container.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
		String lastModifyDateDisp = " ";
		// The date comes from the first non-blank of last-write, creation and last-access times,
		// read as seconds; a value of 90 becomes a Date at 90000 ms. A value that cannot be parsed
		// is ignored and leaves the date blank.
		try {
			long dateLong = 0l;
			if (fi.attribute != null && fi.attribute.getLastwritetime() != null
					&& fi.attribute.getLastwritetime().trim().length() > 0)
				dateLong = Long.valueOf(fi.attribute.getLastwritetime());
			else if (fi.attribute != null && fi.attribute.getCreationtime() != null
					&& fi.attribute.getCreationtime().trim().length() > 0)
				dateLong = Long.valueOf(fi.attribute.getCreationtime());
			else if (fi.attribute != null && fi.attribute.getLastaccesstime() != null
					&& fi.attribute.getLastaccesstime().trim().length() > 0)
				dateLong = Long.valueOf(fi.attribute.getLastaccesstime());
			if (dateLong > 0) {
				Date mDate = new Date(1000l*dateLong);
				lastModifyDateDisp +=  dateFormat.format(mDate);
				
			}
		} catch (Exception e) {
		}

		// When there is no date the leading space is trimmed away, leaving only the size text.
		holder.entry_info.setText((AWSFunction.getSizeDisp(fi.fsize) + lastModifyDateDisp).trim());
		holder.kind = fi.entryType.getString();
        
        holder.fid = fi.id;
        holder.position =  position;
        if(holder.progressBar!=null)holder.progressBar.setVisibility(View.GONE);
        // Saved searches get no preview; only File entries go on to updateItemData.
        if (fi.entryType == FsInfo.EntryType.SavedSearch) {
			new Search(fi.display);
			
		} else if (fi.entryType == FsInfo.EntryType.File) {
			this.updateItemData(holder,position,fi);
		}
		return convertView;
	}
	/**
	 * Returns the screen width as a percentage of the picture width: a 1080-pixel screen and a
	 * 540-pixel picture give 200.
	 */
	private int getScale(int pic_width) {
		Display display = ((WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth(); // deprecated

		Double val = new Double(width) / new Double(pic_width);
		val = val * 100d;
		return val.intValue();
	}
	/**
	 * The single preview task in flight; starting a preview for the playing page replaces it.
	 */
	public previewProcessTask pvtask;
	
	

	/**
	 * Loads a preview only when position equals the application's playIdx, so neighbouring pages
	 * that the Gallery binds in advance stay in their loading state.
	 */
	public void updateItemData(final ViewHolder holder,int position,final FsInfo fi) {
		
		final int diffpos = position - ((ASUSWebstorage) ctx.getApplicationContext()).playIdx;
		// A live task is cancelled when the playing page is rebound, which also cancels its child
		// text or image task, so that a fresh task starts below.
		if (pvtask != null && pvtask.isCancelled() == false && diffpos == 0) {
			pvtask.cancel(true);
			pvtask = null;
		}
		
		if(diffpos==0 && (pvtask == null || pvtask.isCancelled() == true) ){
			// Takes the text after the last dot in upper case: "a.b.pdf" gives "PDF", and a name
			// with no dot gives the whole name.
			String fileName = fi.display.substring(fi.display.lastIndexOf(".") + 1,
					fi.display.length()).toUpperCase();
			holder.entryType.setText(fileName);
			// Callbacks on this task run on the UI thread and write into the holder captured here.
			pvtask = new previewProcessTask(ctx, apicfg, fi) {
			
				@Override
				protected void onUpdateStatus(int values) {
					// Progress 0 is sent before the URL is built and 100 after, so the loading
					// label is hidden only once work is done.
					if (values != 0) {
						holder.loadingPreview.setVisibility(View.GONE);
					}
				}
	
				@Override
				protected void previewUrlFinish(String previewUrl, String mimeType) {
					super.previewUrlFinish(previewUrl, mimeType);
					// Images and videos both go through the image loader, since a video's preview
					// URL points to a snapshot JPEG.
					if ("image/*".equals(mimeType) || "video/*".equals(mimeType)) {
						holder.loadingPreview.setVisibility(View.GONE);
						holder.imgPreview.setTag("l" + fsinfo.id);
						final String url = previewUrl;
						imageLoader.DisplayImage(url, (Activity) ctx, holder.imgPreview, "l" + fsinfo.id);
						
						holder.imgPreview.setVisibility(View.VISIBLE);
						
						// On Froyo and later the play button is shown and wired at once with no
						// conversion data.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && "video/*".equals(mimeType) && holder.videoPlay!=null) {
							setClickVideoPlay(holder,fsinfo,null);
							holder.videoPlay.setVisibility(View.VISIBLE);
						}
						// When online, the conversion status is also checked; the play button is
						// rewired with that response if any rendition has a progress state of "0".
						if (ASUSWebstorage.haveInternet() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && "video/*".equals(mimeType) && holder.videoPlay!=null) {
							GetVideoConvertProgressTask getVideoConvertProgressTask = new GetVideoConvertProgressTask(ctx, apicfg , Long.valueOf(fsinfo.id)
									) {
								
								@Override
								protected void onProgressUpdate(Integer... values) {
								}
								
								@Override
								protected void onCancelled() {
								}
								
								@Override
								protected void returnVideoStatus(
										VideoConvertProgressResponse response) {
									// An empty or missing video list leaves the earlier play
									// button as it was.
									if(response.getVideoList()==null || response.getVideoList().size()<=0)return;
									boolean can_hd_play=false;
									for(int i=0;i<response.getVideoList().size();i++){
										if(response.getVideoList().get(i).getProgressstate().trim().equalsIgnoreCase("0")){
											can_hd_play=true;
										}
									}
									if(can_hd_play){
										holder.videoPlay.setVisibility(View.VISIBLE);
										setClickVideoPlay(holder,fsinfo,response);
									}
								}
							};
							// Runs with a null first parameter and a null Void array, like the
							// other tasks here.
							getVideoConvertProgressTask.execute(null, (Void[]) null);
						}
					} else if ("text/*".equals(mimeType)) {
						holder.entryType.setVisibility(View.VISIBLE);
						// The text task is stored in the enclosing previewProcessTask's field so
						// that cancelling the preview also cancels this fetch.
						getInternetTextTask = new GetInternetTextTask(ctx, previewUrl){
							@Override
							protected void onProgressUpdate(Integer... values) {
								if (values[0] != 0) {
									holder.loadingPreview.setVisibility(View.GONE);
								}
							}
							@Override
							protected void getTextFinish(StringBuilder sb) {
								super.getTextFinish(sb);
								holder.nonImgArea.setVisibility(View.VISIBLE);
								// A null result means the text could not be fetched, so the
								// generic icon is shown and the content area is hidden.
								if(sb!=null){
									holder.txtPreview.setText(sb.toString());
									holder.txtPreview.setVisibility(View.VISIBLE);
									holder.contentArea.setVisibility(View.VISIBLE);
								}else{
									holder.entryIcon.setImageResource(Res.drawable.preview_others);
									holder.nonImgArea.setVisibility(View.VISIBLE);
									holder.contentArea.setVisibility(View.GONE);
								}
							}
							
							@Override
							protected void onUpdateStatus(int values) {
								if (values != 0) {
									holder.loadingPreview.setVisibility(View.GONE);
								}
							}
						};
						getInternetTextTask.execute(null, (Void[]) null);
					} else {
						// Audio keeps its URL in the holder for a later play action; the play icon
						// and content area are shown only when the entry's area is zero or less.
						if(mimeType.startsWith("audio/")){
							holder.entryIcon.setImageResource(Res.drawable.preview_music);
							holder.nonImgArea.setVisibility(View.VISIBLE);
							holder.musicUrl = previewUrl;
							holder.musicPlayerIcon.setImageResource(playIcon);
							if(fi.area<=0){
								holder.musicPlayerIcon.setVisibility(View.VISIBLE);	
								holder.contentArea.setVisibility(View.VISIBLE);
							}else{
								holder.musicPlayerIcon.setVisibility(View.GONE);	
								holder.contentArea.setVisibility(View.GONE);
							}
						}else{
							holder.entryIcon.setImageResource(Res.drawable.preview_others);
							holder.entryType.setVisibility(View.VISIBLE);
							holder.nonImgArea.setVisibility(View.VISIBLE);
							holder.contentArea.setVisibility(View.GONE);
						}
					}
	
				}
			};
			// Execution is asynchronous; pvtask stays set until the playing page is rebound.
			pvtask.execute(null, (Void[]) null);
		}
	}
	

	/**
	 * The listener builds a direct-download URL at click time, so it uses the token and session id
	 * current then; response is not read here.
	 */
	protected void setClickVideoPlay(ViewHolder holder,
			final FsInfo fsinfo,final VideoConvertProgressResponse response) {
		holder.videoPlay.setOnClickListener(new View.OnClickListener() {
			private void openIntentVideo() {
				try {
						ASUSWebstorage.nowActName = null;
						Uri uri = null;
						// Home-box accounts go over plain http with the relay port swapped by
						// chgHomeCloudUseWebRelay; other accounts use https to the relay as given.
						if (Res.isHomeBox(ctx)) {
							uri = Uri.parse("http://" + chgHomeCloudUseWebRelay(apicfg.getWebRelay())
									+ "/webrelay/directdownload/" + apicfg.getToken() + "/?dis=" + ApiCookies.sid + "&fi="
									+ fsinfo.id);
						} else {
							uri = Uri.parse("https://" + apicfg.getWebRelay() + "/webrelay/directdownload/"
									+ apicfg.getToken() + "/?dis=" + ApiCookies.sid + "&fi=" + fsinfo.id);
						}
						// A missing, blank, zero or negative file id stops the click without
						// opening anything; a non-numeric id throws and is swallowed by the outer
						// catch.
						if (fsinfo.id == null || fsinfo.id.trim().length()<= 0 || Long.parseLong(fsinfo.id) <= 0)
							return;

						Intent mIntent = new Intent(android.content.Intent.ACTION_VIEW);
						// The video type comes from the lower-cased extension: "clip.MP4" gives
						// "video/mp4".
						String mimetype = "video/"+fsinfo.display.substring(fsinfo.display.lastIndexOf(".") + 1,fsinfo.display.length()).toLowerCase();
						mIntent.setDataAndType(uri, mimetype);
						try {
							ctx.startActivity(mIntent);
						}catch (ActivityNotFoundException e) {
							// Fall back to a generic video type when no player handles the specific one
							try {
								mIntent.setDataAndType(uri, "video/*");
								ctx.startActivity(mIntent);
							} catch (ActivityNotFoundException ee) {
							}
						}
				} catch (Exception e) {
				}
			}
			@Override
			public void onClick(View v) {
					openIntentVideo();
			}
		});
	}

	
	/**
	 * Background task that works out a file's MIME group and preview URL, then hands both to
	 * previewUrlFinish on the UI thread; subclasses override previewUrlFinish and onUpdateStatus.
	 */
	public class previewProcessTask extends AWSBaseBaseAsynTask {
		ApiConfig apicfg = null;
		Context ctx = null;
		public FsInfo fsinfo;
		
		public GetInternetTextTask getInternetTextTask;
		public GetInternetDrawableTask getInternetDrawableTask;
		String previewUrl, mimeType;
		/**
		 * Self reference, cleared when the task is cancelled.
		 */
		AsyncTask task = this;

		public previewProcessTask(Context ctx, ApiConfig apicfg, FsInfo fsinfo) {
			this.apicfg = apicfg;
			this.ctx = ctx;
			this.task = this;
			this.fsinfo = fsinfo;
		}

		/**
		 * The result is always 0; the useful output is left in the previewUrl and mimeType fields
		 * for onPostExecute. A null fsinfo leaves both null.
		 */
		@Override
		protected Integer doInBackground(Void... arg0) {
			int rtn = 0;
			publishProgress(0);
			if(fsinfo!=null){
				mimeType = parseMIMEType(fsinfo.display);
				previewUrl = getPreviewUrl(apicfg, Long.valueOf(fsinfo.id), fsinfo.display, mimeType);
			}
			publishProgress(100);
			return rtn;
		}
		
		/**
		 * Cancelling passes on to any text or image task stored in this task's fields.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(getInternetTextTask!=null && getInternetTextTask.isCancelled()==false){
				getInternetTextTask.cancel(true);
			}
			if(getInternetDrawableTask!=null && getInternetDrawableTask.isCancelled()==false){
				getInternetDrawableTask.cancel(true);
			}
			task = null;
		}

		/**
		 * Forwards only the first progress value to the onUpdateStatus hook.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			onUpdateStatus(values[0]);
		}

		/**
		 * Runs only when the task was not cancelled, so a cancelled preview never updates its
		 * holder.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			previewUrlFinish(previewUrl, mimeType);
		};

		/**
		 * Empty hook for subclasses; it receives a null URL for file types that have no preview
		 * endpoint.
		 */
		protected void previewUrlFinish(String previewUrl, String mimeType) {

		}

		/**
		 * Empty hook for subclasses; it receives 0 before the URL is built and 100 after.
		 */
		protected void onUpdateStatus(int values) {

		}

		private String parseMIMEType(String fileName) {
			
			String LowCaseName = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
			
			if(LowCaseName.equals("mp3")){
				return "audio/mp3";
			}else if(LowCaseName.equals("m4a") || LowCaseName.equals("mid") || LowCaseName.equals("xmf") ||
					LowCaseName.equals("ogg") || LowCaseName.equals("wav") || LowCaseName.equals("amr") || LowCaseName.equals("3gpp")){
				return "audio/*";
			}else if(LowCaseName.equals("avi") || LowCaseName.equals("mp4") || LowCaseName.equals("mpeg") || LowCaseName.equals("mpg") || 
					LowCaseName.equals("m4v") || LowCaseName.equals("mov") || LowCaseName.equals("mkv")|| LowCaseName.equals("vob") || 
					LowCaseName.equals("vcd") || LowCaseName.equals("svcd")|| LowCaseName.equals("rm") || LowCaseName.equals("rmvb") || 
					LowCaseName.equals("divx")|| LowCaseName.equals("wmv") || LowCaseName.equals("3gp") || LowCaseName.equals("3gpp") || 
					LowCaseName.equals("flv")){
				return "video/*";
			}else if(LowCaseName.equals("jpg") || LowCaseName.equals("gif") ||
					LowCaseName.equals("png") || LowCaseName.equals("jpeg") || LowCaseName.equals("bmp")){
				return "image/*";
			}else if(LowCaseName.equals("pdf") || LowCaseName.equals("epub") || 
					LowCaseName.equals("rtf") || LowCaseName.equals("txt") || 
					LowCaseName.equals("xml") || LowCaseName.equals("xls") || 
					LowCaseName.equals("xlsm") || LowCaseName.equals("ppt") || 
					LowCaseName.equals("doc") || LowCaseName.equals("xlsx")|| 
					LowCaseName.equals("pptx") || LowCaseName.equals("docx")|| 
					LowCaseName.equals("odt") || LowCaseName.equals("ods")|| 
					LowCaseName.equals("odp")){
				return "text/*";
			}else{
				return "*/*";
			}
		}

		private String getPreviewUrl(ApiConfig apicfg, long fileId, String fileName, String mimeType) {
			String rtnUrl = null;
			if ("image/*".equals(mimeType)) {
				// Extensions are matched case-insensitively, so "PHOTO.JPG" qualifies.
				if (fileName.toLowerCase().endsWith("jpg")
						|| fileName.toLowerCase().endsWith("gif")
						|| fileName.toLowerCase().endsWith("png")
						|| fileName.toLowerCase().endsWith("jpeg")
						|| fileName.toLowerCase().endsWith("bmp")
						) {
					WindowManager wm;
					wm = ((Activity) ctx).getWindowManager();
					Display display = wm.getDefaultDisplay();
					// The photo request here uses st=0, while getThumbnailUrl uses st=1.
					String st = "0";
					Log.e("PreviewGalleryViewAdapter","resize st="+st);

					
					String fsub = "pfd="+fileId+",st="+st+",preview=1";
					String base64EncodeStr = Base64.encodeToBase64String(fsub);
					// The Base64 text is passed through URLDecoder before it is put into the path.
					rtnUrl = "https://" + apicfg.getWebRelay() + "/webrelay/getresizedphoto/" + apicfg.getToken() + "/"+URLDecoder.decode(base64EncodeStr)+".jpg?dis="+ApiCookies.sid+"&ecd=1";
				}
			} else if ("text/*".equals(mimeType)) {
				String base64EncodeStr = Base64.encodeToBase64String("fi=" + fileId + ",pv=1,k=0");
				rtnUrl = "https://" + apicfg.getWebRelay() + "/webrelay/getfulltextcompanion/" + apicfg.getToken() + "/"+URLDecoder.decode(base64EncodeStr)+".txt?dis="+ApiCookies.sid+"&ecd=1";
			} else if (mimeType.startsWith( "audio/")) {
				
				// Audio previews stream the file itself through the direct-download endpoint with
				// pv=1.
				rtnUrl = "https://" + apicfg.getWebRelay() + "/webrelay/directdownload/" + apicfg.getToken() + "/?dis="+ApiCookies.sid+"&fi="+ fileId + "&pv=1";
			} else if ("video/*".equals(mimeType)) {
				String base64EncodeStr = Base64.encodeToBase64String("fi=" + fileId + ",pv=1");
				rtnUrl = "https://" + apicfg.getWebRelay() + "/webrelay/getvideosnapshot/" + apicfg.getToken() + "/"+URLDecoder.decode(base64EncodeStr)+".jpg?dis="+ApiCookies.sid+"&ecd=1";
			}
			return rtnUrl;
		}

		

	}

	/**
	 * Clears both the loader's bitmap store and its memory cache.
	 */
	public void clearMemoryCache(){
		imageLoader.clearBmpMemory();
		imageLoader.clearMemoryCache();
	}
	
	/**
	 * Recycles and evicts the cached bitmap of every page other than position. The lock is the
	 * loader object itself, so other code that synchronizes on it is excluded while this runs.
	 */
	public void clearNonUseBmp(int position){
		synchronized (imageLoader) {
			for(int i=0;i<list.size();i++){
				if(i!=position || i>=position+1 || i<=position-1){
					Bitmap b = imageLoader.getCache().get("l"+ list.get(i).id);
					if (b != null) {
						b.recycle();
						imageLoader.getCache().remove("l"+ list.get(i).id);
					}
				}
			}
		}
	}
	protected String getMimeType(String url){
		String fileExtension = MimeTypeMap.getFileExtensionFromUrl(url);
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
		if (mimeType == null || mimeType.trim().length() <= 0) {
			mimeType = "awsunknown/*";
		}
		return mimeType;
	}
	
	protected View genPreviewView(){
		return mInflater.inflate(Res.layout.s_preview_gallery, null);
	}
	
	/**
	 * Returns an empty string, not null, when apicfg is null.
	 */
	public String getThumbnailUrl(ApiConfig apicfg,long fileId) {
		String previewUrl = "";
		if (apicfg != null) {
			String text = Base64.encodeToBase64String("pfd=" + fileId
					+ ",st=1,preview=1");

			previewUrl = "https://" + apicfg.getWebRelay()
					+ "/webrelay/getresizedphoto/" + apicfg.getToken() + "/"
					+ URLDecoder.decode(text) + ".jpg?dis=" + ApiCookies.sid
					+ "&ecd=1";

		}
		return previewUrl;
	}
	/**
	 * An empty or null reader host falls back to the fixed default host; fid, webRelay and token
	 * are appended without URL encoding.
	 */
	protected String getEpubUrl(String fid, String url, String webRelay, String token) {
		String epubUrl = "";
		if (url == null || url.length() == 0) {
			epubUrl = "https://www.cloud-reader.example/navigate/reader/?fi="+fid+"&w="+webRelay+"&t="+token+"&type=epub";
		} else {
			epubUrl = "https://"+url+"/navigate/reader/?fi="+fid+"&w="+webRelay+"&t="+token+"&type=epub";
		}
		return epubUrl;
	}
	// Swaps the home box SSL port for its plain HTTP port
	public static String chgHomeCloudUseWebRelay(String webrelay) {
		String port=null;
		String useport=null;
		// The port is everything after the first colon: "host:50443" gives "50443", which becomes
		// "host:50080". A string with no colon yields the whole string as the port.
		port = webrelay.substring(webrelay.indexOf(":") + 1, webrelay.length());
		if (port.equals("50443")) {
			useport="50080";
		} else if (port.equals(HomeCloudSDK.tunnel_lport_ssl)) {
			useport=HomeCloudSDK.tunnel_lport;
		}
		// An unmatched port returns the input unchanged; a matched one replaces every occurrence
		// of the port text in the string.
		return useport == null ? webrelay : webrelay.replace(port, useport);
	}
}

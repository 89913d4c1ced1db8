/*
 * Fills a ViewPager with one preview page per file entry in a shared list, inflating a fresh page
 * for each position and tagging it with the entry id. For file entries, updateItemData starts a
 * previewProcessTask that picks a MIME type from the file extension in the background and builds a
 * web-relay preview URL. Its onPostExecute then routes the page to the image loader, a text
 * download task, an audio player icon or a generic placeholder. Video pages also get a play button
 * that hands a direct-download URL to an external viewer, and a second task checks whether any
 * converted copy is ready. The pvtask field always holds the most recently started preview task.
 */
package com.zallenor.asuswebstorage.view.navigate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcelable;
import androidx.viewpager.widget.PagerAdapter;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.TouchImageView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brireria.homecloud.HomeCloudSDK;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.AWSFunction;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.utils.codec.Base64;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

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

public class PreviewPagerViewAdapter extends PagerAdapter {

	/**
	 * Held by reference rather than copied; getCount and getItemPosition read it directly, so the
	 * caller must call notifyDataSetChanged after changing it.
	 */
	public List<FsInfo> list;
	protected LayoutInflater mInflater;
	protected Context ctx;
	protected View preView;
	protected PreviewPagerViewAdapter ba;
	protected ApiConfig apicfg;

	/**
	 * Formats timestamps that instantiateItem has already turned from seconds into milliseconds;
	 * it is only used on the UI thread inside instantiateItem.
	 */
	protected DateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	DisplayImageOptions options;
	/**
	 * Overwritten by every updateItemData call, so it references only the latest page's task and
	 * not those of pages created earlier.
	 */
	public previewProcessTask pvtask;

	public final int playIcon = Res.drawable.btn_preview_play;
	public final int stopIcon = Res.drawable.btn_preview_stop;

	/**
	 * One holder per page and never recycled, because instantiateItem inflates a new layout for
	 * every position; the anonymous task callbacks keep it alive until they finish.
	 */
	public final class ViewHolder {
		ProgressBar progressBar;
		ImageView noPreview;
		TouchImageView imgPreview;
		TextView txtPreview;
		TextView entry_info;
		TextView entryType;
		ImageView entryIcon;
		View preview_container;
		View nonImgArea;
		View contentArea;

		String kind;
		String fid;
		/**
		 * Captured at creation and reused by the retry click so the reload refers to the same
		 * position.
		 */
		int position;

		ImageView musicPlayerIcon;
		String musicUrl;
		View videoPlay;
		WebView webPlay;
		LinearLayout layoutDisconnect;
	}

	public PreviewPagerViewAdapter(Context context, List<FsInfo> i_landData,
			ApiConfig i_apicfg) {
		super();

		this.mInflater = LayoutInflater.from(context);

		this.list = i_landData;
		this.apicfg = i_apicfg;
		this.ba = this;
		this.ctx = context;

		// Images are cached on disk only, scaled exactly, decoded as RGB_565 to use two bytes per
		// pixel, faded in over 300 ms, and replaced by the photo list icon when the URI is empty
		// or loading fails.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		options = builder
				.showImageForEmptyUri(Res.drawable.icon_list_photo)
				.showImageOnFail(Res.drawable.icon_list_photo)
				.resetViewBeforeLoading(true)
				.considerExifParams(true)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the page; any preview or text task started for it keeps running.
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public int getItemPosition(Object object) {
		View o = ((View) object);
		// indexOf compares each list element's equals against the tag, which is the String set
		// from fi.id; a result of -1 is mapped to POSITION_NONE so the pager destroys and
		// recreates that page on the next notifyDataSetChanged.
		int index = list.indexOf(o.getTag());

		if (index == -1) {
			index = POSITION_NONE;
		}
		return index;
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		View convertView;
		ViewHolder holder;
		final int currentPosition = position;
		// attachToRoot is false because the page is added to the container explicitly further
		// down.
		convertView = mInflater.inflate(Res.layout.s_preview_pager, view, false);
		final FsInfo fi = list.get(currentPosition);
		holder = new ViewHolder();
		holder.progressBar = (ProgressBar) convertView
				.findViewById(Res.id.loading);
		holder.txtPreview = (TextView) convertView
				.findViewById(Res.id.txtPreview);
		holder.noPreview = (ImageView) convertView
				.findViewById(Res.id.noPreview);
		holder.musicPlayerIcon = (ImageView) convertView
				.findViewById(Res.id.musicPlayerIcon);
		holder.imgPreview = (TouchImageView) convertView
				.findViewById(Res.id.imgPreview);
		holder.nonImgArea = convertView.findViewById(Res.id.nonImgArea);
		holder.entry_info = (TextView) convertView
				.findViewById(Res.id.entry_info);
		holder.entryType = (TextView) convertView.findViewById(Res.id.entryType);
		holder.entryIcon = (ImageView) convertView.findViewById(Res.id.entryIcon);
		holder.contentArea = convertView.findViewById(Res.id.contentArea);
		holder.videoPlay = (ImageView) convertView.findViewById(Res.id.videoPlay);
		holder.webPlay = (WebView)convertView.findViewById(Res.id.webPlay);
		holder.layoutDisconnect = (LinearLayout) convertView.findViewById(Res.id.layoutDisconnect);

		// The context must implement TouchImageView.OnSingleTabListener, otherwise this cast
		// throws ClassCastException and the page is never created.
		holder.imgPreview.setOnSingleTabListener((TouchImageView.OnSingleTabListener) ctx);
		setWebSetting(holder.webPlay);
        
		// Starts with a space so the date is separated from the size text; the trim when the info
		// line is set removes it when no date was found.
		String lastModifyDateDisp = " ";
		try {
			long dateLong = 0;
			// Takes the first non-blank of last-write, creation and last-access time, each as
			// seconds since the epoch; a non-numeric value throws inside the try, which leaves
			// only the size shown.
			if (fi.attribute != null
					&& fi.attribute.getLastwritetime() != null
					&& fi.attribute.getLastwritetime().trim().length() > 0) {
				dateLong = Long.valueOf(fi.attribute.getLastwritetime());
			} else if (fi.attribute != null
					&& fi.attribute.getCreationtime() != null
					&& fi.attribute.getCreationtime().trim().length() > 0) {
				dateLong = Long.valueOf(fi.attribute.getCreationtime());
			} else if (fi.attribute != null
					&& fi.attribute.getLastaccesstime() != null
					&& fi.attribute.getLastaccesstime().trim().length() > 0) {
				dateLong = Long.valueOf(fi.attribute.getLastaccesstime());
			}

			if (dateLong > 0) {
				// The long literal keeps the multiplication in long arithmetic, e.g. 1500000000
				// seconds becomes 1500000000000 ms with no int overflow.
				Date mDate = new Date(dateLong * 1000L);
				lastModifyDateDisp += dateFormat.format(mDate);
			}
		} catch (Exception ex) {
		}

		holder.entry_info.setText((AWSFunction.getSizeDisp(fi.fsize) + lastModifyDateDisp).trim());
		holder.kind = fi.entryType.getString();
		holder.fid = fi.id;
		holder.position = currentPosition;

		// Only file entries get preview content; saved searches and other entry types show just
		// the size and date line.
		if (fi.entryType == FsInfo.EntryType.SavedSearch) {
			@SuppressWarnings("unused")
			Search fso = new Search(fi.display);
		} else if (fi.entryType == FsInfo.EntryType.File) {
			updateItemData(holder, currentPosition, fi);
			
			// Tapping the disconnect layout runs updateItemData again, starting a new preview task
			// for the same entry and replacing pvtask.
			holder.layoutDisconnect.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					updateItemData(holder, holder.position, fi);
				}});
		} 

		// The tag is the String form of the id, which getItemPosition later looks up in the list.
		convertView.setTag("" + fi.id);
		// Inserted at child index 0; ViewPager lays pages out by adapter position, not by child
		// order.
		view.addView(convertView, 0);
		return convertView;
	}
	
	/**
	 * Configures the page's WebView with JavaScript, zoom controls, file access and DOM storage,
	 * and attaches a client that shows a loading dialog for each page load.
	 */
	private void setWebSetting(WebView webPlay)	{
		WebSettings websettings = webPlay.getSettings();
        websettings.setJavaScriptEnabled(true); 
        websettings.setSupportZoom(true); 
        websettings.setBuiltInZoomControls(true);
        websettings.setAllowFileAccess(true);
        websettings.setDomStorageEnabled(true);
        websettings.setSaveFormData(true);
        websettings.setSavePassword(true);
        webPlay.setWebViewClient(new WebViewClient(){
        	// A single dialog per client is reused for every load: shown in onPageStarted and
        	// dismissed in onPageFinished.
        	ProgressDialog d = new ProgressDialog(ctx);
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
        		d.setTitle(ctx.getString(Res.string.app_name));
        		d.setMessage(ctx.getString(Res.string.dialog_loading));
        		d.show();
        	}
        	
            public void onPageFinished(WebView view, String url) {
            	d.dismiss();
                super.onPageFinished(view, url);
            }
        });
	}

	public void updateItemData(final ViewHolder holder, int position, final FsInfo fi) {
		//show the file extension as the entry type
		String fileName = fi.display.substring(fi.display.lastIndexOf(".")+1, fi.display.length()).toUpperCase();
		holder.entryType.setText(fileName);
		
		//Get preview Url & mimetype
		pvtask = new previewProcessTask(ctx, apicfg, fi) {
			@Override
			protected void previewUrlFinish(final String previewUrl, final String mimeType){
				// Runs on the UI thread from onPostExecute, so the views below can be touched
				// directly; both values are null if the task had no entry.
				super.previewUrlFinish(previewUrl, mimeType);
				// Videos also go through the image loader because their preview URL points to a
				// snapshot JPEG rather than to the video itself.
				if("image/*".equals(mimeType) || "video/*".equals(mimeType)) {
					holder.imgPreview.setTag("l" + fsinfo.id);
					String url = previewUrl;
					
					ImageLoader.getInstance().displayImage(url, holder.imgPreview, options,new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// Shows the spinner and hides any retry layout left from an earlier failed
						// attempt.
						holder.progressBar.setVisibility(View.VISIBLE);
						holder.layoutDisconnect.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// Every failure type is treated the same way: stop the spinner and show
						// the retry layout, whose click reloads the page.
						switch (failReason.getType()){
							default:
								holder.progressBar.setVisibility(View.GONE);
								holder.layoutDisconnect.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						holder.progressBar.setVisibility(View.GONE);
						holder.imgPreview.setVisibility(View.VISIBLE);
					}
				});
				

					// The play button is shown at once with no conversion status, so playback is
					// possible even offline or before the status check returns.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO 
					&& "video/*".equals(mimeType)
					&& holder.videoPlay != null) {
						setClickVideoPlay(holder, fsinfo, null);
						holder.videoPlay.setVisibility(View.VISIBLE);
					}

					// Needs a network connection; asks the server for conversion progress of this
					// file's videos.
					if(ASUSWebstorage.haveInternet() 
					&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO
					&& "video/*".equals(mimeType)
					&& holder.videoPlay != null) {
						//get hd video status
						GetVideoConvertProgressTask getVideoConvertProgressTask = new GetVideoConvertProgressTask(ctx, apicfg, Long.valueOf(fsinfo.id)) {
							@Override
							protected void onCancelled() {
							}

							@Override
							protected void onProgressUpdate(Integer... values) {
							}

							@Override
							protected void returnVideoStatus(VideoConvertProgressResponse result){
								// Playback is marked ready if any listed video has a trimmed
								// progress state of "0", e.g. states "1" and "0" give true; an
								// empty or null list changes nothing.
								if(result.getVideoList() != null && result.getVideoList().size()>0) {
									boolean can_hd_play = false;
									for(int i=0; i<result.getVideoList().size(); i++) {
										if(result.getVideoList().get(i).getProgressstate().trim().equalsIgnoreCase("0")) {
											can_hd_play = true;
										}
									}
									if(can_hd_play) {
										holder.videoPlay.setVisibility(View.VISIBLE);
										// Replaces the click listener set earlier with one that
										// carries the status response.
										setClickVideoPlay(holder, fsinfo, result);
									}
								}
							}
						};
						getVideoConvertProgressTask.execute(null, (Void[])null);
						//end get hd video status
					}
				} else if ("text/*".equals(mimeType)){
					//set preview text content
					String entryExdName = fi.display.toLowerCase();					
						holder.entryType.setVisibility(View.VISIBLE);
						// Stored in the enclosing preview task's field so that its onCancelled can
						// cancel this download too.
						getInternetTextTask = new GetInternetTextTask(ctx, previewUrl) {
							@Override
							protected void onProgressUpdate(Integer... values) {
							}

							@Override
							protected void getTextFinish(StringBuilder result){
								super.getTextFinish(result);
								holder.nonImgArea.setVisibility(android.view.View.VISIBLE);
								// A null result means the text could not be fetched, so the
								// generic icon is shown and the text area is hidden.
								if(result != null) {
									holder.txtPreview.setText(result.toString());
									holder.txtPreview.setVisibility(android.view.View.VISIBLE);
									holder.contentArea.setVisibility(android.view.View.VISIBLE);
								} else {
									 holder.entryIcon.setImageResource(Res.drawable.preview_others);
									 holder.nonImgArea.setVisibility(android.view.View.VISIBLE);
									 holder.contentArea.setVisibility(android.view.View.GONE);
								}
							}
							
							@Override
							protected void onUpdateStatus(int status)
							{
								switch(status) {
									case 0:
										break;
									case 100:
										break;
										default:
								}
							}
						};
										 	
						getInternetTextTask.execute(null, (Void[])null);
						//end set preview text content
				} else if (mimeType.startsWith("audio/")) {
					//audio: show the music icon and the player button
				   holder.entryIcon.setImageResource(Res.drawable.preview_music);
				   holder.nonImgArea.setVisibility(android.view.View.VISIBLE);
				    
				   // The preview URL is kept on the holder and the button starts in its play
				   // state.
				   holder.musicUrl = previewUrl;
				   holder.musicPlayerIcon.setImageResource(playIcon);
				   
				   // The player and content area are shown only when the entry's area is zero or
				   // negative.
				   if(fi.area <= 0){
					   holder.musicPlayerIcon.setVisibility(android.view.View.VISIBLE);
					   holder.contentArea.setVisibility(android.view.View.VISIBLE);
				   } else {
					   holder.musicPlayerIcon.setVisibility(android.view.View.GONE);
					   holder.contentArea.setVisibility(android.view.View.GONE);
				   }
				} else {
					 holder.entryIcon.setImageResource(Res.drawable.preview_others);
					 holder.entryType.setVisibility(android.view.View.VISIBLE);
					 holder.nonImgArea.setVisibility(android.view.View.VISIBLE);
					 holder.contentArea.setVisibility(android.view.View.GONE);
				}
				//end Get preview Url & mimetype
			}
			
			@Override
			protected void onUpdateStatus(int status)
			{
			}
		};
		
		// Both execute arguments are null; doInBackground does not read its parameters.
		pvtask.execute(null, (Void[])null);
		//end Get preview Url & mimetype
	}
	
	/**
	 * setOnClickListener replaces any earlier listener, so the last call for a page decides what a
	 * tap does.
	 */
	protected void setClickVideoPlay(final ViewHolder holder, final FsInfo fsinfo, final VideoConvertProgressResponse sng) {
		holder.videoPlay.setOnClickListener(new View.OnClickListener() {
			private void openIntentVideo() {
				try {
					ASUSWebstorage.nowActName = null;
					android.content.Intent playit = null;
					Uri uri;
					// Home-box devices use plain http with the relay port swapped by
					// chgHomeCloudUseWebRelay; all others use https to the relay as given; both
					// carry the token, session id and file id.
					if(Res.isHomeBox(ctx)){
						uri = Uri.parse("http://"+ chgHomeCloudUseWebRelay(apicfg.getWebRelay())+ "/webrelay/directdownload/" + apicfg.getToken() + "/" + "?dis="
								+ ApiCookies.sid
								+ "&fi=" + fsinfo.id);  
					} else {
						uri = Uri.parse("https://"+ apicfg.getWebRelay()+ "/webrelay/directdownload/" + apicfg.getToken() + "/" + "?dis="
								+ ApiCookies.sid
								+ "&fi=" + fsinfo.id); 
					}
			
					// The id must parse to a positive number; a non-numeric id throws here, the
					// outer catch absorbs it and nothing is launched.
					if(fsinfo.id != null && fsinfo.id.trim().length() > 0 && Long.parseLong(fsinfo.id) > 0) {
						playit = new android.content.Intent(android.content.Intent.ACTION_VIEW);
						
						String extended_name = "video/" + fsinfo.display.substring(fsinfo.display.lastIndexOf(".")+1, fsinfo.display.length()).toLowerCase();
						playit.setDataAndType(uri, extended_name);
						
						try {
							ctx.startActivity(playit);
						} catch (android.content.ActivityNotFoundException e) {
							try {
								playit.setDataAndType(uri, "video/*");
								ctx.startActivity(playit);
							} catch (android.content.ActivityNotFoundException e2) {
							}
						}
					}
				} catch (Exception ex) { }
			}

			@Override
			public void onClick(View v) {
				openIntentVideo();
			}
		});
	}
	
    //swaps the relay's SSL port for the matching plain HTTP port
    public static String chgHomeCloudUseWebRelay(String i_webrelay)
    {
    	// Takes everything after the first colon as the port, e.g. "host:50443" gives "50443",
    	// which is mapped to "50080"; the SDK's SSL tunnel port maps to its plain tunnel port, and
    	// any other port returns the input unchanged.
    	String srcPort = i_webrelay.substring(i_webrelay.indexOf(":")+1, i_webrelay.length());
    	String desPort = null;
    	
    	if(srcPort.equals("50443")){
    		desPort = "50080";
    	}else if(srcPort.equals(HomeCloudSDK.tunnel_lport_ssl)){
    		desPort = HomeCloudSDK.tunnel_lport;
    	}
    	
    	// replace swaps every occurrence of the port text in the string, not only the part after
    	// the colon.
    	return desPort == null ? i_webrelay : i_webrelay.replace(srcPort, desPort);
    }

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page view itself is the key object returned by instantiateItem.
		return view.equals(object);
	}

	/**
	 * No pager state is saved or restored, so pages are always rebuilt from the list.
	 */
	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}
	
	/**
	 * Computes the MIME type and preview URL off the UI thread, then hands both to
	 * previewUrlFinish, which subclasses override; it also cancels its child downloads when
	 * cancelled.
	 */
	public class previewProcessTask extends AWSBaseBaseAsynTask{
		ApiConfig apicfg;
		Context ctx;
		/**
		 * Self-reference that onCancelled clears.
		 */
		AsyncTask task = this;
	    public FsInfo fsinfo;
	    String mimeType;
	    String previewUrl;
	    public GetInternetTextTask getInternetTextTask;
	    public GetInternetDrawableTask getInternetDrawableTask;

		public previewProcessTask(Context ctx, ApiConfig apicfg, FsInfo fsinfo) {
			super();
			this.apicfg = apicfg;
			this.ctx = ctx;
			this.task = this;
			this.fsinfo = fsinfo;
		}

		@Override
		protected Integer doInBackground(Void... p) {
			int rtn = 0;
			
			// Progress 0 and 100 bracket the work and reach onUpdateStatus on the UI thread.
			publishProgress(0);
			
			if(this.fsinfo != null) {
				mimeType = parseMIMEType(fsinfo.display);
				// The id must be numeric or Long.valueOf throws in the background thread; for
				// images this also needs ctx to be an Activity to read the screen size.
				previewUrl = getPreviewUrl(apicfg, Long.valueOf(fsinfo.id), fsinfo.display, mimeType);
			}
			
			publishProgress(100);

		    return rtn;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		    // Child downloads are cancelled too, so a cancelled preview does not keep fetching
		    // text or images.
		    if(getInternetTextTask != null && !getInternetTextTask.isCancelled())
		    {
		    	getInternetTextTask.cancel(true);
		    }
		    
		    if(getInternetDrawableTask != null && !getInternetDrawableTask.isCancelled())
		    {
		    	getInternetDrawableTask.cancel(true);
		    }
			task = null;
		}
		
		protected void previewUrlFinish(final String previewUrl, final String mimeType) {

		};
		protected void onUpdateStatus(int status){
			
		};
		protected void onProgressUpdate(Integer... status) {
			super.onProgressUpdate(status);
			// Forwards only the first progress value to the overridable status hook.
			onUpdateStatus(status[0]);
		}
		
		@Override
		protected void onPostExecute(Integer rtn) {
			// Always called, even when fsinfo was null, in which case both arguments are null.
			previewUrlFinish(previewUrl, mimeType);
		}
		
		private String parseMIMEType(String fileName) {
			String rtn;

			String s = fileName.substring(fileName.lastIndexOf(".")+1, fileName.length()).toLowerCase();
			
			//If is songs type? 
			if(s.equals("mp3"))
				rtn = "audio/mp3";
			else if(s.equals("m4a")
				  || s.equals("mid")
				  || s.equals("xmf")
				  || s.equals("ogg")
				  || s.equals("wav")
				  || s.equals("amr")
				  || s.equals("3gpp")) {
				rtn = "audio/*";
			} else if(s.equals("avi")
					|| s.equals("mp4")
					|| s.equals("mpeg")
					|| s.equals("mpg")
					|| s.equals("m4v")
					|| s.equals("mov")
					|| s.equals("mkv")
					|| s.equals("vob")
					|| s.equals("vcd")
					|| s.equals("svcd")
					|| s.equals("rm")
					|| s.equals("rmvb")
					|| s.equals("divx")
					|| s.equals("wmv")
					|| s.equals("3gp")
					|| s.equals("3gpp")
					|| s.equals("flv")) {
				rtn = "video/*";
			}else if(s.equals("jpg")
					|| s.equals("gif")
					|| s.equals("png")
					|| s.equals("jpeg")
					|| s.equals("bmp")){
				rtn = "image/*";
			} else if(       s.equals("pdf") 
							|| s.equals("epub") 
							|| s.equals("rtf") 
							|| s.equals("txt") 
							|| s.equals("xml") 
							|| s.equals("xls")
							|| s.equals("xlsm")
							|| s.equals("ppt")
							|| s.equals("doc")
							|| s.equals("xlsx")
							|| s.equals("pptx")
							|| s.equals("docx")
							|| s.equals("odt")
							|| s.equals("ods")
							|| s.equals("odp"))
				rtn = "text/*";
			else
				rtn = "*/*";

			return rtn;
		}

		//get preview url
		private String getPreviewUrl(ApiConfig apicfg, long fileId, String fileName, String mimeType) {
			String rtnUrl = null;
	
			if("image/*".equals(mimeType)){
				  //If is images, get the preview image.
				  if(
					 (fileName.toLowerCase().endsWith("jpg"))
					 || (fileName.toLowerCase().endsWith("gif"))
					 || (fileName.toLowerCase().endsWith("png"))
					 || (fileName.toLowerCase().endsWith("jpeg"))
					 || (fileName.toLowerCase().endsWith("bmp"))) {

					int Measuredwidth;
					int Measuredheight;
					WindowManager windowManager = ((Activity) ctx).getWindowManager();
					Point size = new Point();
					if (android.os.Build.VERSION.SDK_INT >= 11) {
					    windowManager.getDefaultDisplay().getSize(size);
					    Measuredwidth = size.x;
					    Measuredheight = size.y;
					} else {
					    Display d = windowManager.getDefaultDisplay(); 
					    Measuredwidth = d.getWidth();
					    Measuredheight = d.getHeight();
					}
					
					// Raises small screens to a 1280 square only when both sides are under 1280,
					// e.g. 720x1184 becomes 1280x1280, while 720x1280 stays as it is.
					if(Measuredwidth < 1280 && Measuredheight < 1280){
						Measuredwidth = 1280;
						Measuredheight = 1280;
					}
					
					// For file 42 on a 1080x1920 screen this is
					// "pfd=42,st=0,size=1080x1920,preview=1", which is Base64-encoded, URL-decoded
					// and placed in the path.
					String param = "pfd=" + fileId + ",st=0,size=" + Measuredwidth + "x" + Measuredheight + ",preview=1";
					Log.i("PreviewGalleryViewAdapter", "url param: " + param);
					
				    String s = Base64.encodeToBase64String(param);
				    rtnUrl = "https://" + apicfg.getWebRelay()
				        + "/webrelay/getresizedphoto/" + apicfg.getToken() + "/" + URLDecoder.decode(s) + ".jpg?dis=" + ApiCookies.sid + "&ecd=1";
				    Log.i("PreviewGalleryViewAdapter", "url encode: " + s);
				  }
			} else if ("text/*".equals(mimeType)) {
				  //If is text, get the preview output text.
				   String s = Base64.encodeToBase64String("fi=" + fileId + ",pv=1,k=0");
				   // Requests the server's text companion of the file, with preview flag set, as a
				   // .txt resource.
				   rtnUrl = "https://" + apicfg.getWebRelay() + "/webrelay/getfulltextcompanion/" + apicfg.getToken() + "/" + URLDecoder.decode(s) + ".txt?dis=" + ApiCookies.sid + "&ecd=1";
			} else if (mimeType.startsWith("audio/")) {
				   // Audio streams from the same direct-download path as video playback, with pv=1
				   // added.
				   rtnUrl = "https://"+ apicfg.getWebRelay()+ "/webrelay/directdownload/" + apicfg.getToken() + "/" + "?dis="
				   +ApiCookies.sid
				   +"&fi="+fileId
				   +"&pv=1";
			} else if ("video/*".equals(mimeType)) {
				  //If is video, get the video snapshot image.
			   String s = Base64.encodeToBase64String("fi=" + fileId + ",pv=1");
			   // Videos are previewed by a snapshot image, which the image loader then shows.
			   rtnUrl = "https://" + apicfg.getWebRelay() + "/webrelay/getvideosnapshot/" + apicfg.getToken() + "/" + URLDecoder.decode(s) + ".jpg?dis=" + ApiCookies.sid + "&ecd=1";
			}
		  
			return rtnUrl;
		}

	}
}

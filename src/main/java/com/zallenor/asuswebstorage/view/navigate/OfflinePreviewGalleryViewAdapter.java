/*
 * Builds gallery preview pages for a list of files, but loads a preview only for the entry whose
 * position equals the application-wide play index. For that entry it cancels any running preview
 * task and starts a new one. When that task reports a preview URL and MIME type, the adapter
 * branches on the type. Images and videos are drawn from the local file if it exists or else from
 * the URL. Text is fetched into a text view, audio gets a music icon and play control, and any
 * other type gets a generic icon.
 */
package com.zallenor.asuswebstorage.view.navigate;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;

import java.io.File;
import java.util.List;

import com.zallenor.asuswebstorage.ansytask.GetInternetTextTask;
import com.zallenor.asuswebstorage.ansytask.GetVideoConvertProgressTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Video;
import net.obmevia.aws.api.entity.VideoConvertProgressResponse;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;

public class OfflinePreviewGalleryViewAdapter extends PreviewGalleryViewAdapter{

	public OfflinePreviewGalleryViewAdapter(Context context, int resId,
			List<FsInfo> items, ApiConfig apicfg) {
		super(context, resId, items, apicfg);
		// Points the inherited ba field at this subclass instance.
		ba = this;
	}

	// Only the item at the current play index gets its preview (re)loaded.
	@Override
	public void updateItemData(ViewHolder holder,final int position,final FsInfo fi) {
		// Offset from the current play index: with position 5 and playIdx 5, dif is 0 and the
		// preview loads; with position 4, dif is -1 and nothing is started.
		int dif = position - ((ASUSWebstorage)this.ctx.getApplicationContext()).playIdx;

		// For the current entry a live task is cancelled and cleared, so the check below always
		// passes and a fresh task replaces it.
		if(pvtask!=null && !pvtask.isCancelled() && dif == 0){
			pvtask.cancel(true);
			pvtask = null;
		}
		if(dif == 0 && (pvtask==null || pvtask.isCancelled())){
			// Extension shown as the type label, e.g. "clip.mp4" gives "MP4"; a name with no dot
			// gives lastIndexOf -1, so the whole name is uppercased.
			String fileName = fi.display.substring(fi.display.lastIndexOf(".")+1,fi.display.length()).toUpperCase();

			holder.entryType.setText(fileName);
			pvtask = new previewProcessTask(ctx, apicfg, fi)
			{
				@Override
				protected void onUpdateStatus(int status) {
					// Any nonzero status hides the loading spinner.
					if(status != 0)
						holder.loadingPreview.setVisibility(View.GONE);
				}
				@Override
				protected void previewUrlFinish(final String previewUrl,String mimeType) {
					super.previewUrlFinish(previewUrl,mimeType);
					if("image/*".equals(mimeType) || "video/*".equals(mimeType)){
						holder.loadingPreview.setVisibility(View.GONE);
						holder.imgPreview.setTag("l"+fsinfo.id);
						File useFile = new File(fsinfo.localFilePath);
						// When the file exists locally, the tag is switched to its absolute path
						// and the image is drawn from that file instead of the network URL.
						if(useFile.exists()){
							holder.imgPreview.setTag(useFile.getAbsolutePath());
							OfflinePreviewGalleryViewAdapter.this.imageLoader.DisplayImage(useFile,(Activity)ctx, holder.imgPreview);
						}
						else{
							holder.imgPreview.setTag("l"+fsinfo.id);
							OfflinePreviewGalleryViewAdapter.this.imageLoader.DisplayImage(previewUrl,(Activity)ctx, holder.imgPreview,"l"+fsinfo.id);
						}
						holder.imgPreview.setVisibility(View.VISIBLE);
						// The play button appears on API 8 and later only for names ending in .mp4
						// or .3gp, bound with no conversion response.
						if(android.os.Build.VERSION.SDK_INT >= 8)
						{
							if ("video/*".equals(mimeType) && 
									(fsinfo.display.toLowerCase().endsWith(".mp4") || fsinfo.display.toLowerCase().endsWith(".3gp")))
							{
								if(holder.videoPlay!=null)
								{
									setClickVideoPlay(holder, fsinfo,null);
									holder.videoPlay.setVisibility(View.VISIBLE);
								}
							}
						}
						// Conversion progress is queried only when online and a play view exists,
						// for any video type.
						if(ASUSWebstorage.haveInternet())
						{
							if(android.os.Build.VERSION.SDK_INT >= 8)
								if ("video/*".equals(mimeType) && holder.videoPlay!=null)
								{
									final GetVideoConvertProgressTask getVideoConvertProgressTask = new GetVideoConvertProgressTask(ctx, apicfg,Long.valueOf(fsinfo.id)){
										@Override
										protected void onCancelled() {
										}
										@Override
										protected void returnVideoStatus(VideoConvertProgressResponse resp)
										{
											// HD play is enabled if any listed video has a trimmed
											// progress state of "0"; states "2" and "0" give true,
											// and an empty list changes nothing.
											if(resp.getVideoList()!=null && resp.getVideoList().size()>0)
											{
												boolean can_hd_play = false;
												for(int i=0; i< resp.getVideoList().size(); i++)
													if(resp.getVideoList().get(i).getProgressstate().trim().equalsIgnoreCase("0"))
														can_hd_play = true;
												if(can_hd_play)
												{

													holder.videoPlay.setVisibility(View.VISIBLE);																		
													// Rebinds the click handler with the response,
													// replacing the null-response binding made above.
													setClickVideoPlay(holder, fsinfo,resp);
												}
											}
										}
										@Override
										protected void onProgressUpdate(Integer... values) {
										}

									};
									
									getVideoConvertProgressTask.execute(null,(Void[]) null);
								}	
						}

					}else if("text/*".equals(mimeType)){
						fi.display.toLowerCase();
						holder.entryType.setVisibility(View.VISIBLE);
						getInternetTextTask = new GetInternetTextTask(ctx, previewUrl){
							@Override
							protected void onProgressUpdate(Integer... values) {
								// A nonzero first progress value hides the spinner.
								if(values[0]!=0){
									holder.loadingPreview.setVisibility(View.GONE);									
								}
							}
							@Override
							protected void getTextFinish(StringBuilder result) {
								super.getTextFinish(result);
								holder.nonImgArea.setVisibility(View.VISIBLE);
								// With no text result, the generic icon is shown and the content
								// area hidden.
								if(result!=null){
									holder.txtPreview.setText(result.toString());
									holder.txtPreview.setVisibility(View.VISIBLE);
									holder.contentArea.setVisibility(View.VISIBLE);
								}else{
									holder.entryIcon.setImageResource(R.drawable.preview_others);
									holder.nonImgArea.setVisibility(View.VISIBLE);
									holder.contentArea.setVisibility(View.GONE);
								}
							}		
							@Override
							protected void onUpdateStatus(int status) {
								if(status != 0)
									holder.loadingPreview.setVisibility(View.GONE);
							}
						};
						getInternetTextTask.execute(null,(Void[]) null);
					}else if(mimeType.startsWith("audio/")){
						holder.entryIcon.setImageResource(R.drawable.preview_music);
						holder.nonImgArea.setVisibility(View.VISIBLE);						
						holder.musicUrl = previewUrl;						
						holder.musicPlayerIcon.setImageResource(playIcon);
						// The player icon and content area show only when fi.area is zero or
						// negative.
						if(fi.area<=0){
							holder.musicPlayerIcon.setVisibility(View.VISIBLE);
							holder.contentArea.setVisibility(View.VISIBLE);
						}
						else {
							holder.musicPlayerIcon.setVisibility(View.GONE);
							holder.contentArea.setVisibility(View.GONE);
						}
					}else{
						// Fallback for other MIME types: generic icon plus the type label.
						holder.entryIcon.setImageResource(R.drawable.preview_others);
						holder.entryType.setVisibility(View.VISIBLE);
						holder.nonImgArea.setVisibility(View.VISIBLE);
						holder.contentArea.setVisibility(View.GONE);
					}
				}				
			};
			pvtask.execute(null,(Void[]) null);
		}

	}
}

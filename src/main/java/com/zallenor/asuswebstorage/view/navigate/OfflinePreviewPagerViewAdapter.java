/*
 * Pager adapter that previews files which may have a copy on the device. Each page shows the
 * upper-cased extension, then runs a preview task whose callback picks a layout from the MIME
 * type: image or video, text fetched over the network, audio with a play control, or a generic
 * icon. Video pages may also query the server for conversion progress before the play button
 * appears.
 */
package com.zallenor.asuswebstorage.view.navigate;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.GetInternetTextTask;
import com.zallenor.asuswebstorage.ansytask.GetVideoConvertProgressTask;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Video;
import net.obmevia.aws.api.entity.VideoConvertProgressResponse;

public class OfflinePreviewPagerViewAdapter extends PreviewPagerViewAdapter{

	public OfflinePreviewPagerViewAdapter(
			Context context,int loadLimit,List<FsInfo> fsInfoList, ApiConfig apicfg) {
		super(context, fsInfoList, apicfg);
		ba = this;
	}

	
	/**
	 * The type label is the text after the last dot, upper-cased: "report.pdf" gives "PDF", and a
	 * name with no dot gives the whole name because lastIndexOf returns -1.
	 */
	@Override
	public void updateItemData(final ViewHolder holder,final int position, final FsInfo fi) {

		//設定檔案類型
		String file_type = fi.display.substring(fi.display.lastIndexOf(".") + 1, fi.display.length()).toUpperCase();
		holder.entryType.setText(file_type);
	
		// The shared pvtask field is replaced on each call, so it only refers to the latest page's
		// task.
		pvtask = new previewProcessTask(ctx, apicfg, fi)
		{
			@Override
			protected void previewUrlFinish(
					String tokenStr, String mimeType) {
				super.previewUrlFinish(tokenStr, mimeType);
				if ("image/*".equals(mimeType) || "video/*".equals(mimeType)) {
					holder.imgPreview.setTag("l" + fsinfo.id);
					File imgFile = new File(fsinfo.localFilePath);
					//將檔案顯示出來
					if(imgFile.exists()){
						ImageLoader.getInstance()
						.displayImage("file:///" + imgFile.getAbsolutePath(),
								holder.imgPreview, options);
					}
					else{
						ImageLoader.getInstance()
						.displayImage(tokenStr, holder.imgPreview, options);
					}
					
					holder.imgPreview.setVisibility(View.VISIBLE);

					// The play button shows at once only for videos ending in .mp4 or .3gp, in any
					// letter case, and only if the page has a play view.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && "video/*".equals(mimeType)
							&& (fsinfo.display.toLowerCase().endsWith(".mp4") || fsinfo.display.toLowerCase().endsWith(".3gp"))){

						if(holder.videoPlay != null) {
							setClickVideoPlay(holder, fsinfo, null);
							holder.videoPlay.setVisibility(View.VISIBLE);
						}
					}

					//檢查是否已轉檔
					if( ASUSWebstorage.haveInternet() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO
									&& "video/*".equals(mimeType) && holder.videoPlay != null) {

						// When online, asks the server for conversion progress; the play button is
						// shown and wired with the response once any entry's trimmed progress
						// state equals "0", while a null or empty list leaves the button as it is.
						new GetVideoConvertProgressTask(OfflinePreviewPagerViewAdapter.this.ctx, OfflinePreviewPagerViewAdapter.this.apicfg, Long.valueOf(fsinfo.id)) {

							@Override
							protected void returnVideoStatus(
									VideoConvertProgressResponse res) {
								if (res.getVideoList() != null && res.getVideoList().size() > 0) {
									boolean isHasTranscoding = false;
									for (int i = 0; i < res.getVideoList().size(); i++) {
										if (res.getVideoList().get(i).getProgressstate().trim().equalsIgnoreCase("0")) {
											isHasTranscoding = true;
											break;
										}
									}
									if(isHasTranscoding) {
										holder.videoPlay.setVisibility(View.VISIBLE);
										// 點擊播放
										setClickVideoPlay(holder, fsinfo, res);
									}
								}
							}

							@Override
							protected void onProgressUpdate(Integer... values) {
								
							}

							@Override
							protected void onCancelled() {
								
							}

						}.execute(null,(Void[])null);
					}

				} else if ("text/*".equals(mimeType)) {
					holder.entryType.setVisibility(View.VISIBLE);
					

					// A null result falls back to the generic file icon with the content area
					// hidden; otherwise the text fills the preview.
					getInternetTextTask = new GetInternetTextTask(OfflinePreviewPagerViewAdapter.this.ctx, tokenStr){
						@Override
						protected void getTextFinish(StringBuilder result) {
							super.getTextFinish(result);
							
							holder.nonImgArea.setVisibility(View.VISIBLE);
							
							if (result != null) {
					            	holder.txtPreview.setText(result.toString());
									holder.txtPreview.setVisibility(View.VISIBLE);
									holder.contentArea.setVisibility(View.VISIBLE);
								
								
							} else {

								holder.entryIcon.setImageResource(R.drawable.icon_file);
								holder.nonImgArea.setVisibility(View.VISIBLE);
								holder.contentArea.setVisibility(View.GONE);
							}
						}

						@Override
						protected void onProgressUpdate(Integer... values) {
							
						}
					};
					getInternetTextTask.execute(null,(Void[])null);

				}
				else if(mimeType.startsWith("audio/"))
				{
					// Audio keeps the returned address in the holder for the player; the play icon
					// and content area show only when fi.area is 0 or less.
					holder.entryIcon.setImageResource(R.drawable.icon_file_voice);
					holder.nonImgArea.setVisibility(View.VISIBLE);
					holder.musicUrl = tokenStr;
					holder.musicPlayerIcon.setImageResource(R.drawable.btn_preview_play);
					if (fi.area<=0) {
						holder.musicPlayerIcon.setVisibility(View.VISIBLE);
						holder.contentArea.setVisibility(View.VISIBLE);
					}else 
					{
						holder.musicPlayerIcon.setVisibility(View.GONE);
						holder.contentArea.setVisibility(View.GONE);
					}
				}else {

					// Any other type shows the generic icon and type label with no content area.
					holder.entryIcon.setImageResource(R.drawable.icon_file);
					holder.entryType.setVisibility(View.VISIBLE);
					holder.nonImgArea.setVisibility(View.VISIBLE);
					holder.contentArea.setVisibility(View.GONE);
				}

			}

		};
		pvtask.execute(null,(Void[])null);


	}

	

}

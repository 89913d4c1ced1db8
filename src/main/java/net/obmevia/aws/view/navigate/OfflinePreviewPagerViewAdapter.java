/*
 * Fills one preview pager page for a file entry and prefers a local copy when one exists.
 * updateItemData shows the extension as the type label, then runs a preview task whose
 * previewUrlFinish callback branches on the MIME type: images and video load into the image view
 * through ImageLoader, text is fetched and shown, audio gets a play icon and anything else a
 * generic icon. For video, when online, a conversion progress task can reveal the play button. The
 * constructor points the inherited ba field at this instance; holder, ctx, apicfg, options and the
 * task fields are inherited.
 */
package net.obmevia.aws.view.navigate;

import android.content.Context;
import android.view.View;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import net.obmevia.aws.ansytask.GetInternetTextTask;
import net.obmevia.aws.ansytask.GetVideoConvertProgressTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.VideoConvertProgressResponse;
import net.obmevia.aws.handler.entity.FsInfo;

public class OfflinePreviewPagerViewAdapter extends PreviewPagerViewAdapter {

	public OfflinePreviewPagerViewAdapter(Context context, int textViewResourceId, List<FsInfo> objects,
			ApiConfig apicfg) {
		super(context, objects,apicfg);
		ba=OfflinePreviewPagerViewAdapter.this;
	}
	

	


	@Override
	public void updateItemData(final ViewHolder holder, final int position, final FsInfo fi) {
		// The label is the text after the last dot, uppercased, so report.final.pdf gives PDF;
		// with no dot lastIndexOf gives -1 and the whole name is used.
		String fName = fi.display.substring(fi.display.lastIndexOf(".")+1, fi.display.length()).toUpperCase();

		holder.entryType.setText(fName);

		// pvtask is a shared field, so each call replaces the previous reference, while the
		// callbacks capture this call's holder and fi.
		pvtask=new previewProcessTask(ctx, apicfg, fi){

			@Override
			protected void previewUrlFinish(String previewUrl, String mime) {
				super.previewUrlFinish(previewUrl, mime);

				if ("image/*".equals(mime) ||"video/*".equals(mime)) {
					// The tag records which entry the image view belongs to, as "l" followed by
					// the id.
					holder.imgPreview.setTag("l"+fi.id);
					File useFile=new File(fi.localFilePath);
					// A file already on disk is shown through a file URI; otherwise the remote
					// preview URL is loaded.
					if(useFile.exists()){
						ImageLoader.getInstance().displayImage("file:///"+useFile.getAbsolutePath(), holder.imgPreview, options);
					}else{
						ImageLoader.getInstance().displayImage(previewUrl, holder.imgPreview, options);
					}

					holder.imgPreview.setVisibility(View.VISIBLE);
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
						// Only .mp4 and .3gp names get the play button at once, with a null
						// conversion response.
						if("video/*".equals(mime) && (fi.display.toLowerCase().endsWith(".mp4") || fi.display.toLowerCase().endsWith(".3gp"))){
							if(holder.videoPlay!=null){
								setClickVideoPlay(holder, fi, null);
								holder.videoPlay.setVisibility(View.VISIBLE);
							}
						}
					}
					// Any video, when online and a play view exists, also asks for conversion
					// progress, which may show the play button later.
					if(ASUSWebstorage.haveInternet() && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO){
						if("video/*".equals(mime) && holder.videoPlay!=null){
							GetVideoConvertProgressTask getVideoConvertProgressTask = new GetVideoConvertProgressTask(
									ctx, apicfg, Long.valueOf(fi.id)) {

								@Override
								protected void onCancelled() {

								}

								@Override
								protected void onProgressUpdate(Integer... values) {

								}

								@Override
								protected void returnVideoStatus(
										final VideoConvertProgressResponse response) {
									boolean can_hd_play = false;
									if (response.getVideoList() != null
											&& response.getVideoList().size() > 0) {
										for (int i = 0; i < response.getVideoList()
												.size(); i++) {
											// A single entry whose trimmed progress state equals
											// "0" is enough, so states "1" and "0" give true.
											if (response.getVideoList().get(i)
													.getProgressstate().trim()
													.equalsIgnoreCase("0"))
												can_hd_play = true;
										}
									}

									if (can_hd_play) {
										holder.videoPlay
										.setVisibility(View.VISIBLE);
										setClickVideoPlay(holder, fi, response);
									}

								}

							};
							getVideoConvertProgressTask.execute(null, (Void[]) null);
						}
					}
				}else if("text/*".equals(mime)){
					String txtName=fi.display.toLowerCase();
					holder.entryType.setVisibility(View.VISIBLE);
					getInternetTextTask=new GetInternetTextTask(ctx, previewUrl){

						@Override
						protected void onProgressUpdate(Integer... values) {
						}

						@Override
						protected void getTextFinish(StringBuilder totalText) {
							super.getTextFinish(totalText);
							holder.nonImgArea.setVisibility(View.VISIBLE);
							// A null result shows the generic icon and hides the content area
							// instead of the text.
							if (totalText != null) {
								holder.txtPreview.setText(totalText.toString());
								holder.txtPreview.setVisibility(View.VISIBLE);
								holder.contentArea.setVisibility(View.VISIBLE);
							} else {
								holder.entryIcon.setImageResource(Res.drawable.preview_others);
								holder.nonImgArea.setVisibility(View.VISIBLE);
								holder.contentArea.setVisibility(View.GONE);
							}
						}

						@Override
						protected void onUpdateStatus(int statusCode) {
						}

					};
					getInternetTextTask.execute(null, (Void[]) null);
				}else if(mime.startsWith("audio/")){
					holder.entryIcon.setImageResource(Res.drawable.preview_music);
					holder.nonImgArea.setVisibility(View.VISIBLE);
					holder.musicUrl =  previewUrl;
					holder.musicPlayerIcon.setImageResource(playIcon);
					// Entries with a positive area hide the player and content area; only area 0
					// or below shows the play control.
					if (fi.area > 0) {
						holder.musicPlayerIcon.setVisibility(View.GONE);
						holder.contentArea.setVisibility(View.GONE);
					} else {
						holder.musicPlayerIcon.setVisibility(View.VISIBLE);
						holder.contentArea.setVisibility(View.VISIBLE);
					}
				}else{
					holder.entryIcon.setImageResource(Res.drawable.preview_others);
					holder.entryType.setVisibility(View.VISIBLE);
					holder.nonImgArea.setVisibility(View.VISIBLE);
					holder.contentArea.setVisibility(View.GONE);
				}
			}

			@Override
			protected void onUpdateStatus(int statusCode) {
			}
		};
		
		// The task starts only after its callbacks are defined; results arrive through
		// previewUrlFinish.
		pvtask.execute(null, (Void[])null);
	}
}

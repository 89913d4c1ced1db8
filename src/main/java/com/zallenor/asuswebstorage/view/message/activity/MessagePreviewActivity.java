/*
 * Shows the application-wide play list as a swipeable gallery of file previews. Setup checks the
 * first account configuration and sends the user to the splash screen when the user id, token or
 * static interfaces are missing. It then builds an AWSGallery subclass whose next and previous
 * handlers move the shared appCtx.playIdx cyclically, skipping non-file entries. Its setSelection
 * refreshes the path label from appCtx.playList and stops any media player. An "area" intent
 * extra, when present, picks the account configuration given to the adapter.
 */
package com.zallenor.asuswebstorage.view.message.activity;

import android.content.Context;
import android.view.AWSGallery;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;

import com.zallenor.asuswebstorage.ansytask.GetEntryMsgListTask;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.view.navigate.PreviewGalleryViewAdapter;
import com.zallenor.asuswebstorage.view.present.FilePreviewActivity;

public class MessagePreviewActivity extends FilePreviewActivity {
	private AWSGallery myGallery01;
	private PreviewGalleryViewAdapter ba;
	private LinearLayout myGallery01Contaner;
	private ImageView previewPre;
	private ImageView previewNext;

	@Override
	protected void setInitContentView() {
		setContentView(R.layout.message_file_preview);

		mPath = (TextView) findViewById(R.id.mPath);
		ctx = this;
		appCtx = (ASUSWebstorage) getApplicationContext();
		
		//為了判斷是否須回首頁
		this.apicfg = ASUSWebstorage.getApiCfg("0"); //抓第一組 account
        // A null or blank user id or token, a null config, or either static interface being null
        // triggers the splash screen; the setup below still runs afterwards.
        if(this.apicfg ==null ||
        	this.apicfg.userid ==null  || this.apicfg.userid.trim().length() == 0 ||
        	this.apicfg.getToken()  ==null  || this.apicfg.getToken().trim().length() == 0 ||
        	ASUSWebstorage.awsInterface==null ||
        	ASUSWebstorage.downloadInterface==null
        	){
        	ASUSWebstorage.goSplash(this.ctx);
        }

		myGallery01 = new AWSGallery(ctx) {
			@Override
			public void nextPreview() {
				// Advances with wrap-around: with four entries, index 3 moves to 0. When it lands
				// on a folder it keeps stepping, so the list needs at least one File entry for the
				// loop to end.
				if (appCtx.playIdx < (ba.list.size() - 1))
					appCtx.playIdx++;
				else {
					appCtx.playIdx = 0;
				}
				if (ba.list.get(appCtx.playIdx).entryType == FsInfo.EntryType.File) {
					myGallery01.setSelection(appCtx.playIdx);
					// 是檔案時他會自動切換 *** 不須停~~~
					ba.notifyDataSetChanged();
				} else {
					// 是目錄的話, 他會卡住, 所以要繼續下一個
					while (ba.list.get(appCtx.playIdx).entryType != FsInfo.EntryType.File) {
						if (appCtx.playIdx < (ba.list.size() - 1))
							appCtx.playIdx++;
						else {
							appCtx.playIdx = 0;
						}
					}
					myGallery01.setSelection(appCtx.playIdx);
					ba.notifyDataSetChanged();
				}
			}

			@Override
			public void prePreview() {
				// Steps back with wrap-around: with five entries, index 0 jumps to 4, and if entry
				// 4 is a folder the loop moves on to 3. As with nextPreview, at least one File
				// entry is needed.
				if (appCtx.playIdx > 0) {
					appCtx.playIdx--;
					while (ba.list.get(appCtx.playIdx).entryType != FsInfo.EntryType.File) {
						if (appCtx.playIdx > 0)
							appCtx.playIdx--;
						else
							appCtx.playIdx = ba.list.size() - 1;
					}
					myGallery01.setSelection(appCtx.playIdx);
					// 是檔案時他會自動切換 *** 不須停~~~
					ba.notifyDataSetChanged();
				} else {
					appCtx.playIdx = ba.list.size() - 1;
					// 是目錄時他不會切換了, 所以要繼續下一個
					while (ba.list.get(appCtx.playIdx).entryType != FsInfo.EntryType.File) {
						if (appCtx.playIdx > 0)
							appCtx.playIdx--;
						else
							appCtx.playIdx = ba.list.size() - 1;
					}
					myGallery01.setSelection(appCtx.playIdx);
					ba.notifyDataSetChanged();
				}
			}

			@Override
			public void setSelection(int position) {

				super.setSelection(position);
				// is Busy = false;
				if (appCtx != null) {
					// Reads the entry at the shared playIdx rather than the position argument, and
					// only when that index lies within playList.
					if (appCtx.playList != null && appCtx.playList.size() > 0 && appCtx.playIdx >= 0 && appCtx.playList.size() > appCtx.playIdx) {
						fi = appCtx.playList.get(appCtx.playIdx);
						mPath.setText(fi.display);

						// Any current media player is stopped, released and nulled so that no
						// player from the previous item remains.
						if (appCtx.mp != null) {
							appCtx.mp.stop();
							appCtx.mp.release();
							appCtx.mp = null;
						}
					}
				}
				// The adapter's busy flag is cleared after every selection, even when the index
				// check above fails.
				ba.mBusy = false;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent arg0) {
				return false;
			}
		};
		myGallery01.setEvenHandler(new AWSGallery.PinchGalleryEventHandler() {

			@Override
			public boolean onSingleTapEvent(MotionEvent e) {
				return false;
			}
		});
		myGallery01.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		myGallery01.setSpacing(20);

		myGallery01Contaner = (LinearLayout) findViewById(R.id.myGallery01Contaner);

		String area = getIntent().getStringExtra("area");
		parentFolder = getIntent().getStringExtra("parentFolder");
		// A non-blank area replaces the first-account config fetched earlier; otherwise that
		// config stays in use.
		if (area != null && area.trim().length() > 0) {
			apicfg = ASUSWebstorage.getApiCfg(area);
		}
		ba = new PreviewGalleryViewAdapter(ctx, R.layout.s_preview_gallery, appCtx.playList, apicfg);
		myGallery01.setAdapter(ba);

		myGallery01Contaner.addView(myGallery01);

		// The initial selection goes through the overridden setSelection, so the path label is set
		// for the item at playIdx.
		myGallery01.setSelection(appCtx.playIdx);

		previewPre = (ImageView) findViewById(R.id.preview_pre);
		previewNext = (ImageView) findViewById(R.id.preview_next);
	}

	@Override
	protected void resumeAction() {
		
	}
	//Messenger 功能 
		public void addMessageFunction(View v){
			// Runs the message-list task with the config in effect, possibly area-specific, and
			// the current info model; execute passes no arguments.
			GetEntryMsgListTask task = new GetEntryMsgListTask(this, this.apicfg, ASUSWebstorage.nowUseInfoModel);
			task.execute((Void[])null);
		}

}

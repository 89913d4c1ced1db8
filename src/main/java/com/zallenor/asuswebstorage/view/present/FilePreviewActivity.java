/*
 * Shows a swipeable preview of the files in the application object's play list, or its offline
 * play list when the intent carries "is_offline". It acts on the file in view with share, delete,
 * download, download-and-open and audio playback. setInitContentView builds the layout, picks the
 * API config and binds a pager adapter to the chosen list; the page-change listener then keeps fi,
 * the shared playIdx and the path label in step with the visible page. A single tap toggles the
 * top and control bars, and a one-second Handler tick hides them again once shown; the MediaPlayer
 * lives on the application object and is stopped and dropped on pause, page change and completion.
 */
package com.zallenor.asuswebstorage.view.present;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TouchImageView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brireria.homecloud.HomeCloudSDK;
import com.brireria.webstorage.util.ImageUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseActivity;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;

import java.io.File;
import java.io.IOException;

import com.zallenor.asuswebstorage.ansytask.DownloadAndOpenTask;
import com.zallenor.asuswebstorage.ansytask.FileRemoveTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import com.zallenor.asuswebstorage.handler.ShareEarlyTypeFunctionHandler;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.view.capture.FolderActivity;
import com.zallenor.asuswebstorage.view.navigate.BrowseActivity;
import com.zallenor.asuswebstorage.view.navigate.OfflinePreviewPagerViewAdapter;
import com.zallenor.asuswebstorage.view.navigate.PreviewPagerViewAdapter;

/**
 * Implementing TouchImageView's single-tab callback lets taps on a zoomable image toggle the bars
 * the same way taps on the pager do.
 */
public class FilePreviewActivity extends AWSBaseActivity implements
		TouchImageView.OnSingleTabListener {
	private static final String TAG = "FilePreviewActivity";

	public ASUSWebstorage appCtx;
	protected Context ctx;
	protected TextView mPath;
	protected FsInfo fi;
	public ViewPager pager;
	/**
	 * Count of one-second ticks; the bars hide when the counter exceeds it, so on the eleventh
	 * tick.
	 */
	private final int HIDDEN_TIME = 10;
	SharedPreferences mPrefs;
	private boolean isOffline;
	protected ApiConfig apicfg = null;
	protected int viewPosition = 0;
	public PreviewPagerViewAdapter pagerAdapter = null;
	private int startToHiddenTimer = 0;
	private Handler mHandler = new Handler();
	public String parentFolder = null;
	/**
	 * Each run adds one tick: ticks 1 to 10 reschedule in 1000 ms, and tick 11 calls
	 * switchActionBar, which cancels further ticks and hides the bars.
	 */
	Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			startToHiddenTimer++;
			if (startToHiddenTimer > HIDDEN_TIME)
				switchActionBar();
			else
				mHandler.postDelayed(mUpdateTimeTask, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The offline flag must be read before setInitContentView, because the adapter and list
		// choice depend on it.
		if (this.getIntent().getExtras() != null
				&& this.getIntent().getExtras()
						.getBoolean("is_offline", false))
			isOffline = true;
		setInitContentView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "onresume");
		
		super.switchMenuSpaceDisplay();

		resumeAction();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("FilePreview", "preview destroy");
		ImageUtil.unbindDrawables(findViewById(Res.id.rootLayout));
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Under memory pressure the whole layout and adapter are rebuilt, then the resume-time bar
		// and share-button state is applied again.
		setInitContentView();
		resumeAction();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The player is shared through the application object, so leaving the screen stops
		// playback, resets the icon to the stop image and drops the reference.
		if (null != this.appCtx.mp) {
			if (findViewById(Res.id.musicPlayerIcon) != null)
				((ImageView) findViewById(Res.id.musicPlayerIcon))
						.setImageResource(pagerAdapter.stopIcon);
			this.appCtx.mp.stop();
			this.appCtx.mp = null;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back goes through backFunction, and super is not called for it, so the default back
			// handling does not run here.
			this.backFunction(null);
			return false;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void startToHidden() {
		// Resetting the counter restarts the full countdown even if ticks were already pending.
		startToHiddenTimer = 0;
		mHandler.postDelayed(mUpdateTimeTask, 1000);
	}

	public void switchActionBar() {
		// Pending ticks are removed first, so a tap during the countdown never leaves an old timer
		// running that would toggle the bars again.
		mHandler.removeCallbacks(mUpdateTimeTask);
		boolean isToHidden = false;
		if (findViewById(R.id.action_bar) != null) {
			if (((LinearLayout) findViewById(R.id.action_bar))
					.getVisibility() == View.GONE) {
				((LinearLayout) findViewById(R.id.action_bar))
						.setVisibility(View.VISIBLE);
				// The countdown restarts only when the top bar has just been made visible; the
				// control bar is toggled on its own current state.
				isToHidden = true;
			} else {
				((LinearLayout) findViewById(R.id.action_bar))
						.setVisibility(View.GONE);
			}
		}
		if (findViewById(Res.id.s_preview_control_action_bar) != null) {
			if (findViewById(Res.id.s_preview_control_action_bar)
					.getVisibility() == View.GONE) {
				findViewById(Res.id.s_preview_control_action_bar).setVisibility(
						View.VISIBLE);
			} else {
				findViewById(Res.id.s_preview_control_action_bar).setVisibility(
						View.GONE);
			}
		}
		if (isToHidden)
			startToHidden();
	}

	@Override
	public void onSingleTab() {
		this.switchActionBar();
	}

	ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// playIdx is stored before the bounds checks below, which guard the list reads against
			// an empty list or an index past its end.
			appCtx.playIdx = position;

			if (isOffline) {
				if (appCtx != null && appCtx.offlinePlayList != null
						&& appCtx.offlinePlayList.size() > 0
						&& appCtx.playIdx >= 0
						&& appCtx.offlinePlayList.size() > appCtx.playIdx) {
					fi = appCtx.offlinePlayList.get(appCtx.playIdx);
					// Share is only hidden here, for infected files or a home box; resumeAction is
					// where it is made visible again.
					if (fi.isinfected
							|| Res.isHomeBox(FilePreviewActivity.this))
						findViewById(Res.id.shareBt).setVisibility(View.GONE);

					mPath.setText(fi.display);
					// Any player is stopped and released on each page change, so audio from the
					// previous file does not keep playing.
					if (appCtx.mp != null) {
						appCtx.mp.stop();
						appCtx.mp.release();
						appCtx.mp = null;
					}
				}
			} else {

				if (appCtx != null && appCtx.playList != null
						&& appCtx.playList.size() > 0
						&& appCtx.playIdx >= 0
						&& appCtx.playList.size() > appCtx.playIdx) {
					fi = appCtx.playList.get(appCtx.playIdx);
					if (fi.isinfected
							|| Res.isHomeBox(FilePreviewActivity.this))
						findViewById(Res.id.shareBt).setVisibility(View.GONE);

					mPath.setText(fi.display);
					if (appCtx.mp != null) {
						appCtx.mp.stop();
						appCtx.mp.release();
						appCtx.mp = null;
					}
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	private void homeCloudReconnect() {
	}

	/**
	 * Reuses the shared player after stop and reset, or creates one, then installs listeners;
	 * prepareAsync in musicPlayBack later leads to onPrepared, which starts playback.
	 */
	private void initPlayer() {
		if (this.appCtx.mp != null) {
			this.appCtx.mp.stop();
			this.appCtx.mp.reset();
		} else {
			this.appCtx.mp = new MediaPlayer();
		}
		// onPrepared, start media player
		this.appCtx.mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		this.appCtx.mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			// stop and reset sit in separate try blocks, so a failing stop still lets reset run;
			// returning true marks the error handled, so the completion listener is not invoked.
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (findViewById(Res.id.musicPlayerIcon) != null)
					((ImageView) findViewById(Res.id.musicPlayerIcon))
							.setImageResource(pagerAdapter.stopIcon);
				try {
					mp.stop();
				} catch (Exception e) {
					if (ASUSWebstorage.DEBUG) {
						Log.d(TAG, e.getMessage());
					}
				}
				try {
					mp.reset();
				} catch (Exception e) {
					if (ASUSWebstorage.DEBUG) {
						Log.d(TAG, e.getMessage());
					}
				}
				pagerAdapter.notifyDataSetChanged();
				return true;
			}
		});
		this.appCtx.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// On completion the player is released through musicStop, which also refreshes the
				// pages.
				musicStop(null);
			}

		});

	}

	public void shareFunction(View v) {
		if (fi != null) {
			ShareEarlyTypeFunctionHandler handler = new ShareEarlyTypeFunctionHandler(
					this, apicfg);
			handler.goShareFunction(fi);
		}
	}

	/**
	 * Asks for confirmation, then removes the current file with FileRemoveTask and moves the pager
	 * to a neighbouring file or closes the screen.
	 */
	public void deleteFunction(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(Res.string.long_click_delete);
		builder.setMessage(String.format(
				ctx.getString(Res.string.dialog_delete_confirm), fi.display));
		builder.setNegativeButton(ctx.getResources()
				.getText(Res.string.app_cancel),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.setPositiveButton(ctx.getResources()
				.getText(Res.string.app_ok),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						new FileRemoveTask(ctx, apicfg, fi) {

							@Override
							protected void onFinish() {
								super.onFinish();
								BrowseActivity.needRefresh = true;
								pagerAdapter.list.remove(fi);
								// Example: of 5 files, deleting index 4 leaves 4, and 4 is not
								// below 4, so the pager goes to 3; deleting index 2 stays on 2,
								// where the next file now sits. Deleting index 1 of 2 leaves 1, so
								// it goes to 0; deleting the only file leaves 0, goPosition stays
								// -1 and the activity finishes.
								int listSize = pagerAdapter.list.size();
								int nowPosition = appCtx.playIdx;
								int goPosition = -1;
								if (nowPosition < listSize) {
									goPosition = nowPosition;
								} else if (nowPosition >= listSize
										&& listSize > 1) {
									goPosition = nowPosition - 1;
								} else if (listSize == 1) {
									goPosition = 0;
								}

								if (goPosition == -1)
									finish();
								else {
									final int pos = goPosition;
									// Posting defers the selection until after
									// notifyDataSetChanged below has run on the UI thread.
									pager.post(new Runnable() {
										public void run() {
											changeListener
													.onPageSelected(pos);
										}
									});
									pagerAdapter.notifyDataSetChanged();
								}

							}

						}.execute(null, null);

					}
				});
		builder.create().show();
	}

	public void downloadNOpenFunction(View v) {
		if (fi != null) {
			// A local copy that still exists on disk is opened directly; otherwise the file is
			// downloaded first, with the offline flag passed on to the task.
			if (fi.localFilePath != null
					&& new File(fi.localFilePath).exists()) {
				File offlineFile = new File(fi.localFilePath);
				ASUSWebstorage.openFile(ctx, offlineFile, fi.display.trim());
			} else {
				DownloadAndOpenTask dwTask = new DownloadAndOpenTask(ctx,
						((ASUSWebstorage) getApplicationContext()).playArea,
						apicfg, Long.valueOf(fi.id), fi.display, fi.fsize,
						Long.valueOf(fi.fileUploadTime)) {

					@Override
					protected void onConnectFail() {
						// On a failed connection, a home box with internet access first calls
						// homeCloudReconnect; the task is cancelled either way.
						if (Res.isHomeBox(FilePreviewActivity.this)
								&& ASUSWebstorage.haveInternet()) {
							// reconnect connection
							homeCloudReconnect();
						}
						cancel(true);
					}

				};
				dwTask.setOffline(isOffline);
				dwTask.execute(null, null);
			}
		}
	}

	public void downloadToFunction(View v) {
		if (fi != null) {
			// The extras carry the file's name, id, size, upload time and area to FolderActivity.
			Intent intent = new Intent();
			intent.putExtra("fi.display", fi.display);
			intent.putExtra("fi.id", Long.valueOf(fi.id));
			intent.putExtra("fi.si", fi.fsize);
			intent.putExtra("fi.fileUploadTime",
					Long.valueOf(fi.fileUploadTime));
			intent.putExtra("fi.area",
					((ASUSWebstorage) getApplicationContext()).playArea);
			intent.setClass(ctx, FolderActivity.class);
			this.startActivity(intent);
		}
	}

	public void backFunction(View v) {
		super.backFunction();
	}

	public void musicStop(View v) {
		// The null check makes repeated calls harmless; after release the pager is asked to
		// refresh its pages.
		if (null != this.appCtx.mp) {
			this.appCtx.mp.stop();
			this.appCtx.mp.release();
			this.appCtx.mp = null;
			pagerAdapter.notifyDataSetChanged();
		}
	}

	public void musicPlayBack(View v) {

		ASUSWebstorage.nowActName = null;
		// The config comes from the current play area, not from the apicfg field.
		ApiConfig apicfg = ASUSWebstorage.getApiCfg(String
				.valueOf(((ASUSWebstorage) getApplicationContext()).playArea));
		String musicUrl;
		// The URL carries the token in the path and the session id and file id as query values; a
		// home box uses plain http with the relay port swapped by chgHomeCloudUseWebRelay.
		if (Res.isHomeBox(this))
			musicUrl = "http://"
					+ chgHomeCloudUseWebRelay(apicfg.getWebRelay())
					+ "/webrelay/directdownload/" + apicfg.getToken()
					+ "/?dis=" + ApiCookies.sid + "&fi=" + fi.id + "&pv=1";
		else
			musicUrl = "https://" + apicfg.getWebRelay()
					+ "/webrelay/directdownload/" + apicfg.getToken()
					+ "/?dis=" + ApiCookies.sid + "&fi=" + fi.id + "&pv=1";

		// Below API 11 the in-app player is toggled: a running player is stopped, otherwise one is
		// prepared from the URL. On newer versions the URL is handed to an external app instead.
		if (Build.VERSION.SDK_INT < 11) {
			if (this.appCtx.mp != null) {
				musicStop(v);
			} else if (musicUrl != null && musicUrl.length() > 0) {
				initPlayer();
				((ImageView) v).setImageResource(pagerAdapter.stopIcon);
				try {
					this.appCtx.mp.setDataSource(musicUrl);
					this.appCtx.mp.prepareAsync();
				} catch (IllegalArgumentException e) {

				} catch (IllegalStateException e) {

				} catch (IOException e) {

				}
			}
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			int dotPos = fi.display.lastIndexOf(".");
			String fileExt = fi.display.substring(dotPos + 1).toLowerCase();
			Uri fileUri = Uri.parse(musicUrl);
			intent.setDataAndType(fileUri, "audio/" + fileExt);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				intent.setDataAndType(fileUri, "audio/*");
				startActivity(intent);
			}

		}
	}

	protected void setInitContentView() {
		setContentView(Res.layout.s_preview);
		apicfg = ASUSWebstorage.getApiCfg("0");
		// The download buttons are hidden according to the area "0" config, even if an "area"
		// extra later replaces apicfg.
		if (apicfg.enableDownloadAndOpen == 0) {
			findViewById(Res.id.preview_dw_btn).setVisibility(View.GONE);
			findViewById(Res.id.preview_dw_and_open_btn).setVisibility(
					View.GONE);
		}
		mPath = (TextView) findViewById(Res.id.mPath);
		ctx = this;
		this.appCtx = (ASUSWebstorage) getApplicationContext();

		// Without a user id or token the app is sent to the splash screen.
		if (apicfg == null || apicfg.userid == null
				|| apicfg.userid.trim().length() == 0
				|| apicfg.getToken() == null)
			ASUSWebstorage.goSplash(ctx);
		String area = this.getIntent().getStringExtra("area");
		parentFolder = this.getIntent().getStringExtra("parentFolder");
		if (area != null && area.trim().length() > 0)
			apicfg = ASUSWebstorage.getApiCfg(area);
		if (isOffline) {
			pagerAdapter = new OfflinePreviewPagerViewAdapter(ctx,
					Res.layout.s_preview_gallery, appCtx.offlinePlayList,
					apicfg);
		} else
			pagerAdapter = new PreviewPagerViewAdapter(ctx, appCtx.playList,
					apicfg);
		pager = (ViewPager) findViewById(Res.id.pager);

		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(changeListener);
		// ViewPager reports no selection when the item is already 0, so for index 0 fi and the
		// path label are set by hand below.
		pager.setCurrentItem(appCtx.playIdx);

		if (appCtx.playIdx == 0) {
			if (isOffline)
				fi = appCtx.offlinePlayList.get(0);
			else
				fi = appCtx.playList.get(0);
			mPath.setText(fi.display);
		}

		 // A confirmed single tap toggles the bars; onTouch returns false, so the pager still
		 // receives every touch and can swipe.
		 GestureDetector.SimpleOnGestureListener listener = new
		 GestureDetector.SimpleOnGestureListener(){
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			switchActionBar();
		return false;
		}
		 };
		
		final GestureDetector tapGestureDetector = new GestureDetector(this,
		listener);
		pager.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				tapGestureDetector.onTouchEvent(event);
				return false;
			}
		});
	}

	/**
	 * Starts the hide countdown if the top bar is showing, then shows share only in area 0 for a
	 * non-infected file outside a home box. The "shareBtnGone" extra is checked last, so it
	 * overrides that.
	 */
	protected void resumeAction() {
		// init 上方bar
		if (findViewById(R.id.action_bar) != null
				&& findViewById(R.id.action_bar).getVisibility() == View.VISIBLE)
			startToHidden();
		if (((ASUSWebstorage) getApplicationContext()).playArea == 0)
			if (findViewById(Res.id.shareBt) != null)
				if (isOffline) {
					if (appCtx != null
							&& appCtx.offlinePlayList != null
							&& !appCtx.offlinePlayList.get(appCtx.playIdx).isinfected
							&& !Res.isHomeBox(FilePreviewActivity.this))
						findViewById(Res.id.shareBt).setVisibility(View.VISIBLE);
				} else {
					if (appCtx != null
							&& appCtx.playList != null
							&& !appCtx.playList.get(appCtx.playIdx).isinfected
							&& !Res.isHomeBox(FilePreviewActivity.this))
						findViewById(Res.id.shareBt).setVisibility(View.VISIBLE);
				}
		if (getIntent().getExtras() != null)
			if (getIntent().getExtras()
					.getBoolean("shareBtnGone", false))
				findViewById(Res.id.shareBt).setVisibility(View.GONE);

	}

	/**
	 * Takes the port as the text after the first colon: "host:50443" becomes "host:50080", and the
	 * SDK's SSL tunnel port becomes its plain tunnel port. Any other port is returned unchanged;
	 * with no colon, indexOf gives -1 and the whole string is compared as the port.
	 */
	public static String chgHomeCloudUseWebRelay(String relay) {
		String port = relay.substring(relay.indexOf(":") + 1, relay.length());
		String usePort = null;
		if (port.equals("50443"))
			usePort = "50080";
		else if (port.equals(HomeCloudSDK.tunnel_lport_ssl))
			usePort = HomeCloudSDK.tunnel_lport;
		if (usePort != null)
			relay = relay.replace(port, usePort);
		return relay;
	}

}

/*
 * Lists music search or browse results from the cloud account and plays the chosen file by
 * streaming it through one MediaPlayer kept on the application object. onCreate builds a
 * BrowseFolderModel query and runs a SearchTask. Success goes to successBrowseDisplay, which
 * builds or updates the adapter `ba`. Failure goes to failBrowseDisplay, and an auth failure
 * renews the token and queries again. A tap on a file stores playList, playIdx and playArea on the
 * application and calls play, which builds a direct-download URL; initPlayer then resets the
 * player and attaches listeners before prepareAsync. Navigation buttons call exitThisPage first so
 * playback stops, and a phone-state listener pauses and resumes around calls.
 */
package com.zallenor.asuswebstorage.view.navigate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseContextMenuDialogCreater;
import com.zallenor.asuswebstorage.AWSBaseContextMenuListener;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import com.zallenor.asuswebstorage.ansytask.DownloadAndOpenTask;
import com.zallenor.asuswebstorage.ansytask.FileRemoveTask;
import com.zallenor.asuswebstorage.ansytask.FolderRemoveTask;
import com.zallenor.asuswebstorage.ansytask.GoAllSharesTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentChangesTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentUploadFilesTask;
import com.zallenor.asuswebstorage.ansytask.GoSavedSearchTask;
import com.zallenor.asuswebstorage.ansytask.MarkTask;
import com.zallenor.asuswebstorage.ansytask.RequestTokenTask;
import com.zallenor.asuswebstorage.ansytask.SaveSearchTask;
import com.zallenor.asuswebstorage.ansytask.SearchTask;
import com.zallenor.asuswebstorage.ansytask.SetDefaultUploadFolderTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.ApiCookies;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.handler.FolderBrowseHandler;
import com.zallenor.asuswebstorage.handler.ShareEarlyTypeFunctionHandler;
import com.zallenor.asuswebstorage.handler.ShareFunctionHandler;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.handler.entity.Search;
import com.zallenor.asuswebstorage.model.DownloadModel;
import com.zallenor.asuswebstorage.model.InputFileNameDialog;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.asuswebstorage.sqlite.helper.DownloadQueueHelper;
import com.zallenor.asuswebstorage.view.capture.FolderActivity;
import com.zallenor.asuswebstorage.view.sharefrom.setting.CollaborationBrowseActivity;
import com.zallenor.asuswebstorage.vo.AclVo;
import com.zallenor.asuswebstorage.model.BrowseFolderModel;

public class MusicViewActivity extends AWSBaseSherlockActivity implements
		AWSBaseContextMenuListener {
	/**
	 * Set to the newest instance in onCreate and used as the Context for tasks, intents, adapters
	 * and dialogs throughout the class.
	 */
	static Context ctx = null;
	private static final String TAG = "MusicViewActivity";

	/**
	 * Application object that holds the shared player (mp) and the playback position (playList,
	 * playIdx, playArea); onDestroy clears these so later screens see no playback.
	 */
	private ASUSWebstorage appCtx;

	private ListView listView;
	private TextView playingName;

	private BrowseToObject.BrowseType browseType;
	private Search search;
	/**
	 * bto is the query for the next request and is rebuilt on each refresh or load-more; bv is the
	 * last successful result, whose search offset is the base for the next page, and it is nulled
	 * when a first search page fails.
	 */
	private BrowseFolderModel bto;
	private BrowseFolderModel bv;
	private InputFileNameDialog inputFileNameDialog;

	private FolderBrowseHandler fbHandler = null;

	private TelephonyManager mTelephonyMgr;

	private ImageButton musicPlayerIcon;
	private ImageView uploadBt, newBt, refreshBt, searchBt;
	/**
	 * playIcon is shown while idle and stopIcon while a track is preparing or playing, so the
	 * button shows the action it will take.
	 */
	private int playIcon = R.drawable.btn_music_playing;
	private int stopIcon = R.drawable.btn_music_stoping;
	private ProgressBar progress_bar;
	/**
	 * Progress-polling thread; onPrepared creates a new one for each prepared track.
	 */
	private UpdateStatus mus;

	SharedPreferences mPrefs;

	/**
	 * Set true when a call rings or goes off-hook, so the idle state knows playback was
	 * interrupted by that call.
	 */
	public boolean phonePlayerSW = false;
	private boolean isMPopening = true;

	/**
	 * PLAY once prepareAsync has been issued, STOP after musicStop or a stop inside the error
	 * listener; TeleListener resumes only from PLAY.
	 */
	private PlayStatus playingStatus = PlayStatus.STOP;

	@Override
	protected void onPause() {

		super.onPause();
	}

	/**
	 * The player is stopped and reset inside the try, so a null player or a bad player state only
	 * skips that part. The finally block still resets the icon and calls musicStop, which releases
	 * the player and nulls it.
	 */
	private void exitThisPage() {
		try {
			appCtx.mp.stop();
			appCtx.mp.reset();
			playingName.setText("");
		} catch (Exception e) {
		} finally {
			musicPlayerIcon
					.setImageResource(playIcon);
			musicStop(null);
		}
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		ctx = this;
		appCtx = (ASUSWebstorage) getApplicationContext();
		// -1 marks "no track chosen"; musicPlayBack treats any negative index as a request to
		// start from the first file.
		appCtx.playIdx = -1;
		setContentView(R.layout.s_music_browse);
		// Hides the all-shares button when the account config has public-share creation disabled;
		// the view lookup is null-checked before use.
		if (ASUSWebstorage.accSetting != null
				&& ASUSWebstorage.getApiCfg("0") != null
				&& ASUSWebstorage.getApiCfg("0").enableCreatePublicShare == 0) {
			if (findViewById(R.id.allSharesBt) != null)
				findViewById(R.id.allSharesBt).setVisibility(View.GONE);
		}
		initActionIcon();
		apicfg = ASUSWebstorage.getApiCfg("0");

		// Missing login data sends the user to the splash screen, but onCreate still goes on with
		// the steps below.
		if (apicfg == null || apicfg.userid == null
				|| apicfg.userid.trim().length() == 0
				|| apicfg.getToken() == null
				|| ASUSWebstorage.awsInterface == null
				|| ASUSWebstorage.downloadInterface == null) {
			ASUSWebstorage.goSplash(ctx);
		}

		listView = (ListView) findViewById(R.id.s_music_browse_list);
		// Shows ASUSWebstorage.processList until the first search result replaces the adapter.
		listView.setAdapter(new BrowseAdapter(ctx,
				R.layout.s_browse_item, ASUSWebstorage.processList, apicfg,
				false, null, false));

		final Intent intent = getIntent();
		// Browse is the default when the intent has no "browseType" extra.
		browseType = BrowseToObject.BrowseType.getType(intent.getIntExtra("browseType",
				BrowseToObject.BrowseType.Browse.getInt()));
		// Without an "skey" extra search stays null.
		if (intent.getStringExtra("skey") != null) {
			String skey = intent.getStringExtra("skey");
			search = new Search(skey);
			if (intent.getStringExtra("saved") != null) {
				((ImageButton) findViewById(R.id.saveSearchBt))
						.setVisibility(View.VISIBLE);
			}
		}
		// A search whose string form equals this fixed value gets the recent-music title; both
		// branches set the same empty-list text.
		if (search != null && search.toString().equals("-?3?-?-?0?")) {
			getSupportActionBar().setTitle(R.string.home_recent_music);
			TextView emptyTxt = (TextView) findViewById(R.id.s_music_browse_empty_txt);
			emptyTxt.setText(getString(R.string.recent_changed_empty));

		} else {
			if (search != null)
				getSupportActionBar().setTitle(search.getName());
			TextView emptyTxt = (TextView) findViewById(R.id.s_music_browse_empty_txt);
			emptyTxt.setText(getString(R.string.recent_changed_empty));

		}
		initList();

		// After a rename through this dialog the list is reloaded from the server.
		inputFileNameDialog = new InputFileNameDialog() {

			@Override
			protected void refreshAdapterData() {
				MusicViewActivity.this.refreshData();
			}
		};
		// First page: offset 0 with fbPageSize rows; sorting follows the account settings only
		// when they exist.
		bto = new BrowseFolderModel(ASUSWebstorage.getApiCfg("0"), search, browseType);
		bto.setSearchPaging(ASUSWebstorage.fbPageEnable, 0,
				ASUSWebstorage.fbPageSize);

		if (ASUSWebstorage.accSetting != null) {
			bto.setSort(BrowseToObject.SortBy.getType(ASUSWebstorage.accSetting.browseSort),
					BrowseToObject.SortDirection
							.getType(ASUSWebstorage.accSetting.browseSortByDesc));
		}

		// Progress updates are ignored; the three callbacks route the result to the display
		// methods or to token renewal.
		new SearchTask(ctx, bto, null) {

			@Override
			protected void onProgressUpdate(Integer... values) {
			}

			@Override
			protected void onSuccessBrowseFunction(BrowseFolderModel _bv) {
				super.onSuccessBrowseFunction(_bv);
				successBrowseDisplay(_bv);
			}

			@Override
			protected void onFailedBrowseFunction(BrowseFolderModel _bv, String errorMessage) {
				super.onFailedBrowseFunction(_bv, errorMessage);
				failBrowseDisplay(_bv, errorMessage);
			}

			@Override
			protected void onFailAuth() {
				renewToken();
			}
		}.execute(null, (Void[]) null);

	}

	@Override
	protected void onResume() {
		super.onResume();

		musicPlayerIcon = (ImageButton) findViewById(R.id.btn_play);
		// The player lives on the application object, so it may still be playing when this screen
		// resumes; the button reflects that.
		if (appCtx.mp != null && appCtx.mp.isPlaying()) {
			musicPlayerIcon.setImageResource(stopIcon);
		} else {
			musicPlayerIcon.setImageResource(playIcon);
		}
		switchSpaceDisplay();

		// Without account settings or a config the activity finishes, although refreshData
		// still runs once below.
		if (ASUSWebstorage.accSetting == null
				|| ASUSWebstorage.getApiCfg("0") == null) {
			finish();
		}
		refreshData();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Attaching the existing adapter again after a rotation redraws the rows for the new
		// layout.
		if ((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
				&& ba != null) {
			listView.setAdapter(ba);
		}
		switchSpaceDisplay();
	}

	private void initActionIcon() {
		musicPlayerIcon = (ImageButton) findViewById(R.id.btn_play);
		progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
		playingName = (TextView) findViewById(R.id.playingName);

		searchBt = (ImageView) findViewById(R.id.searchBt);
		newBt = (ImageView) findViewById(R.id.newBt);
		uploadBt = (ImageView) findViewById(R.id.uploadBt);

		// Only the search icon is offered here; creating folders and uploading are hidden.
		searchBt.setVisibility(View.VISIBLE);
		newBt.setVisibility(View.GONE);
		uploadBt.setVisibility(View.GONE);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		switch (keyCode) {
		// Back finishes the activity through backFunction and reports the key as not handled.
		case KeyEvent.KEYCODE_BACK:
			backFunction(null);
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The shared player is stopped and dropped without a release call; the index and list are
		// cleared so a later screen does not resume this playlist.
		appCtx.playIdx = -1;
		appCtx.playList = null;

		if (appCtx.mp != null) {
			appCtx.mp.stop();
			playingName.setText("");
			appCtx.mp = null;
		}

		if (null != mus && mus.isInterrupted()) {
			mus.stop();
		}
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		boolean result = false;

		switch (keyCode) {
		// A long back press is not passed to the superclass and reports false.
		case KeyEvent.KEYCODE_BACK:
			break;

		default:
			result = super.onKeyLongPress(keyCode, event);
			break;
		}

		return result;
	}

	/**
	 * The click listener reacts by entry type. A folder opens BrowseActivity. "Load more" fetches
	 * the next page. Any other entry, except NUll, Separate and Process, plays the file or opens
	 * the download queue.
	 */
	private void initList() {
		listView = (ListView) findViewById(R.id.s_music_browse_list);
		listView.setBackgroundColor(Color.WHITE);
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if ((ba != null) && (ba.list != null)) {
					FsInfo fi = ba.list.get(position);

					if (fi.entryType == FsInfo.EntryType.Folder) {
						Intent intent = new Intent();
						intent.putExtra("FromWhere", "Search");
						intent.putExtra("fi.display", fi.display);
						intent.putExtra("fi.id", fi.id);
						intent.putExtra("fi.isbackup", fi.isbackup);
						intent.setClass(ctx, BrowseActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} else if (fi.entryType == FsInfo.EntryType.SearchMore) {
						// The next offset is the previous result's offset plus the page size; with
						// a page size of 20 and a first page at offset 0, this request asks for
						// offset 20. This constructor is called without a browse type, and the
						// current rows are handed to the task.
						bto = new BrowseFolderModel(
								ASUSWebstorage.getApiCfg("0"), bv.getSearch());
						bto.setSearchPaging(ASUSWebstorage.fbPageEnable, bv
								.getSearchOffset()
								+ ASUSWebstorage.fbPageSize,
								ASUSWebstorage.fbPageSize);
						bto.setSort(
								BrowseToObject.SortBy
										.getType(ASUSWebstorage.accSetting.browseSort),
								BrowseToObject.SortDirection
										.getType(ASUSWebstorage.accSetting.browseSortByDesc));
						new SearchTask(ctx, bto, ba.list) {
							@Override
							protected void onSuccessBrowseFunction(BrowseFolderModel _bv) {
								super.onSuccessBrowseFunction(_bv);
								successBrowseDisplay(_bv);
							}

							@Override
							protected void onFailedBrowseFunction(BrowseFolderModel _bv, String errorMessage) {
								super.onFailedBrowseFunction(_bv, errorMessage);
								failBrowseDisplay(_bv, errorMessage);
							}

							@Override
							protected void onFailAuth() {
								renewToken();
							}
						}.execute(null, (Void[]) null);
					} else if (fi.entryType != FsInfo.EntryType.NUll
							&& fi.entryType != FsInfo.EntryType.Separate
							&& fi.entryType != FsInfo.EntryType.Process) {
						// A queue entry for this file that has not reached Success opens the
						// download queue instead of streaming the file.
						DownloadItem di = DownloadQueueHelper
								.getDownloadQueueItemByFileId(ctx, apicfg.userid, apicfg.deviceId,
										Long.valueOf(fi.id));
						if (di != null
								&& di.status != DownloadModel.DownloadStatus.Success
										.getInt()) {
							// Go to DownloadQueue page
							startActivity(new Intent().setClass(ctx,
									DownloadQueueActivity.class));
						} else {
							// The playlist is the adapter's own list, so playIdx equals the
							// clicked row position; previous and next move through the same rows.
							appCtx.playList = ba.list;
							appCtx.playIdx = position;
							appCtx.playArea = 0;
							play(fi);
						}
					}

				}
			}
		});

		// A long press picks a menu. Folders get the folder menu. Infected files get the infected
		// menu, and files with an unfinished download open the queue. Files of 524288000 bytes
		// (500 × 1024 × 1024) or more get the over-cache menu, and smaller files the normal file
		// menu. Returning true stops a click from following.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				boolean result = false;
				if ((ba != null) && (ba.list != null)) {
					FsInfo fi = ba.list.get(position);

					if (fi.entryType == FsInfo.EntryType.Folder) {
						result = true;
						showFolderContextMenu(position);
					} else if (fi.entryType == FsInfo.EntryType.File) {
						if (fi.entryType == FsInfo.EntryType.NUll
								|| fi.entryType == FsInfo.EntryType.Separate
								|| fi.entryType == FsInfo.EntryType.Process)
							return result;

						if (fi.isinfected) {
							result = true;
							showInfectedFileContextMenu(position);
							return result;
						} else {
							DownloadItem di = DownloadQueueHelper
									.getDownloadQueueItemByFileId(ctx,
											apicfg.userid, apicfg.deviceId, Long.valueOf(fi.id));

							if (di != null
									&& di.status != DownloadModel.DownloadStatus.Success
											.getInt()) {
								// Go to DownloadQueue page
								startActivity(new Intent().setClass(ctx,
										DownloadQueueActivity.class));
								result = true;
								return result;
							}
						}

						if (fi.fsize >= 524288000L) {
							result = true;
							showOverCacheFileContextMenu(position);
						} else {
							result = true;
							showFileContextMenu(position);
						}
					}
				}

				return result;
			}
		});
	}

	@Override
	public void backFunction(View target) {
		finish();
	}

	/**
	 * Builds an https direct-download URL from the relay host, the API token, the session id
	 * cookie and the file id; fileName does not appear in the URL.
	 */
	private String getMusicPreviewUrl(ApiConfig apicfg, long fileId,
			String fileName) {
		return "https://" + apicfg.getWebRelay()
				+ "/webrelay/directdownload/" + apicfg.getToken() + "/?dis="
				+ ApiCookies.sid + "&fi=" + fileId + "&pv=1";
	}

	/**
	 * Steps back one row, wrapping from 0 to the last row, then skips non-file rows backwards
	 * while wrapping. Example: rows [Folder, File, File, Folder] with playIdx 1 give 0, a Folder,
	 * then wrap to 3, also a Folder, then 2, a File, which plays.
	 */
	public void btPreFunction(View v) {
		if (ba != null && ba.list != null && ba.list.size() > 0) {
			appCtx.playIdx = appCtx.playIdx - 1;
			if (appCtx.playIdx < 0)
				appCtx.playIdx = ba.list.size() - 1;

			// Skips entries that are not files, wrapping from index 0 to the end; a list with no
			// File entries is scanned once and then the loop gives up.
			int tries = ba.list.size();
			while (appCtx.playIdx >= 0 && tries-- > 0
					&& ba.list.get(appCtx.playIdx).entryType != FsInfo.EntryType.File) {
				if (appCtx.playIdx > 0)
					appCtx.playIdx = appCtx.playIdx - 1;
				else {
					appCtx.playIdx = ba.list.size() - 1;
				}
			}

			if (appCtx.playIdx < 0)
				appCtx.playIdx = ba.list.size() - 1;

			if (appCtx.playIdx >= 0) {
				appCtx.playList = ba.list;
				appCtx.playArea = 0;
				// Stop and reset errors, such as a null player after musicStop, are ignored; the
				// finally block plays the chosen row anyway.
				try {
					appCtx.mp.stop();
					appCtx.mp.reset();
					playingName.setText("");
				} catch (Exception e) {

				} finally {
					play(appCtx.playList.get(appCtx.playIdx));
				}
			} else {
				try {
					appCtx.mp.stop();
					appCtx.mp.reset();
					playingName.setText("");
				} catch (Exception e) {
				} finally {
					appCtx.playIdx = 0;
					musicPlayerIcon
							.setImageResource(playIcon);
					musicStop(null);
				}
			}
		}
	}

	/**
	 * Steps forward one row, wrapping past the end to 0, then skips non-file rows forwards.
	 * Example: rows [File, Folder, File] with playIdx 0 give 1, a Folder, then 2, a File, which
	 * plays. The completion listener also calls this method, so tracks play on through the list.
	 */
	public void btNextFunction(View v) {
		if (ba != null && ba.list != null && ba.list.size() > 0) {
			appCtx.playIdx = appCtx.playIdx + 1;
			if (appCtx.playIdx >= ba.list.size())
				appCtx.playIdx = 0;

			// The scan never goes past the last index, so the loop ends without a counter.
			while (appCtx.playIdx < ba.list.size() - 1
					&& ba.list.get(appCtx.playIdx).entryType != FsInfo.EntryType.File) {
				if (appCtx.playIdx < ba.list.size() - 1)
					appCtx.playIdx = appCtx.playIdx + 1;
				else {
					appCtx.playIdx = 0;
				}
			}

			if (appCtx.playIdx >= ba.list.size())
				appCtx.playIdx = 0;

			if (appCtx.playIdx < ba.list.size()) {
				appCtx.playList = ba.list;

				try {
					appCtx.mp.stop();
					appCtx.mp.reset();
					playingName.setText("");
				} catch (Exception e) {

				} finally {
					play(appCtx.playList.get(appCtx.playIdx));
				}
			} else {
				try {
					appCtx.mp.stop();
					appCtx.mp.reset();
					playingName.setText("");
				} catch (Exception e) {
				} finally {
					appCtx.playIdx = 0;
					musicPlayerIcon
							.setImageResource(playIcon);
					musicStop(null);
				}
			}
		}
	}

	/**
	 * Works as a toggle. While playing it stops and releases the player. Otherwise, with no track
	 * chosen, it runs btNextFunction from -1, which reaches index 0 and scans forward to the first
	 * file; with a track chosen it restarts that same track.
	 */
	public void musicPlayBack(View v) {
		if (ba != null && ba.list != null && ba.list.size() > 0) {
			if (appCtx.mp != null && appCtx.mp.isPlaying()) {
				musicStop(v);
			} else {
				if (ba != null && ba.list != null && ba.list.size() > 0) {
					appCtx.playList = ba.list;
					appCtx.playArea = 0;

					if (appCtx.playIdx < 0) {
						appCtx.playIdx = -1;
						btNextFunction(v);
					} else {
						play(appCtx.playList.get(appCtx.playIdx));
					}
				}
			}
		}
	}

	/**
	 * Rows other than files are ignored, so calls from previous and next do nothing if the scan
	 * stopped on another entry type.
	 */
	private void play(FsInfo fi) {
		if (fi.entryType == FsInfo.EntryType.File) {
			String musicUrl = getMusicPreviewUrl(
					ASUSWebstorage.getApiCfg("0"), Long.parseLong(fi.id),
					fi.display);

			playingName.setText(fi.display);
			play(musicUrl);
		}
	}

	/**
	 * Playback starts later in onPrepared; errors thrown by setDataSource or prepareAsync are
	 * swallowed, leaving the stop icon shown and playingStatus unchanged.
	 */
	private void play(String musicUrl) {
		if (null != musicUrl && musicUrl.length() > 0) {
			initPlayer();
			musicPlayerIcon.setImageResource(stopIcon);
			try {
				appCtx.mp.setDataSource(musicUrl);
				appCtx.mp.prepareAsync();// prepare之后自动播放
				playingStatus = PlayStatus.PLAY;

			} catch (IllegalArgumentException | IllegalStateException
					| IOException e) {
			}
		}
	}

	/**
	 * Reuses the existing player after stop and reset, or creates one after musicStop has released
	 * and nulled it. The listeners are attached again on every call. The telephony listener is
	 * registered only once per activity, because mTelephonyMgr is cached.
	 */
	private void initPlayer() {
		if (null != appCtx.mp) {
			progress_bar.setProgress(0);
			appCtx.mp.stop();
			appCtx.mp.reset();
			playingName.setText("");
		} else {
			appCtx.mp = new MediaPlayer();
		}

		// Starts the track once async preparation ends, then launches a progress thread that ends
		// by itself when playback stops.
		appCtx.mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				progress_bar.setProgress(0);
				appCtx.mp.start();
				mus = new UpdateStatus();
				mus.start();

			}
		});

		appCtx.mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				// Shows the buffering percentage after the name, for example "song.mp3 (45%)" at
				// 45, and the bare name once buffering reaches 100. The name is read from ba.list
				// at playIdx, not from playList.
				if ((ba != null) && (ba.list != null) && (ba.list.size() > 0)
						&& (appCtx.playIdx >= 0)
						&& (ba.list.get(appCtx.playIdx) != null)) {
					if (percent <= 99) {
						playingName.setText(ba.list.get(appCtx.playIdx).display
								+ " ("
								+ percent
								+ "%)");

					} else {
						playingName.setText(ba.list.get(appCtx.playIdx).display);
					}
				}
			}
		});

		// Returning true marks the error as handled, so MediaPlayer does not go on to call the
		// completion listener and skip to the next track.
		appCtx.mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				musicPlayerIcon
						.setImageResource(stopIcon);
				try {
					mp.stop();
					playingStatus = PlayStatus.STOP;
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
				return true;
			}
		});

		// Set listener to play next song
		appCtx.mp
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						btNextFunction(null);
					}
				});

		if (null == mTelephonyMgr) {
			mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			mTelephonyMgr.listen(new TeleListener(),
					PhoneStateListener.LISTEN_CALL_STATE);
		}

	}

	/**
	 * Polls every 500 ms while the player exists and is playing, setting the bar's max to the
	 * duration and its progress to the position, both in milliseconds. An IllegalStateException
	 * from a player that was stopped or released ends the thread.
	 */
	class UpdateStatus extends Thread {
		@Override
		public void run() {
			try {
				while (appCtx.mp != null && appCtx.mp.isPlaying()) {
					try {
						progress_bar.setMax(appCtx.mp.getDuration());
						progress_bar.setProgress(appCtx.mp
								.getCurrentPosition());

						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} catch (IllegalStateException e) {
				// no need to do anything
			}
		}
	}

	/**
	 * Releases the player and nulls the shared reference, so the next play goes through initPlayer
	 * and creates a fresh MediaPlayer; the progress bar is reset even when no player exists.
	 */
	public void musicStop(View v) {
		progress_bar.setProgress(0);

		if (appCtx.mp != null) {
			musicPlayerIcon.setImageResource(playIcon);
			appCtx.mp.stop();
			playingStatus = PlayStatus.STOP;

			appCtx.mp.release();
			playingName.setText("");
			appCtx.mp = null;
		}
	}

	/**
	 * Each menu builder gets `ba`, the row position and its own type code;
	 * setContextMenuListener(this) routes the chosen item back to contextMenuActionPerform.
	 */
	protected void showFolderContextMenu(final int position) {
		String[] contextMenuItem = getResources().getStringArray(
				R.array.folder_marked_long_click);
		TypedArray contextIconItem = getResources().obtainTypedArray(
				R.array.folder_marked_long_click_icon);
		AWSBaseContextMenuDialogCreater contextMenuDialogCreater = new AWSBaseContextMenuDialogCreater(
				this, apicfg, ba, position, 3);
		contextMenuDialogCreater.setContextMenuListener(this);
		contextMenuDialogCreater.getAlertDialog(null, contextMenuItem,
				contextIconItem).show();
	}

	protected void showInfectedFileContextMenu(final int position) {
		String[] contextMenuItem = getResources().getStringArray(
				R.array.navigate_infected_file_dialog_items);
		TypedArray contextIconItem = getResources().obtainTypedArray(
				R.array.navigate_infected_file_dialog_items_icon);
		AWSBaseContextMenuDialogCreater contextMenuDialogCreater = new AWSBaseContextMenuDialogCreater(
				this, apicfg, ba, position, 1);
		contextMenuDialogCreater.setContextMenuListener(this);
		contextMenuDialogCreater.getAlertDialog(null, contextMenuItem,
				contextIconItem).show();
	}

	protected void showFileContextMenu(final int position) {
		FsInfo fi = ba.list.get(position);

		if (ASUSWebstorage.DEBUG) {
			Log.d(TAG, "Now Position -->" + position);
		}

		int menuid = R.array.file_marked_long_click;
		int menuIconid = R.array.file_marked_long_click_icon;

		String[] contextMenuItem = getResources()
				.getStringArray(menuid);
		TypedArray contextIconItem = getResources().obtainTypedArray(
				menuIconid);
		AWSBaseContextMenuDialogCreater contextMenuDialogCreater = new AWSBaseContextMenuDialogCreater(
				this, apicfg, ba, position, 2);
		contextMenuDialogCreater.setContextMenuListener(this);
		contextMenuDialogCreater.getAlertDialog(null, contextMenuItem,
				contextIconItem).show();
	}

	/**
	 * Same flow as the file menu but with the over-cache item and icon arrays, used for files of
	 * 500 MiB and above.
	 */
	protected void showOverCacheFileContextMenu(final int position) {
		FsInfo fi = ba.list.get(position);

		if (ASUSWebstorage.DEBUG) {
			Log.d(TAG, "Now Position -->" + position);
		}

		int menuid = R.array.overcachefile_marked_long_click;
		int menuIconid = R.array.overcachefile_marked_long_click_icon;

		String[] contextMenuItem = getResources()
				.getStringArray(menuid);
		TypedArray contextIconItem = getResources().obtainTypedArray(
				menuIconid);
		AWSBaseContextMenuDialogCreater contextMenuDialogCreater = new AWSBaseContextMenuDialogCreater(
				this, apicfg, ba, position, 2);
		contextMenuDialogCreater.setContextMenuListener(this);
		contextMenuDialogCreater.getAlertDialog(null, contextMenuItem,
				contextIconItem).show();
	}

	/**
	 * Stores the result as bv. For searches it sets the recent-music title unless the search
	 * string equals the fixed value. A first page, meaning Browse page 1, Search offset 0 or
	 * RecentMusic page 1, gets a new adapter; any later page replaces the current adapter's rows
	 * in place.
	 */
	private void successBrowseDisplay(BrowseFolderModel _bv) {
		bv = _bv;

		if (_bv.getBrowseType() == BrowseToObject.BrowseType.Search) {
			String searchKW = _bv.getSearch().getName();
			if (searchKW == null)
				searchKW = "";

			if (_bv.getPageItemTotalCount() <= 0)
				_bv.setPageItemTotalCount(0);

			String searchNavTxt = String.format(
					getString(R.string.app_search_navtxt),
					String.valueOf(_bv.getPageItemTotalCount()), searchKW);

			if (!_bv.getSearch()
					.toString()
					.equals("0?-?-?1?0?")) {
				getSupportActionBar().setTitle(R.string.home_recent_music);
			}
		}

		if (((_bv.getBrowseType() == BrowseToObject.BrowseType.Browse) && (_bv
				.getBrowsePage() == 1))
				|| ((_bv.getBrowseType() == BrowseToObject.BrowseType.Search) && (_bv
						.getSearchOffset() == 0))
				|| ((_bv.getBrowseType() == BrowseToObject.BrowseType.RecentMusic) && (_bv
						.getBrowsePage() == 1))) {
			List<FsInfo> brList = _bv.getFsInfos();

			// Load more button , the last item
			if (brList != null && brList.size() > 0) {
				if (brList.get(brList.size() - 1).entryType == FsInfo.EntryType.SearchMore) {
					brList.remove(brList.size() - 1);
				}
			}

			ba = new BrowseAdapter(ctx, R.layout.s_browse_item,
					brList, apicfg, false, null, false);

			// The empty-list text is hidden once rows exist; this method never shows it again.
			if (!ba.list.isEmpty()) {
				((TextView) findViewById(R.id.s_music_browse_empty_txt))
						.setVisibility(View.GONE);
			}

			listView.setAdapter(ba);
		} else {
			ba.list = _bv.getFsInfos();
			ba.notifyDataSetChanged();
		}
	}

	/**
	 * Acts only on searches, and only when there is an error text or the total count is zero or
	 * less. On the first page it also clears bv and shows an empty list; errMsg must not be null,
	 * because its length is read.
	 */
	private void failBrowseDisplay(BrowseFolderModel _bv, String errMsg) {
		if (_bv.getBrowseType() == BrowseToObject.BrowseType.Search) {
			String searchKW = _bv.getSearch().getName();
			if (searchKW == null)
				searchKW = "";

			if ((errMsg.length() > 0) || (_bv.getPageItemTotalCount() <= 0)) {
				String searchNullStr = String.format(
						getString(R.string.aty_search_result_null), searchKW);

				if (!_bv.getSearch()
						.toString()
						.equals("0?-?-?1?0?")) {
					getSupportActionBar().setTitle(R.string.home_recent_music);
				}

				if (_bv.getSearchOffset() == 0) {
					bv = null;
					listView.setAdapter(new BrowseAdapter(ctx,
							R.layout.s_browse_item, new LinkedList<FsInfo>(),
							apicfg, false, null, false));
				}
			}
		}
	}

	/**
	 * A failed login keeps the default handling; after a renewal the new config replaces apicfg
	 * and the current query runs again.
	 */
	private void renewToken() {
		new RequestTokenTask(ctx, apicfg) {
			@Override
			protected void loginFail() {
				super.loginFail();
			}

			@Override
			protected void renewTokenSuccess(ApiConfig _apicfg) {
				super.renewTokenSuccess(_apicfg);
				MusicViewActivity.this.apicfg = _apicfg;
				refreshData(null);
			}
		}.execute(null, (Void[]) null);
	}

	/**
	 * Rebuilds the first-page query only once bto exists, which onCreate ensures before the first
	 * onResume. The search runs only when account settings exist, so without them nothing is
	 * reloaded.
	 */
	public void refreshData() {
		if (bto != null) {
			bto = new BrowseFolderModel(ASUSWebstorage.getApiCfg("0"),
					search, browseType);
			bto.setSearchPaging(ASUSWebstorage.fbPageEnable, 0,
					ASUSWebstorage.fbPageSize);
			if (ASUSWebstorage.accSetting != null) {
				bto.setSort(BrowseToObject.SortBy
						.getType(ASUSWebstorage.accSetting.browseSort),
						BrowseToObject.SortDirection
								.getType(ASUSWebstorage.accSetting.browseSortByDesc));

				new SearchTask(ctx, bto, null) {

					@Override
					protected void onProgressUpdate(Integer... values) {
					}

					@Override
					protected void onSuccessBrowseFunction(BrowseFolderModel _bv) {
						super.onSuccessBrowseFunction(_bv);
						successBrowseDisplay(_bv);
					}

					@Override
					protected void onFailedBrowseFunction(BrowseFolderModel _bv, String errorMessage) {
						super.onFailedBrowseFunction(_bv, errorMessage);
						failBrowseDisplay(_bv, errorMessage);
					}

					@Override
					protected void onFailAuth() {
						renewToken();
					}
				}.execute(null, (Void[]) null);
			}
		}
	}

	/**
	 * Cancel does nothing. OK deletes the folder by the id at this position, passing the adapter
	 * and position to the task.
	 */
	private void showFolderRemoveDialog(final Context ctx,
			final ApiConfig apicfg, final BrowseAdapter ba, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.long_click_delete);

		builder.setMessage(String.format(
				ctx.getString(R.string.dialog_delete_confirm),
				ba.list.get(position).display));
		builder.setNegativeButton(ctx.getResources().getText(
				R.string.app_cancel), new DialogInterface.OnClickListener() {
			// 點擊取消按鈕后的action
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setPositiveButton(
				ctx.getResources().getText(R.string.app_ok),
				new DialogInterface.OnClickListener() {
					// 點擊確定按鈕后的action
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new FolderRemoveTask(ctx, apicfg, ba.getItem(position).id, ba,
								position).execute(null, (Void[]) null);
					}
				});
		builder.create().show();
	}

	private void showRemoveDialog(final Context ctx, final ApiConfig apicfg,
			final BrowseAdapter ba, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

		builder.setTitle(R.string.long_click_delete);
		// Saved-search rows keep their query in display, so the confirmation shows the name parsed
		// from it.
		if (ba.list.get(position).entryType != FsInfo.EntryType.SavedSearch) {
			builder.setMessage(String.format(
					ctx.getString(R.string.dialog_delete_confirm),
					ba.list.get(position).display));
		} else {
			builder.setMessage(String.format(
					ctx.getString(R.string.dialog_delete_confirm),
					new Search(ba.list.get(position).display).getName()));
		}
		builder.setNegativeButton(ctx.getResources().getText(
				R.string.app_cancel), new DialogInterface.OnClickListener() {
			// 點擊取消按鈕后的action
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setPositiveButton(
				ctx.getResources().getText(R.string.app_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// When the file being deleted is the one now playing, compared by id with
						// playList at playIdx, playback is stopped first.
						if (appCtx.mp != null && appCtx.mp.isPlaying()
								&& ba.list.get(position).id.equals
								(appCtx.playList.get(appCtx.playIdx).id)) {
							musicStop(null);
						}
						new FileRemoveTask(ctx, apicfg, ba, position)
								.execute(null, (Void[]) null);
					}

				});
		builder.create().show();
	}

	/**
	 * Stops playback, then saves the search held by the current query model.
	 */
	public void saveSearchFunction(View v) {
		exitThisPage();
		new SaveSearchTask(ctx, apicfg, bto.getSearch()).execute(null, (Void[]) null);
	}

	/**
	 * Shows or hides the backup and collection buttons by the local settings, where 0 hides a
	 * button; buttons missing from the layout are skipped.
	 */
	private void switchSpaceDisplay() {
		if (ASUSWebstorage.getLocalSetting() != null) {
			Button mBackupBt = (Button) findViewById(R.id.mBackupBt);
			Button mCollectionBt = (Button) findViewById(R.id.mCollectionBt);
			if (mBackupBt != null) {
				if (ASUSWebstorage.getLocalSetting().showmybackup == 0) {
					mBackupBt.setVisibility(View.GONE);
				} else {
					mBackupBt.setVisibility(View.VISIBLE);
				}
			}
			if (mCollectionBt != null) {
				if (ASUSWebstorage.getLocalSetting().showmycollection == 0) {
					mCollectionBt.setVisibility(View.GONE);
				} else {
					mCollectionBt.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * These navigation handlers stop playback through exitThisPage before leaving the screen.
	 */
	@Override
	public void mBackupBtFunction(View v) {
		exitThisPage();
		super.mBackupBtFunction(v);
	}

	@Override
	public void mCollectionBtFunction(View v) {
		exitThisPage();
		super.mCollectionBtFunction(v);
	}

	@Override
	public void tagBtFunction(View v) {
		exitThisPage();
		super.tagBtFunction(v);
	}

	@Override
	public void recentChangedBtFunction(View v) {
		exitThisPage();
		new GoRecentChangesTask(ctx, ASUSWebstorage.getApiCfg("0"), true)
				.execute(null, (Void[]) null);
	}

	public void recentUploadBtFunction(View v) {
		exitThisPage();
		new GoRecentUploadFilesTask(ctx, ASUSWebstorage.getApiCfg("0"), true)
				.execute(null, (Void[]) null);
	}

	/**
	 * Opens the collaboration screen without stopping playback, unlike the other navigation
	 * buttons.
	 */
	@Override
	public void shareCollaborationBtFunction(View v) {
		startActivity(new Intent().setClass(ctx,
				CollaborationBrowseActivity.class));
	}

	@Override
	public void allSharesBtFunction(View v) {
		exitThisPage();
		new GoAllSharesTask(ctx, ASUSWebstorage.getApiCfg("0"), true)
				.execute(null, (Void[]) null);
	}

	public void saveSearchBtFunction(View v) {
		exitThisPage();
		new GoSavedSearchTask(ctx, ASUSWebstorage.getApiCfg("0"), true)
				.execute(null, (Void[]) null);
	}

	public void searchData(View v) {
		exitThisPage();
		ASUSWebstorage.goSearch(ctx);
	}

	public void refreshData(View v) {
		refreshData();
	}

	public void createNewFunction(View v) {

	}

	public void uploadFunction(View v) {

	}

	/**
	 * Reloads the current query from the first page.
	 */
	public void recentMusicBtFunction(View v) {
		refreshData();
	}

	public void recentPhotosBtFunction(View v) {
		exitThisPage();
	}

	@Override
	public void shareCollectionBtFunction(View v) {
		exitThisPage();
		super.shareCollectionBtFunction(v);
	}

	/**
	 * Chooses the action by the menu item's icon resource first, then by its text for the two
	 * sharing types. Star icons toggle the mark. The delete icon picks the folder or file dialog
	 * by entry type.
	 */
	@Override
	public void contextMenuActionPerform(int imgRes, String txtRes, int position) {
		FsInfo fi = ba.list.get(position);

		if (imgRes == R.drawable.icon_menu_star
				|| imgRes == R.drawable.icon_star_off) {
			new MarkTask(ctx, apicfg, ba, position).execute(null, (Void[]) null);
		} else if (imgRes == R.drawable.icon_menu_sharelink) {
            ShareFunctionHandler handler = new ShareEarlyTypeFunctionHandler(this,apicfg,ba);
            handler.goShareFunction(position);

		} else if (imgRes == R.drawable.icon_menu_default) {
			new SetDefaultUploadFolderTask(ctx, apicfg, (BrowseAdapter) ba,
					position).execute(null, (Void[]) null);
		} else if (imgRes == R.drawable.icon_menu_edit) {
			inputFileNameDialog
					.showCloudFileRenameDialog(this, apicfg,
							(BrowseAdapter) ba, position, bto);
		} else if (imgRes == R.drawable.icon_menu_del) {
			if (fi.entryType == FsInfo.EntryType.Folder) {
				showFolderRemoveDialog(this, apicfg, (BrowseAdapter) ba,
						position);
			} else {
				showRemoveDialog(this, apicfg, (BrowseAdapter) ba, position);
			}
		} else if (imgRes == R.drawable.icon_menu_download) {
			// Opens FolderActivity with the file's name, id, size and upload time as extras.
			Intent intent = new Intent();
			intent.putExtra("fi.display", ba.list.get(position).display);
			intent.putExtra("fi.id", Long.valueOf(ba.list.get(position).id));
			intent.putExtra("fi.si", ba.list.get(position).fsize);
			intent.putExtra("fi.fileUploadTime",
					Long.valueOf(ba.list.get(position).fileUploadTime));
			intent.setClass(ctx, FolderActivity.class);
			startActivity(intent);
		} else if (imgRes == R.drawable.icon_menu_del) {
			showRemoveDialog(ctx, apicfg, (BrowseAdapter) ba, position);
		} else if (imgRes == R.drawable.icon_menu_view) {
			// The view action downloads the file, with its id, name, size and upload time, and
			// opens it.
			new DownloadAndOpenTask(
					ctx,
					0,
					apicfg,
					Long.valueOf(fi.id),
					fi.display,
					fi.fsize,
					Long.valueOf(fi.fileUploadTime)).execute(null, (Void[]) null);
		} else if (txtRes.equals(getString(R.string.title_sharing_type_public))) {
			// Public sharing passes the entry's folder flag and id with no user list and the value
			// -999L.
			AclVo avo = new AclVo(
					fi.entryType == FsInfo.EntryType.Folder, fi.id, false, false, false, null, null, false, null,
					-999L);
			directShare(apicfg, avo, fi);
		} else if (txtRes.equals(getString(R.string.title_sharing_type_public_collaboration))) {
			// Collaboration sharing adds the current user with ASUSWebstorage.defaultPrivilege and
			// passes 524288000L.
			ArrayList<Acl> allUser = new ArrayList<Acl>();
			allUser.add(new Acl(apicfg.userid, ASUSWebstorage.defaultPrivilege));
			AclVo avo = new AclVo(
					fi.entryType == FsInfo.EntryType.Folder, fi.id, false, false, false, null, null, true, allUser,
					524288000L);
			directShare(apicfg, avo, fi);
		}

	}

	/**
	 * Both menu resource fields are set to -1 for this screen.
	 */
	@Override
	protected void setMenuResource() {
		this.menuResource = -1;
	}

	@Override
	protected void setOrgMenuResource() {
		this.orgMenuRes = -1;
	}

	/**
	 * Status codes 0 to 8, with getType mapping a code back and any unknown code falling back to
	 * STOP; this class itself assigns only STOP and PLAY.
	 */
	public enum PlayStatus {
		STOP(0), PAUSE(1), PLAY(2), PHONE_CALL(3), PHONE_IDLE(4), PlAYS_STATUS_CHANGE(
				5), SERVICE_START(6), SERVICE_STOP(7), BUFFER_CHANGE(8);

		private final int key_id;

		PlayStatus(int sort_id) {
			this.key_id = sort_id;
		}

		public static PlayStatus getType(int id) {
			switch (id) {
			case 0:
				return STOP;
			case 1:
				return PAUSE;
			case 2:
				return PLAY;
			case 3:
				return PHONE_CALL;
			case 4:
				return PHONE_IDLE;
			case 5:
				return PlAYS_STATUS_CHANGE;
			case 6:
				return SERVICE_START;
			case 7:
				return SERVICE_STOP;
			case 8:
				return BUFFER_CHANGE;
			default:
				return STOP;
			}
		}

		public int getInt() {
			return this.key_id;
		}

		public String getString() {
			return String.valueOf(this.key_id);
		}
	}

	/**
	 * Acts only while a player exists. Ringing or off-hook pauses a playing track and sets
	 * phonePlayerSW. Idle resumes only when that flag is set and the status is PLAY, then clears
	 * the flag. Example: a call rings during playback, so the track pauses; answering finds
	 * nothing playing and only keeps the flag; hanging up restarts the track.
	 */
	class TeleListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (isMPopening && null != appCtx && appCtx.mp != null) {
				super.onCallStateChanged(state, incomingNumber);
				switch (state) {

				case TelephonyManager.CALL_STATE_IDLE:

					// 在没有通话或无任何运行的情况下
					if (phonePlayerSW) {
						if (playingStatus == PlayStatus.PLAY) {
							appCtx.mp.start();
						}
						phonePlayerSW = false;
					}
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					if (appCtx.mp.isPlaying()) {
						appCtx.mp.pause();
					}

					// 响铃
					phonePlayerSW = true;
					break;

				case TelephonyManager.CALL_STATE_OFFHOOK:
					if (appCtx.mp.isPlaying()) {
						appCtx.mp.pause();
					}
					// 摘机（拨打电话时）
					phonePlayerSW = true;
					break;
				}
			}
		}
	}
}

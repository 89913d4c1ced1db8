/*
 * Plays a list of remote audio tracks with one MediaPlayer, showing the track list and the
 * now-playing view in turn. onCreate binds the views, reads folder and track names from the
 * intent, and builds the PlayList from the intent's name and URL lists on a background thread. The
 * listReady runnable is then posted back to the main thread to fill the list and start the current
 * track. Every track change goes through play, which resets the player, points it at the item's
 * URL and prepares it asynchronously behind a spinner; onPrepared starts playback and onError
 * resets the player.
 */
package com.zallenor.asuswebstorage.view.present;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.AWSToast;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import com.zallenor.asuswebstorage.handler.MusicPlayerHandler;
import com.zallenor.asuswebstorage.handler.PresentHandler;
import com.zallenor.asuswebstorage.handler.entity.PlayItem;
import com.zallenor.asuswebstorage.handler.entity.PlayList;

public class MusicActivity extends ListActivity{
	
	ApiConfig apicfg = null;
	
	static final private String TAG = "MusicActivity";
	
	/**
	 * One player serves the activity's whole life, and every track change reuses it through stop
	 * and reset.
	 */
	MediaPlayer mp = new MediaPlayer();
	
	/**
	 * Created during construction on the main thread, so runnables posted to it run where views
	 * may be changed.
	 */
	private Handler handler = new Handler();
	
	ImageButton pre;
	ImageButton next;
	ImageButton play;
	ImageButton loop;
	ImageButton random;
	ImageButton playlist;
	TextView nowFolder;
	TextView nowFile;
	
	LinearLayout layList;
	LinearLayout layNow;
	LinearLayout layCtrl;
	
	PresentHandler presentHandler = new PresentHandler();
	
	/**
	 * Set by the background thread in onCreate and null until then; the prev, next, play and
	 * completion handlers check for this before using it.
	 */
	PlayList plist = null;
	
	String mNowFolder = null;
	
	String mNowFolderId;
	
	private static int MIconPlay;
	private static int MIconPrev;
	private static int MIconNext;
	private static int MIconLoop;
	private static int MIconRandom;
	private static int MIconList;
	
	/**
	 * Each icon with a trailing underscore is set in the opposite state from its plain
	 * counterpart; for example, MIconPlay_ is shown while a track is loading or playing, and
	 * MIconPlay when stopped.
	 */
	private static int MIconPlay_;
	private static int MIconPrev_;
	private static int MIconNext_;
	private static int MIconLoop_;
	private static int MIconRandom_;
	private static int MIconList_;
	
	SharedPreferences mPrefs;

	@Override
	protected void onStop() {
		// Stopping only while playing keeps stop out of states that reject it; reset then returns
		// the player to idle so a later play can set a new source.
		if (mp.isPlaying()) {
			play.setImageResource(MIconPlay);
			mp.stop();
		}
		mp.reset();
		super.onStop();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The row position indexes the play list directly, because createAdapter builds the rows
		// from getPlayList in the same order.
		PlayItem pi = plist.getPlayItem(position);
		if (pi != null) {
			play.setImageResource(MIconPlay_);
			play(pi, getString(R.string.present_music_goto_track));
			// After a track is chosen, the list is hidden so the now-playing view shows.
			showHidePlayList();
		} else {
			play.setImageResource(MIconPlay);
			AWSToast.makeText(this, getString(R.string.present_music_na_track), Toast.LENGTH_LONG).show();
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.present_musicplayer);
		
		apicfg = ASUSWebstorage.getApiCfg("0");
		
		initHeader();
		
		pre = (ImageButton)findViewById(R.id.pre);
		next = (ImageButton)findViewById(R.id.next);
		play = (ImageButton)findViewById(R.id.play);
		loop = (ImageButton)findViewById(R.id.loop);
		random = (ImageButton)findViewById(R.id.random);
		playlist = (ImageButton)findViewById(R.id.playlist);
		nowFolder = (TextView)findViewById(R.id.NowPlayFolder);
		nowFile = (TextView)findViewById(R.id.NowPlayFile);
		
		layList = (LinearLayout)findViewById(R.id.layer_list);
		layNow = (LinearLayout)findViewById(R.id.layer_now);
		layCtrl = (LinearLayout)findViewById(R.id.layer_ctrl);
		
		initIcons(this);
		
		initControls();
		
		// The intent carries the folder name, its id, the starting track's name, and the lists
		// used below to build the play list.
		mNowFolder = getIntent().getStringExtra("nowFolder");
		mNowFolderId = getIntent().getStringExtra("nowFolderId");
		
		nowFolder.setText(mNowFolder);
		nowFile.setText(getIntent().getStringExtra("nowPlay"));
		
		// 連接完成
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
			@Override
			public void onPrepared(MediaPlayer arg0) {
				try {
					// Guarded because mSpin may be null or already dismissed when this runs.
					mSpin.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mp.start();
			}
		});
		// Error handler
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener(){
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				play.setImageResource(MIconPlay);
				try {
					mSpin.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				AWSToast.makeText(MusicActivity.this, getString(R.string.dialog_na_server), Toast.LENGTH_LONG).show();
				try {mp.stop();}catch(Exception e){if (ASUSWebstorage.DEBUG) {Log.d(TAG, e.getMessage());}}
				try {mp.reset();}catch(Exception e){if (ASUSWebstorage.DEBUG) {Log.d(TAG, e.getMessage());}}
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener and move to the next track.
				return true;
			}
		});
		
		// The list is composed off the main thread; the result comes back through handler because
		// the list view may only be changed on the main thread.
		new Thread(){
			@Override
			public void run() {
				// The Position extra picks the starting item and defaults to 0.
				plist = MusicPlayerHandler.compose(mNowFolder, 
						getIntent().getStringArrayListExtra("dispArr"), getIntent().getStringArrayListExtra("urlArr"), getIntent().getIntExtra("Position", 0));
				handler.post(listReady);
			}
			
		}.start();
	}
	
	/**
	 * Builds one row per PlayItem from its disp text, in play-list order; plist must already be
	 * set.
	 */
	protected ListAdapter createAdapter() {
		List<PlayItem> mlist = plist.getPlayList();
		Iterator<PlayItem> itms = mlist.iterator();
		ArrayList<String> dsps = new ArrayList<String>();
		while (itms.hasNext()) {
			dsps.add(itms.next().disp);
		}
		ListAdapter adapter = new ArrayAdapter<String>(this, 
				R.layout.present_musicplayer_row , dsps.toArray(new String[0]));
		return adapter;
	}
	
	private Runnable listReady = new Runnable(){
		@Override
		public void run() {
			// Runs on the main thread once plist exists, and starts the current item automatically
			// with the buffering message.
			ListAdapter adapter = createAdapter();
			setListAdapter(adapter);
			if (plist != null) {
				PlayItem pi = plist.getCurrentPlayItem();
				if (pi != null) {
					play.setImageResource(MIconPlay_);
					play(pi, getString(R.string.present_music_buffering));
				}
			}
		}
	};
	
	private void initHeader() {
		ImageButton Logo = (ImageButton) findViewById(R.id.Logo);
		Logo.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				ASUSWebstorage.goHome(MusicActivity.this);
			}
		});
		
		ImageButton GoSearch = (ImageButton) findViewById(R.id.GoSearch);
		GoSearch.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				ASUSWebstorage.goSearch(MusicActivity.this);
			}
		});
	}
	
	private void initIcons(Context _this) {
		
	}

	private void initControls(){
		// Prev and next swap the button icon while handling the click, and show a toast when the
		// play list has no item in that direction.
		pre.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				pre.setImageResource(MIconPrev);
				if (plist != null) {
					PlayItem pi = plist.getPrevPlayItem();
					if (pi != null) {
						play.setImageResource(MIconPlay_);
						play(pi, getString(R.string.present_music_prev));
					} else {
						AWSToast.makeText(MusicActivity.this, getString(R.string.present_music_na_track), Toast.LENGTH_LONG).show();
					}
				}
				pre.setImageResource(MIconPrev_);
			}
		});
		next.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				next.setImageResource(MIconNext);
				if (plist != null) {
					PlayItem pi = plist.getNextPlayItem();
					if (pi != null) {
						play.setImageResource(MIconPlay_);
						play(pi, getString(R.string.present_music_next));
					} else {
						AWSToast.makeText(MusicActivity.this, getString(R.string.present_music_na_track), Toast.LENGTH_LONG).show();
					}
				}
				next.setImageResource(MIconNext_);
			}
		});
		play.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Play stops rather than pauses, so pressing it again calls play on the current
				// item and buffers it from the start.
				if (mp.isPlaying()) {
					play.setImageResource(MIconPlay);
					AWSToast.makeText(MusicActivity.this, getString(R.string.present_music_stop), Toast.LENGTH_LONG).show();
					mp.stop();
				} else {
					if (plist != null) {
						PlayItem pi = plist.getCurrentPlayItem();
						if (pi != null) {
							play.setImageResource(MIconPlay_);
							play(pi, getString(R.string.present_music_buffering));
						} 
					}
				}
			}
		});
		loop.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Loop and shuffle only flip flags on plist; which track comes next or before is
				// decided inside PlayList.
				plist.isLoop = !plist.isLoop;
				if (plist.isLoop) {
					loop.setImageResource(MIconLoop);
					AWSToast.makeText(MusicActivity.this, getString(R.string.present_music_loop_on), Toast.LENGTH_LONG).show();
				} else {
					loop.setImageResource(MIconLoop_);
					AWSToast.makeText(MusicActivity.this, getString(R.string.present_music_loop_off), Toast.LENGTH_LONG).show();
				}
			}
		});
		random.setOnClickListener(new ImageButton.OnClickListener(){
			@Override
			public void onClick(View v) {
				plist.isRandom = !plist.isRandom;
				if (plist.isRandom) {
					random.setImageResource(MIconRandom);
					AWSToast.makeText(MusicActivity.this, getString(R.string.present_music_shuffle_on), Toast.LENGTH_LONG).show();
				} else {
					random.setImageResource(MIconRandom_);
					AWSToast.makeText(MusicActivity.this, getString(R.string.present_music_shuffle_off), Toast.LENGTH_LONG).show();
				}
				// The list view is rebuilt from getPlayList so its rows follow the list's order
				// after the shuffle flag changes.
				ListAdapter adapter = createAdapter();
				setListAdapter(adapter);
			}
		});
		playlist.setOnClickListener(new ImageButton.OnClickListener(){
			@Override
			public void onClick(View v) {
				showHidePlayList();
			}
		});
		// When a track ends, the next one starts. If there is none, the first item's name is shown
		// and the play icon is reset, but nothing starts until the user presses play.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (plist != null) {
					PlayItem pi = plist.getNextPlayItem();
					if (pi != null) {
						play(pi, getString(R.string.present_music_buffering));
					} else {
						pi = plist.getPlayItem(0);
						if (pi != null) {
							nowFile.setText(pi.disp);
							play.setImageResource(MIconPlay);
						}
					}
				}				
			}
		});
	}
	
	
	/**
	 * The spinner stays up until onPrepared or onError dismisses it, or until a catch block below
	 * does when preparation cannot begin.
	 */
	private void play(PlayItem pi, String msg) {
		nowFile.setText(pi.disp);
		initSpin(msg);
		mSpin.show();
		try {
			// stop throws IllegalStateException when the player is idle, for example after onStop
			// or onError has reset it, so that case is only logged.
			try {mp.stop();}catch(IllegalStateException ise){if (ASUSWebstorage.DEBUG) {Log.d(TAG, "stop skipped in idle state");}}
			// reset returns the player to idle, the state in which setDataSource is accepted.
			mp.reset();
			mp.setDataSource(pi.url);
			if (ASUSWebstorage.DEBUG) {
				Log.d(TAG, pi.url);
			}
			// Preparation runs asynchronously so buffering the URL does not block the main thread;
			// playback begins in onPrepared.
			mp.prepareAsync();
		} catch (IllegalArgumentException e) {
			if (ASUSWebstorage.DEBUG) {
				Log.d(TAG, e.getMessage());
			}
			try {
				mSpin.dismiss();
			} catch (Exception ie) {
				ie.printStackTrace();
			}
			e.printStackTrace();
		} catch (IllegalStateException e) {
			if (ASUSWebstorage.DEBUG) {
				Log.d(TAG, e.getMessage());
			}
			try {
				mSpin.dismiss();
			} catch (Exception ie) {
				ie.printStackTrace();
			}
			e.printStackTrace();
		} catch (IOException e) {
			if (ASUSWebstorage.DEBUG) {
				Log.d(TAG, e.getMessage());
			}
			try {
				mSpin.dismiss();
			} catch (Exception ie) {
				ie.printStackTrace();
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * Swaps which of the list and now-playing layers is visible; INVISIBLE keeps each hidden
	 * layer's space in the layout.
	 */
	private void showHidePlayList() {
		if (layList.getVisibility() == View.VISIBLE) {
			playlist.setImageResource(MIconList_);
			layList.setVisibility(View.INVISIBLE);
			layNow.setVisibility(View.VISIBLE);
		} else {
			playlist.setImageResource(MIconList);
			layList.setVisibility(View.VISIBLE);
			layNow.setVisibility(View.INVISIBLE);
		}
	}
	
	private ProgressDialog mSpin = null;
	
	/**
	 * A new dialog is created for each play call, and it replaces the previous mSpin reference.
	 */
	private void initSpin(String msg) {
		mSpin = new ProgressDialog(this);
		mSpin.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mSpin.setMessage(msg);
		mSpin.setCancelable(true);
		// Cancelling the spinner stops the player only if it is already playing.
		mSpin.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				if (mp.isPlaying()) {
					play.setImageResource(MIconPlay);
					AWSToast.makeText(MusicActivity.this, getString(R.string.present_music_stop), Toast.LENGTH_LONG).show();
					mp.stop();
				}
			}
		});
	}
}

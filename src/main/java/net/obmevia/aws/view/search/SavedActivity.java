/*
 * Shows the user's saved searches in a list and lets them run a new search or open or delete a
 * saved one. onResume calls refreshData, which fetches saved-search entries with a SearchTask and
 * passes the result to successBrowseDisplay or failBrowseDisplay to rebuild the list adapter.
 * Tapping an entry opens ResultActivity with the entry parsed as a Search. A long press offers
 * removal through FileRemoveTask, and the keyboard Go action runs the inner searchTask, which
 * validates the login config in the background and then opens ResultActivity with a query built
 * from the text box, type checkboxes and mode radio buttons. The static ctx set in onCreate is
 * shared by the listeners, dialogs and tasks.
 */
package net.obmevia.aws.view.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.IconContextMenuItem;
import android.app.IconMenuAdapter2;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.AWSToast;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.service.AccountAuthenticator.ASUSExtLoginActivity;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.Res;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.ansytask.FileRemoveTask;
import net.obmevia.aws.ansytask.GoAllSharesTask;
import net.obmevia.aws.ansytask.GoRecentChangesTask;
import net.obmevia.aws.ansytask.GoRecentUploadFilesTask;
import net.obmevia.aws.ansytask.SaveSearchTask;
import net.obmevia.aws.ansytask.SearchTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.FolderBrowseHandler;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.handler.entity.Search;
import net.obmevia.aws.view.navigate.BrowseAdapter;
import net.obmevia.aws.view.sharefrom.setting.CollaborationBrowseActivity;
import net.obmevia.aws.vo.BrowseVo;

/**
 * Implements OnEditorActionListener so the search box's keyboard actions come back to
 * onEditorAction.
 */
public class SavedActivity extends AWSBaseSherlockActivity implements
		TextView.OnEditorActionListener {
	private static final String TAG = "ResultActivity";
	/**
	 * Set to this activity in onCreate; the popup listeners cast it to Activity to reach the
	 * activity's own controls.
	 */
	static Context ctx = null;

	private ListView listView;

	/**
	 * Holds the last result passed to successBrowseDisplay.
	 */
	private BrowseVo bv;

	private TextView tv;

	/**
	 * Request built by each refreshData call; saveSearchFunction reads its search, so refreshData
	 * must have run first, which onResume ensures.
	 */
	private BrowseToObject bto;

	private FolderBrowseHandler fbHandler = null;

	private RadioGroup rg;

	private PopupWindow advanceSearchWindow;
	/**
	 * Popup content is inflated from its own layout, so its controls are separate views from the
	 * activity's ones with the same ids.
	 */
	private View advanceSearchContentView;
	/**
	 * The activity's copies of the type checkboxes; these, not the popup's, are what
	 * getCheckedResult reads.
	 */
	private CheckBox cb_doc, cb_mov, cb_mus, cb_pic;
	SharedPreferences mPrefs;
	/**
	 * The refresh callbacks stop this spinner only when it is non-null.
	 */
	private SwipeRefreshLayout mSwipeRefreshLayout;

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		SavedActivity.ctx = this;
		setContentView(Res.layout.search);
		// Reads the flag from apicfg as held before the reload below; when public-share creation
		// is off, the all-shares button is hidden if the layout has one.
		if (apicfg.enableCreatePublicShare == 0)
			if (findViewById(Res.id.allSharesBt) != null)
				findViewById(Res.id.allSharesBt).setVisibility(View.GONE);

		// Reloads the config under key "0"; a null config, a missing or blank user id, or no token
		// sends the user to the splash screen.
		apicfg = ASUSWebstorage.getApiCfg("0");
		if (apicfg == null || apicfg.userid == null
				|| apicfg.userid.trim().length() == 0 || apicfg.getToken() == null)
			ASUSWebstorage.goSplash(SavedActivity.ctx);
		cb_doc = (CheckBox) findViewById(Res.id.cb_doc);
		cb_mov = (CheckBox) findViewById(Res.id.cb_mov);
		cb_mus = (CheckBox) findViewById(Res.id.cb_mus);
		cb_pic = (CheckBox) findViewById(Res.id.cb_pic);
		tv = (TextView) findViewById(Res.id.search_edit);
		rg = (RadioGroup) findViewById(Res.id.stp);

		tv.setOnEditorActionListener(this);
		listView = (ListView) findViewById(Res.id.search_list);
		// Starts with the shared processList; refreshData in onResume later replaces this adapter
		// with saved-search results.
		listView.setAdapter(new BrowseAdapter(ctx, Res.layout.s_browse_item,
				ASUSWebstorage.processList, apicfg, false, null, false));

		// Set when this screen is opened right after a search was saved, so the user gets a
		// confirmation.
		if (this.getIntent().getBooleanExtra("isFromSavedOK", false))
			AWSToast.makeText(getApplicationContext(),
					Res.string.aty_search_save_ok, Toast.LENGTH_SHORT).show();

		initAdvanceSearchArea();
		initList();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the saved searches each time the screen returns to the front, so entries added
		// or removed elsewhere show up.
		refreshData();
		super.switchMenuSpaceDisplay();

	}

	@Override
	public void dosearchFunction(View v) {
		// Builds the query string from the current controls and hands it to the inner searchTask,
		// which opens ResultActivity once the login check passes.
		new searchTask(SavedActivity.ctx, apicfg, getSearchString()).execute();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the Go action starts a search; true is returned for every action, so each one is
		// reported as handled.
		switch (actionId) {
		case EditorInfo.IME_ACTION_GO:
			dosearchFunction(v);
			break;
		}
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void initAdvanceSearchArea() {

		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		advanceSearchContentView = mLayoutInflater.inflate(
				Res.layout.advance_search, null);
		// When the resource flag is false, the popup's search-mode radio group is hidden and only
		// the type checkboxes remain.
		if (!getResources().getBoolean(Res.bool.show_advance_search))
			((RadioGroup) advanceSearchContentView.findViewById(Res.id.stp))
					.setVisibility(View.GONE);
		advanceSearchWindow = new PopupWindow(advanceSearchContentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		advanceSearchWindow.setAnimationStyle(android.R.style.Animation_Toast);

		// A background drawable is set together with setOutsideTouchable so a touch outside the
		// popup dismisses it; the transparent colour leaves the popup's own layout visible.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		advanceSearchWindow.setBackgroundDrawable(dw);
		advanceSearchWindow.setOutsideTouchable(true);

		// Mirror the popup's choices onto the matching controls of the activity
		advanceSearchContentView.findViewById(Res.id.stp_sqs)
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((RadioButton) ((Activity) ctx)
								.findViewById(Res.id.stp_sqs))
								.setChecked(((RadioButton) advanceSearchContentView
										.findViewById(Res.id.stp_sqs))
										.isChecked());
					}
				});
		// Same mirroring for the full-text mode button; the activity's stp group is what
		// getSearchString inspects.
		advanceSearchContentView.findViewById(Res.id.stp_fts)
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((RadioButton) ((Activity) ctx)
								.findViewById(Res.id.stp_fts))
								.setChecked(((RadioButton) advanceSearchContentView
										.findViewById(Res.id.stp_fts))
										.isChecked());
					}
				});
		// The four type checkboxes are mirrored the same way, copying the popup box's checked
		// state onto the activity box with the same id.
		advanceSearchContentView.findViewById(Res.id.cb_doc)
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((CheckBox) ((Activity) ctx)
								.findViewById(Res.id.cb_doc))
								.setChecked(((CheckBox) advanceSearchContentView
										.findViewById(Res.id.cb_doc))
										.isChecked());
					}
				});
		advanceSearchContentView.findViewById(Res.id.cb_mus)
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((CheckBox) ((Activity) ctx)
								.findViewById(Res.id.cb_mus))
								.setChecked(((CheckBox) advanceSearchContentView
										.findViewById(Res.id.cb_mus))
										.isChecked());
					}
				});
		advanceSearchContentView.findViewById(Res.id.cb_pic)
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((CheckBox) ((Activity) ctx)
								.findViewById(Res.id.cb_pic))
								.setChecked(((CheckBox) advanceSearchContentView
										.findViewById(Res.id.cb_pic))
										.isChecked());
					}
				});
		advanceSearchContentView.findViewById(Res.id.cb_mov)
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((CheckBox) ((Activity) ctx)
								.findViewById(Res.id.cb_mov))
								.setChecked(((CheckBox) advanceSearchContentView
										.findViewById(Res.id.cb_mov))
										.isChecked());
					}
				});

	}

	private void refreshData() {
		// Each call fetches the config afresh and replaces bto with a new SavedSearch request.
		bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"),
				BrowseToObject.BrowseType.SavedSearch);

		new SearchTask(ctx, bto, null) {
			// Overridden with an empty body, so progress values from this task are ignored here.
			@Override
			protected void onProgressUpdate(Integer... values) {
			}

			@Override
			protected void onSuccessRtn(BrowseVo _bv) {
				// The super call runs first, then the list is rebuilt, then any swipe spinner is
				// stopped.
				super.onSuccessRtn(_bv);
				successBrowseDisplay(_bv);
				if (mSwipeRefreshLayout != null)
					mSwipeRefreshLayout.setRefreshing(false);
			}

			@Override
			protected void onFailRtn(BrowseVo _bv) {
				// On failure the list is emptied by failBrowseDisplay and the spinner is stopped
				// as on success.
				super.onFailRtn(_bv);
				failBrowseDisplay(_bv);
				if (mSwipeRefreshLayout != null)
					mSwipeRefreshLayout.setRefreshing(false);
			}
		}.execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back closes the screen through backFunction and returns false; every other key goes to
		// the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.backFunction(null);
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	private void initList() {
		listView = (ListView) findViewById(Res.id.search_list);
		listView.setBackgroundColor(Color.WHITE);
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				Intent intent = new Intent();
				intent.setClass(ctx, ResultActivity.class);
				// The click does nothing unless ba has been set by successBrowseDisplay and holds
				// an entry at that position; the entry's display text is parsed into a Search and
				// serialised again as the skey extra.
				if (ba != null && ba.list != null
						&& ba.list.get(position) != null) {
					intent.putExtra("skey",
							new Search(ba.list.get(position).display)
									.toString());
					startActivity(intent);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				showFileContextMenu(position);
				return true;
			}
		});
	}

	protected void showFileContextMenu(final int position) {
		// The entry's display text is parsed into a Search only to get its name for the dialog
		// title.
		FsInfo fsinfo = ba.list.get(position);
		String display = fsinfo.display;
		Search search = new Search(display);
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "Now Position -->" + position);

		// Labels and icons come from two parallel resource arrays; item i takes label i, icon i
		// (or -1 when absent) and id i, so a menu position equals its array index.
		int menuid = Res.array.save_search_long_click;
		int menuIconid = Res.array.save_search_long_click_icon;
		String[] itemArray = getResources().getStringArray(menuid);
		TypedArray itemIconArray = getResources()
				.obtainTypedArray(menuIconid);
		List<IconContextMenuItem> itemList = new ArrayList<IconContextMenuItem>();
		for (int i = 0; i < itemArray.length; i++) {
			// 製作菜單item
			IconContextMenuItem _item = new IconContextMenuItem(getResources(),
					itemArray[i], itemIconArray.getResourceId(i, -1), i);
			itemList.add(_item);
		}
		IconMenuAdapter2 tmpAdapter = new IconMenuAdapter2(ctx,
				Res.layout.s_menu_item, itemList);
		final AlertDialog dialog = new AlertDialog.Builder(ctx)
				.setTitle(search.getName())
				.setAdapter(tmpAdapter, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only index 0 is handled and opens the delete confirmation; any other
						// choice just closes the menu.
						switch (which) {
						case 0:
							showRemoveDialog(ctx, apicfg,
									(BrowseAdapter) ba, position);
							break;
						default:
						}
					}
				}).create();
		dialog.show();
	}

	@Override
	public void backFunction(View target) {
		this.finish();
	}

	private void showRemoveDialog(final Context ctx,
			final ApiConfig apicfg, final BrowseAdapter ba,
			final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(Res.string.long_click_delete);

		// Saved-search entries keep an encoded Search in display, so their name is extracted for
		// the message; other entries show display as it is.
		if (ba.list.get(position).entryType != FsInfo.EntryType.SavedSearch)
			builder.setMessage(String.format(
					ctx.getString(Res.string.dialog_delete_confirm),
					ba.list.get(position).display));
		else
			builder.setMessage(String.format(
					ctx.getString(Res.string.dialog_delete_confirm),
					new Search(ba.list.get(position).display).getName()));

		// Cancel closes the dialog with no effect; only OK starts FileRemoveTask with the adapter
		// and the entry's position.
		builder.setNegativeButton(
				ctx.getResources().getText(Res.string.app_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.setPositiveButton(ctx.getResources()
				.getText(Res.string.app_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new FileRemoveTask(ctx, apicfg, ba, position)
								.execute();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void successBrowseDisplay(BrowseVo _bv) {
		// Stores the result and makes the search box visible for saved-search listings.
		bv = _bv;

		if (_bv.getBrowseType() == BrowseToObject.BrowseType.SavedSearch)
			tv.setVisibility(View.VISIBLE);

		// Because && binds tighter than ||, a fresh adapter is built for the first browse page
		// (page 1), the first search page (offset 0) or any saved-search result. Other pages swap
		// the list into the existing ba and notify it, which needs an earlier result to have
		// created ba. Example: a Search result at offset 50 takes the else branch.
		if (_bv.getBrowseType() == BrowseToObject.BrowseType.Browse
				&& _bv.getBrowsePage() == 1
				|| _bv.getBrowseType() == BrowseToObject.BrowseType.Search
				&& _bv.getSearchOffset() == 0
				|| _bv.getBrowseType() == BrowseToObject.BrowseType.SavedSearch) {
			ba = new BrowseAdapter(ctx, Res.layout.s_browse_item,
					_bv.getFsInfos(), apicfg, false, null, false);
			listView.setAdapter(ba);

		} else {
			ba.list = _bv.getFsInfos();
			ba.notifyDataSetChanged();
		}
	}

	private void failBrowseDisplay(BrowseVo _bv) {

		// Only saved-search failures change the view, by installing an adapter over an empty list;
		// ba keeps its previous value.
		if (_bv.getBrowseType() == BrowseToObject.BrowseType.SavedSearch) {
			listView.setAdapter(new BrowseAdapter(ctx,
					Res.layout.s_browse_item, new LinkedList<FsInfo>(),
					apicfg, false, null, false));

		}
	}

	/**
	 * Validates the login config in the background before a search and, on success, opens
	 * ResultActivity with the query. Progress 0 shows a cancellable waiting dialog and any other
	 * value dismisses it.
	 */
	public class searchTask extends AWSBaseBaseAsynTask {
		Context ctx;
		ApiConfig apicfg;
		ProgressDialog _mdialog;
		/**
		 * Self-reference used by the waiting dialog's cancel listener to cancel this task.
		 */
		AsyncTask task = this;
		String searchStr;
		Intent intent;
		/**
		 * Set by validateApicfg: empty on OK, an err.* key for freeze, login failure or connection
		 * failure, and left null when the status matches none of these.
		 */
		String errMsg;

		public searchTask(Context ctx, ApiConfig apicfg, String searchStr) {
			super();
			this.ctx = ctx;
			this.apicfg = apicfg;
			this.searchStr = searchStr;
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			// Result codes: -1 no network, 0 validation left an error key, 1 intent prepared; a
			// null or empty errMsg counts as success.
			Integer rtnInt = -1, step = 0;
			// Progress 0 makes onProgressUpdate open the waiting dialog on the UI thread.
			publishProgress(step);

			validateApicfg(ctx, apicfg, 0);
			if (!ASUSWebstorage.haveInternet()) {
				rtnInt = -1;
			} else if (errMsg != null && errMsg.length() > 0) {
				rtnInt = 0;
			} else {
				intent = new Intent();
				intent.setClass(ctx, ResultActivity.class);
				intent.putExtra("skey", searchStr);
				intent.putExtra("saved", "0");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				rtnInt = 1;
			}
			return rtnInt;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled task never reaches onPostExecute, so the waiting dialog is closed here
			// instead.
			if (_mdialog != null) {
				if (_mdialog != null)
					try {
						_mdialog.dismiss();
					} catch (Exception e) {
					}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 0) {
				try {
					// The dialog is indeterminate and cancelable; cancelling it calls cancel(true)
					// on this task.
					_mdialog = ProgressDialog.show(ctx, ctx
							.getString(Res.string.app_name), ctx
							.getString(Res.string.dialog_conn_svr), true,
							true, new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface _dialog) {
									if (task != null)
										task.cancel(true);
								}
							});
				} catch (Exception e) {
				}
			} else if (_mdialog != null) {
				try {
					_mdialog.dismiss();
				} catch (Exception e) {
				}
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			// -1 shows the no-server message and 1 starts the prepared intent. For 0 the error key
			// picks the dialog: freeze leads to logout and login, and a failed login opens the
			// external login screen when that service exists or the app's login otherwise.
			if (result == -1) {
				new AlertDialog.Builder(ctx)
						.setMessage(Res.string.dialog_na_server)
						.setPositiveButton(Res.string.app_continue,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			} else if (result == 1) {
				startActivity(intent);
			} else if (errMsg.equals("err.login.freeze")) {
				new AlertDialog.Builder(ctx)
						.setTitle(Res.string.dialog_warning)
						.setMessage(Res.string.dialog_acc_freeze)
						.setPositiveButton(Res.string.app_continue,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										ASUSWebstorage.logoutAndThenLogin(ctx);
									}
								}).show();
			} else if (errMsg.equals("err.login.fail")) {
				new AlertDialog.Builder(ctx)
						.setMessage(Res.string.dialog_login_fail_authen)
						.setPositiveButton(Res.string.app_continue,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (ASUSWebstorage
												.isAsusServiceExist(ctx)) {
											Intent it = new Intent(
													ctx,
													ASUSExtLoginActivity.class);
											ctx.startActivity(it);
										} else
											ASUSWebstorage.goLogin(ctx);
									}
								}).show();
			} else if (errMsg.equals("err.connect")) {
				new AlertDialog.Builder(ctx)
						.setMessage(Res.string.dialog_na_server)
						.setPositiveButton(Res.string.app_continue,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			}
			// Passing 100 sends onProgressUpdate down its dismiss branch, closing the waiting
			// dialog once the outcome has been handled.
			publishProgress(100);
		}

		/**
		 * An Err status retries recursively with the same apicfg argument until rtyCnt reaches 3.
		 * Example: three Err results in a row give rtyCnt 1, 2, 3, so three attempts are made and
		 * the third sets err.connect. OK and FREEZE also reload this.apicfg from key "0".
		 */
		public void validateApicfg(Context ctx, ApiConfig apicfg, int rtyCnt) {
			LoginHandler.AAAStatus aaastat = LoginHandler.validateApiCfg(apicfg);
			if (aaastat == LoginHandler.AAAStatus.OK || aaastat == LoginHandler.AAAStatus.FREEZE) {
				if (aaastat == LoginHandler.AAAStatus.FREEZE)
					errMsg = "err.login.freeze";
				else
					errMsg = "";
				this.apicfg = ASUSWebstorage.getApiCfg("0");
			} else if (aaastat == LoginHandler.AAAStatus.NG)
				errMsg = "err.login.fail";
			else if (aaastat == LoginHandler.AAAStatus.Err) {
				rtyCnt += 1;
				if (rtyCnt >= 3)
					errMsg = "err.connect";
				else
					validateApicfg(ctx, apicfg, rtyCnt);
			}
		}

	}

	/**
	 * Builds the query from the trimmed text, the checked type codes and the search mode: stp_sqs
	 * gives srhopt "0", stp_fts gives "1", and with neither checked srhopt is left unset. The
	 * Search's toString output is what ResultActivity receives as skey.
	 */
	private String getSearchString() {
		Search search = new Search();
		search.setChoice(this.getCheckedResult());
		search.setChoice(getCheckedResult());
		search.setName(tv.getText().toString().trim());
		search.setMark(null);
		if (rg.getCheckedRadioButtonId() == Res.id.stp_sqs) {
			search.setSrhopt("0");
		}
		if (rg.getCheckedRadioButtonId() == Res.id.stp_fts) {
			search.setSrhopt("1");
		}
		return search.toString();
	}

	/**
	 * Codes are picture 1, document 0, music 3 and movie 2, appended in that checkbox order with
	 * commas before the trailing comma is dropped. Example: picture and music checked gives "1,3,"
	 * and then "1,3"; nothing checked gives an empty string.
	 */
	private String getCheckedResult() {
		StringBuilder sb = new StringBuilder();
		if (cb_pic.isChecked()) {
			sb.append(1).append(",");
		}
		if (cb_doc.isChecked()) {
			sb.append(0).append(",");
		}
		if (cb_mus.isChecked()) {
			sb.append(3).append(",");
		}
		if (cb_mov.isChecked()) {
			sb.append(2).append(",");
		}
		if (sb.length() > 0)
			sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	@Override
	public void recentChangedBtFunction(View v) {
		// Each navigation handler fetches the config for key "0" afresh rather than using the
		// apicfg field.
		new GoRecentChangesTask(ctx, ASUSWebstorage.getApiCfg("0"), true)
				.execute();
	}

	public void recentUploadBtFunction(View v) {
		new GoRecentUploadFilesTask(ctx, ASUSWebstorage.getApiCfg("0"), true)
				.execute();
	}

	@Override
	public void shareCollaborationBtFunction(View v) {
		startActivity(new Intent().setClass(ctx,
				CollaborationBrowseActivity.class));
	}

	@Override
	public void allSharesBtFunction(View v) {
		new GoAllSharesTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute();
	}

	@Override
	protected void setMenuResource() {
		menuResource = -1;
	}

	@Override
	protected void setOrgMenuResource() {
		orgMenuRes = -1;
	}

	public void createNewFunction(View v) {
	}

	public void saveSearchFunction(View v) {
		// Saves the search carried by the bto of the last refreshData, so it fails with a null bto
		// if no refresh has run.
		new SaveSearchTask(ctx, apicfg, bto.getSearch()).execute();
	}

	public void saveSearchBtFunction(View v) {
		// Both this button and refreshData(View) just reload the saved-search list.
		this.refreshData();
	}

	public void uploadFunction(View v) {

	}

	/**
	 * Toggles the advance-search popup, showing it anchored below the tapped view or dismissing it
	 * if it is already showing.
	 */
	public void advanceSwitch(View v) {
		if (advanceSearchWindow != null)
			if (!advanceSearchWindow.isShowing()) {
				advanceSearchWindow.showAsDropDown(v);
			} else
				advanceSearchWindow.dismiss();
	}

	public void refreshData(View v) {
		refreshData();
	}

}

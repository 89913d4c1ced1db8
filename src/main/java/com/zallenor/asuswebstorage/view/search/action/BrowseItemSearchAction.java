/*
 * Handles a search field on a browse screen: the search button, the keyboard's search action and
 * the Enter key all call doSearch, and a radio group switches between normal and full-text mode.
 * doSearch puts the text into a Search key plus extras and replaces the main fragment with a
 * SearchFragment built from those extras, then empties the field. The context given must be both a
 * BaseDrawerActivity and a FragmentActivity, because doSearch casts it to each.
 */
package com.zallenor.asuswebstorage.view.search.action;

import android.content.Context;
import android.content.Intent;
import androidx.fragment.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.handler.entity.Search;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.SearchFragment;
import com.zallenor.asuswebstorage.view.search.ResultActivity;
import com.zallenor.asuswebstorage.view.sharefrom.setting.CollaborationEditBrowseActivity;

public class BrowseItemSearchAction implements View.OnClickListener,
		View.OnFocusChangeListener, RadioGroup.OnCheckedChangeListener,
		TextView.OnEditorActionListener, View.OnKeyListener {
	protected EditText searchEdit;
	protected boolean isOpen;
	protected String msgContent;
	protected boolean isUseFocus;
	protected BrowseToObject bto;
	private Context context;
	protected int searchMode;
	public static final int MODE_NORMAL = 0;
	public static final int MODE_ADV = 1;

	public BrowseItemSearchAction(Context context, EditText searchEdit,
			BrowseToObject bto, boolean isUseFocus, int defMode) {
		this.searchEdit = searchEdit;
		this.searchEdit.setOnEditorActionListener(this);
		this.searchEdit.setOnKeyListener(this);
		// defMode is expected to be MODE_NORMAL or MODE_ADV; only the value 1 leads to a full-text
		// search.
		this.searchMode = defMode;
		isOpen = false;
		this.isUseFocus = isUseFocus;
		this.searchEdit.clearFocus();
		this.bto = bto;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.s_browse_search_itme_dosearch_btn) {
			this.doSearch();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

	public void doSearch() {
		msgContent = searchEdit.getText().toString();
		// Text of only spaces starts no search, but msgContent still keeps it, so getMsgContent
		// returns text even when nothing ran.
		if (msgContent != null && msgContent.length() > 0) {
			if (msgContent.trim().length() > 0) {
				searchEdit.clearFocus();
				Intent it = new Intent();
				it.setClass(context, ResultActivity.class);
				if (searchMode == 1) {
					it.putExtra("is_full_txt", 1);
				} else {
					it.putExtra("is_full_txt", 0);
				}
				Log.e("BrowseItemSearchAction", "" + searchMode);
				Search s = new Search();
				// The name is the raw text, not trimmed, though the emptiness test used the
				// trimmed copy.
				s.setName(msgContent);
				// The star-mark extra is set to false only for these two browse types or the
				// collaboration edit screen; otherwise it is left out.
				if (((BaseDrawerActivity) context).nowBrowseType == -516
						|| context instanceof CollaborationEditBrowseActivity
						|| ((BaseDrawerActivity) context).nowBrowseType == -521) {
					it.putExtra("use_star_mark", false);
				}
				it.putExtra("skey", s.toString());
				it.putExtra("saved", "0");
				it.putExtra("search_txt", msgContent);
				
				// Passes the current folder's ancestor ids, or null when no BrowseToObject was
				// given.
				it.putExtra("browse_id", bto != null ? bto.getAncestorIds()
						: null);
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				// The intent only carries the extras here; it is never started, and its bundle
				// becomes the fragment's arguments.
				SearchFragment f = SearchFragment.newInstance(it.getExtras());
				((FragmentActivity) context).getSupportFragmentManager()
						.beginTransaction().replace(R.id.mainFragment, f)
						.commit();
				// The field is emptied after the commit, while msgContent keeps the searched text.
				searchEdit.setText("");
			}
		}
	}

	public String getMsgContent() {
		return msgContent;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.s_browse_search_itme_normal_search_rbtn) {
			this.searchMode = MODE_NORMAL;

		} else if (checkedId == R.id.s_browse_search_itme_adv_search_rbtn) {
			this.searchMode = MODE_ADV;

		}
	}

	@Override
	public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			this.doSearch();
		}
		return true;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// This runs on each Enter key event, the press and the release alike; a successful search
		// empties the field, so the next call finds no text. Returning false lets the view handle
		// the key as well.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			this.doSearch();
		}
		return false;
	}

}

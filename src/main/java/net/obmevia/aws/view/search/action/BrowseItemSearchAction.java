/*
 * Turns the text typed in a search box into a launch of the search results screen. The keyboard's
 * search action, an Enter key press and a click on the search button all lead to doSearch.
 * doSearch reads the text, ignores blank input, and starts ResultActivity with the query, the
 * current mode and the ancestor ids of the browse location. The radio group switches searchMode
 * between normal and full-text search before a search runs, and the box is emptied once the
 * activity has been started.
 */
package net.obmevia.aws.view.search.action;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zallenor.asuswebstorage.R;

import java.util.ArrayList;

import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.entity.Search;
import net.obmevia.aws.view.search.ResultActivity;
import net.obmevia.aws.view.sharefrom.setting.CollaborationBrowseActivity;
import net.obmevia.aws.view.sharefrom.setting.CollaborationEditBrowseActivity;
import net.obmevia.aws.view.sharefrom.setting.CollaborationEditByOthersBrowseActivity;

public class BrowseItemSearchAction implements View.OnClickListener,
		View.OnFocusChangeListener, RadioGroup.OnCheckedChangeListener,
		TextView.OnEditorActionListener, View.OnKeyListener {
	public static final int MODE_NORMAL = 0;
	public static final int MODE_ADV = 1;
	protected String msgContent;
	protected boolean isOpen;
	protected boolean isUseFocus;
	protected EditText searchEdit;
	protected int searchMode;

	protected BrowseToObject bto;

	private Context context;

	/**
	 * The constructor registers this object only as the edit box's editor-action and key listener.
	 * Its click and checked-change callbacks fire only if the caller also registers it on the
	 * search button and the radio group.
	 */
	public BrowseItemSearchAction(Context context, EditText searchEdit,
			BrowseToObject bto, boolean isUseFocus, int searchMode) {
		this.searchEdit = searchEdit;
		this.searchEdit.setOnEditorActionListener(this);
		this.searchEdit.setOnKeyListener(this);
		this.searchMode = searchMode;
		isOpen = false;
		this.isUseFocus = isUseFocus;
		this.searchEdit.clearFocus();
		this.bto = bto;
		this.context = context;
	}

	public void onClick(View v) {
		if (v.getId() == R.id.s_browse_search_itme_dosearch_btn) {
			doSearch();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

	public void doSearch() {
		msgContent = searchEdit.getText().toString();
		// Whitespace-only text such as "   " returns here before any Intent is built, so no search
		// starts and the box keeps its text.
		if (msgContent == null || msgContent.length() <= 0
				|| msgContent.trim().length() <= 0) {
			return;
		}
		searchEdit.clearFocus();
		Intent i = new Intent();
		i.setClass(context, ResultActivity.class);
		// Any mode other than MODE_ADV, including values other than 0 and 1, sends is_full_txt 0.
		if (this.searchMode == MODE_ADV) {
			i.putExtra("is_full_txt", 1);
		} else {
			i.putExtra("is_full_txt", 0);
		}

		Log.e("BrowseItemSearchAction", "" + searchMode);
		Search s = new Search();
		s.setName(msgContent);

		// use_star_mark is set, to false, only when searching from one of the three collaboration
		// browse screens. From any other context the extra is omitted.
		if (context instanceof CollaborationBrowseActivity
				|| context instanceof CollaborationEditBrowseActivity
				|| context instanceof CollaborationEditByOthersBrowseActivity) {
			i.putExtra("use_star_mark", false);
		}

		i.putExtra("skey", s.toString());
		i.putExtra("saved", "0");
		i.putExtra("search_txt", msgContent);
		// Without a bto, browse_id is sent as a null list.
		ArrayList<String> ids = null;
		if (bto != null)
			ids = bto.getAncestorIds();

		i.putExtra("browse_id", ids);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		context.startActivity(i);
		// The query is already copied into the Intent extras, so clearing the box here does not
		// affect the search. msgContent still holds the query for getMsgContent.
		searchEdit.setText("");
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Any other checked id leaves searchMode unchanged. The values 0 and 1 match MODE_NORMAL
		// and MODE_ADV.
		if (checkedId == R.id.s_browse_search_itme_normal_search_rbtn) {
			searchMode = 0;
		} else if (checkedId == R.id.s_browse_search_itme_adv_search_rbtn) {
			searchMode = 1;
		}
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:
			doSearch();
			break;
		default:
			break;
		}
		// Returning true for every action, not only search, consumes all editor actions on this
		// box.
		return true;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Key listeners receive both the down and the up event of one Enter press, so doSearch can
		// run twice. The second call finds the box already emptied and returns early. Returning
		// false lets the key still reach the view.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			doSearch();
		}
		return false;
	}
}

/*
 * Action-mode callback for multi-selecting files. It adds four menu items and identifies a clicked
 * item by comparing its title text with the localized strings. It forwards delete, move and
 * download to the listener, and tells the listener to leave select mode when the mode closes.
 */
package com.zallenor.asuswebstorage.view.navigate.action;

import android.content.Context;
import androidx.appcompat.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;

public class FolderBrowseActionMode implements ActionMode.Callback {
	private MultiSelectActionListener listener;
	private Context context;

	public FolderBrowseActionMode(Context context,
			MultiSelectActionListener listener) {
		this.listener = listener;
		this.context = context;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// None of the items has an id, so clicks can only be told apart by title; a changed string
		// must also match in onActionItemClicked.
		menu.add(Res.string.long_click_delete).setIcon(Res.drawable.android_check).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM);

		menu.add(Res.string.btn_move).setIcon(Res.drawable.android_check).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM);

		menu.add(Res.string.file_long_click_download_to).setIcon(Res.drawable.android_check)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		menu.add(Res.string.btn_all_select_file).setIcon(Res.drawable.android_check).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// False tells the framework the menu was left unchanged.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// Titles are compared as text, so context must resolve the same strings used when the
		// items were added.
		if (item.getTitle().toString().equals(context.getString(Res.string.long_click_delete))) {
			listener.removeFiles();
		} else if (item.getTitle().toString().equals(context.getString(Res.string.btn_move))) {
			listener.moveto();
		} else if (item.getTitle().toString().equals(context.getString(Res.string.file_long_click_download_to))) {
			listener.downloadAll();
		} else if (item.getTitle().toString().equals(context.getString(Res.string.btn_all_select_file))) {

		}

		// Every click, matched or not, is reported as handled.
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Runs however the mode ends, so the listener always gets the chance to leave select mode.
		listener.endSelectMode();
	}

}

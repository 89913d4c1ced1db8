/*
 * Action-mode callback for multi-selection in a folder listing: it fills the contextual bar with
 * four titled items and turns taps on them into calls on a MultiSelectActionListener, which is
 * also told when the mode closes.
 */
package net.obmevia.aws.view.navigate.action;

import android.content.Context;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.zallenor.asuswebstorage.Res;

public class FolderBrowseActionMode implements ActionMode.Callback {

	private MultiSelectActionListener listener;

	private Context context;

	/**
	 * The context is kept so clicked titles can be matched against localized string resources
	 * later.
	 */
	public FolderBrowseActionMode(Context context,
			MultiSelectActionListener listener) {
		this.listener = listener;
		this.context = context;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// Items are added without ids, so their title text is the only thing that identifies them
		// on click; all four share one icon.
		menu.add(Res.string.long_click_delete)
				.setIcon(Res.drawable.android_check)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(Res.string.btn_move)
				.setIcon(Res.drawable.android_check)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(Res.string.file_long_click_download_to)
				.setIcon(Res.drawable.android_check)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(Res.string.btn_all_select_file)
				.setIcon(Res.drawable.android_check)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false tells the framework the menu was not changed, so the items built in
		// onCreateActionMode stay as they are.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

		// Each title is compared with the same localized string used when adding it, so changing
		// an item's title resource means changing it in this chain too.
		if (item.getTitle().toString()
				.equals(context.getString(Res.string.long_click_delete))) {
			listener.removeFiles();
		} else if (item.getTitle().toString()
				.equals(context.getString(Res.string.btn_move))) {
			listener.moveto();
		} else if (item.getTitle().toString()
				.equals(context.getString(Res.string.file_long_click_download_to))) {
			listener.downloadAll();
		} else if (item.getTitle().toString()
				.equals(context.getString(Res.string.btn_all_select_file))) {
		}

		// Returning true marks every tap as handled, even one that matches no branch.
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Called whenever the mode ends, so the listener hears about every exit from selection.
		listener.endSelectMode();
	}

}

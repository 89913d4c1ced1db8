/*
 * Filters and retitles one entry's menu rows. For each index of the parallel title and icon arrays
 * it may rename the row, swap delete for a drop-out row, or skip the row by privilege, account
 * config, list type or bulletin flag. The icon resource id, not the title, decides every rule. The
 * context, config, entry and list type all come from the constructor.
 */
package com.zallenor.asuswebstorage.view;

import android.content.Context;
import android.content.res.TypedArray;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.entity.CheckPrivilege;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.model.BrowseFolderModel;
import com.zallenor.asuswebstorage.model.IconContextMenuItem;

import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;

/**
 * Builds the rows of an entry's bottom-sheet menu from the menu titles and icons of its type,
 * leaving out what the user's privilege or the account config does not allow.
 */
public class BottomSheetListItemHelper {
	private final Context context;
	private final ApiConfig apiConfig;
	private final FsInfo fsInfo;
	private final int backRemove;
	private final int nowBrowseType;

	/**
	 * backRemove is the kind of list the menu is for (3 for the browse lists); every entry of the
	 * type's menu is offered, as the browse lists handle them all (comments, versions, delete).
	 */
	public BottomSheetListItemHelper(Context context, ApiConfig apiConfig, FsInfo fsInfo, int backRemove, int nowBrowseType) {
		this.context = context;
		this.apiConfig = apiConfig;
		this.fsInfo = fsInfo;
		this.backRemove = backRemove;
		this.nowBrowseType = nowBrowseType;
	}

	/**
	 * operationStrings and operationIcons are indexed together; each row keeps its index as its
	 * tag. Rename needs write, delete needs delete and download/preview need read privilege;
	 * download goes when the account disables download-and-open; only the contributor gets the
	 * share link; folders can be moved only in My Sync folder (-511) and My Collection (-513);
	 * bulletin entries have no comments.
	 */
	public List<IconContextMenuItem> contextMenuItemCreate(BrowseFolderModel browseFolderModel, String[] operationStrings,
			TypedArray operationIcons, CheckPrivilege checkPrivilege, boolean isBulletin) {
		List<IconContextMenuItem> list = new ArrayList<IconContextMenuItem>();
		int count = operationStrings.length;
		for (int i = 0; i < count; i++) {
			// Gives -1 when the array has no resource at i; such a row matches no rule below and
			// is always kept under its title.
			int resId = operationIcons.getResourceId(i, -1);
			String title = operationStrings[i];
			// Titles are compared with the localized strings, so the arrays must come from the
			// same resources as context.
			if (title.equals(context.getString(R.string.file_long_click_share))) {
				title = context.getString(R.string.title_sharing_settings);
			}
			if (resId == R.drawable.icon_menu_starred && fsInfo.isStarred) {
				title = context.getString(R.string.long_click_remove_star);
			}
			// in the collaboration list (-516) a member drops out of another's share in place of delete
			if (resId == R.drawable.icon_menu_delete && nowBrowseType == -516 && fsInfo.contributor != null && apiConfig != null
					&& !fsInfo.contributor.equalsIgnoreCase(apiConfig.userid)) {
				// This is checked before the privilege rules, so the drop-out row appears even
				// without delete privilege. It keeps index i, the position delete had in the
				// arrays.
				list.add(new IconContextMenuItem(context, context.getString(R.string.drop_out), R.drawable.icon_menu_quit, i));
				continue;
			}
			// Privilege rules come first: e.g. an entry with canWrite false and canRead true loses
			// rename but keeps preview.
			if ((resId == R.drawable.icon_menu_rename && !checkPrivilege.canWrite)
					|| (resId == R.drawable.icon_menu_delete && !checkPrivilege.canDel)
					|| ((resId == R.drawable.icon_menu_download_operating || resId == R.drawable.icon_menu_preview) && !checkPrivilege.canRead)) {
				continue;
			}
			// Any value other than 1 hides download; a null config keeps it.
			if (resId == R.drawable.icon_menu_download_operating && apiConfig != null && apiConfig.enableDownloadAndOpen != 1) {
				continue;
			}
			// The owner match ignores case; with no contributor or no config, the link row stays.
			if (resId == R.drawable.icon_menu_link && fsInfo.contributor != null && apiConfig != null
					&& !fsInfo.contributor.equalsIgnoreCase(apiConfig.userid)) {
				continue;
			}
			// Files pass this rule in every list; a folder in any other list, say -516, gets no
			// move row.
			if (resId == R.drawable.icon_menu_move_operating && fsInfo.entryType == FsInfo.EntryType.Folder
					&& nowBrowseType != -511 && nowBrowseType != -513) {
				continue;
			}
			if (resId == R.drawable.icon_menu_comment && isBulletin) {
				continue;
			}
			list.add(new IconContextMenuItem(context, title, resId, i));
		}
		return list;
	}
}

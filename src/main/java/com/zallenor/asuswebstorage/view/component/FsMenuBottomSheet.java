/*
 * Builds each menu as a new BottomSheetDialog whose RecyclerView lists the given
 * IconContextMenuItem rows. A tap or a switch toggle on a row calls the inherited
 * contextMenuActionPerform with the current fsInfo, the row's icon resource and its position.
 * Callers set the entry and the two lists first, then call a show method. Later calls dismiss
 * through the dialog fields, which always hold the most recently shown sheet of each kind.
 */
package com.zallenor.asuswebstorage.view.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.model.IconContextMenuItem;
import com.zallenor.asuswebstorage.view.viewadapter.ListMenuBottomSheetAdapter;

import java.util.List;

/**
 * The file menu of a browse list shown as bottom sheets: the item menu of one entry
 * (showListBottomSheet) and the add menu of the floating button (showAddBottomSheet). A picked
 * row is routed by its icon to the listeners of FsMenuComponent.
 */
public class FsMenuBottomSheet extends FsMenuComponent {
    /**
     * The entry the menus act on. The adapter listeners read it at tap time, so both sheets, the
     * add menu included, report whatever entry is set when the row is tapped, not the one set when
     * the sheet was built.
     */
    private FsInfo fsInfo;
    private List<IconContextMenuItem> menuList;
    private List<IconContextMenuItem> fabMenuList;
    private BottomSheetDialog listMenuBottomSheetDialog;
    private BottomSheetDialog addBottomSheetDialog;
    private RecyclerView listMenuBottomSheetPageView;

    public FsMenuBottomSheet(Context context) {
        super(context);
    }

    public void setFsInfo(FsInfo fsInfo) {
        this.fsInfo = fsInfo;
    }

    public FsInfo getFsInfo() {
        return fsInfo;
    }

    public void setMenuList(List<IconContextMenuItem> menuList) {
        this.menuList = menuList;
    }

    /**
     * Must be set before showAddBottomSheet, because the list is handed to the adapter as it is
     * and indexed by row position.
     */
    public void seFabMenuList(List<IconContextMenuItem> fabMenuList) {
        this.fabMenuList = fabMenuList;
    }

    /**
     * The item menu, titled with the entry's name; the star row shows the entry's star state.
     */
    public void showListBottomSheet() {
        // A fresh view and dialog are built on every call. fsInfo must already be set, since its
        // name, type and star flag are read right away.
        View view = LayoutInflater.from(context).inflate(R.layout.item_menu_bottom_sheet_page, null, false);
        ((TextView) view.findViewById(R.id.listMenuBottomSheetItemTitle)).setText(fsInfo.display);
        ((ImageView) view.findViewById(R.id.listMenuBottomSheetItemImg)).setImageResource(
                fsInfo.entryType == FsInfo.EntryType.Folder ? R.drawable.icon_folder : R.drawable.icon_file_black);
        listMenuBottomSheetPageView = (RecyclerView) view.findViewById(R.id.listMenuBottomSheetPageView);
        listMenuBottomSheetPageView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        listMenuBottomSheetPageView.setAdapter(createAdapter(R.layout.item_menu_bottom_sheet_list, menuList, fsInfo.isStarred));
        // The field is overwritten, so dismissListBottomSheet and listMenuIsShowing only see the
        // sheet from the latest call.
        listMenuBottomSheetDialog = new BottomSheetDialog(context);
        listMenuBottomSheetDialog.setContentView(view);
        listMenuBottomSheetDialog.show();
    }

    /**
     * The add menu of the floating button: new folder, upload, camera, ...
     */
    public void showAddBottomSheet() {
        View view = LayoutInflater.from(context).inflate(R.layout.item_menu_bottom_sheet, null, false);
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.addBottomSheetPageView);
        rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The add menu has no entry of its own, so it passes false and no star state is shown.
        rv.setAdapter(createAdapter(R.layout.item_menu_bottom_sheet_list, fabMenuList, false));
        addBottomSheetDialog = new BottomSheetDialog(context);
        addBottomSheetDialog.setContentView(view);
        addBottomSheetDialog.show();
    }

    private ListMenuBottomSheetAdapter createAdapter(int layout, final List<IconContextMenuItem> items, boolean isStarred) {
        ListMenuBottomSheetAdapter adapter = new ListMenuBottomSheetAdapter(context, layout, items, isStarred, false);
        adapter.setOnItemClickListener(new ListMenuBottomSheetAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The row is looked up in the same list the adapter was built from, so position N
                // maps to items.get(N). For example, tapping the third row sends
                // items.get(2).imgResource and position 2.
                contextMenuActionPerform(fsInfo, items.get(position).imgResource, position);
            }

            @Override
            public void onItemSwitch(View view, int position) {
                // A switch toggle is handled exactly like a tap, and the new switch state is not
                // passed on.
                contextMenuActionPerform(fsInfo, items.get(position).imgResource, position);
            }
        });
        return adapter;
    }

    public boolean listMenuIsShowing() {
        // False before the first showListBottomSheet, while the field is still null.
        return listMenuBottomSheetDialog != null && listMenuBottomSheetDialog.isShowing();
    }

    /**
     * The list of the item menu, so a guide can point at one of its rows.
     */
    public RecyclerView getListMenuBottomSheetPageView() {
        return listMenuBottomSheetPageView;
    }

    public void dismissListBottomSheet() {
        if (listMenuBottomSheetDialog != null) {
            listMenuBottomSheetDialog.dismiss();
        }
    }

    public void dismissAddBottomSheet() {
        if (addBottomSheetDialog != null) {
            addBottomSheetDialog.dismiss();
        }
    }

    public void dismissBottomSheet() {
        dismissListBottomSheet();
        dismissAddBottomSheet();
    }
}

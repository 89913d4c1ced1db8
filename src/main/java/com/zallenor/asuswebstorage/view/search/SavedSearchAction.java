/*
 * Drives a saved-search panel. The constructor wires a list view, a search-type radio group and
 * four file-type check boxes from the given view. exeSavedSearchList runs a SearchTask of type
 * SavedSearch, whose success or failure callbacks fill the list through a BrowseAdapter. A tap on
 * an entry opens ResultActivity with that entry's search key, and a long press shows a context
 * menu whose first item leads to a delete confirmation that runs FileRemoveTask. The adapter field
 * ba is shared by all of these, and it is only assigned after a successful load.
 */
package com.zallenor.asuswebstorage.view.search;

import android.app.AlertDialog;
import com.zallenor.asuswebstorage.model.IconContextMenuItem;
import android.app.IconMenuAdapter2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.asuswebstorage.ansytask.FileRemoveTask;
import com.zallenor.asuswebstorage.ansytask.MenuSearchTask;
import com.zallenor.asuswebstorage.ansytask.SearchTask;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.dto.BrowseToObject.BrowseType;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.handler.entity.Search;
import com.zallenor.asuswebstorage.view.navigate.BrowseAdapter;
import com.zallenor.asuswebstorage.model.BrowseFolderModel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;

public class SavedSearchAction implements OnItemClickListener,
		OnItemLongClickListener,OnClickListener{

	private Context context;
	private ListView listView;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private BrowseFolderModel bto;
	private BrowseFolderModel bv;
	/**
	 * Adapter behind listView. It stays null until the first successful load, which is why
	 * onItemClick checks it before reading its list.
	 */
	private BrowseAdapter ba=null;
	private EditText searchEdit;
	private RadioGroup rg;
	private CheckBox cb_pic;
	private CheckBox cb_mus;
	private CheckBox cb_doc;
	private CheckBox cb_mov;
	private RadioButton fullTxt;
	private RadioButton fileName;
	/**
	 * Fetched once in the constructor from getApiCfg("0") and passed to every task and adapter
	 * this class creates.
	 */
	private ApiConfig apicfg;	

	/**
	 * The given view must contain the list, the radio group and all six buttons. Each findViewById
	 * result is cast and given a listener at once, so every id must be present in that view.
	 */
	public SavedSearchAction(Context c,View view,EditText searhEdit) {
		super();
		context = c;
		listView = (ListView) view.findViewById(Res.id.menu_adv_search_list);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		searchEdit=searhEdit;
		rg=(RadioGroup) view.findViewById(Res.id.stp);
		cb_doc=(CheckBox) view.findViewById(Res.id.cb_doc);
		cb_doc.setOnClickListener(this);
		cb_pic=(CheckBox) view.findViewById(Res.id.cb_pic);
		cb_pic.setOnClickListener(this);
		cb_mov=(CheckBox) view.findViewById(Res.id.cb_mov);
		cb_mov.setOnClickListener(this);
		cb_mus=(CheckBox) view.findViewById(Res.id.cb_mus);
		cb_mus.setOnClickListener(this);
		fileName=(RadioButton) view.findViewById(Res.id.stp_sqs);
		fileName.setOnClickListener(this);
		fullTxt=(RadioButton) view.findViewById(Res.id.stp_fts);
		fullTxt.setOnClickListener(this);
		apicfg = ASUSWebstorage.getApiCfg("0");
	}
	
	public void exeSavedSearchList(){
				// Each call builds a new SavedSearch request model for the task.
				bto = new BrowseFolderModel(apicfg, BrowseType.SavedSearch);
				// The task's callbacks run the display helpers below, then stop the
				// pull-to-refresh spinner if one is attached.
				new SearchTask(context, bto,null) {
					// Progress is ignored here, so the list only changes when the task finishes.
					@Override
					protected void onProgressUpdate(
							Integer... values) {
					}

					@Override
					protected void onSuccessBrowseFunction(BrowseFolderModel _bv) {
						super.onSuccessBrowseFunction(_bv);
						successBrowseDisplay(_bv);
						if (mSwipeRefreshLayout != null)
							mSwipeRefreshLayout.setRefreshing(false);
					}
					
					@Override
					protected void onFailedBrowseFunction(BrowseFolderModel _bv, String errorMessage) {
						super.onFailedBrowseFunction(_bv, errorMessage);
						failBrowseDisplay(_bv);
						if (mSwipeRefreshLayout != null)
							mSwipeRefreshLayout.setRefreshing(false);
					}

				}.execute(null, (Void[]) null);
	}
	
	private void successBrowseDisplay(BrowseFolderModel _bv) {
		bv = _bv;

		// A new adapter replaces the old one for a first browse page, a search at offset zero or
		// any saved-search result. Other results swap their list into the existing adapter
		// instead. Example: a Search result at offset 20 keeps ba and calls notifyDataSetChanged,
		// which relies on an earlier first-page result having set ba.
		if ((bv.getBrowseType() == BrowseType.Browse && bv.getBrowsePage() == 1)
				|| (bv.getBrowseType() == BrowseType.Search && bv
						.getSearchOffset() == 0) || (bv.getBrowseType() == BrowseType.SavedSearch)) {
			
			ba = new BrowseAdapter(context, Res.layout.s_browse_item,
					bv.getFsInfos(), apicfg, false,null,false);
			listView.setAdapter(ba);
		} else {
			ba.list = bv.getFsInfos();
			ba.notifyDataSetChanged();
		}
	}

	private void failBrowseDisplay(BrowseFolderModel _bv) {
		// Only a failed saved-search load clears the list, by installing an adapter over an empty
		// LinkedList. ba keeps its previous value.
		if (_bv.getBrowseType() == BrowseType.SavedSearch) {	
			listView.setAdapter(new BrowseAdapter(context,
					Res.layout.s_browse_item, new LinkedList<FsInfo>(), apicfg, false,null,false));
		}
	}
	
	// 顯示指向檔案的上下文功能表
		protected void showFileContextMenu(final int position) {

			// The saved search is rebuilt from the entry's display string, and its name becomes
			// the dialog title.
			FsInfo fsinfo = ba.list.get(position);
			String display=fsinfo.display;
			Search search=new Search(display);
			// 取得上下文功能表內container的名稱及該名稱的icon
			
			int menuid = Res.array.save_search_long_click;
			int menuIconId = Res.array.save_search_long_click_icon;
			String[] itemArray = context.getResources().getStringArray(menuid);
			TypedArray itemIconArray = context.getResources().obtainTypedArray(menuIconId);
			// 將container的名稱及icon對應, 存到List內
			List<IconContextMenuItem> itemList = new ArrayList<IconContextMenuItem>();
			IconContextMenuItem item;
			// Labels and icons are paired by index, and getResourceId gives -1 when the icon array
			// has no resource at i. Items are added in order, so the which value the dialog
			// reports equals the index i.
			for (int i = 0; i < itemArray.length; ++i) {
				item = new IconContextMenuItem(context,
						itemArray[i], itemIconArray.getResourceId(i, -1), i);
				itemList.add(item);
			}
			IconMenuAdapter2 menuAdapter = new IconMenuAdapter2(context, Res.layout.s_menu_item, itemList);

			AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle(search.getName()).setAdapter(
					menuAdapter,  new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Only menu position 0 does anything: it opens the delete
							// confirmation. Any other entry just closes the menu.
							switch (which) {
							case 0:
								showRemoveDialog(context,apicfg,ba,position);
								
								break;
							default:
								break;
							}
						}
					}).create();
			alertDialog.show();

		}
		
		private void showRemoveDialog(final Context ctx, final ApiConfig apicfg,
				final BrowseAdapter ba, final int position) {

			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

			builder.setTitle(Res.string.long_click_delete);
			// Saved-search entries show the parsed search name in the message, while other entry
			// types show the raw display string.
			if(ba.list.get(position).entryType != FsInfo.EntryType.SavedSearch)
				builder.setMessage(String.format(
					ctx.getString(Res.string.dialog_delete_confirm),
					ba.list.get(position).display));
			else {
				Search s = new Search(ba.list.get(position).display);
				builder.setMessage(String.format(
					ctx.getString(Res.string.dialog_delete_confirm),s.getName()));
			}
			builder.setNegativeButton(ctx.getResources().getText( Res.string.app_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// DO NOTHING
						}
					});

			builder.setPositiveButton(ctx.getResources().getText( Res.string.app_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The removal task gets the same adapter and position that this dialog
							// was built for. The Cancel button above does nothing beyond closing
							// the dialog.
							FileRemoveTask fRemoveTask = new FileRemoveTask(
									ctx, apicfg, ba, position);
							fRemoveTask.execute(null, (Void[]) null);

						}
					});

			AlertDialog alertDialog = builder.create();
			alertDialog.show();

		}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v,
			final int position, long id) {
		
		showFileContextMenu(position);
		
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent in = new Intent();
		in.setClass(context, ResultActivity.class);
		// Taps before a successful load are ignored because ba is still null. The entry's display
		// string is parsed into a Search and passed as the skey extra. CLEAR_TOP brings back an
		// existing ResultActivity by finishing the activities above it.
		if(ba!=null&&ba.list!=null&&ba.list.get(position)!=null){
			in.putExtra("skey", new Search(ba.list.get(position).display).toString());
			in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(in);
		}
		
	}

	@Override
	public void onClick(View view) {
		if(view.getId()==Res.id.stp_sqs)
			((RadioButton) view).setChecked(((RadioButton) view).isChecked());
		else if(view.getId()==Res.id.stp_fts)
			((RadioButton) view).setChecked(((RadioButton) view).isChecked());
		else if(view.getId()==Res.id.cb_doc)
			((CheckBox) view).setChecked(((CheckBox) view).isChecked());
		else if(view.getId()==Res.id.cb_mov)
			((CheckBox) view).setChecked(((CheckBox) view).isChecked());
		else if(view.getId()==Res.id.cb_mus)
			((CheckBox) view).setChecked(((CheckBox) view).isChecked());
		else if(view.getId()==Res.id.cb_pic)
			((CheckBox) view).setChecked(((CheckBox) view).isChecked());		
	}	
	/**
	 * Joins type codes from the checked boxes in the fixed order picture, document, music, movie,
	 * then drops the trailing comma. Example: with pictures and music checked, sb becomes "1,3,"
	 * and then "1,3". With none checked, the result is an empty string.
	 */
	private String getCheckedResult(){
		StringBuilder sb=new StringBuilder();
		if(cb_pic.isChecked())
			sb.append("1").append(",");
		if(cb_doc.isChecked())
			sb.append("0").append(",");
		if(cb_mus.isChecked())
			sb.append("3").append(",");
		if(cb_mov.isChecked())
			sb.append("2").append(",");
		if(sb.length()>0)
			sb.deleteCharAt(sb.length()-1);
		return sb.toString();
	}
	
	private String getSearchString(){
		Search search = new Search();
		search.setChoice(getCheckedResult());
		search.setChoice(getCheckedResult());
		// The name is the trimmed query text, and the mark is cleared.
		search.setName(searchEdit.getText().toString().trim());
		search.setMark(null);
		// The search option is "0" for stp_sqs and "1" for stp_fts. If neither button is checked,
		// setSrhopt is never called.
		if(rg.getCheckedRadioButtonId()==Res.id.stp_sqs){
			search.setSrhopt("0");
		}
		if(rg.getCheckedRadioButtonId()==Res.id.stp_fts){
			search.setSrhopt("1");
		}
		return search.toString();
	}
	
	/**
	 * The search string is built when this runs, so it reflects the text box and controls as they
	 * are at that moment.
	 */
	public void doAdvSearch(){
		new MenuSearchTask(context, apicfg, getSearchString(), null, null).execute(null, (Void[]) null);
	}
}

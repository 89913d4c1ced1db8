/*
 * Shows local files and folders as a checkable list for choosing uploads, and keeps the chosen
 * files in a map of UploadItem records keyed by file name. getView inflates a row and hands it to
 * displayItem, which fills it from the parallel items and paths lists at the same position.
 * Clicking a file row goes through AddListener to holderClick, which flips the row's checked state
 * and adds the file to or removes it from hm. selectAll rebuilds hm with every regular file in
 * paths, and displayItem reads hm to restore each row's check mark.
 */
package com.zallenor.asuswebstorage.view.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSFunction;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;

public class FileAdapter extends BaseAdapter {

	/**
	 * Row labels, where "<b1>" and "<b2>" mark special entries. getCount uses this list but
	 * displayItem also reads paths at the same index, so both lists must be the same length.
	 */
	public List<String> items = null;
	
	public List<String> paths = null;
	private LayoutInflater mInflater;

	private Bitmap mIconAdded;
	private Bitmap mIconNotAdded;
	
	private Bitmap mIconFolder;
	private Bitmap mIconFile;
	
	/**
	 * Selected files keyed by bare file name, so adding a second file with the same name replaces
	 * the first. It stays null until the first selection or selectAll, and displayItem treats null
	 * as nothing selected.
	 */
	public HashMap<String, UploadItem> hm;
	
	/**
	 * Copied into every UploadItem built here; the constructor overwrites the default.
	 */
	private long uploadFolder = -999;
	public boolean mBusy = false;

	/**
	 * Supplies the userid and deviceId copied into each UploadItem.
	 */
	private ApiConfig apicfg;
	
	private Context ctx;
	
	private int isGroupware = 0;
	
	/**
	 * Per-row state. text, icon and icadd must be assigned before setIsFolder or setIsAdd is
	 * called, because both update those views at once.
	 */
	public class ViewHolder {
		TextView text;
		ImageView icon;
		CheckBox icadd;
		TextView size;
		int position;
		public String path;
		private boolean isFolder = false;
		private boolean isAdded = false;
		
		boolean getIsFolder() {
			return this.isFolder;
		}
		
		boolean getIsAdd() {
			return this.isAdded;
		}
		
		void setIsAdd(boolean value) {
			this.isAdded = value;
			initAddIcon();
		}
		
		void setIsFolder(boolean value) {
			this.isFolder = value;
			initFsIcon();
		}
		
		void taggleAdd() {
			this.isAdded = !this.isAdded;
			initAddIcon();
		}
		
		/**
		 * For a folder the checkbox is hidden; for a file it is shown next to the file icon.
		 */
		private void initFsIcon() {
			if (isFolder) {
				icon.setImageBitmap(FileAdapter.this.mIconFolder);
				icadd.setVisibility(View.INVISIBLE);
			} else {
				icon.setImageBitmap(FileAdapter.this.mIconFile);
				icadd.setVisibility(View.VISIBLE);
			}
		}
		
		/**
		 * Folders never show the checkbox, so isAdded is not displayed for them.
		 */
		private void initAddIcon() {
			if (!isFolder) {
				icadd.setChecked(isAdded);
			} else {
				icadd.setVisibility(View.INVISIBLE);
			}
		}
	}

	public FileAdapter(Context context, List<String> filelist,
			List<String> pathlist, long uploadFolder, int isGroupware) {
		ctx = context;
		apicfg = ASUSWebstorage.getApiCfg("0");
		mInflater = LayoutInflater.from(context);
		items = filelist;
		paths = pathlist;

		this.uploadFolder = uploadFolder;
		this.isGroupware = isGroupware;
		initIcon(context);
	}

	private void initIcon(Context ctx) {
		mIconFolder = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon_folder);
		mIconFile = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon_file);
		mIconNotAdded = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.btn_check_down);
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row and holder are created on every call, so no state carries over from a recycled
		// view.
		convertView = mInflater.inflate(
				R.layout.item_sd_folder_select2, null);
		
		ViewHolder vh = new ViewHolder();
		
		vh.text = (TextView) convertView.findViewById(R.id.toptext);
		vh.icon = (ImageView) convertView.findViewById(R.id.iconid);
		vh.icadd = (CheckBox) convertView.findViewById(R.id.btn_check);
		vh.size = (TextView) convertView.findViewById(R.id.bottomtext);
		
		convertView.setTag(vh);
		
		displayItem(vh, position);
		
		return convertView;
	}
	
	public void displayItem(ViewHolder vh, int position) {
		vh.position = position;
		
		// Built before the label check, so paths needs an entry even at the special positions.
		File sel = new File(paths.get(position).toString());

		// "<b1>" marks the storage root entry, "<b2>" the back entry
		if (items.get(position).toString().equals("<b1>")) {
			vh.text.setText("/mnt/sdcard/");
			vh.setIsFolder(true);
			vh.icon.setVisibility(View.INVISIBLE);
			vh.size.setVisibility(View.INVISIBLE);
		} else if (items.get(position).toString().equals("<b2>")) {
			vh.text.setText(R.string.capture_file_back);
			vh.setIsFolder(true);
			vh.icon.setVisibility(View.INVISIBLE);
			vh.size.setVisibility(View.INVISIBLE);
		} else {
			vh.text.setText(sel.getName());
			vh.path = paths.get(position);
			vh.icon.setVisibility(View.VISIBLE);
			
			// Folder rows get no click listener here, so holderClick is only reached from file
			// rows.
			if (sel.isDirectory()) {
				vh.setIsFolder(true);
				vh.icadd.setVisibility(View.INVISIBLE);
				vh.size.setVisibility(View.GONE);
			} else {
				vh.setIsFolder(false);
				
				vh.icadd.setVisibility(View.VISIBLE);
				vh.icadd.setTag(vh);
				
				((View)vh.icon.getParent()).setOnClickListener(new AddListener(vh));
				vh.size.setVisibility(View.VISIBLE);
				vh.size.setText(AWSFunction.getSizeDisp(sel.length()));
				vh.size.setVisibility(View.VISIBLE);
				
				// Extensions are matched on the lowercased name, so "IMG.JPG" becomes "img.jpg"
				// and gets a thumbnail, while other files keep the plain file icon.
				String path = sel.getName().toLowerCase();
				if (path.endsWith(".jpg") || path.endsWith(".jpeg")
						|| path.endsWith(".bmp") || path.endsWith(".png")
						|| path.endsWith(".gif")) {
					
					vh.icon.setTag(sel.getAbsolutePath());
					
					ImageLoader.getInstance().displayImage("file:///" + sel.getAbsolutePath(), vh.icon);
				}
				// Restores the check mark from hm by file name, so a rebuilt row keeps its
				// selection.
				if ((hm != null) && (hm.containsKey(sel.getName()))) {
					vh.setIsAdd(true);
				} else {
					vh.setIsAdd(false);
				}
			}
		}
	}
	
	public class AddListener implements View.OnClickListener {

		public ViewHolder holder;
		
		public AddListener(ViewHolder holder) {
			super();
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			holderClick(holder);
		}

	}

	/**
	 * Discards any earlier selection. idx is the position in paths, with folders and special
	 * entries counted, so for paths [dir, a.jpg] the item for a.jpg gets idx 1. Rows already on
	 * screen are not redrawn here.
	 */
	public void selectAll() {
		if (hm != null) {
			this.hm.clear();
		}
		this.hm = new HashMap<String, UploadItem>();
		int i = 0;
		File sel;
	
		for (String p : paths) {
			sel = new File(p);
			if (sel.isFile()) {
				UploadItem item = new UploadItem();
				item.idx = i;
				item.path = sel.getAbsolutePath();
				item.uploadFileName = sel.getName();
				item.size = sel.length();
				item.uptype = 3;
				item.uploadFolder = uploadFolder;
				item.userid = apicfg.userid;
				item.homeid = apicfg.deviceId;
				item.isGroupware = isGroupware;
				this.hm.put(item.uploadFileName, item);
			}
			i++;
		}
		
	}
	
	public void holderClick(ViewHolder holder) {
	

		// Toggling first means the branches below act on the new state.
		holder.taggleAdd();
		
		File sel = new File(holder.path);

		final String path = sel.getParent();
	

		if (holder.isAdded) {
			if (!holder.isFolder) {
				UploadItem item = new UploadItem();
				item.idx = holder.position;
				item.path = sel.getAbsolutePath();
				item.uploadFileName = sel.getName();
				item.size = sel.length();
				item.uptype = 3;
				item.uploadFolder = uploadFolder;
				item.userid = apicfg.userid;
				item.homeid = apicfg.deviceId;
				item.isGroupware = isGroupware;
				// The map is created on first use, and a file with the same name replaces the
				// earlier entry.
				if (hm == null){
					hm = new HashMap<String, UploadItem>();
				}
				hm.put(item.uploadFileName, item);
			}
		} else {
			try {
				if ((hm != null) && (sel.getName() != null)) {
					hm.remove(sel.getName());
					// Unticking one file also unticks the activity's select-all checkbox when the
					// context is a FileActivity.
					if (ctx instanceof FileActivity) {
						if (((FileActivity)ctx).selectAllCB!= null)
							((FileActivity)ctx).selectAllCB.setChecked(false);
					}
				}
			} catch (Exception ex) {
				
			}
		}

		if (ASUSWebstorage.DEBUG)
			Log.d("BA", ">> is pressed");
	}
}

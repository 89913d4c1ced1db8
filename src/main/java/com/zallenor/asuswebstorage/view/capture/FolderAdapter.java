/*
 * Turns two parallel lists, display labels and file-system paths, into rows for a folder browser.
 * getView reuses a row when it can and caches its child views in a ViewHolder stored as the row's
 * tag. It then handles the marker labels "<b1>" and "<b2>" as fixed navigation rows. Any other
 * entry shows its file name, a folder or file icon, and a formatted size for files. ViewHolder
 * changes the icon whenever its folder flag is set, using bitmaps decoded once in the constructor.
 */
package com.zallenor.asuswebstorage.view.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallenor.asuswebstorage.AWSFunction;
import com.zallenor.asuswebstorage.R;

import java.io.File;
import java.util.List;

public class FolderAdapter extends BaseAdapter{
	private LayoutInflater mInflater; 
	private Bitmap mIconFolder;
	private Bitmap mIconFile;
	private Bitmap mIconNotAdded;
	private Bitmap mIconAdded;
    /**
     * Labels; getCount and getItem read only this list, so paths must have at least as many
     * entries or getView fails on the extra positions.
     */
    private List<String> items = null;
    /**
     * Read at the same index as items, including marker rows, because getView builds a File from
     * every position before it checks the label.
     */
    private List<String> paths = null;
    
    
    
    public FolderAdapter(Context context, List<String> it, List<String> path){
    	mInflater = LayoutInflater.from(context); 
    	items = it; 
    	paths= path; 
    	// Decoding here means every row shares the same Bitmap objects instead of decoding again
    	// in each getView call.
    	initIcon(context);
    }
    
    private void initIcon(Context context){
    	mIconFolder = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_list_folder);
    	mIconFile = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_list_other);
    	mIconNotAdded = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_check_down);
    }
    
    public int getCount() { 
    	return items.size(); 
    } 
    
    public Object getItem(int position) { 
    	return items.get(position); 
    } 
    
    public long getItemId(int position) { 
    	// The position is the id, so ids follow list order and are not tied to a particular path.
    	return position; 
    } 
    
    public View getView(int position, View convertView, ViewGroup parent) { 
    	ViewHolder holder;
    	// A fresh row is inflated and tagged with its holder only when the list has no view to
    	// recycle; a recycled view brings its holder back through getTag.
    	if (convertView == null) {
    		convertView = mInflater.inflate(R.layout.s_sd_folder_item, null);
    		holder = new ViewHolder();
    		holder.text = (TextView) convertView.findViewById(R.id.toptext);
    		holder.icon = (ImageView) convertView.findViewById(R.id.iconid);
    		
    		holder.size = (TextView) convertView.findViewById(R.id.bottomtext);
    		
    		convertView.setTag(holder);
    	}else{
    		holder = (ViewHolder) convertView.getTag();
    	}
    	holder.position = position;
    	File f = new File(paths.get(position).toString());
        // The "<b1>" row gets a fixed label and hides its icon and size, but it still counts as a
        // folder.
        if(items.get(position).toString().equals("<b1>")){
        	holder.text.setText("/mnt/sdcard/");
        	holder.setIsFolder(true);
        	holder.icon.setVisibility(View.INVISIBLE);
        	holder.size.setVisibility(View.INVISIBLE);
        }else if(items.get(position).toString().equals("<b2>")){
        	holder.text.setText(R.string.capture_file_back);
        	holder.setIsFolder(true);
        	holder.icon.setVisibility(View.INVISIBLE);
        	holder.size.setVisibility(View.INVISIBLE);
        }else{
        	holder.text.setText(f.getName());
        	// The path is assigned only on this branch, for real entries.
        	holder.path = paths.get(position).toString();
        	holder.icon.setVisibility(View.VISIBLE);
        	// isDirectory is false for a missing path too, so such an entry is shown as a file
        	// whose size comes from File.length, which is 0 for a missing file.
        	if(f.isDirectory()){
        		holder.setIsFolder(true);
        		// GONE frees the size line's space for folders, while the marker rows above use
        		// INVISIBLE and keep that space.
        		holder.size.setVisibility(View.GONE);
        	}else{        		
        		holder.setIsFolder(false);
        		holder.size.setVisibility(View.VISIBLE);
        		holder.size.setText(AWSFunction.getSizeDisp(f.length()));
        	}
        }
        return convertView;
    } 
    
    public class ViewHolder{
    	int position;
    	TextView text; 
    	ImageView icon;
    	TextView size;
		private boolean isFolder = true;
		public String path;
		
		boolean getIsFolder(){ return isFolder;}
		
		/**
		 * Setting the flag also redraws the icon, so the icon view must already be bound before
		 * this is called.
		 */
		void setIsFolder(boolean v){
			isFolder = v;
			initFsIcon();
		}
		
		private void initFsIcon(){
			if(isFolder){
				icon.setImageBitmap(mIconFolder);
			}else{
				icon.setImageBitmap(mIconFile);
			}
		}
    }
    
}

/*
 * Lists local files for a picker and tracks which files are selected for upload. Each row shows a
 * name, an icon or an image thumbnail from ImageLoader, a size and a checkbox. Tapping a file row
 * toggles its selection in hm, keyed by file name, with an UploadItem that carries the upload
 * folder, the groupware flag and the user and device ids from ApiConfig "0". selectAll fills hm
 * with every regular file in paths. Every row redraw sets its checkbox from hm, so hm holds the
 * selection state rather than the views.
 */
package net.obmevia.aws.view.capture;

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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.sqlite.entity.UploadItem;

public class FileAdapter extends BaseAdapter{
	private LayoutInflater mInflater; 
	private Bitmap mIconFolder;
	private Bitmap mIconFile;
	private Bitmap mIconNotAdded;
	private Bitmap mIconAdded;
    public List<String> items = null;
    public List<String> paths = null;
    public boolean mBusy = false;
    
    private ApiConfig apicfg;
    private Context ctx;
    
    /**
     * Keyed by file name only, so two selected paths with the same name share one entry, and the
     * later put replaces the earlier one.
     */
    public HashMap<String, UploadItem> hm = null;
    private long uploadFolder=-999;
    private int isGroupware=0;
    public FileAdapter(Context context, List<String> it, List<String> path, long uploadFolder, int isGroupware){
    	ctx = context;
    	// Read once, when the adapter is built; every UploadItem created later copies its user id
    	// and device id from this config.
    	apicfg = ASUSWebstorage.getApiCfg("0");
    	
    	mInflater = LayoutInflater.from(context); 
    	items = it; 
    	paths= path; 
    	
    	this.uploadFolder = uploadFolder;
    	this.isGroupware = isGroupware;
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
    	return position; 
    } 
    
    public View getView(int position, View convertView, ViewGroup parent) { 
		// convertView is ignored and a new row is inflated on every call, so each row gets a new
		// holder and new listeners and no stale state is carried over.
		convertView = mInflater.inflate(R.layout.s_sd_item, null);
    	ViewHolder holder = new ViewHolder();
    	holder.text = (TextView) convertView.findViewById(R.id.toptext);
    	holder.icon = (ImageView) convertView.findViewById(R.id.iconid);
    	holder.icadd = (CheckBox) convertView.findViewById(R.id.btn_check);
    	
    	holder.size = (TextView) convertView.findViewById(R.id.bottomtext);
    	
    	convertView.setTag(holder);
    	displayItem(holder, position);
        return convertView; 
    } 
    
    public void displayItem(ViewHolder holder, int position){
    	holder.position = position;
    	File f = new File(paths.get(position).toString());
        // Marker rows never get a click listener or a selection entry; only real files reach the
        // branch below that does.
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
        	holder.path = paths.get(position).toString();
        	holder.icon.setVisibility(View.VISIBLE);
        	if(f.isDirectory()){
        		holder.setIsFolder(true);
        		holder.icadd.setVisibility(View.INVISIBLE);
        		holder.size.setVisibility(View.GONE);
        	}else{        		
        		holder.setIsFolder(false);
        		holder.icadd.setVisibility(View.VISIBLE);
        		// The checkbox is tagged with its holder so code that has only the checkbox can
        		// find the row state.
        		holder.icadd.setTag(holder);
        		
        		((View)holder.icon.getParent()).setOnClickListener(
        				new AddListener  (holder)
        			);
        		holder.size.setVisibility(View.VISIBLE);
        		holder.size.setText(AWSFunction.getSizeDisp(f.length()));
        		holder.size.setVisibility(View.VISIBLE);

        		// Matching is done on a lower-cased name, so "IMG.JPG" becomes "img.jpg" and
        		// passes the ".jpg" test.
        		String fname = f.getName().toLowerCase();
        		if( fname.endsWith(".jpg") || fname.endsWith(".jpeg") || fname.endsWith(".bmp") || fname.endsWith(".png") || fname.endsWith(".gif") ){
        			// ImageLoader loads asynchronously and then replaces the file bitmap that
        			// setIsFolder(false) put on this ImageView with the picture.
        			holder.icon.setTag(f.getAbsolutePath());
        			ImageLoader.getInstance().displayImage("file:///"+f.getAbsolutePath(), holder.icon);
        		}

        		// The checkbox state is rebuilt from hm by file name, so a selection survives the
        		// row being redrawn.
        		if( hm != null && hm.containsKey(f.getName())){
        			holder.setIsAdd(true);
        		}else{
        			holder.setIsAdd(false);
        		}
        	}
        }
    }
    
    /**
     * The old map is cleared and replaced, so every earlier selection is lost, including files
     * that are no longer listed.
     */
    public void selectAll(){    	
    	if(hm != null ) hm.clear();
    	hm = new HashMap<String, UploadItem>();
    	
    	// i counts every entry in paths, including marker rows and folders, so idx matches the
    	// list position; for paths [marker, folder, a.txt], a.txt gets idx 2.
    	int i=0;
    	Iterator<String> itms = paths.iterator();
    	while(itms.hasNext()){
    		String item = itms.next();
    		File f = new File(item);
    		// isFile is false for directories and for missing paths, so only existing regular
    		// files are added.
    		if( f.isFile() ) {
	    		UploadItem itm = new UploadItem();
				itm.idx = i;
				itm.path = f.getAbsolutePath();
				itm.uploadFileName = f.getName();
				itm.size = f.length();
				itm.uptype = 3;
				itm.uploadFolder = uploadFolder;
				itm.userid = apicfg.userid;		
				itm.homeid = apicfg.deviceId;
				itm.isGroupware = isGroupware;
				hm.put( itm.uploadFileName, itm);
	    	}
    		i++;
    	}
    }
    
    /**
     * Toggles the holder first and then acts on the new state: a file that is now checked is put
     * in hm, and an unchecked one is removed. The path must be set, and it is set only for real
     * entries, which are the only rows that get this listener.
     */
    public void holderClick(ViewHolder holder){

    	holder.taggleAdd();
		File f = new File(holder.path);
    	f.getParent();
    	if( holder.isAdded ){
			if( !holder.isFolder){
				UploadItem itm = new UploadItem();
				itm.idx = holder.position;
				itm.path = f.getAbsolutePath();
				itm.uploadFileName = f.getName();
				itm.size = f.length();
				itm.uptype = 3;
				itm.uploadFolder = uploadFolder;
				itm.userid = apicfg.userid;		
				itm.homeid = apicfg.deviceId;
				itm.isGroupware = isGroupware;
				// The map is created lazily because hm stays null until the first selection or
				// selectAll.
				if( hm == null ) hm=new HashMap<String, UploadItem>();
				hm.put( itm.uploadFileName, itm );
			}
		}else{
			try{
				if( hm != null && f != null && f.getName() != null ){
					hm.remove(f.getName());				
					// When a file is deselected, the hosting FileActivity's select-all checkbox is
					// unticked, since not every file is selected any more.
					if( ctx instanceof FileActivity && ((FileActivity)ctx).selectAllCB != null )
						((FileActivity)ctx).selectAllCB.setChecked(false);
				}
			}catch(Exception e){}
		}
		if( ASUSWebstorage.DEBUG ) Log.d("BA", ">> is pressed");
	}
    
    public class AddListener implements  View.OnClickListener {


        public ViewHolder holder = null;
        public AddListener (ViewHolder h){holder = h;}
        public void onClick(View v) {

        	holderClick(holder);

        }
    }
    
    /**
     * Holds one row's views and state; isFolder starts as false, and displayItem sets it on every
     * call.
     */
    public class ViewHolder{
    	int position;
    	TextView text; 
    	ImageView icon;
    	TextView size;
    	CheckBox icadd;
		private boolean isFolder = false;
		private boolean isAdded = false;
		public String path;
		
		boolean getIsFolder(){ return isFolder;}
		boolean getIsAdd(){ return isAdded;}
		
		void setIsAdd(boolean v){
			isAdded = v;
			initAddIcon();
		}
		
		void setIsFolder(boolean v){
			isFolder = v;
			initFsIcon();
		}
		
		/**
		 * The flag is flipped without any check on isFolder; initAddIcon then keeps the checkbox
		 * hidden for folders.
		 */
		void taggleAdd(){
			isAdded = !isAdded;
			initAddIcon();
		}
		
		/**
		 * Besides the icon, this also shows or hides the checkbox, which only files get.
		 */
		private void initFsIcon(){
			if(isFolder){
				icon.setImageBitmap(mIconFolder);
				icadd.setVisibility(View.INVISIBLE);
			}else{
				icon.setImageBitmap(mIconFile);
				icadd.setVisibility(View.VISIBLE);
			}
		}
		
		private void initAddIcon(){
			if(!isFolder){
				icadd.setChecked(isAdded);
			}else{
				icadd.setVisibility(View.INVISIBLE);
			}
		}
    }




}

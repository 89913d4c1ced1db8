/*
 * Deletes the app's cache directory and the folder-browse cache in the background, then shows a
 * size of 0 MB in the given view or a failure toast. Status 1 also results when external storage
 * is not mounted, in which case nothing is deleted.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;
import android.os.Environment;
import android.widget.TextView;
import android.widget.Toast;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.utility.StorageUtility;

import java.io.File;

public class CacheClearTask extends BaseAsyncTask{
	public static final String TAG = CacheClearTask.class.getSimpleName();
	private TextView cacheView;
	private File root;
	
	public CacheClearTask(Context context,TextView cacheView) {
		this.context = context;
		this.cacheView = cacheView;
	}
	
	@Override
	protected Void doInBackground(Void... arg0) {
		status = 0;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			root = StorageUtility.getCacheFile(context);
			// The browse cache is deleted only if the first deletion succeeded, because &&
			// short-circuits.
			if((deleteDir(root))&&deleteDir(StorageUtility.getInternalFilesFile(context,"folderBrowseCache"))){
				status = 1;
			}
		}else
		{
			status = 1;
		}
		return null;
	}
	
	@Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if(status == 1)
        {
        	cacheView.setText(context.getString(R.string.present_cache)+" 0 MB");
        }else{
        	Toast.makeText(this.context.getApplicationContext(), "fail...", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Recursive delete that keeps any .nomedia entry and stops at the first child that fails. A
     * directory's own delete result is ignored, so it reports true even when the directory
     * remains.
     */
    private boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if(children != null)
            {
	            for (String child : children) {
	                //刪除檔案  過濾掉 .nomedia
	                if (!child.equals(".nomedia")) {
	                	boolean success = deleteDir(new File(dir, child));
	                    if (!success) {
	                        return false;
	                    }
	                }
	            }
            }
            // 删除当前目录
            dir.delete();
            return true;
        } else {
            return dir.delete();
        }
    }

}

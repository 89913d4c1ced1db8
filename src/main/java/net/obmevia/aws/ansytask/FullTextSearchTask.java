/*
 * Runs a keyword search limited to the folder named by the BrowseToObject and reports only whether
 * a result came back. doInBackground uses that folder as the single ancestor id, together with the
 * object's page size and search offset. It returns 1 when searchFileDir gives a non-null result
 * and -1 otherwise, including on an exception. The result itself is only logged; onPostExecute
 * just publishes progress 100.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;
import android.util.Log;

import com.zallenor.asuswebstorage.AWSBaseAsynTask;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.FolderBrowseHandler;
import net.obmevia.aws.handler.entity.FolderBrowseReturn;

public class FullTextSearchTask extends AWSBaseAsynTask{
    BrowseToObject bto;
    String keyword;
    
    public FullTextSearchTask(Context ctx,ApiConfig apicfg,BrowseToObject bto,
        String keyword){
        super(ctx,apicfg);
        this.bto=bto;
        this.keyword=keyword;
    }
    
    @Override
    protected Integer doInBackground(Void... arg0) {
        int rtn=-1;
        publishProgress(new Integer[] {0});
        FolderBrowseHandler fbh = new FolderBrowseHandler(context,
                apicfg);
        try {
            ArrayList<String> ancestorIds = new ArrayList<String>();
            // The current browse folder is the only ancestor, so the search covers just that
            // folder's subtree.
            ancestorIds.add(bto.getBrowseId());
            FolderBrowseReturn ret = fbh.searchFileDir(true, keyword, null, null, ancestorIds,
                    bto.getPageSize(), bto.getSearchOffset(), false, false);
            if(ret!=null){
                // Only the total is read from the result; the entries are not kept anywhere.
                Log.e("FullTextSearch", "total: "+ret.getFbTotal());
                    rtn=1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return rtn;
    }
    
    @Override
    protected void onPostExecute(Integer result) {
        try {
            publishProgress(new Integer[] { 100 });
        } catch (Exception ex) {
        }
    }
}

/*
 * Toggles the starred mark of one file or folder on the server and, once the server accepts,
 * updates the local copy to match. One of the two constructors fixes the target entry and the
 * adapter to refresh. doInBackground asks for the opposite of the current isStarred value and sets
 * status to 1 only when the server status is zero. onPostExecute then flips the in-memory flag,
 * refreshes the adapter, rewrites any offline record and calls the successStarMark hook; any other
 * status shows a server-failure toast.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;
import android.widget.Toast;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.offlineaction.OfflineItem;
import com.zallenor.asuswebstorage.sqlite.helper.OfflineFileListHelper;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.view.navigate.FsInfoArrayAdapter;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.SetMarkResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.SetMarkHelper;

public class MarkTask extends BaseAsyncTask {
    public final static String TAG = "MarkTask";

    /**
     * Entry being toggled; its isStarred is read in the background to pick the request and flipped
     * only after success, so each run asks for the opposite of the state currently shown.
     */
    private FsInfo fi;
    private FsInfoRecyclerViewAdapter fsInfoRecyclerViewAdapter;
    /**
     * Set only by the position-based constructor; onPostExecute uses it when non-null and
     * otherwise the recycler adapter, so exactly one of the two adapters has to be supplied.
     */
    private FsInfoArrayAdapter ba;


    public MarkTask(Context ctx, ApiConfig apicfg, FsInfoRecyclerViewAdapter fsInfoRecyclerViewAdapter, FsInfo fsInfo) {
        this.context = ctx;
        this.apiConfig = apicfg;
        fi = fsInfo;

        this.fsInfoRecyclerViewAdapter = fsInfoRecyclerViewAdapter;

    }

    public MarkTask(Context ctx, ApiConfig apicfg, FsInfoArrayAdapter ba, int position) {
        this.context = ctx;
        this.apiConfig = apicfg;
        // The entry is taken from the adapter's backing list at construction, so the position must
        // be valid now; later reordering of the list does not change the target.
        fi = ba.list.get(position);
        this.ba = ba;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // Reset to 0 so that both a thrown APIException and a non-zero server status leave the
        // task in the failure branch.
        status = 0;

        // mark: "" removes the star, "1" adds it
        SetMarkHelper setMarkHelper = new SetMarkHelper(fi.id, fi.entryType == FsInfo.EntryType.Folder, fi.isStarred ? "" : "1");
        try {
            SetMarkResponse r = (SetMarkResponse) setMarkHelper.process(apiConfig);
            if (r.getStatus() == 0) {
                status = 1;
            }
        }
        catch (APIException e1) {
            AccessLogUtility.showErrorMessage(false, TAG, e1.getMessage(), e1);
        }
        return null;
    }

    /** Empty hook for subclasses, called on the UI thread after the server accepted the change. */
    protected void successStarMark() {
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        try {
            if (status == 1) {
                // Flipped before the refresh below so the adapter redraws with the new value.
                fi.isStarred =fi.isStarred ? false:true;
                if (ba != null)
                    ba.notifyDataSetChanged();
                else
                    fsInfoRecyclerViewAdapter.notifyDataSetChanged();

                //update sqLite item
                OfflineItem item =  OfflineFileListHelper.getExistOfflineItem(context, fi.id);
                if(item != null){
                    OfflineFileListHelper.updateStatusIsMarked(context, fi);
                }
                successStarMark();
            }
            else {
                Toast.makeText(context.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}

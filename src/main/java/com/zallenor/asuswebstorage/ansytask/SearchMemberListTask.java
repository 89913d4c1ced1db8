/*
 * Searches the member list on a background thread and passes the response to a caller-supplied
 * TaskListener. The search text is the first execute argument. Any failure, or a null response, is
 * reported as taskFail.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.os.AsyncTask;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.SearchMemberListResponse;
import net.obmevia.aws.api.helper.SearchMemberListHelp;

public class SearchMemberListTask extends AsyncTask<String, Void, SearchMemberListResponse> {

    private ApiConfig apiConfig;
    private TaskListener listener;


    public SearchMemberListTask(ApiConfig apiConfig, TaskListener listener) {
        this.apiConfig = apiConfig;
        this.listener = listener;
    }

    @Override
    protected SearchMemberListResponse doInBackground(String... strings) {
        // execute must get at least one string; with none, strings[0] throws.
        SearchMemberListHelp help = new SearchMemberListHelp(strings[0]);
        SearchMemberListResponse response = null;
        try {
            response = (SearchMemberListResponse) help.process(apiConfig);
        } catch (Exception e) {
            // Exceptions are only printed; the null response then sends onPostExecute to taskFail.
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(SearchMemberListResponse searchMemberListResponse) {
        super.onPostExecute(searchMemberListResponse);
        // The listener is called without a null check, so the constructor needs a non-null one.
        if (searchMemberListResponse == null)
            listener.taskFail();
        else {
            listener.taskSuccess(searchMemberListResponse);
        }
    }


    /**
     * Callback for the search result; exactly one method is called per run, on the main thread.
     */
    public interface TaskListener {
        void taskSuccess(SearchMemberListResponse response);

        void taskFail();
    }

}

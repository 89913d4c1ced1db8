/*
 * Static helpers that save, update, list and delete search-history entries through
 * SearchHistoryAdapter. Each method creates a new adapter and wraps its work in open and close
 * calls, so no database state is kept between calls. The two list methods copy each cursor row
 * into a SearchHistoryModel. They return a new list, which is empty rather than null when nothing
 * is stored.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.Context;
import android.database.Cursor;

import com.zallenor.asuswebstorage.model.SearchHistoryModel;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryHelper {
    public static String TAG = SearchHistoryHelper.class.getSimpleName();

    /**
     * Entries with null text or a zero time are skipped without error. history itself must not be
     * null, because toString runs for the log before the check.
     */
    public static void saveHistory(Context context, SearchHistoryModel history) {
        AccessLogUtility.showInfoMessage(true, TAG, "saveHistory:" + history.toString(), null);
        if (history.getSearchText() != null && history.getSearchTime() != 0) {
            SearchHistoryAdapter adapter = new SearchHistoryAdapter(context);
            adapter.open();
            adapter.insertHistory(history.getSearchText(), history.getSearchTime());
            adapter.close();
        }
    }

    /**
     * Items go to insertHistory without the null-text and zero-time check that saveHistory
     * applies. The adapter is opened and closed around each single insert. A null or empty list
     * does nothing.
     */
    public static void saveAllHistory(Context context, List<SearchHistoryModel> searchHistoryList) {
        AccessLogUtility.showInfoMessage(true, TAG, "saveAllHistory", null);
        if (null != searchHistoryList && searchHistoryList.size() > 0) {
            SearchHistoryAdapter adapter = new SearchHistoryAdapter(context);
            for (int i = 0; i < searchHistoryList.size(); i++) {
                adapter.open();
                adapter.insertHistory(searchHistoryList.get(i).getSearchText(), searchHistoryList.get(i).getSearchTime());
                adapter.close();
            }
        }
    }

    /**
     * Uses the same guard as saveHistory and passes the text and new time to the adapter's
     * updateHistory.
     */
    public static void updateHistory(Context context, SearchHistoryModel history) {
        AccessLogUtility.showInfoMessage(true, TAG, "updateHistory:" + history.toString(), null);
        if (history.getSearchText() != null && history.getSearchTime() != 0) {
            SearchHistoryAdapter adapter = new SearchHistoryAdapter(context);
            adapter.open();
            adapter.updateHistory(history.getSearchText(), history.getSearchTime());
            adapter.close();
        }
    }

    public static List<SearchHistoryModel> getAllHistoryByASC(Context context) {
        AccessLogUtility.showInfoMessage(true, TAG, "getAllHistoryByASC", null);
        SearchHistoryAdapter adapter = new SearchHistoryAdapter(context);
        adapter.open();
        List<SearchHistoryModel> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = adapter.getHistoryByASC();
            if (cursor != null) {
                // moveToFirst returns false on an empty result, so the do-while runs only when at
                // least one row exists; otherwise the list stays empty.
                if (cursor.moveToFirst()) {
                    do {
                        result.add(new SearchHistoryModel(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            // The cursor and adapter are closed even if building a model throws, and the exception
            // still propagates.
            if (cursor != null) {
                cursor.close();
            }
            adapter.close();
        }
        return result;
    }

    public static List<SearchHistoryModel> getAllHistoryByDESC(Context context) {
        AccessLogUtility.showInfoMessage(true, TAG, "getAllHistoryByDESC", null);
        SearchHistoryAdapter adapter = new SearchHistoryAdapter(context);
        adapter.open();
        List<SearchHistoryModel> result = new ArrayList<>();
        Cursor cursor = null;
        try{
            cursor = adapter.getHistoryByDESC();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        result.add(new SearchHistoryModel(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if(cursor != null){
                cursor.close();
            }
            adapter.close();
        }
        return result;
    }

    public static void deleteAllHistory(Context context){
        AccessLogUtility.showInfoMessage(true, TAG, "deleteAllHistory", null);
        SearchHistoryAdapter adapter = new SearchHistoryAdapter(context);
        adapter.open();
        adapter.deleteAllHistory();
        adapter.close();
    }

    /**
     * Deletes only what the adapter's deleteHistory matches for searchTxt, unlike
     * deleteAllHistory, which clears every entry.
     */
    public static void deleteHistory(Context context, String searchTxt){
        AccessLogUtility.showInfoMessage(true, TAG, "deleteAllHistory:" + searchTxt, null);
        SearchHistoryAdapter adapter = new SearchHistoryAdapter(context);
        adapter.open();
        adapter.deleteHistory(searchTxt);
        adapter.close();
    }
}

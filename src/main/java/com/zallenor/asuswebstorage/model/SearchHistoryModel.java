/*
 * Maps one history row to a plain object, either read straight from a Cursor or built empty and
 * filled by setters; toString joins both fields as "searchText=..., searchTime=...".
 */
package com.zallenor.asuswebstorage.model;

import android.database.Cursor;

/**
 * One search_history row: the text searched and when, in milliseconds.
 */
public class SearchHistoryModel {
    private String searchText;
    private long searchTime;

    public SearchHistoryModel() {
    }

    /**
     * Reads search_text then search_time, the column order of SearchHistoryAdapter's queries.
     */
    public SearchHistoryModel(Cursor cursor) {
        this.searchText = cursor.getString(0);
        // getLong keeps the full millisecond value; an int read would overflow past 2147483647,
        // which current millisecond times exceed.
        this.searchTime = cursor.getLong(1);
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public long getSearchTime() {
        return searchTime;
    }

    public void setSearchTime(long searchTime) {
        this.searchTime = searchTime;
    }

    @Override
    public String toString() {
        return "searchText=" + searchText + ", searchTime=" + searchTime;
    }
}

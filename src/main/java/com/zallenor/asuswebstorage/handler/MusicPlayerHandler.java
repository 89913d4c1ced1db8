/*
 * Builds audio PlayLists for a music player in the same three ways as the gallery counterpart:
 * from loaded EntryInfo or FsInfo lists, from parallel title and URL lists, or by browsing a
 * server folder. The entry-list and browse paths keep only names ending in .mp3,
 * case-insensitively, and map each one to PresentHandler's streaming source URL, which is a
 * direct-download link with pv=1. The entry whose id equals position is marked current.
 */
package com.zallenor.asuswebstorage.handler;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.handler.entity.PlayItem;
import com.zallenor.asuswebstorage.handler.entity.PlayList;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;

import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.BrowseFolderResponse;
import net.obmevia.aws.api.entity.EntryInfo;
import net.obmevia.aws.api.entity.FileInfo;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.BrowseFolderHelper;

public class MusicPlayerHandler {
	public static PlayList convertEntryInfoList(List<EntryInfo> fList, String playerName, String position, ApiConfig config) {
        PlayList playList = new PlayList(playerName, null);

        PresentHandler ph = new PresentHandler();

        String display;
        String displayLower;
        for(EntryInfo fi : fList) {
            display = fi.getRawentryname();
            displayLower = display.toLowerCase();
            // Song.MP3 lowercases to song.mp3 and passes. Files of other types are dropped, so
            // playlist indexes need not match fList indexes.
            if(displayLower.endsWith(".mp3")) {
                playList.addItem(new PlayItem(fi.getRawentryname(), ph.getStreamingSrcUrl(fi.getId(), config)), position.equals(fi.getId()));
            }
        }
        return playList;
    }
    public static PlayList convertFsInfoList(List<FsInfo> fList, String playerName, String position, ApiConfig config) {
        PlayList playList = new PlayList(playerName, null);

        PresentHandler ph = new PresentHandler();

        String display;
        String displayLower;
        for(FsInfo fi : fList) {
            display = fi.display;
            displayLower = display.toLowerCase();
            if(displayLower.endsWith(".mp3")) {
                // position must not be null, since equals is called on it.
                playList.addItem(new PlayItem(display, ph.getStreamingSrcUrl(fi.id, config)), position.equals(fi.id));
            }
        }
        return playList;
    }
    /**
     * Index-paired lists: musicUrls must be at least as long as titles. position is set directly
     * as an index, and no filtering is applied.
     */
    public static PlayList compose(String playerName, ArrayList<String> titles, ArrayList<String> musicUrls, Integer position) {
        PlayList playList = new PlayList(playerName, null);

        for(int i = 0; i < titles.size(); i++) {
            playList.addItem(new PlayItem(titles.get(i), musicUrls.get(i)));
        }
        playList.setPosition(position);
        return playList;
    }
    public static PlayList getPlayList(String playerName, String folderId, String position, ApiConfig config, boolean prefetch, int prefetchIndex, int count) {
        AccSetting accSet = ASUSWebstorage.getAccSetting(config.userid);

        // Uses the account's saved browse sort and direction; prefetch, prefetchIndex and count
        // are passed to the helper unchanged.
        BaseHelper bfHelper = new BrowseFolderHelper(folderId, accSet.browseSort, accSet.browseSortByDesc, prefetch, prefetchIndex, count);

        BrowseFolderResponse resp = null;
        try {
            resp = (BrowseFolderResponse)bfHelper.process(config);
        }
        catch(Exception e) {
            e.printStackTrace();

            // null means the browse call threw; an empty playlist means the call returned a
            // nonzero status.
            return null;
        }

        // Unlike the converters, this list records folderId.
        PlayList playList = new PlayList(playerName, folderId);

        if(resp.getStatus() == 0) {
            String display;
            String displayLower;

            PresentHandler ph = new PresentHandler();
            for (FileInfo fi : resp.getFileList()) {
                display = fi.getDisplay();
                displayLower = display.toLowerCase();
                if(displayLower.endsWith(".mp3")) {
                    playList.addItem(new PlayItem(fi.getDisplay(), ph.getStreamingSrcUrl(fi.getId(), config)), position.equals(fi.getId()));
                }
            }
        }
        return playList;
    }
}

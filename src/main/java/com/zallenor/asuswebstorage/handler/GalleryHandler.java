/*
 * Builds image PlayLists for a gallery viewer from three sources: an already-loaded list of
 * EntryInfo or FsInfo entries, parallel title and URL lists, or a live folder browse through
 * BrowseFolderHelper. The entry-list and browse paths keep only entries whose lowercase name ends
 * in jpg, gif, png, jpeg or bmp, and each kept entry becomes a PlayItem pointing at a
 * PresentHandler preview-image URL. The item whose id equals the given position string is flagged
 * as current through the boolean passed to addItem.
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

public class GalleryHandler {
	public static PlayList convertEntryInfoList(List<EntryInfo> fList, String galleryName, String position, ApiConfig config) {
        PlayList playList = new PlayList(galleryName, null);

        PresentHandler ph = new PresentHandler();

        String display;
        String displayLower;
        for(EntryInfo fi : fList) {
            display = fi.getRawentryname();
            displayLower = display.toLowerCase();
            // The match is case-insensitive, so Photo.JPG lowercases to photo.jpg and passes.
            // Other files are skipped entirely, so playlist indexes can differ from fList indexes.
            if(displayLower.endsWith("jpg") || displayLower.endsWith("gif") || displayLower.endsWith("png") ||
                    displayLower.endsWith("jpeg") || displayLower.endsWith("bmp")) {
                // position must be non-null because equals is called on it; an entry with a null
                // id just compares false.
                playList.addItem(new PlayItem(fi.getRawentryname(), ph.getPreviewImageUrl(fi.getId(), config)), position.equals(fi.getId()));
            }
        }
        return playList;
    }
    public static PlayList convertFsInfoList(List<FsInfo> fList, String galleryName, String position, ApiConfig config) {
        PlayList playList = new PlayList(galleryName, null);

        PresentHandler ph = new PresentHandler();

        String display;
        String displayLower;
        for(FsInfo fi : fList) {
            display = fi.display;
            displayLower = display.toLowerCase();
            if(displayLower.endsWith("jpg") || displayLower.endsWith("gif") || displayLower.endsWith("png") ||
                    displayLower.endsWith("jpeg") || displayLower.endsWith("bmp")) {
                playList.addItem(new PlayItem(display, ph.getPreviewImageUrl(fi.id, config)), position.equals(fi.id));
            }
        }
        return playList;
    }
    /**
     * Pairs titles[i] with imageUrls[i], so imageUrls needs at least titles.size() entries. No
     * extension filter is applied here, and the current item is set directly by index rather than
     * matched by id.
     */
    public static PlayList compose(String galleryName, ArrayList<String> titles, ArrayList<String> imageUrls, Integer position) {
        PlayList playList = new PlayList(galleryName, null);

        for(int i = 0; i < titles.size(); i++) {
            playList.addItem(new PlayItem(titles.get(i), imageUrls.get(i)));
        }
        playList.setPosition(position);
        return playList;
    }
    public static PlayList getPlayList(String galleryName, String folderId, String position, ApiConfig config, boolean prefetch, int prefetchIndex, int count) {
        // Browse order comes from the account's stored sort field and direction, so the playlist
        // follows the same order as the folder view.
        AccSetting accSet = ASUSWebstorage.getAccSetting(config.userid);

        BaseHelper bfHelper = new BrowseFolderHelper(folderId, accSet.browseSort, accSet.browseSortByDesc, prefetch, prefetchIndex, count);

        BrowseFolderResponse resp = null;
        try {
            resp = (BrowseFolderResponse)bfHelper.process(config);
        }
        catch(Exception e) {
            // Any failure inside process yields null, which is distinct from an empty playlist.
            e.printStackTrace();

            return null;
        }

        // This list carries folderId, while the converters pass null.
        PlayList playList = new PlayList(galleryName, folderId);

        // A nonzero status returns the empty named playlist rather than null.
        if(resp.getStatus() == 0) {
            String display;
            String displayLower;

            PresentHandler ph = new PresentHandler();
            for (FileInfo fi : resp.getFileList()) {
                display = fi.getDisplay();
                displayLower = display.toLowerCase();
                if(displayLower.endsWith("jpg") || displayLower.endsWith("gif") || displayLower.endsWith("png") ||
                        displayLower.endsWith("jpeg") || displayLower.endsWith("bmp")) {
                    playList.addItem(new PlayItem(display, ph.getPreviewImageUrl(fi.getId(), config)), position.equals(fi.getId()));
                }
            }
        }
        return playList;
    }
}

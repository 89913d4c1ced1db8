/*
 * Builds audio playlists from caller-supplied name and URL lists, a live folder listing, or
 * already-fetched FsInfo or EntryInfo lists. The listing and list paths keep only names ending in
 * ".mp3", ignoring case. They pair each kept name with a streaming source URL from PresentHandler
 * and mark the entry whose id equals nowId.
 */
package net.obmevia.aws.handler;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.BrowseFolderResponse;
import net.obmevia.aws.api.entity.EntryInfo;
import net.obmevia.aws.api.entity.FileInfo;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.BrowseFolderHelper;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.handler.entity.PlayItem;
import net.obmevia.aws.handler.entity.PlayList;

/**
 * MusicPlayer 產生播放清單用功能。
 * 
 * 
 * 
 */
public class MusicPlayerHandler {
	
	/**
	 * 由 上層程式依照自己的資料格式 自行組成dispArr、urlArr。
	 * @param disp
	 * @param dispArr
	 * @param urlArr
	 * @return
	 */
	public static PlayList compose(String disp, ArrayList<String> dispArr, ArrayList<String> urlArr, Integer pos) {
		// dispArr and urlArr are read by the same index, so a shorter urlArr throws; pos is set
		// even when the list is empty.
		PlayList rtn = new PlayList(disp,null);
		for (int i=0; i<dispArr.size(); i++ ) {
			rtn.addItem(new PlayItem(dispArr.get(i),urlArr.get(i)));
		}
		rtn.setPosition(pos);
		return rtn;
	}

	/**
	 * 依照 parentId 列出 能播放的目標 產生到 PlayList。
	 * @param disp
	 * @param parentId
	 * @param nowId
	 * @param apicfg
	 * @param pageEnable
	 * @param pagesize
	 * @param page
	 * @return
	 */
	public static PlayList getPlayList(
			String disp, String parentId,String nowId, 
			ApiConfig apicfg, boolean pageEnable, int pagesize, int page) {
		
		BaseHelper apihelper = new BrowseFolderHelper(parentId, ASUSWebstorage.accSetting.browseSort, ASUSWebstorage.accSetting.browseSortByDesc, pageEnable, pagesize, page);
		BrowseFolderResponse response;
		try {
			// A request failure returns null; a non-zero response status instead returns an empty
			// list that still carries parentId.
			response = (BrowseFolderResponse) apihelper.process(apicfg);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		PlayList list = new PlayList(disp,parentId);
		if (response.getStatus()==0) {
			Iterator<FileInfo> fitms = response.getFileList().iterator();
			PresentHandler handler = new PresentHandler();
			while (fitms.hasNext()) {
				FileInfo f = fitms.next();
				// Only a ".mp3" suffix after lowercasing qualifies, so "Song.MP3" passes but
				// "song.m4a" and a bare "mp3" do not.
				if (f.getDisplay().toLowerCase().endsWith(".mp3")) {
					// getStreamingSrcUrl gives a direct-download relay URL with pv=1, not the
					// media-relay URL from getStreammingUrl.
					list.addItem(new PlayItem(f.getDisplay(),handler.getStreamingSrcUrl(f.getId(), apicfg)),nowId.equals(f.getId()));
				}
			}
		}
		return list;
	}

	public static PlayList convertFsInfoList(List<FsInfo> list, String disp, String nowId, ApiConfig apicfg) {
		PlayList rtn = new PlayList(disp,null);
		
		PresentHandler handler = new PresentHandler();
		Iterator<FsInfo> fitms = list.iterator();
		while (fitms.hasNext()) {
			FsInfo fsinfo = fitms.next();
			// As in getPlayList, nowId must be non-null once any entry matches, because equals is
			// called on it.
			if (fsinfo.display.toLowerCase().endsWith(".mp3")) {
				rtn.addItem(new PlayItem(fsinfo.display,handler.getStreamingSrcUrl(fsinfo.id, apicfg)),nowId.equals(fsinfo.id));			
			}
		}		
		return rtn;
	}
	
	public static PlayList convertEntryInfoList(List<EntryInfo> list,
			String disp, String nowId, ApiConfig apicfg) {
		PlayList rtn = new PlayList(disp,null);
		PresentHandler handler = new PresentHandler();
		Iterator<EntryInfo> fitms = list.iterator();
		while (fitms.hasNext()) {
			EntryInfo fsinfo = fitms.next();
			if (fsinfo.getRawentryname().toLowerCase().endsWith(".mp3")) {
				// The raw entry name serves both for the filter and as the item's display text.
				rtn.addItem(new PlayItem(fsinfo.getRawentryname(),handler.getStreamingSrcUrl(fsinfo.getId(), apicfg)),nowId.equals(fsinfo.getId()));			
			}
		}		
		return rtn;    
	}	
}

/*
 * Builds image playlists for a viewer from three sources: caller-supplied name and URL lists, a
 * live folder listing fetched with the shared account sort settings, or already-fetched FsInfo or
 * EntryInfo lists. Each source except the first keeps only names ending in an image suffix. It
 * pairs each kept name with a preview-image URL from PresentHandler and flags the entry whose id
 * matches nowId as current.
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
 * ImgPlayer 產生播放清單用功能。
 * 
 * 
 * 
 */
public class GalleryHandler {
	
	/**
	 * 由 上層程式依照自己的資料格式 自行組成dispArr、urlArr。
	 * @param disp
	 * @param dispArr
	 * @param urlArr
	 * @return
	 */
	public static PlayList compose(String disp, ArrayList<String> dispArr, ArrayList<String> urlArr, Integer pos) {
		// Items are paired by index, so urlArr must be at least as long as dispArr or get throws;
		// an empty dispArr gives an empty list that still receives pos.
		PlayList rtn = new PlayList(disp,null);
		for (int i=0; i<dispArr.size(); i++ ) {
			rtn.addItem(new PlayItem(dispArr.get(i),urlArr.get(i)));
		}
		rtn.setPosition(pos);
		return rtn;
	}
	
	public static PlayList getPlayList(
			String disp, String parentId,String nowId, 
			ApiConfig apicfg, boolean pageEnable, int pagesize, int page) {
		
		BaseHelper apihelper = new BrowseFolderHelper(parentId, ASUSWebstorage.accSetting.browseSort, ASUSWebstorage.accSetting.browseSortByDesc, pageEnable, pagesize, page);
		BrowseFolderResponse response;
		try {
			// A failure here returns null, while a non-zero status below returns an empty list, so
			// callers must handle both.
			response = (BrowseFolderResponse) apihelper.process(apicfg);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Only this path records parentId on the list; the convert methods pass null.
		PlayList list = new PlayList(disp,parentId);
		if (response.getStatus()==0) {
			Iterator<FileInfo> fitms = response.getFileList().iterator();
			PresentHandler handler = new PresentHandler();
			while (fitms.hasNext()) {
				FileInfo f = fitms.next();
				
				String fn = f.getDisplay();
				String sfn = fn.toLowerCase();
				// The suffix test lowercases first and checks without the dot, so "Photo.JPEG"
				// becomes "photo.jpeg" and passes.
				if ( sfn.endsWith("jpg") || sfn.endsWith("gif") || sfn.endsWith("png") || sfn.endsWith("jpeg") || sfn.endsWith("bmp") ) {
					// nowId must be non-null whenever an image matches, since equals is called on
					// it.
					list.addItem(new PlayItem(fn,handler.getPreviewImageUrl(f.getId(), apicfg)),nowId.equals(f.getId()));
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
			String fn = fsinfo.display;
			String sfn = fn.toLowerCase();
			if ( sfn.endsWith("jpg") || sfn.endsWith("gif") || sfn.endsWith("png") || sfn.endsWith("jpeg") || sfn.endsWith("bmp") ) {
				rtn.addItem(new PlayItem(fn,handler.getPreviewImageUrl(fsinfo.id, apicfg)),nowId.equals(fsinfo.id));			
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
			String sfn = fsinfo.getRawentryname().toLowerCase();
			if ( sfn.endsWith("jpg") || sfn.endsWith("gif") || sfn.endsWith("png") || sfn.endsWith("jpeg") || sfn.endsWith("bmp") ) {
				rtn.addItem(new PlayItem(fsinfo.getRawentryname(),handler.getPreviewImageUrl(fsinfo.getId(), apicfg)),nowId.equals(fsinfo.getId()));			
			}
		}		
		return rtn;    
	}	
}

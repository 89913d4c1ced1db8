/*
 * Base adapter for browsing file-system entries, backed by a public list field that add, remove,
 * getCount and getItem use instead of ArrayAdapter's own storage. Item ids are positions. It also
 * builds web-relay thumbnail URLs and holds a BrowseEventHandler, set through setEvenHandler, for
 * load-more and quick-menu events.
 */
package net.obmevia.aws.view.navigate;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import com.zallenor.utils.codec.Base64;

import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.handler.entity.FsInfo;

public class FsInfoArrayAdapter extends ArrayAdapter<FsInfo> {
	public Context ctx;
	protected final DateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	public List<FsInfo> list;
	public BrowseEventHandler browseEventHandler;

	public FsInfoArrayAdapter(Context context, int textViewResourceId,
			List<FsInfo> objects) {
		super(context, textViewResourceId, objects);

		ctx = context;
	}

	@Override
	public void add(FsInfo object) {
		list.add(object);
	}

	@Override
	public void remove(FsInfo object) {
		list.remove(object);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public FsInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so an entry's id changes when entries before it are added or
		// removed.
		return position;
	}

	/**
	 * Returns an empty string when apicfg is null. Otherwise a parameter string such as
	 * pfd=42,st=1,preview=1 for file 42 and size type 1 is Base64-encoded, URL-decoded, and put
	 * after the relay host and token, ending in .jpg with the session id as dis and ecd=1.
	 */
	public String getThumbnailUrl(ApiConfig apicfg, long targetFileId,
			int sizeType) {
		String ret = "";
		if (apicfg != null) {
			String pfd2 = null;
			String jsonParam2 = "pfd=" + targetFileId + ",st=" + sizeType
					+ ",preview=1";
			pfd2 = Base64.encodeToBase64String(jsonParam2);
			ret = "https://" + apicfg.getWebRelay() + "/webrelay/getresizedphoto/"
					+ apicfg.getToken() + "/"
					+ URLDecoder.decode(pfd2) + ".jpg?dis="
					+ ApiCookies.sid + "&ecd=1";
		}
		return ret;
	}

	public void setEvenHandler(BrowseEventHandler browseEventHandler) {
		this.browseEventHandler = browseEventHandler;
	}

	public interface BrowseEventHandler {
		boolean onBrowseMoreEvent();

		void onClickQuickMenu(View v);
	}
}

/*
 * Adapts a list of FsInfo entries into list rows for the browse, share, collaboration and search
 * screens, and the screen it runs in is chosen by testing the class of the Context it was built
 * with. The constructor and setFsInfosList filter the incoming entries through parseAndGetList,
 * which also decides whether the list is in recent-updated mode. In that mode getView inflates a
 * fresh row each time; otherwise it reuses tagged rows. Each row is bound through a
 * BrowserViewHolder, which gets the cancel and resume upload listeners. Selection is kept in hm
 * and isAllSelect, and star marks run a MarkTask through AddListener.
 */
package net.obmevia.aws.view.navigate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.segmented.SegmentedRadioGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.obmevia.aws.ansytask.GoMsgFilePreviewTask;
import net.obmevia.aws.ansytask.MarkTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.MessageInfoHelper;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;
import net.obmevia.aws.view.message.MessageInfoModel;
import net.obmevia.aws.view.search.ResultActivity;
import net.obmevia.aws.view.search.ResultStarTagActivity;
import net.obmevia.aws.view.sharefrom.AdvanceSharedBrowseActivity;
import net.obmevia.aws.view.sharefrom.ShareCollectionActivity;
import net.obmevia.aws.view.sharefrom.SharedBrowseActivity;
import net.obmevia.aws.view.sharefrom.setting.CollaborationBrowseActivity;
import net.obmevia.aws.view.sharefrom.setting.CollaborationEditBrowseActivity;
import net.obmevia.aws.view.sharefrom.setting.CollaborationEditByOthersBrowseActivity;

public class BrowseAdapter extends FsInfoArrayAdapter {
	/**
	 * Selected entries keyed by list position. It stays null until selectAll or setHm fills it,
	 * and selectAll keys the entries 0 to n-1 in list order.
	 */
	public HashMap<Integer, FsInfo> hm;
	/**
	 * Flipped by each call to selectAll, so two calls in a row select everything and then clear
	 * the selection.
	 */
	private boolean isAllSelect;
	
	private boolean useStarMark;
	/**
	 * Layout resource for ordinary rows outside recent-updated mode; -1 means the default
	 * s_browse_item. Only getConvertView reads it, so it has no effect on recent-updated lists.
	 */
	private int noChgViewRes;
	
	private LayoutInflater _LayoutInflater;
	private ApiConfig _apicfg;
	/**
	 * getItemViewType returns 0 or TYPE_ITEM, so the two kinds fit within TYPE_TOTAL view types.
	 */
	private static final int TYPE_ITEM = 1;
	private static final int TYPE_TOTAL = 2;
	/**
	 * These values are both the numbers found in the comma-separated file filter setting and the
	 * indexes into _fileFilters.
	 */
	private static final int FILTER_DOC = 0;
	private static final int FILTER_PIC = 1;
	private static final int FILTER_MOV = 2;
	private static final int FILTER_MUS = 3;
	
	/**
	 * Self reference, so the inner listeners and the anonymous MarkTask can pass this adapter or
	 * reach its hm.
	 */
	private BrowseAdapter _browseAdapter;
	private boolean selectmode = false;
	private boolean busy = false;
	private Context _context;
	/**
	 * Allocated only when the context is a ResultStarTagActivity and stays null for any other
	 * screen, so getFileFilters can only be called there.
	 */
	private boolean[] _fileFilters;
	
	private String collOwnerId;	//for collaboration mark owner with entry id. in alarm message
	private boolean isOfflineUse;
	private DisplayImageOptions options;
	private boolean isCircle;
	
	/**
	 * True when the last list parsed held at least one separator entry; it routes getItemView to
	 * the path that always inflates a new row.
	 */
	private boolean _isRecentUpdatedList;
	
	/**
	 * The search bar is shown only when usesearch is true and a bar is given, and then a context
	 * implementing ISearch gets setSearchAction. Otherwise any given bar is hidden. The entry list
	 * is filtered last, after the image options are built.
	 */
	public BrowseAdapter( Context context, int textViewResourceId, List<FsInfo> objects , ApiConfig apicfg , boolean usesearch , View searchBar, boolean isCircle) {
		super(context, textViewResourceId, objects);
		_LayoutInflater = LayoutInflater.from(context);		
		_apicfg = apicfg;
		_browseAdapter = this;
		_context = context;
		selectmode = false;
		hm = null;
		isOfflineUse = false;
		isAllSelect = false;
		this.isCircle = isCircle;

		useStarMark = true;
		noChgViewRes = -1;
		if ( usesearch == true && searchBar != null ) {
			searchBar.setVisibility( View.VISIBLE );
			if ( _context instanceof ISearch ) {
				((ISearch)_context).setSearchAction();
			}
		} else {
			if ( searchBar != null ) {
				searchBar.setVisibility( View.GONE );
			}
		}
		options = getDisplayImageOptions();
		// The filtered copy, not objects itself, is stored in list.
		list = parseAndGetList(objects, isCircle);
		setupFileFiltersIfResultStarTagActivity(_context);
	}

	/**
	 * Parses the filter setting into flags. For example "0,2" sets the DOC and MOV flags. A part
	 * that is not a number is skipped by the inner catch, and numbers outside 0 to 3 fall through
	 * the switch. Any failure while reading or splitting the setting leaves all four flags false.
	 */
	private void setupFileFiltersIfResultStarTagActivity(Context context) {
		if(context instanceof ResultStarTagActivity) {
			_fileFilters = new boolean[4];
			try {
				String[] fileFilter = ASUSWebstorage.accSetting.filefilter.split(",");
				if ( fileFilter != null ) {
					for ( int i=0; i < fileFilter.length; i++ ) {
						try {
							int tmp = Integer.parseInt(fileFilter[i]);
							switch( tmp ) {
							case BrowseAdapter.FILTER_DOC: _fileFilters[BrowseAdapter.FILTER_DOC] = true; break;
							case BrowseAdapter.FILTER_PIC: _fileFilters[BrowseAdapter.FILTER_PIC] = true; break;
							case BrowseAdapter.FILTER_MOV: _fileFilters[BrowseAdapter.FILTER_MOV] = true; break; 
							case BrowseAdapter.FILTER_MUS: _fileFilters[BrowseAdapter.FILTER_MUS] = true; break;
							}
						} catch ( Exception e ) {
						}
					}
				}
			} catch( Exception e ) {
			}
		}
	}

	/**
	 * Image loader options: the list photo icon is shown while loading, for an empty URI and on
	 * failure. Images are cached on disk but not in memory, are scaled exactly to the view, and
	 * honour EXIF orientation.
	 */
	private DisplayImageOptions getDisplayImageOptions() {
		return new DisplayImageOptions.Builder()
        .showImageOnLoading( Res.drawable.icon_list_photo)
		.showImageForEmptyUri(Res.drawable.icon_list_photo)
		.showImageOnFail(Res.drawable.icon_list_photo)
		.considerExifParams(true)
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
	}

	/**
	 * Replaces the entries but does not call notifyDataSetChanged, so the caller must call it for
	 * the rows to redraw.
	 */
	public void setFsInfosList(List<FsInfo> fsInfos) {
		this.list = parseAndGetList(fsInfos, isCircle);
	}
	
	private List<FsInfo> parseAndGetList(List<FsInfo> objects, boolean isCircle)
	{
		// The flag is reset first, so a new list without separators takes the adapter out of
		// recent-updated mode.
		setRecentUpdatedList(false);
		for ( int i = 0; i < objects.size(); i++ )
		{
			if ( objects.get( i ).isEntryTypeSeparate() )
			{
				setRecentUpdatedList(true);
				break;
			}
		}
		
		List<FsInfo> desiredList = new ArrayList<FsInfo>();
		for (int i = 0; i < objects.size(); i++) {
			FsInfo fi = objects.get(i);
			// Privacy-risk entries are filtered only on these screens. In the two collaboration
			// edit screens with isCircle true, an entry stays only if its contributor equals the
			// current userid; with isCircle false it is dropped. On the shared, advance-shared and
			// result screens it is always dropped.
			if (isCollaborationEditByOthersBrowseActivity() || isCollaborationEditBrowseActivity() || isSharedBrowseActivity() || isAdvanceSharedBrowseActivity() || isResultActivity()) {
				if (fi.isprivacyrisk) {
					if (isCollaborationEditByOthersBrowseActivity() || isCollaborationEditBrowseActivity()) {
						if (!isCircle) {
							continue;
						} else {
							if (fi.contributor != null && fi.contributor.equals(_apicfg.userid)) {
								// the user's own contributions stay visible
							} else {
								continue;
							}
						}
					} else {
						continue;
					}
				}
			}
			// Share collection entries are kept only if display contains a colon, and the continue
			// skips the sync-folder check below for them.
			if (fi.isEntryTypeShareCollection()) {
				if (fi.display.contains(":")) {
					desiredList.add(fi);
				}
				continue;
			} else if (!(fi.id.equals(_apicfg.MySyncFolderId) && fi
					.isEntryTypeFolder())) {
				// Reached for every entry except a folder whose id equals MySyncFolderId; a
				// non-folder entry with that id is still kept.
				desiredList.add(fi);
			}
		}
		return desiredList;
	}
	

	/**
	 * Saved-search rows report type 0 and all other rows TYPE_ITEM, so the list hands a recycled
	 * row only to a position that uses the same layout.
	 */
	@Override
	public int getItemViewType(int position) {
		return getItem(position).isEntryTypeSavedSearch() ? 0 : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types, matching the 0 and TYPE_ITEM returned by getItemViewType.
		return TYPE_TOTAL;
	}
	
	/**
	 * A separator row binds only its title text.
	 */
	private BrowserViewHolder getSeparatorView(View convertView) {
		BrowserViewHolder vh = new BrowserViewHolder(this);
		vh.title = (TextView) convertView.findViewById(Res.id.toptext);
		return vh;
	}
	
	/**
	 * Each view is looked up before it is stored, so a saved-search layout without one of these
	 * views leaves that holder field null.
	 */
	private BrowserViewHolder getSavedSearchView(View convertView) {
		BrowserViewHolder vh = new BrowserViewHolder(this);
		if (convertView.findViewById(Res.id.toptext) != null) {
			vh.title = (TextView) convertView.findViewById(Res.id.toptext);
		}
		if (convertView.findViewById(Res.id.iconid) != null) {
			vh.icon = (ImageView) convertView.findViewById(Res.id.iconid);
		}
		vh = findBottomTextViews(convertView, vh);
		return vh;
	}

	/**
	 * Fills the subtitle and modified-date fields only when the layout has them, and returns the
	 * same holder it was given.
	 */
	public BrowserViewHolder findBottomTextViews(View convertView,
			BrowserViewHolder vh) {
		if (convertView.findViewById(Res.id.bottom_subtitle) != null) {
			vh.bottom_subTitle = (TextView) convertView
					.findViewById(Res.id.bottom_subtitle);
		}
		if (convertView.findViewById(Res.id.bottom_modifieddate) != null) {
			vh.bottom_modifiedDate = (TextView) convertView
					.findViewById(Res.id.bottom_modifieddate);
		}
		return vh;
	}
	
	/**
	 * Holder for ordinary rows in recent-updated mode. Unlike getBrowseView it binds the message
	 * icon, but not the upload layouts, center layout or creator text.
	 */
	private BrowserViewHolder getBrowseViewAtRecentUpdated(View convertView) {
		BrowserViewHolder vh = new BrowserViewHolder(this);
		setProgressBarIfNeed(convertView, vh);
		if (convertView.findViewById(Res.id.iconid) != null) {
			vh.icon = (ImageView) convertView.findViewById(Res.id.iconid);
		}
		if (convertView.findViewById(Res.id.iconshare) != null) {
			vh.collectShare = (ImageView) convertView.findViewById(Res.id.iconshare);
		}
		if (convertView.findViewById(Res.id.icon_coll_share) != null) {
			vh.collShare = (ImageView) convertView.findViewById(Res.id.icon_coll_share);
		}
		if (convertView.findViewById(Res.id.toptext) != null) {
			vh.title = (TextView) convertView.findViewById(Res.id.toptext);
		}
		if (convertView.findViewById(Res.id.iconstar) != null) {
			vh.star = (ImageView) convertView.findViewById(Res.id.iconstar);
		}
		vh = findBottomTextViews(convertView, vh);
		if (convertView.findViewById(Res.id.s_browse_item_msg_img) != null) {
			vh.msg = (ImageView) convertView.findViewById(Res.id.s_browse_item_msg_img);
		}
		if (convertView.findViewById(Res.id.s_browse_item_multiversion_img) != null) {
			vh.multiVersion = (ImageView) convertView.findViewById(Res.id.s_browse_item_multiversion_img);
		}
		return vh;
	}
	
	/**
	 * Holder for ordinary rows outside recent-updated mode, including the upload status layouts
	 * and buttons that getItemView later wires to listeners.
	 */
	private BrowserViewHolder getBrowseView(View convertView) {
		BrowserViewHolder vh = new BrowserViewHolder(this);
		setProgressBarIfNeed(convertView, vh);
		if (convertView.findViewById(Res.id.centerLayout) != null) {
			vh.blockLayout = (View) convertView.findViewById(Res.id.centerLayout);		
		}
		if (convertView.findViewById(Res.id.file_detail_layout) != null) {
			vh.file_detail_layout = (View) convertView.findViewById(Res.id.file_detail_layout);		
		}
		if (convertView.findViewById(Res.id.uploading_layout) != null) {
			vh.uploading_layout = (View) convertView.findViewById(Res.id.uploading_layout);	
		}
		if (convertView.findViewById(Res.id.icon_re_upload) != null) {
			vh.icon_re_upload = (ImageView) convertView.findViewById(Res.id.icon_re_upload);	
		}
		if (convertView.findViewById(Res.id.icon_upload_cancel) != null) {
			vh.icon_upload_cancel = (ImageView) convertView.findViewById(Res.id.icon_upload_cancel);
		}		
		if (convertView.findViewById(Res.id.iconid) != null) {
			vh.icon = (ImageView) convertView.findViewById(Res.id.iconid);
		}
		if (convertView.findViewById(Res.id.iconshare) != null) {
			vh.collectShare = (ImageView) convertView.findViewById(Res.id.iconshare);
		}
		if (convertView.findViewById(Res.id.icon_coll_share) != null) {
			vh.collShare = (ImageView) convertView.findViewById(Res.id.icon_coll_share);
		}
		if (convertView.findViewById(Res.id.toptext) != null) {
			vh.title = (TextView) convertView.findViewById(Res.id.toptext);
		}
		if (convertView.findViewById(Res.id.creatertext) != null) {
			vh.createrText = (TextView) convertView.findViewById(Res.id.creatertext);
		}
		if (convertView.findViewById(Res.id.iconstar) != null) {
			vh.star = (ImageView) convertView.findViewById(Res.id.iconstar);
		}
		vh = findBottomTextViews(convertView, vh);
		if (convertView.findViewById(Res.id.s_browse_item_multiversion_img) != null) {
			vh.multiVersion = (ImageView) convertView.findViewById(Res.id.s_browse_item_multiversion_img);
		}
		return vh;
	}
	
	private BrowserViewHolder getViewHolderOfOthers(View convertView) {
		BrowserViewHolder vh = new BrowserViewHolder(this);
		if (convertView.findViewById(Res.id.toptext) != null) {
			vh.title = (TextView) convertView.findViewById(Res.id.toptext);
		}
		if (convertView.findViewById(Res.id.iconid) != null) {
			vh.icon = (ImageView) convertView.findViewById(Res.id.iconid);
		}
		return vh;
	}
	
	/**
	 * Binds both the platform progress bar and the upload progress bar when the layout has them.
	 */
	private void setProgressBarIfNeed(View convertView, BrowserViewHolder vh) {
		if (convertView.findViewById(android.R.id.progress) != null) {
			vh.progressBar = (ProgressBar) convertView.findViewById(android.R.id.progress);
		}
		if (convertView.findViewById(Res.id.upload_progressbar) != null) {
			vh.upload_progressbar = (ProgressBar) convertView.findViewById(Res.id.upload_progressbar);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(convertView, position);
	}

	/**
	 * Gets the row for a position. In recent-updated mode a new row and holder are made on every
	 * call and convertView is ignored. Otherwise a recycled row is reused through its tagged
	 * holder. After that the message icon, the position, the display of the entry and the upload
	 * listeners are bound.
	 */
	private View getItemView(View convertView, int position) {
		BrowserViewHolder vh = null;
		FsInfo fi = getItem(position);
		if (isRecentUpdatedList()) {
			convertView = getConvertViewAtRecentUpdated(fi);
			vh = getBrowseItemViewAtRecentUpdated(convertView, fi);
			convertView.setTag(vh);
		} else {
			// A recycled view is reused only if it carries a holder. The view type keeps its
			// layout matched to the entry type at this position.
			if (convertView != null && convertView.getTag() != null) {
				vh = (BrowserViewHolder) convertView.getTag();
				// A holder left with broseState 1 is reset to -1 and its icon shown again before
				// it is rebound.
				if (vh.broseState == 1) {
					vh.broseState = -1;
					vh.icon.setVisibility(View.VISIBLE);
				}
			} else {
				convertView = getConvertView(fi);
				vh = getBrowseItemView(convertView, fi);
				convertView.setTag(vh);
			}
		}

		if (vh.blockLayout != null) {
			// Tags the block layout with the id followed by the display name, e.g. id "12" and
			// display "a.txt" give "12a.txt".
			vh.blockLayout.setTag(fi.id + fi.display);
		}
		
		// The message icon is wired only on the collaboration edit-by-others screen and the plain
		// browse screen.
		if (isCollaborationEditByOthersBrowseActivity() || isBrowseActivity()) {
			setupMessageViewIfNeed(vh, position, fi);
		}
		
		// The position is recorded before display so the holder knows its index while binding.
		vh.setIndexOfList(position);
		vh.display(fi, _apicfg,
				options);

		if(vh.icon_upload_cancel != null){
			// A new listener is made on each bind with the current position and entry, so a
			// recycled row never acts on the entry it showed before.
			vh.icon_upload_cancel.setOnClickListener(new RemoveUploadListener(position, fi));
		}

		if(vh.icon_re_upload != null){
			vh.icon_re_upload.setOnClickListener(new ResumeUploadListener(position, fi, vh));
		}

		
		return convertView;

	}

	/**
	 * Adds the check, virus and privacy icons, then the download-done and message icons when the
	 * layout has them.
	 */
	public BrowserViewHolder setUpViewsBy(View convertView, BrowserViewHolder vh) {
		vh = setupViewsByConvertViewIsRecent(convertView, vh);
		if (convertView.findViewById(Res.id.browse_item_do_down_icon)!=null) {
			vh.dwDone = (ImageView) convertView.findViewById(Res.id.browse_item_do_down_icon);
		}
		if ( (_browseAdapter.getContext() instanceof CollaborationEditByOthersBrowseActivity) ) {
			vh.msg = (ImageView) convertView.findViewById(Res.id.s_browse_item_msg_img);
		}
		if (convertView.findViewById(Res.id.s_browse_item_msg_img) != null) {
			vh.msg = (ImageView) convertView.findViewById(Res.id.s_browse_item_msg_img);
		}
		return vh;
	}

	/**
	 * Shows the message icon and tags it "msg_img", so AddListener takes its msg_img branch
	 * instead of starting a MarkTask. The icon is set to the no-message image when the entry has
	 * no stored message or its message is read. For an unread one, the image already in the view
	 * is left as it is.
	 */
	private void setupMessageViewIfNeed(BrowserViewHolder vh, int position, FsInfo fi) {
		if (vh.msg != null) {
			vh.msg.setVisibility(View.VISIBLE);
			vh.msg.setTag("msg_img");
			vh.msg.setOnClickListener(new AddListener(vh.msg, position));
			MessageInfoModel mimodel = MessageInfoHelper.getMessageInfoByEntryId(_context, fi.id);
			if ( (mimodel == null) || (mimodel != null && mimodel.isRead()) ) 
				vh.msg.setImageResource(Res.drawable.icon_message_non);
		}
	}

	/**
	 * Same choice of holder as getBrowseItemView, but for recent-updated rows it adds only the
	 * check, virus and privacy icons.
	 */
	private BrowserViewHolder getBrowseItemViewAtRecentUpdated(View convertView,FsInfo fi) {
		BrowserViewHolder vh = null;
		
		if ( fi.isEntryTypeSavedSearch() || fi.isEntryTypeSeparate() ) {
			if( fi.isEntryTypeSeparate() ) {
				vh = getSeparatorView(convertView);
			} else {
				if( fi.isEntryTypeSavedSearch() ) {
					vh = getSavedSearchView(convertView);
				} else {
					vh = getViewHolderOfOthers(convertView);
				}
			}
		} else {
			vh = getBrowseViewAtRecentUpdated(convertView);
		}
		vh = setupViewsByConvertViewIsRecent(convertView, vh);
		return vh;
	}
	
	public BrowserViewHolder setupViewsByConvertViewIsRecent(View convertView, BrowserViewHolder vh) {
		if (convertView.findViewById(Res.id.btn_check) != null) {
			vh.btn_check = (ImageView) convertView.findViewById(Res.id.btn_check);
		}
		if (convertView.findViewById(Res.id.s_browse_item_virus_img) != null) {
			vh.virusImg = (ImageView) convertView.findViewById(Res.id.s_browse_item_virus_img);
		}
		if (convertView.findViewById(Res.id.s_browse_item_privacyrisk_img) != null) {
			vh.privacyrisk = (ImageView) convertView.findViewById(Res.id.s_browse_item_privacyrisk_img);
		}
		return vh;
	}
	
	/**
	 * Chooses the layout for recent-updated mode: separators and saved searches get their own
	 * layouts, and every other entry gets s_browse_item whatever noChgViewRes holds.
	 */
	private View getConvertViewAtRecentUpdated(FsInfo fi) {
		View convertView = null;
		if ( fi.isEntryTypeSavedSearch() || fi.isEntryTypeSeparate() ) {
			if( fi.isEntryTypeSeparate() ) {
				convertView = _LayoutInflater.inflate(Res.layout.s_separate_item,
        				null);
			} else {
				if( fi.isEntryTypeSavedSearch() ) {
					convertView = _LayoutInflater.inflate(Res.layout.s_search_save_item,
		    				null);
				} else {
					convertView = _LayoutInflater.inflate(Res.layout.s_search_save_item,
		    				null);
				}
			}
		} else {
			convertView = _LayoutInflater.inflate(Res.layout.s_browse_item, null);
		}
		return convertView;
	}

	/**
	 * Like getConvertView for recent-updated rows, except ordinary entries use noChgViewRes when
	 * it is set.
	 */
	private View getConvertView(FsInfo fi) {
		View convertView = null;
		if ( fi.isEntryTypeSavedSearch() || fi.isEntryTypeSeparate() ) {
			if( fi.isEntryTypeSeparate() ) {
				convertView = _LayoutInflater.inflate(Res.layout.s_separate_item,
        				null);
			} else {
				if( fi.isEntryTypeSavedSearch() ) {
					convertView = _LayoutInflater.inflate(Res.layout.s_search_save_item,
		    				null);
				} else {
					convertView = _LayoutInflater.inflate(Res.layout.s_search_save_item,
		    				null);
				}
			}
		} else {
			if ( noChgViewRes == -1 ) {
				convertView = _LayoutInflater.inflate(Res.layout.s_browse_item, null);
			} else {
				convertView = _LayoutInflater.inflate(noChgViewRes, null);
			}
		}
		return convertView;
	}
	
	/**
	 * Builds the holder for a newly inflated row by entry type, then lets setUpViewsBy add the
	 * shared icons.
	 */
	private BrowserViewHolder getBrowseItemView(View convertView, FsInfo fi) {
		BrowserViewHolder vh = null;
		if ( fi.isEntryTypeSavedSearch() || fi.isEntryTypeSeparate() ) {
			if( fi.isEntryTypeSeparate() ) {
				vh = getSeparatorView(convertView);
			} else {
				if( fi.isEntryTypeSavedSearch() ) {
					vh = getSavedSearchView(convertView);
				} else {
					vh = getViewHolderOfOthers(convertView);
				}
			}
		} else {
			vh = getBrowseView(convertView);
		}
		vh = setUpViewsBy(convertView, vh);
		return vh;
	}

	/**
	 * Click handler for the star and message icons. A view with no tag starts a star-mark MarkTask
	 * for the entry, unless a mark is already in progress. On the three collaboration screens the
	 * mark runs only when collaborationOffline is non-zero; otherwise a warning dialog is shown
	 * instead.
	 */
	public class AddListener implements View.OnClickListener {
		public ImageView starIcon;
		public int position;

		public AddListener(ImageView starIcon, int position) {
			this.starIcon = starIcon;
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			// The entry is looked up at click time from the stored position.
			final FsInfo fi = getItem( (int)position);

			if (view.getTag() == null) {
				// do mark
				if ( fi.isMarkProcessing == true ) {
					// if 已標記中，不需再做其他動作
				} else {
					if(isCollaborationBrowseActivity() || isCollaborationEditBrowseActivity() || isCollaborationEditByOthersBrowseActivity()){
						if(_apicfg.collaborationOffline != 0){
							MarkTask mt = new MarkTask( _context, _apicfg, _browseAdapter, position ) {
								protected void successStarMark() {
									super.successStarMark();
									// The "first_star" flag in the "aws" preferences is cleared on
									// the first successful mark, so the hint dialog can appear at
									// most once. It is shown only when enableDownloadAndOpen is 1,
									// but the flag is cleared even when the dialog is not shown.
									SharedPreferences sp = _context.getSharedPreferences( "aws", 0 );
									if ( sp.getBoolean("first_star", true) == true ) {
										sp.edit().putBoolean( "first_star", false).commit();
										AlertDialog ad = getFirstStarDialog(_context);
										if(_apicfg.enableDownloadAndOpen == 1){
											ad.show();
										}
									}
								}
							};
							// The task runs with a single null argument.
							mt.execute(null, (Void [])null);
						}else{
							AlertDialog.Builder adb = new AlertDialog.Builder(_context);
							adb.setTitle(Res.string.dialog_warning);
							adb.setMessage(Res.string.msg_tag_collaboration_offline_unavailable);
							adb.setPositiveButton(Res.string.Btn_confirm, null);
							AlertDialog ad = adb.create();
							ad.show();
						}
					}else{
						MarkTask mt = new MarkTask( _context, _apicfg, _browseAdapter, position ) {
							protected void successStarMark() {
								super.successStarMark();
								SharedPreferences sp = _context.getSharedPreferences( "aws", 0 );
								if ( sp.getBoolean("first_star", true) == true ) {
									sp.edit().putBoolean( "first_star", false).commit();
									AlertDialog ad = getFirstStarDialog(_context);
									if(_apicfg.enableDownloadAndOpen == 1){
										ad.show();
									}
								}
							}
						};
						mt.execute(null, (Void [])null);
					}
				}
			} 
			else if ( view.getTag().equals("msg_img")) {
			}
		}
	}
	
	/**
	 * Attaches a new AddListener, which keeps the icon and the position it was given.
	 */
	public void starClickListener(ImageView starIcon, int position) {
		AddListener al = new AddListener( starIcon, position ); 
		starIcon.setOnClickListener(al);
	}
	
	public boolean isCollaborationBrowseActivity() {
		return _context instanceof CollaborationBrowseActivity;
	}
	
	public boolean isCollaborationEditByOthersBrowseActivity() {
		return _context instanceof CollaborationEditByOthersBrowseActivity;
	}
	
	private boolean isCollaborationEditBrowseActivity() {
		return _context instanceof CollaborationEditBrowseActivity;
	}
	
	public boolean isSharedBrowseActivity() {
		return _context instanceof SharedBrowseActivity;
	}
	
	public boolean isShareCollectionActivity() {
		return _context instanceof ShareCollectionActivity;
	}
	
	private boolean isAdvanceSharedBrowseActivity() {
		return _context instanceof AdvanceSharedBrowseActivity;
	}
	private boolean isResultActivity() {
		return _context instanceof ResultActivity;
	}
	
	public boolean isBrowseActivity() {
		return _context instanceof BrowseActivity;
	}
	
	public boolean isSelectTargetFolderActivity() {
		return _context instanceof SelectTargetFolderActivity;
	}
	
	/**
	 * Clears any existing selection, then either ends select-all, leaving hm empty, or builds a
	 * new map of every entry by position. For example, three entries give keys 0, 1 and 2. It
	 * redraws either way.
	 */
	public void selectAll() {
		if ( hm != null ) {
			hm.clear();
		}
		if ( isAllSelect ) {
			isAllSelect = false;
		} else {
			hm = new HashMap<Integer, FsInfo>();
			
			Iterator<FsInfo> items = list.iterator();
			int i=0;
			while ( items.hasNext() ) {	
				FsInfo fi = items.next();
				// _browseAdapter is this adapter, so this fills the hm just created.
				_browseAdapter.hm.put(i, fi);
				i++;
			}
			isAllSelect = true;
		}
		notifyDataSetChanged();
	}

	public boolean isOfflineUsed() {
		return isOfflineUse;
	}

	public void setOfflineUse(boolean isOfflineUse) {
		this.isOfflineUse = isOfflineUse;
	}

	

	public String getCollOwnerId() {
		return collOwnerId;
	}

	public void setCollOwnerId(String collOwnerId) {
		this.collOwnerId = collOwnerId;
	}

	public boolean isAllSelect() {
		return isAllSelect;
	}

	public void setAllSelect(boolean isAllSelect) {
		this.isAllSelect = isAllSelect;
	}

	public boolean isUseStarMark() {
		return useStarMark;
	}

	public void setUseStarMark(boolean useStarMark) {
		this.useStarMark = useStarMark;
	}

	public int getNoChgViewRes() {
		return noChgViewRes;
	}

	public void setNoChgViewRes(int noChgViewRes) {
		this.noChgViewRes = noChgViewRes;
	}

	public boolean isSelectmode() {
		return selectmode;
	}

	public void setSelectmode(boolean selectmode) {
		this.selectmode = selectmode;
	}
	
	/**
	 * idx should be one of the FILTER_ constants, 0 to 3.
	 */
	public boolean getFileFilters ( int idx ) {
		return _fileFilters[idx];
	}

	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public HashMap<Integer, FsInfo> getHm() {
		return hm;
	}

	public void setHm(HashMap<Integer, FsInfo> hm) {
		this.hm = hm;
	}

	protected class SearchViewHolder {
		EditText searchEdit;
		SegmentedRadioGroup searchModeGroup;			
		ImageButton searchBtn;
		ImageButton cancelBtn;
	}

	/**
	 * Returns the Context given to the constructor, which every screen check in this class tests.
	 */
	@Override
	public Context getContext() {
		return _context;
	}
	
	private boolean isRecentUpdatedList()
	{
		return _isRecentUpdatedList;
	}

	private void setRecentUpdatedList(boolean isRecentUpdatedList)
	{
		this._isRecentUpdatedList = isRecentUpdatedList;
	}

	/**
	 * Opens the message preview for an entry. When no owner id is set, it falls back to the userid
	 * of api config "0" and keeps it for later calls. An unread stored message is opened as is.
	 * Otherwise a new message model of type 1.0 is built from the entry and the owner, and that
	 * task gets true as its last argument.
	 */
	public void goMsgAction(FsInfo fi) {
		if(collOwnerId == null)
			collOwnerId = ASUSWebstorage.getApiCfg("0").userid;
		
		if(collOwnerId != null){
			MessageInfoModel mimodel = MessageInfoHelper.getMessageInfoByEntryId(_context, fi.id);
			
			if((mimodel != null) && !mimodel.isRead()){
				GoMsgFilePreviewTask dt = new GoMsgFilePreviewTask(_context,_apicfg,mimodel,false); 
				dt.execute(null, (Void [])null);
			}else{
				MessageInfoModel model = new MessageInfoModel();
				model.setEntryId(fi.id);
				model.setIsFolder(fi.isEntryTypeFolder());
				model.setType(1.0);
				model.setOwner(collOwnerId);
				model.setFname(fi.display);
				GoMsgFilePreviewTask dt = new GoMsgFilePreviewTask(_context,_apicfg,model,true); 
				dt.execute(null, (Void [])null);
			}
		}
		
	}
	
	/**
	 * Builds the one-time hint shown after the first successful star mark; the caller decides
	 * whether to show it.
	 */
	private AlertDialog getFirstStarDialog( Context ctx ) {
		AlertDialog.Builder adb = new AlertDialog.Builder(ctx); 
		adb.setMessage(Res.string.dialog_msg_file_add_to_offline);
		adb.setPositiveButton(Res.string.Btn_confirm, null);
		AlertDialog ad = adb.create();
		return ad;
	}

	/**
	 * Each refresh also calls setSearchAction again when the context implements ISearch, after the
	 * base class has notified the list.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if ( _context instanceof ISearch ) {
			((ISearch)_context).setSearchAction();
		}
		Log.e("BrowseAdapter","changed");
	}
	
	/**
	 * Removes a queued upload's row and its queue record, and restarts the upload task if that
	 * item is the one being uploaded. The queue id is the negated entry id, so fi.id must parse as
	 * a long: "-15" gives upload id 15.
	 */
	public class RemoveUploadListener implements View.OnClickListener
	{
		public int position;
		public FsInfo fi;

		public RemoveUploadListener(int position, FsInfo fi)
		{
			this.position = position;
			this.fi = fi;
		}

		@Override
		public void onClick(View view)
		{
			// The row is removed by the position captured at bind time, before the queue record is
			// deleted.
			list.remove(position);
			notifyDataSetChanged();
			long uploadId = ((long)Long.parseLong(fi.id)) * -1;
			UploadQueueHelper.removeUploadItem(ctx, uploadId);
			//Upload Progress bar
			if(AWSUploader.uploadingItem != null && uploadId == AWSUploader.uploadingItem.idx){//Remove currentItem in progress bar
				AWSUploader.restartUploadTask(ctx);
			}
		}
	}
	
	/**
	 * Requeues a stalled or failed upload and updates the row at once without a full refresh.
	 */
	public class ResumeUploadListener implements View.OnClickListener
	{
		public int position;
		public FsInfo fi;
		public BrowserViewHolder holder;

		public ResumeUploadListener(int position, FsInfo fi, BrowserViewHolder vh)
		{
			this.position = position;
			this.fi = fi;
			this.holder = vh;
		}

		@Override
		public void onClick(View view)
		{
			long uploadId = ((long)Long.parseLong(fi.id)) * -1;
			UploadItem itm = UploadQueueHelper.getUploadQueueItem(ctx, uploadId);
			// Items with status above 0 or equal to -2 get 1, others get -2. For example, status
			// -1 gives -2 and status 3 gives 1. When no upload is running, the status is always 1.
			int updateStatus = itm.status > 0 || itm.status == -2 ? 1 : -2;
			if (!AWSUploader.isUploading || AWSUploader.uploadingItem == null)
				updateStatus = 1;
			
			UploadQueueHelper.updateItemStatus(ctx.getApplicationContext(), itm.idx, updateStatus, itm.uploadFileName, itm.uploadFileId);
			
			// Reloads the app-wide upload list from the queue for this user and device, so it
			// reflects the new status.
			ASUSWebstorage.uploadList = UploadQueueHelper.getAllUploadQueueItem(ctx.getApplicationContext(), _apicfg.userid, _apicfg.deviceId);
			
			// Only the item being uploaded with the new status -2 restarts the upload task. Every
			// other case starts a task only if none is running.
			if(AWSUploader.uploadingItem != null && itm.idx == AWSUploader.uploadingItem.idx && updateStatus == -2){
				AWSUploader.restartUploadTask(ctx);
				fi.icon = Res.drawable.ic_icon_list_uploading;
				holder.icon.setImageResource(Res.drawable.ic_icon_list_uploading);
				holder.bottom_subTitle.setText(Res.string.dialog_upload_waiting);
				holder.icon_re_upload.setVisibility(View.GONE);
			}else{
				// 檢查是否有上傳Task再執行, 沒有上傳Task時, 獨立開啟uploadFiles.. 

				synchronized	(ASUSWebstorage.uploadTaskLock) {
					if ( ASUSWebstorage.uploadTasking == false ) {
						// notify is legal here only because the synchronized block holds the
						// lock's monitor; it wakes one thread waiting on that lock before the task
						// starts.
						ASUSWebstorage.uploadTaskLock.notify();	
						AWSUploader.isUploading = true;
						AWSUploader.startUploadTask(ctx,true);	
					}
				}
				
				// fi.icon is changed as well as the view, so a later rebind of this entry shows
				// the same uploading icon.
				fi.icon = Res.drawable.ic_icon_list_uploading;
				holder.icon.setImageResource(Res.drawable.ic_icon_list_uploading);
				holder.bottom_subTitle.setText(Res.string.dialog_upload_waiting);
				holder.icon_re_upload.setVisibility(View.GONE);
			}
		}
	}


}

/*
 * Shows file-system entries (FsInfo) as rows of a browse list for several host activities, and
 * reacts to taps on rows that are waiting to upload. parseAndGetList filters the incoming entries
 * and sets the recent-updated flag. getItemView reads that flag to choose between always inflating
 * a new row and reusing a recycled one, then picks a layout and a matching holder builder by entry
 * type. The row's holder then draws the entry. The list, the recent-updated flag, the cached
 * unread-message drawable and the selection map hm are shared across binds. parseAndGetList must
 * run before any row is drawn, because the constructor and setFsInfosList are the only places that
 * set the flag.
 */
package com.zallenor.asuswebstorage.view.navigate;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.zallenor.asuswebstorage.ansytask.GoFileMessagePreviewTask;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.sqlite.helper.MessageInfoHelper;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;
import com.zallenor.asuswebstorage.view.message.MessageInfoModel;
import com.zallenor.asuswebstorage.view.search.ResultActivity;
import com.zallenor.asuswebstorage.view.search.ResultStarTagActivity;
import com.zallenor.asuswebstorage.view.sharefrom.AdvanceSharedBrowseActivity;
import com.zallenor.asuswebstorage.view.sharefrom.ShareCollectionActivity;
import com.zallenor.asuswebstorage.view.sharefrom.SharedBrowseActivity;
import com.zallenor.asuswebstorage.view.sharefrom.setting.CollaborationBrowseActivity;
import com.zallenor.asuswebstorage.view.sharefrom.setting.CollaborationEditBrowseActivity;
import com.zallenor.asuswebstorage.view.sharefrom.setting.CollaborationEditByOthersBrowseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;

public class BrowseAdapter extends FsInfoArrayAdapter {

	/**
	 * View type for every row that is not a saved search. getItemViewType returns 0 for saved
	 * searches, so only two types exist, matching TYPE_TOTAL.
	 */
	private static final int TYPE_ITEM =1;
    private static final int TYPE_TOTAL = 2;
	private LayoutInflater _LayoutInflater;
	private ApiConfig _apicfg;
	private Context _context;
	private boolean _isRecentUpdatedList;
	private BrowseAdapter _browseAdapter;

	private boolean selectmode = false;
	/**
	 * Selected rows keyed by their row index. It is null until selectAll or setHm fills it.
	 */
	public HashMap<Integer, FsInfo> hm;
	private boolean isOfflineUse;
	private String collOwnerId;
	private boolean isAllSelect;
	private boolean isCircle;
	private boolean useStarMark;
	/**
	 * Layout for ordinary rows in non-recent lists. -1 means the default item_main_browse layout.
	 */
	private int noChgViewRes;

	/**
	 * One flag per FILTER_* index, 0 to 3. It is allocated only when the host is a
	 * ResultStarTagActivity.
	 */
	private boolean[] _fileFilters;
	private boolean busy=false;


	private static final int FILTER_DOC = 0;
	private static final int FILTER_PIC = 1;
	private static final int FILTER_MOV = 2;
	private static final int FILTER_MUS = 3;


	/**
	 * The host context decides most behavior later: which entries are hidden, whether file filters
	 * are read, and whether message icons are wired.
	 */
	public BrowseAdapter(Context ctx, int layoutId, List<FsInfo> list,
						 ApiConfig apicfg, boolean showSearch, View searchView, boolean isCircle) {
		super(ctx, layoutId, list);
		_LayoutInflater = LayoutInflater.from(ctx);
		_apicfg = apicfg;
		_browseAdapter = this;
		_context = ctx;
		selectmode = false;
		hm = null;
		isOfflineUse = false;
		isAllSelect = false;
		this.isCircle = isCircle;
		useStarMark = true;
		noChgViewRes = -1;
		// A search view is shown only when showSearch is set and the view exists. A null
		// searchView is left untouched in both branches.
		if (showSearch && searchView != null) {
			searchView.setVisibility(View.VISIBLE);
			if (_context instanceof ISearch) {
				((ISearch) _context).setSearchAction();
			}
		} else if(searchView!=null){
			searchView.setVisibility(View.GONE);
		}
		// The image options are built before the list is parsed. Rows may be drawn as soon as the
		// list is in place.
		options = getDisplayImageOptions();
		this.list = parseAndGetList(list, isCircle);
		// This runs last because it reads _apicfg, which was set above.
		setupFileFiltersIfResultStarTagActivity(_context);
	}

	/**
	 * Reads the account's comma-separated filter setting into _fileFilters. For example, "0,2,x"
	 * sets only FILTER_DOC and FILTER_MOV. Numbers outside 0 to 3 match no case and are ignored.
	 * Unparsable parts are skipped one by one. Any failure reading the setting leaves all four
	 * flags false.
	 */
	private void setupFileFiltersIfResultStarTagActivity(Context ctx) {
		if(ctx instanceof ResultStarTagActivity){
			_fileFilters = new boolean[4];
			try {
				String fileFilter = ASUSWebstorage.getAccSetting(_apicfg.userid).filefilter;
				String[] filters = fileFilter.split(",");
				if(filters==null)return;
				for(int i=0; i<filters.length; i++){
					try {
						int filter = Integer.parseInt(filters[i]);
						switch(filter){
						case FILTER_DOC: _fileFilters[FILTER_DOC] = true; break;
						case FILTER_PIC: _fileFilters[FILTER_PIC] = true; break;
						case FILTER_MOV: _fileFilters[FILTER_MOV] = true; break;
						case FILTER_MUS: _fileFilters[FILTER_MUS] = true; break;
						}
					} catch (Exception ex) {
					}
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Shared by every row's display call: a file placeholder while loading, for an empty URI and
	 * on failure, disk caching only, and EXIF orientation applied.
	 */
	private DisplayImageOptions options;
	/**
	 * The msg icon's original drawable from the layout, captured once. It lets a row whose message
	 * is unread get back that image after a recycled row showed the read icon.
	 */
	private Drawable.ConstantState msgUnreadState;

	private DisplayImageOptions getDisplayImageOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_file_image)
				.showImageForEmptyUri(R.drawable.icon_file_image)
				.showImageOnFail(R.drawable.icon_file_image)
				.considerExifParams(true).cacheInMemory(false)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.build();
	}
	
	/**
	 * Replaces the list with a filtered copy and recomputes the recent-updated flag. It sends no
	 * change notification itself.
	 */
	public void setFsInfosList(List<FsInfo> infos) {
		this.list = parseAndGetList(infos, isCircle);
	}
	
	/**
	 * Builds a new list and leaves the input list untouched. First, the whole list counts as
	 * recent-updated if any entry is a separator.
	 */
	private List<FsInfo> parseAndGetList(List<FsInfo> infos, boolean isCircle) {
		setRecentUpdatedList(false);
		for (int i = 0; i < infos.size(); i++) {
			if (infos.get(i).isEntryTypeSeparate()) {
				setRecentUpdatedList(true);
				break;
			}
		}
		// In the loop below, shared-collection entries are kept only when their display text
		// contains a colon. Folder entries whose id is the empty string are dropped. Every other
		// entry that passes the privacy check is kept in order.
		List<FsInfo> repairList = new ArrayList<FsInfo>();
		for (int i = 0; i < infos.size(); i++) {
			FsInfo fsinfo = infos.get(i);
			// In shared, collaboration and result views, privacy-flagged entries are hidden
			// unless the current user contributed them to a circle collaboration
			if (((this.isCollaborationEditByOthersBrowseActivity()
					|| this.isCollaborationEditBrowseActivity()
					|| this.isSharedBrowseActivity() 
					|| this.isAdvanceSharedBrowseActivity() 
					|| this.isResultActivity()) && (fsinfo.isprivacyrisk || fsinfo.isprivacysuspect))
					&& ((!this.isCollaborationEditByOthersBrowseActivity() && !this.isCollaborationEditBrowseActivity()) || !isCircle || (fsinfo.contributor==null || !fsinfo.contributor.equals(_apicfg.userid))))
				continue;
			if (fsinfo.isEntryTypeShareCollection()){
				if(fsinfo.display.contains(":")){
					repairList.add(fsinfo);
				}
				
			}else if(fsinfo.id.equals("")&&fsinfo.isEntryTypeFolder()){}
			else
				repairList.add(fsinfo);
		}
		return repairList;
	}

	/**
	 * Separator rows need only the title text.
	 */
	private BrowserViewHolder getSeparatorView(View view) {
		BrowserViewHolder holder = new BrowserViewHolder(this);
		holder.title = (TextView) view.findViewById(R.id.toptext);
		return holder;
	}

	private BrowserViewHolder getSavedSearchView(View view) {
		BrowserViewHolder holder = new BrowserViewHolder(this);
		if (view.findViewById(R.id.toptext) != null) {
			holder.title = (TextView) view.findViewById(R.id.toptext);
		}
		if (view.findViewById(R.id.iconid) != null) {
			holder.icon = (ImageView) view.findViewById(R.id.iconid);
		}

		// A view missing a bottom text view leaves that holder field null. Each lookup below is
		// optional for the same reason, so one builder serves layouts with different sets of
		// views.
		BrowserViewHolder result = findBottomTextViews(view, holder);
		return result;
	}

    /**
     * Fills the subtitle and modified-date fields when the layout has them and returns the same
     * holder it was given.
     */
    public BrowserViewHolder findBottomTextViews(View view, BrowserViewHolder holder) {
        if (view.findViewById(R.id.bottom_subtitle) != null) {
            holder.bottom_subTitle = (TextView) view.findViewById(R.id.bottom_subtitle);
        }
        if (view.findViewById(R.id.bottom_modifieddate) != null) {
            holder.bottom_modifiedDate = (TextView) view.findViewById(R.id.bottom_modifieddate);
        }
        return holder;
    }

    /**
     * Holder for ordinary rows in a recent-updated list. Unlike getBrowseView, it also wires the
     * msg image and skips the creator text and upload controls.
     */
    private BrowserViewHolder getBrowseViewAtRecentUpdated(View view) {
		BrowserViewHolder holder = new BrowserViewHolder(this);
        setProgressBarIfNeed(view, holder);
		if (view.findViewById(R.id.iconid) != null) {
			holder.icon = (ImageView) view.findViewById(R.id.iconid);
		}
		if (view.findViewById(R.id.iconshare) != null) {
			holder.collectShare = (ImageView) view.findViewById(R.id.iconshare);
		}
		if (view.findViewById(R.id.icon_coll_share) != null) {
			holder.collShare = (ImageView) view.findViewById(R.id.icon_coll_share);
		}
		if (view.findViewById(R.id.toptext) != null) {
			holder.title = (TextView) view.findViewById(R.id.toptext);
		}
		if (view.findViewById(R.id.icon_menu) != null) {
			holder.menu = (ImageView) view.findViewById(R.id.icon_menu);
		}

		BrowserViewHolder result = findBottomTextViews(view, holder);
		// The msg icon is assigned here because recent lists never go through setUpViewsBy. This
		// path does not fill msgUnreadState.
		if (view.findViewById(R.id.s_browse_item_msg_img)!=null)
            result.msg = (ImageView) view.findViewById(R.id.s_browse_item_msg_img);

        if (view.findViewById(R.id.s_browse_item_multiversion_img)!=null)
            result.multiVersion = (ImageView) view.findViewById(R.id.s_browse_item_multiversion_img);

		return result;
	}
	
	/**
	 * Holder for ordinary rows in a normal list. It includes the upload-progress layout and the
	 * cancel and re-upload icons that getItemView attaches listeners to.
	 */
	private BrowserViewHolder getBrowseView(View view) {
		BrowserViewHolder holder = new BrowserViewHolder(this);
        setProgressBarIfNeed(view, holder);
		if(view.findViewById(R.id.centerLayout)!=null)
			holder.blockLayout = view.findViewById(R.id.centerLayout);

        if(view.findViewById(R.id.file_detail_layout)!=null)
            holder.file_detail_layout = view.findViewById(R.id.file_detail_layout);

        if(view.findViewById(R.id.uploading_layout)!=null)
            holder.uploading_layout = view.findViewById(R.id.uploading_layout);

        if(view.findViewById(R.id.icon_re_upload)!=null)
            holder.icon_re_upload = (ImageView) view.findViewById(R.id.icon_re_upload);

        if(view.findViewById(R.id.icon_upload_cancel)!=null)
            holder.icon_upload_cancel = (ImageView) view.findViewById(R.id.icon_upload_cancel);

		if (view.findViewById(R.id.iconid) != null) {
			holder.icon = (ImageView) view.findViewById(R.id.iconid);
		}
		if (view.findViewById(R.id.iconshare) != null) {
			holder.collectShare = (ImageView) view.findViewById(R.id.iconshare);
		}
		if (view.findViewById(R.id.icon_coll_share) != null) {
			holder.collShare = (ImageView) view.findViewById(R.id.icon_coll_share);
		}
		if (view.findViewById(R.id.toptext) != null) {
			holder.title = (TextView) view.findViewById(R.id.toptext);
		}
		if (view.findViewById(R.id.creatertext) != null) {
			holder.createrText = (TextView) view.findViewById(R.id.creatertext);
		}
		if (view.findViewById(R.id.icon_menu) != null) {
			holder.menu = (ImageView) view.findViewById(R.id.icon_menu);
		}
		BrowserViewHolder result = findBottomTextViews(view, holder);
        if (view.findViewById(R.id.s_browse_item_multiversion_img)!=null)
            result.multiVersion = (ImageView) view.findViewById(R.id.s_browse_item_multiversion_img);


        return result;
	}



	/**
	 * Fallback holder with only title and icon. Given the three entry-type branches before it, its
	 * caller reaches it only if none of them match.
	 */
	private BrowserViewHolder getViewHolderOfOthers(View view) {
		BrowserViewHolder holder = new BrowserViewHolder(this);
		if (view.findViewById(R.id.toptext) != null) {
			holder.title = (TextView) view.findViewById(R.id.toptext);
		}
		if (view.findViewById(R.id.iconid) != null) {
			holder.icon = (ImageView) view.findViewById(R.id.iconid);
		}
		return holder;
	}


    /**
     * Both bars are optional. A layout may hold a general progress bar, an upload bar, both or
     * neither.
     */
    private void setProgressBarIfNeed(View view, BrowserViewHolder holder) {
        if (view.findViewById(R.id.progress) != null) {
            holder.progressBar = (ProgressBar) view.findViewById(R.id.progress);
        }
        if (view.findViewById(R.id.upload_progressbar) != null) {
            holder.upload_progressbar = (ProgressBar) view.findViewById(R.id.upload_progressbar);
        }
    }

    /**
     * The recycled view is passed to getItemView, which decides whether to reuse it.
     */
    @Override
	public View getView(int i, View view, ViewGroup viewgroup) {
        return getItemView(view, i);
    }

    private View getItemView(View view, int i) {
		BrowserViewHolder holder;
		FsInfo fsinfo = getItem(i);
		// Rows of a recent-updated list are inflated fresh every time and never recycled. The list
		// mixes item, separator and saved-search layouts, while getItemViewType tells only saved
		// searches apart, so a recycled view could have the wrong layout.
		if (isRecentUpdatedList()) {
			view = getConvertViewAtRecentUpdated(fsinfo);
			holder = getBrowseItemViewAtRecentUpdated(view, fsinfo);
			view.setTag(holder);
		} else {
			// A recycled view without a holder tag is treated like a missing view and inflated
			// again.
			if(view == null || view.getTag()==null) {
				view = getConvertView(fsinfo);
				holder = getBrowseItemView(view, fsinfo);
				view.setTag(holder);
			} else {
				holder = (BrowserViewHolder) view.getTag();
				// A holder left with broseState 1 is set back to -1 and its icon shown again
				// before the new entry is bound.
				if(holder.broseState==1){
					holder.broseState=-1;
					holder.icon.setVisibility(View.VISIBLE);
				}
			}
		}
		

		// Tags the center block with id plus display name. For example, id "42" and name "a.txt"
		// give "42a.txt".
		if(holder.blockLayout!=null) holder.blockLayout.setTag(fsinfo.id+fsinfo.display);

		// Message icons are wired only for these two hosts. This runs before display, which draws
		// the entry.
		if ((isCollaborationEditByOthersBrowseActivity()||isBrowseActivity())){
			setupMessageViewIfNeed(holder, i, fsinfo);
		}
		holder.setIndexOfList(i);
		holder.display(fsinfo, _apicfg, options);

        // Listeners are replaced on every bind, so a recycled row's icons act on the entry now
        // shown there, at index i.
        if (holder.icon_upload_cancel!=null) {
            holder.icon_upload_cancel.setOnClickListener(new RemoveUploadListener(i, fsinfo));
        }

        if (holder.icon_re_upload!=null){
            holder.icon_re_upload.setOnClickListener(new ResumeUploadListener(i, fsinfo, holder));
        }

		return view;
	}

	/**
	 * Adds the icons shared with recent rows, then the download-done and message icons. For
	 * CollaborationEditByOthersBrowseActivity hosts, msg is looked up without a null check and may
	 * become null.
	 */
	public BrowserViewHolder setUpViewsBy(View view, BrowserViewHolder result) {
		result = setupViewsByConvertViewIsRecent(view, result);
        if (view.findViewById(R.id.browse_item_do_down_icon)!=null)
            result.dwDone = (ImageView) view.findViewById(R.id.browse_item_do_down_icon);

        if (_browseAdapter.getContext() instanceof CollaborationEditByOthersBrowseActivity) {
            result.msg = (ImageView) view.findViewById(R.id.s_browse_item_msg_img);
        }

        if (view.findViewById(R.id.s_browse_item_msg_img)!=null)
            result.msg = (ImageView) view.findViewById(R.id.s_browse_item_msg_img);
        // The drawable is captured only while msgUnreadState is still null and only on this
        // inflate path. That happens before setupMessageViewIfNeed replaces the image, so the
        // first row inflated with a msg icon supplies the layout's own picture.
        if (msgUnreadState == null && result.msg != null && result.msg.getDrawable() != null)
            msgUnreadState = result.msg.getDrawable().getConstantState();

		return result;
	}

	/**
	 * Row positions are captured in the click listener. The comment icon is changed only when no
	 * message is stored or the message is read; otherwise the layout's own image is restored.
	 */
	private void setupMessageViewIfNeed(BrowserViewHolder holder, int i, FsInfo fsinfo) {
		if (holder.msg != null){
			holder.msg.setVisibility(View.VISIBLE);
			holder.msg.setTag("msg_img");
			holder.msg.setOnClickListener(new AddListener(holder.msg,i));
			MessageInfoModel msgModel = MessageInfoHelper.getMessageInfoByEntryId(_context, fsinfo.id);
			if(msgModel==null || msgModel.isRead())
				holder.msg.setImageResource(R.drawable.icon_menu_comment);
			else if (msgUnreadState != null)
				holder.msg.setImageDrawable(msgUnreadState.newDrawable());
		}
	}

	/**
	 * Mirrors getBrowseItemView for recent lists. It adds only the shared status icons, not the
	 * download-done or msg lookups of setUpViewsBy.
	 */
	private BrowserViewHolder getBrowseItemViewAtRecentUpdated(View view, FsInfo fsinfo) {
		BrowserViewHolder result = null;
			if (!fsinfo.isEntryTypeSavedSearch() && !fsinfo.isEntryTypeSeparate())
				result = getBrowseViewAtRecentUpdated(view);
			else if (fsinfo.isEntryTypeSeparate())
				result = getSeparatorView(view);
			else if (fsinfo.isEntryTypeSavedSearch())
				result = getSavedSearchView(view);
			else {
				result = getViewHolderOfOthers(view);
			}
		result = setupViewsByConvertViewIsRecent(view, result);
		return result;
	}

	/**
	 * Looks up the star, check, virus and privacy icons shared by both list kinds. Each is
	 * assigned only when present in the layout.
	 */
	public BrowserViewHolder setupViewsByConvertViewIsRecent(View view, BrowserViewHolder result) {
		if (view.findViewById(R.id.s_browse_item_star_img)!=null) {
			result.starImg = (ImageView)view.findViewById(R.id.s_browse_item_star_img);
		}

		if(view.findViewById(R.id.btn_check)!=null)
			result.btn_check = (ImageView)view.findViewById(R.id.btn_check);



		if (view.findViewById(R.id.s_browse_item_virus_img)!=null) {
			result.virusImg = (ImageView)view.findViewById(R.id.s_browse_item_virus_img);
		}

		if (view.findViewById(R.id.s_browse_item_privacyrisk_img)!=null) {
			result.privacyrisk = (ImageView) view.findViewById(R.id.s_browse_item_privacyrisk_img);
		}
		return result;
	}

	/**
	 * Recent lists always use item_main_browse for ordinary rows and ignore noChgViewRes.
	 */
	private View getConvertViewAtRecentUpdated(FsInfo fsinfo) {
		View result = null;
		if (!fsinfo.isEntryTypeSavedSearch() && !fsinfo.isEntryTypeSeparate())
			result = _LayoutInflater.inflate(R.layout.item_main_browse, null);
		else if (fsinfo.isEntryTypeSeparate())
			result = _LayoutInflater.inflate(R.layout.item_separate, null);
		else if (fsinfo.isEntryTypeSavedSearch())
			result = _LayoutInflater.inflate(R.layout.item_search_save, null);
		else
			result = _LayoutInflater.inflate(R.layout.item_search_save, null);
		return result;
	}

	/**
	 * Chooses the layout by entry type. Ordinary entries use noChgViewRes when it is set,
	 * separators use item_separate and saved searches use item_search_save.
	 */
	private View getConvertView(FsInfo fsinfo) {
		View result = null;
		if (!fsinfo.isEntryTypeSavedSearch() && !fsinfo.isEntryTypeSeparate()) {
            // A custom layout may lack some views. The holder builders check each lookup for null.
            if (noChgViewRes == -1) {
                result = _LayoutInflater.inflate(R.layout.item_main_browse, null);
            } else {
                result = _LayoutInflater.inflate(noChgViewRes, null);
            }
        }
		else if (fsinfo.isEntryTypeSeparate())
			result = _LayoutInflater.inflate(R.layout.item_separate, null);
		else if (fsinfo.isEntryTypeSavedSearch())
			result = _LayoutInflater.inflate(R.layout.item_search_save, null);
		else
			result = _LayoutInflater.inflate(R.layout.item_search_save, null);

		return result;
	}

	/**
	 * Builds the holder that matches the layout chosen by getConvertView for the same entry type.
	 */
	private BrowserViewHolder getBrowseItemView(View view, FsInfo fsinfo) {
		BrowserViewHolder result = null;
		if (!fsinfo.isEntryTypeSavedSearch() && !fsinfo.isEntryTypeSeparate())
			result = getBrowseView(view);
		else if (fsinfo.isEntryTypeSeparate())
			result = getSeparatorView(view);
		else if (fsinfo.isEntryTypeSavedSearch())
			result = getSavedSearchView(view);
		else {
			result = getViewHolderOfOthers(view);
		}

		result = setUpViewsBy(view, result);
		return result;
	}
	
	/**
	 * Gives the menu icon a click handler that passes the row index to the host.
	 */
	public void menuClickListener(ImageView imageView_menu, int index){
		imageView_menu.setOnClickListener(new AddListener(imageView_menu, index));
	}
	
	/**
	 * Forwards a tap on a row's icon to the host's onMenuClick with the row index captured at bind
	 * time. It is used for both the menu and the msg icons.
	 */
	public class AddListener implements View.OnClickListener {
		public ImageView menuIcon;
		public int position;
		public BrowseViewInterface viewInterface;

		/** A host without onMenuClick (not a BrowseViewInterface) leaves the click unanswered. */
		public AddListener(ImageView menuIcon, int position) {
			this.menuIcon = menuIcon;
			this.position = position;
			if (_context instanceof BrowseViewInterface)
				this.viewInterface = (BrowseViewInterface) _context;
		}

		@Override
		public void onClick(View v) {
			if (viewInterface != null)
				viewInterface.onMenuClick(position);
		}
	}
    /**
     * Cancels a queued upload shown as a row. The row's id holds the negated upload-queue index.
     */
    public class RemoveUploadListener implements View.OnClickListener {
        public int position;
        public FsInfo fi;

        public RemoveUploadListener(int position, FsInfo fi) {
            this.position = position;
            this.fi = fi;
        }

        @Override
        public void onClick(View v) {
            // The row at the bind-time index leaves the list and the view refreshes before the id
            // is parsed. A non-numeric id throws only after the row is gone.
            list.remove(position);
            notifyDataSetChanged();
            // For example, id "-15" becomes queue index 15.
            long uploadId = Long.parseLong(fi.id);
            uploadId *=-1;
            UploadQueueHelper.removeUploadItem(ctx, uploadId);
            // The running upload task is restarted only when the removed item is the one being
            // uploaded. Otherwise the uploader keeps working.
            if (AWSUploader.getUploadingItem() != null) {
                if (uploadId == AWSUploader.getUploadingItem().idx) {
                    AWSUploader.restartUploadTask(ctx);
                }
            }
        }
    }

    /**
     * Puts a failed or stopped upload back in the queue and restarts the uploader when it is idle.
     * It then shows the row as waiting.
     */
    public class ResumeUploadListener implements View.OnClickListener {
        public int position;
        public FsInfo fi;
        public BrowserViewHolder holder;

        public ResumeUploadListener(int position, FsInfo fi, BrowserViewHolder holder) {
            this.position = position;
            this.fi = fi;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Same id rule as RemoveUploadListener: the queue index is the negated row id.
            long uploadId = Long.parseLong(fi.id);
            uploadId *=-1;
            UploadItem ui = UploadQueueHelper.getUploadQueueItem(ctx, uploadId);
            // Status -2 while the uploader is busy with an item, -1 otherwise
            boolean uploaderBusy = ui.status <= 0 && ui.status != -2 && AWSUploader.getIsUploading()
                    && AWSUploader.getUploadingItem() != null;
            int status;
            // For example, status -1 while the uploader is running item 7 gives -2. A positive
            // status, or an idle uploader, gives -1.
            status = uploaderBusy?-2:-1;
            // The new status is stored first. Then the global upload list is reloaded from the
            // queue so the uploader sees the change.
            UploadQueueHelper.updateItemStatus(ctx.getApplicationContext(), ui.idx, status, ui.uploadFileName, ui.uploadFileId);
            ASUSWebstorage.uploadList = UploadQueueHelper.getAllUploadQueueItem(ctx.getApplicationContext(), _apicfg.userid, _apicfg.deviceId);
            if (AWSUploader.getUploadingItem() != null) {
                // This item is the one the uploader holds, and it was marked busy, so the running
                // task is restarted rather than a new one started.
                if (ui.idx == AWSUploader.getUploadingItem().idx && status==-2) {
                    AWSUploader.restartUploadTask(ctx);
                    fi.icon = R.drawable.icon_add_file;
                    holder.icon.setImageResource(R.drawable.icon_add_file);
                    holder.bottom_subTitle.setText(R.string.dialog_upload_waiting);
                    holder.icon_re_upload.setVisibility(View.GONE);
                } else {
                    // The lock must be held for notify, or the call throws. A new task is started
                    // only when no upload task is running.
                    synchronized (ASUSWebstorage.uploadTaskLock) {
                        if(ASUSWebstorage.uploadTasking==false){
                            ASUSWebstorage.uploadTaskLock.notify();
                            AWSUploader.setIsUploading(false);
                            AWSUploader.startUploadTask(ctx,true);
                        }
                    }
                    // The waiting icon is set on the entry as well as the row, and the re-upload
                    // button is hidden. All three branches end this way.
                    fi.icon = R.drawable.icon_add_file;
                    holder.icon.setImageResource(R.drawable.icon_add_file);
                    holder.bottom_subTitle.setText(R.string.dialog_upload_waiting);
                    holder.icon_re_upload.setVisibility(View.GONE);
                }
            } else {
                // With no current upload item, the same start-if-idle sequence runs under the
                // lock.
                synchronized (ASUSWebstorage.uploadTaskLock) {
                    if(ASUSWebstorage.uploadTasking==false){
                        ASUSWebstorage.uploadTaskLock.notify();
                        AWSUploader.setIsUploading(false);
                        AWSUploader.startUploadTask(ctx,true);
                    }
                }
                fi.icon = R.drawable.icon_add_file;
                holder.icon.setImageResource(R.drawable.icon_add_file);
                holder.bottom_subTitle.setText(R.string.dialog_upload_waiting);
                holder.icon_re_upload.setVisibility(View.GONE);
            }
        }
    }

	/**
	 * Each host check below is an instanceof test on the context, so subclasses of the named
	 * activity also match.
	 */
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
		return _context instanceof TargetFolderSelectActivity;
	}
	
	/**
	 * Toggles select-all. When all rows are selected, the map is emptied and the flag cleared.
	 * Otherwise a new map holds each row at its index, so 3 rows give keys 0, 1 and 2. An existing
	 * map is cleared first in either case, so callers holding it also see it empty.
	 */
	public void selectAll(){
		if (hm != null)
			hm.clear();

		if (isAllSelect) {
			this.isAllSelect = false;
		} else {
			hm = new HashMap<Integer, FsInfo>();
			int cnt = 0;
			for (FsInfo fi : this.list) {
				_browseAdapter.hm.put(cnt, fi);
				cnt++;
			}
			this.isAllSelect = true;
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
	 * Valid only for ResultStarTagActivity hosts, and key must be 0 to 3.
	 */
	public boolean getFileFilters(int key){
		return _fileFilters[key];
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

	@Override
	public Context getContext(){
		return _context;
	}

	protected class SearchViewHolder {
		ImageButton searchBtn;
		ImageButton cancelBtn;
		SegmentedRadioGroup searchModeGroup;
		EditText searchEdit;

	}

	private boolean isRecentUpdatedList() {
		return _isRecentUpdatedList;
	}


	
	private void setRecentUpdatedList(boolean _isRecentUpdatedList) {
		this._isRecentUpdatedList = _isRecentUpdatedList;
	}

	/**
	 * Opens the entry's message preview. A stored, unread message is reused. Otherwise a new
	 * message model of type 1.0 is built for the entry and the task's flag is set to true.
	 */
	public void goMsgAction(FsInfo fsinfo) {
		// With no collaboration owner set, the user of API config "0" is used. If that is also
		// null, nothing happens.
		if(collOwnerId==null){
			collOwnerId = ASUSWebstorage.getApiCfg("0").userid;
		}
		if(collOwnerId!=null){
			MessageInfoModel msgModel = MessageInfoHelper.getMessageInfoByEntryId(_context, fsinfo.id);
			if(msgModel==null || msgModel.isRead()){
				MessageInfoModel newMsgModel = new MessageInfoModel();
				newMsgModel.setEntryId(fsinfo.id);
				newMsgModel.setIsFolder(fsinfo.isEntryTypeFolder());
				newMsgModel.setType(1.0);
				newMsgModel.setOwner(collOwnerId);
				newMsgModel.setFname(fsinfo.display);
				new GoFileMessagePreviewTask(_context, _apicfg, newMsgModel, true).execute(null, (Void[]) null);
			}else{
				new GoFileMessagePreviewTask(_context, _apicfg, msgModel, false).execute(null, (Void[]) null);
			}
		}
	}

	/**
	 * Every data change also asks an ISearch host to set its search action again. selectAll and
	 * upload cancellation both pass through here.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (_context instanceof ISearch) {
			((ISearch) _context).setSearchAction();
		}
		Log.e("BrowseAdapter", "changed");
	}

    /**
     * Separators share TYPE_ITEM with ordinary rows. Recent-updated lists therefore inflate every
     * row rather than reuse views.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).isEntryTypeSavedSearch() ? 0 : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_TOTAL;
    }


}

/*
 * Turns the storage service's browse, search, share and collaboration API helpers into lists of
 * FsInfo entries for the UI. The older methods return them in a BrowseFolderModel and the newer
 * ones in a FolderBrowseReturn. A caller builds the handler with a Context and ApiConfig, which
 * checks the login at once, then calls one fetch method. Most fetch methods return a status-only
 * object for the API exceptions they recognise and null for other failures. The fields apiConfig
 * and errorMessage are shared across calls: validation and getSharedBrowseFunction replace
 * apiConfig, and failures leave a key or ">>"-prefixed message in errorMessage for
 * showErrorMessage to act on.
 */
package com.zallenor.asuswebstorage.handler;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.LoginHandler.AAAStatus;
import com.zallenor.asuswebstorage.handler.entity.CheckPrivilege;
import com.zallenor.asuswebstorage.handler.entity.FolderBrowseReturn;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.handler.entity.Search;
import com.zallenor.asuswebstorage.handler.entity.ShareCollection;
import com.zallenor.asuswebstorage.model.BrowseFolderModel;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;
import com.zallenor.asuswebstorage.utility.ItemFormatUtility;
import com.zallenor.asuswebstorage.view.component.MaterialDialogComponent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.BaseEntry;
import net.obmevia.aws.api.entity.BrowseFolderResponse;
import net.obmevia.aws.api.entity.Entry;
import net.obmevia.aws.api.entity.EntryInfo;
import net.obmevia.aws.api.entity.FileInfo;
import net.obmevia.aws.api.entity.FolderInfo;
import net.obmevia.aws.api.entity.FullTxtSearchEntryInfo;
import net.obmevia.aws.api.entity.FulltextQueryRequest;
import net.obmevia.aws.api.entity.FulltextQueryResponse;
import net.obmevia.aws.api.entity.FulltextSearchResponse;
import net.obmevia.aws.api.entity.GetEntryInfoResponse;
import net.obmevia.aws.api.entity.GetLatestChangeFilesResponse;
import net.obmevia.aws.api.entity.GetLatestUploadsResponse;
import net.obmevia.aws.api.entity.GetSharedEntriesResponse;
import net.obmevia.aws.api.entity.ListAclsResponse;
import net.obmevia.aws.api.entity.SharedEntry;
import net.obmevia.aws.api.exception.AAAException;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.BackupPCNotExistException;
import net.obmevia.aws.api.exception.EntryNotExistException;
import net.obmevia.aws.api.exception.HttpException;
import net.obmevia.aws.api.exception.NoPriorityException;
import net.obmevia.aws.api.exception.NotConfirmEmailException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.BrowseFolderHelper;
import net.obmevia.aws.api.helper.GetEntryInfoHelper;
import net.obmevia.aws.api.helper.GetLatestChangeFilesHelper;
import net.obmevia.aws.api.helper.GetLatestUploadsHelper;
import net.obmevia.aws.api.helper.GetSharedEntriesHelper;
import net.obmevia.aws.api.helper.ListAclsHelper;
import net.obmevia.aws.api.helper.OfflineFolderBrowseHelper;
import net.obmevia.aws.api.helper.OfflineGetLatestChangeFilesHelper;

/**
 * Holds mutable per-instance state, so one instance should serve one screen or task at a time;
 * concurrent calls would overwrite each other's apiConfig, errorMessage and cp.
 */
public class FolderBrowseHandler {
    private static final String TAG = FolderBrowseHandler.class.getSimpleName();
    /**
     * Read by getUploadFileDir and showErrorMessage; stays null with the no-argument constructor.
     */
    private Context context = null;
    /**
     * Starts as the config passed in, but a successful validation swaps it for ASUSWebstorage's
     * area "0" config, and getSharedBrowseFunction overwrites it for the entry's area.
     */
    private ApiConfig apiConfig = null;

    /**
     * Holds either an "err.*" key (set by validation or the search methods) or ">>" plus an
     * exception message; showErrorMessage reacts only to four of the keys, and an empty string
     * means no error was recorded.
     */
    public String errorMessage = "";
    // errorMessage as the constructor left it, for the callers that read errMsg after construction
    public String errMsg = "";
	/**
	 * Rebuilt for each folder and file in getFolderBrowseReturn and getOffLineFolderBrowseReturn
	 * from the current user, the entry's contributor, and the owner and privilege below.
	 */
	private CheckPrivilege cp;
	/**
	 * owner and privilege are null unless the four-argument constructor was used.
	 */
	private String owner;
	private String privilege;


    /**
     * Leaves context and apiConfig null, so any method that reads apiConfig.userid or context
     * needs one of the other constructors.
     */
    public FolderBrowseHandler() {
        super();
    }


    /**
     * Validation runs during construction, so by the time the object exists errorMessage already
     * holds the login outcome.
     */
    public FolderBrowseHandler(Context context, ApiConfig apiConfig) {
        super();
        this.errorMessage = "";
        this.context = context;
        this.apiConfig = apiConfig;

        // Starts the retry count at 0, allowing up to three validation attempts on AAAStatus.Err.
        validateApiConfig(this.apiConfig, 0);
        this.errMsg = this.errorMessage;
    }

	/**
	 * owner and privilege are set after the chained constructor has already validated the config,
	 * so validation never sees them.
	 */
	public FolderBrowseHandler(Context ctx, ApiConfig apicfg, String owner, String privilege) {
		this(ctx, apicfg);
		this.owner = owner;
		this.privilege = privilege;
	}


    /**
     * Checks the login state of apicfg and records the outcome in errorMessage; on OK or FREEZE it
     * swaps this.apiConfig for the global area "0" config. On Err it recurses with rtyCnt + 1:
     * attempts run at counts 0, 1 and 2, and at count 2 the test 2 + 1 >= 3 stops with
     * "err.connect". Statuses matched by none of the branches leave both errorMessage and
     * apiConfig unchanged.
     */
    private void validateApiConfig(ApiConfig apicfg, int rtyCnt) {
        AAAStatus status = LoginHandler.validateApiCfg(apicfg);
        // FREEZE still counts as usable here; only errorMessage records it, and showErrorMessage
        // later logs the user out for it.
        if (status == AAAStatus.OK || status == AAAStatus.FREEZE) {
            if (status == AAAStatus.FREEZE)
                this.errorMessage = "err.login.freeze";
            else
                this.errorMessage = "";

            // Replaces the config with the cached area "0" one rather than keeping apicfg, so the
            // two may differ after this point.
            this.apiConfig = ASUSWebstorage.getApiCfg("0");
        } else {
            // An email-unconfirmed account gets the same "err.login.fail" key as a rejected login.
            if (status == AAAStatus.NG || status == AAAStatus.WAIT_FOR_EMAIL_COMFIRM) {
                this.errorMessage = "err.login.fail";
            } else if (status == AAAStatus.Err) {
                if (rtyCnt + 1 >= 3) {
                    this.errorMessage = "err.connect";
                } else {
                    validateApiConfig(apicfg, rtyCnt + 1);
                }
            }
        }
    }


    /**
     * Browses one page of a folder and fills browseFolderRequestModel in place: first any queued
     * uploads for that folder, then subfolders, then files. A null folder id returns null. The
     * four recognised exceptions return a new model with status 2, 218, 245 or 252. Any other
     * exception, or a response missing its folder or file list, returns null.
     */
    public BrowseFolderModel getBrowseFolderFunction(BrowseFolderModel browseFolderRequestModel, boolean isOffline, String xmlSavePath) {
        if (browseFolderRequestModel.getBrowseFolderId() == null)
            return null;

        long folder = 0;
        List<FsInfo> fsInfo = new ArrayList<>();
        // Only page 1 of a non-backup browse gets queued uploads, so they are not repeated on
        // later pages.
        if (!browseFolderRequestModel.isBackup() && browseFolderRequestModel.getBrowsePage() == 1) {
            try {
                // A non-numeric id fails to parse and only logs; folder stays 0, so uploads queued
                // for folder 0 are merged instead.
                folder = Long.parseLong(browseFolderRequestModel.getBrowseFolderId());
            } catch (Exception e) {
                AccessLogUtility.showErrorMessage(true, TAG, "convert value error", null);
            }
            fsInfo = getUploadFileDir(folder);
        }

        FolderInfo folderInfo;
        FileInfo fileInfo;
        BaseHelper helper;
        // A security app never uses the offline helper; in offline mode it falls back to
        // BrowseFolderHelper while still using this.apiConfig, because the area test below
        // requires !isOffline.
        if (isOffline && !ConfigUtility.isSecurityApp(context))
            helper = new OfflineFolderBrowseHelper(browseFolderRequestModel.getBrowseFolderId(),
                    browseFolderRequestModel.getSortBy().getInt(),
                    browseFolderRequestModel.getSortDirection().getInt(),
                    browseFolderRequestModel.isPageEnable(),
                    browseFolderRequestModel.getPageSize(),
                    browseFolderRequestModel.getBrowsePage(),
                    1,
                    xmlSavePath);
        else
            helper = new BrowseFolderHelper(browseFolderRequestModel.getBrowseFolderId(),
                    browseFolderRequestModel.getSortBy().getInt(),
                    browseFolderRequestModel.getSortDirection().getInt(),
                    browseFolderRequestModel.isPageEnable(),
                    browseFolderRequestModel.getPageSize(),
                    browseFolderRequestModel.getBrowsePage(),
                    1,
                    xmlSavePath);


        BrowseFolderResponse result;
        try {
            // An online browse in a non-zero area uses that area's cached config; area 0 or any
            // offline call uses this.apiConfig.
            if (browseFolderRequestModel.getArea() != 0 && !isOffline) {
                result = (BrowseFolderResponse) helper.process(ASUSWebstorage.getApiCfg(String.valueOf(browseFolderRequestModel.getArea())));
            } else {
                result = (BrowseFolderResponse) helper.process(this.apiConfig);
            }
        } catch (AAAException e) {
            // These specific catches must stay ahead of the generic Exception catch, or they would
            // never be reached; callers tell the cases apart by the model's status.
            return new BrowseFolderModel(2);
        } catch (BackupPCNotExistException e) {
            return new BrowseFolderModel(218);
        } catch (NoPriorityException e) {
            return new BrowseFolderModel(245);
        } catch (NotConfirmEmailException e) {
            return new BrowseFolderModel(252);
        } catch (Exception e) {
            // An exception without a message leaves errorMessage as it was, so a caller seeing
            // null may find an older or empty value there.
            if (e.getMessage() != null) {
                this.errorMessage = ">>" + e.getMessage();
                e.printStackTrace();
            }

            return null;
        }

        Iterator<FolderInfo> folderIterator;
        Iterator<FileInfo> fileIterator;
        try {
            // A response lacking either list throws NullPointerException here, which yields null
            // without touching errorMessage.
            folderIterator = result.getFolderList().iterator();
            fileIterator = result.getFileList().iterator();
        } catch (NullPointerException e) {
            return null;
        }

        while (folderIterator.hasNext()) {
            folderInfo = folderIterator.next();
            // The encrypted root folder is always left out of the listing.
            if (!"system.my.encrypted.root".equals(folderInfo.getId())) {
                FsInfo fs = new FsInfo(folderInfo);
                fs.parent = result.getParent();
                fs.area = browseFolderRequestModel.getArea();
                // Folders take their owner from the request model, while files below take it from
                // the response.
                fs.owner = browseFolderRequestModel.getOwner();
                fsInfo.add(fs);
            }
        }

        while (fileIterator.hasNext()) {
            fileInfo = fileIterator.next();
            // Encrypted files and files flagged as originally deleted are dropped outright; this
            // method has no option to keep deleted ones.
            if (!fileInfo.getIsencrypted() && !fileInfo.getIsorigdeleted()) {
                // The backup flag is set on the FileInfo before it is wrapped, so the FsInfo is
                // built from the flagged object.
                fileInfo.setIsbackup(browseFolderRequestModel.isBackup());
                FsInfo fs = new FsInfo(fileInfo);
                fs.parent = result.getParent();
                fs.area = browseFolderRequestModel.getArea();
                fs.owner = result.getOwner();
                fs.isinfected = fileInfo.getIsinfected();
                fs.isprivacyrisk = fileInfo.getIsprivacyrisk();
                fs.isprivacysuspect = fileInfo.getIsprivacysuspect();
                fsInfo.add(fs);
            }
        }

        // The list order is queued uploads, then folders, then files.
        browseFolderRequestModel.setFsInfos(fsInfo);
        browseFolderRequestModel.setParentFolderId(result.getParentFolder().getId());
        browseFolderRequestModel.setParentFolderName(result.getParentFolder().getName());
        // The total is the server's count, not the list size: for example a server total of 10,
        // with 2 queued uploads and 1 encrypted file, gives 11 entries but a count of 10.
        browseFolderRequestModel.setPageItemTotalCount(result.getTotalcount());
        // The model's owner is overwritten only after the folder loop has used the previous value.
        browseFolderRequestModel.setOwner(result.getOwner());

        if (result.getSelfFolder() != null)
            browseFolderRequestModel.setBrowseFolderName(result.getSelfFolder().getDisplay());

        return browseFolderRequestModel;
    }


    /**
     * Fetches up to totalentries recently changed files across the roots "0,-3,-5" and puts them
     * in the model with empty parent fields. AAAException gives status 2, NotConfirmEmailException
     * gives 252, and any other failure gives null.
     */
    public BrowseFolderModel getRecentlyChangeFunction(
            BrowseFolderModel browseFolderRequestModel,
            boolean isOffline,
            int totalentries,
            int sortDir,
            String xmlSavePath) {
        List<FsInfo> fsInfo = new ArrayList<>();

        BaseHelper helper;
        // Online or offline helper is chosen only by isOffline; unlike folder browsing there is no
        // security-app check here.
        if (isOffline)
            helper = new OfflineGetLatestChangeFilesHelper(totalentries, "0,-3,-5", sortDir, xmlSavePath);
        else
            helper = new GetLatestChangeFilesHelper(totalentries, "0,-3,-5", sortDir, xmlSavePath);

        GetLatestChangeFilesResponse result;
        try {
            // Always uses this.apiConfig; the model's area plays no part.
            result = (GetLatestChangeFilesResponse) helper.process(this.apiConfig);
        } catch (AAAException e) {
            return new BrowseFolderModel(2);
        } catch (NotConfirmEmailException e) {
            return new BrowseFolderModel(252);
        } catch (Exception e) {
            // Unlike the browse method, errorMessage is set even when the message is null, giving
            // ">>null".
            this.errorMessage = ">>" + e.getMessage();
            e.printStackTrace();

            return null;
        }

        for (BaseEntry entry : result.getLatestChangeFileList()) {
            // Infected and originally deleted entries are skipped.
            if (!entry.getIsInfected() && !entry.getIsOrigdeleted())
                fsInfo.add(new FsInfo(entry));
        }

        browseFolderRequestModel.setFsInfos(fsInfo);
        // Recent changes come from many folders, so no parent id or name is reported.
        browseFolderRequestModel.setParentFolderId("");
        browseFolderRequestModel.setParentFolderName("");
        // The count reported is the requested totalentries, not how many entries survived
        // filtering.
        browseFolderRequestModel.setPageItemTotalCount(totalentries);

        return browseFolderRequestModel;
    }


    /**
     * Lists the share-collection folder of the current account as ShareCollection entries. Login
     * validation runs first on this.apiConfig, without replacing it. Any validation result other
     * than OK or FREEZE returns null. Err is retried through recursion for up to three attempts in
     * total.
     */
    public BrowseFolderModel getSharedCollectionFunction(BrowseFolderModel browseFolderRequestModel, int retryCount) {
        // Validation must pass before the browse, and FREEZE still proceeds with only errorMessage
        // set.
        AAAStatus status = LoginHandler.validateApiCfg(apiConfig);
        if (status == AAAStatus.OK || status == AAAStatus.FREEZE) {
            if (status == AAAStatus.FREEZE)
                this.errorMessage = "err.login.freeze";
            else
                this.errorMessage = "";
        } else {
            if (status == AAAStatus.NG) {
                this.errorMessage = "err.login.fail";
                return null;
            } else if (status == AAAStatus.Err) {
                if (retryCount + 1 >= 3) {
                    this.errorMessage = "err.connect";
                    return null;
                } else {
                    // ++retryCount passes 1, then 2; at 2 the check 2 + 1 >= 3 stops, so
                    // validation runs at most three times.
                    return getSharedCollectionFunction(browseFolderRequestModel, ++retryCount);
                }
            }

            // Reached by statuses other than OK, FREEZE, NG and Err, such as
            // WAIT_FOR_EMAIL_COMFIRM; it returns null with errorMessage left as it was.
            return null;
        }

        // Looks up settings for the current user id to get the collection folder id and the sort
        // preferences.
        AccSetting accSetting = ASUSWebstorage.getAccSetting(apiConfig.userid);
        // A single unpaged request for at most 500 entries on page 1; collections beyond 500 are
        // not fetched.
        BaseHelper helper = new BrowseFolderHelper(String.valueOf(accSetting.shareCollectionFolder),
                accSetting.browseSort,
                accSetting.browseSortByDesc,
                false,
                500,
                1,
                1);

        BrowseFolderResponse response = null;
        try {
            response = (BrowseFolderResponse) helper.process(apiConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (response == null)
            return null;

        List<FsInfo> fsInfoList = new ArrayList<>();
        // Originally deleted folders are dropped, and the count below is the filtered list size,
        // not a server total.
        for (FolderInfo folderInfo : response.getFolderList()) {
            if (!folderInfo.getIsorigdeleted()) {
                FsInfo fsInfo = new FsInfo(folderInfo, FsInfo.EntryType.ShareCollection);
                fsInfo.entryType = FsInfo.EntryType.ShareCollection;
                fsInfoList.add(fsInfo);
            }
        }

        // Only the list and count change; other model fields from the request stay as passed in.
        browseFolderRequestModel.setFsInfos(fsInfoList);
        browseFolderRequestModel.setPageItemTotalCount(fsInfoList.size());

        return browseFolderRequestModel;
    }


    /**
     * Opens a shared entry by id. On page 1 it first fetches the entry's info: a file becomes a
     * one-item list, and a folder goes on to a normal browse. Later pages browse directly.
     * this.apiConfig is replaced for the rest of the handler's life by the area "0" config for
     * groupware, or else by the entry area's config.
     */
    public BrowseFolderModel getSharedBrowseFunction(BrowseFolderModel browseFolderRequestModel, boolean isgroupware, String xmlSavePath) {
        if (isgroupware)
            this.apiConfig = ASUSWebstorage.getApiCfg("0");
        else {
            this.apiConfig = ASUSWebstorage.getApiCfg(String.valueOf(browseFolderRequestModel.getArea()));
            if (this.apiConfig == null) {
                // When no config is cached for the area, one token request is made and the cache
                // is read again; if it is still null the page-1 path returns status 219.
                if (ASUSWebstorage.requestAreaToken(String.valueOf(browseFolderRequestModel.getArea())) == AAAStatus.OK)
                    this.apiConfig = ASUSWebstorage.getApiCfg(String.valueOf(browseFolderRequestModel.getArea()));
            }
        }

        // Page 0 is treated like page 1.
        if (browseFolderRequestModel.getBrowsePage() <= 1) {
            if (this.apiConfig != null) {
                try {
                    // An entry type whose int is 1 sets the helper's boolean flag; a non-numeric
                    // id throws here and ends in the generic catch, returning null.
                    GetEntryInfoHelper helper = new GetEntryInfoHelper(browseFolderRequestModel.getEntryType().getInt() == 1,
                            Long.parseLong(browseFolderRequestModel.getBrowseFolderId()));

                    GetEntryInfoResponse response = (GetEntryInfoResponse) helper.process(this.apiConfig);

                    // An entry with status 0 that is infected fails this test and ends in the else
                    // branch, which returns new BrowseFolderModel(0) with no list.
                    if (response != null && response.getStatus() == 0 && !response.getIsInfected()) {
                        browseFolderRequestModel.setFsInfos(new ArrayList<>());
                        browseFolderRequestModel.setStatus(response.getStatus());

                        // Anything not typed as Folder is shown as a single entry built from the
                        // entry info.
                        if (browseFolderRequestModel.getEntryType() != FsInfo.EntryType.Folder) {
                            FsInfo fsInfo = new FsInfo();
                            fsInfo.parent = browseFolderRequestModel.getParentFolderId();
                            fsInfo.id = browseFolderRequestModel.getBrowseFolderId();
                            fsInfo.area = browseFolderRequestModel.getArea();
                            fsInfo.display = response.getDisplay();
                            fsInfo.entryType = browseFolderRequestModel.getEntryType();
                            fsInfo.fsize = response.getFileSize();
                            fsInfo.attribute = response.getAttribute();
                            // The entry is marked as not owned by the user.
                            fsInfo.isowner = "0";
                            fsInfo.isinfected = response.getIsInfected();
                            fsInfo.icon = ItemFormatUtility.getFileTypeIcon(fsInfo.display, fsInfo.entryType);
                            fsInfo.isprivacyrisk = response.isPrivacyRisk();
                            fsInfo.isprivacysuspect = response.isPrivacySuspect();

                            browseFolderRequestModel.getFsInfos().add(fsInfo);
                            browseFolderRequestModel.setPageItemTotalCount(1);
                            // its name, as a folder's browse gives the folder's: the title, and the saved share's "code:name"
                            browseFolderRequestModel.setBrowseFolderName(response.getDisplay());
                            // Parent is set to the share-collection folder of the area "0"
                            // account, so going up from the file leads there.
                            browseFolderRequestModel.setParentFolderId(String.valueOf(ASUSWebstorage.getAccSetting(ASUSWebstorage.getApiCfg("0").userid).shareCollectionFolder));
                        } else {
                            // The reference is replaced by whatever the browse returns, which can
                            // be null or a status-only model instead of the filled request model.
                            browseFolderRequestModel = getBrowseFolderFunction(browseFolderRequestModel, false, xmlSavePath);
                        }
                    } else {
                        // A non-zero status from the entry info becomes the returned model's
                        // status.
                        if (response != null) {
                            return new BrowseFolderModel(response.getStatus());
                        } else {
                            // 219 is returned for a null response, a missing entry, a missing
                            // backup PC and a missing area config alike.
                            return new BrowseFolderModel(219);
                        }
                    }
                } catch (EntryNotExistException e) {
                    return new BrowseFolderModel(219);
                } catch (BackupPCNotExistException e) {
                    return new BrowseFolderModel(219);
                } catch (NoPriorityException e) {
                    return new BrowseFolderModel(245);
                } catch (Exception e) {
                    if (e.getMessage() != null) {
                        this.errorMessage = ">>" + e.getMessage();
                        e.printStackTrace();
                    }

                    return null;
                }
            } else {
                return new BrowseFolderModel(219);
            }
        } else {
            browseFolderRequestModel = getBrowseFolderFunction(browseFolderRequestModel, false, xmlSavePath);
        }

        return browseFolderRequestModel;
    }


    /**
     * Lists collaboration ACL entries for shareOthersUserID as folders and files. The model's list
     * is cleared first and its status is set from the response or from the exception. It returns
     * null only when the helper returns a null response.
     */
    public BrowseFolderModel getCollaborationFunction(BrowseFolderModel browseFolderRequestModel, String shareOthersUserID) {
        ListAclsHelper helper = new ListAclsHelper(shareOthersUserID);

        ArrayList<FsInfo> fsInfo = new ArrayList<>();
        // Setting the empty list up front means every path that returns the model carries a list,
        // even on error.
        browseFolderRequestModel.setFsInfos(fsInfo);

        ListAclsResponse result;
        try {
            result = (ListAclsResponse) helper.process(this.apiConfig);

            if (result != null && result.getStatus() == 0) {
                for (int i = 0; i < result.getEntryList().size(); i++) {
                    FsInfo fs;
                    Entry entry = result.getEntryList().get(i);
                    // isfolder equal to 1 means folder; any other value is treated as a file, and
                    // only files get a type icon from their name.
                    if (entry.getIsfolder() == 1) {
                        fs = new FsInfo(FsInfo.EntryType.Folder, entry.getRawentryname());
                        fs.isCollaborationFolder = true;
                    } else {
                        fs = new FsInfo(FsInfo.EntryType.File, entry.getRawentryname());
                        fs.icon = ItemFormatUtility.getFileTypeIcon(fs.display, fs.entryType);
                    }

                    // Contributor, share user, collaboration owner and owner are all the entry's
                    // userid.
                    fs.contributor = entry.getUserid();
                    fs.id = entry.getEntryid();
                    fs.isCollPassword = entry.isPasswordAccess();

                    fs.shareOthersUserId = entry.getUserid();
                    fs.collOwnerId = entry.getUserid();
                    fs.owner = entry.getUserid();
                    fs.privilege = entry.getPrivilege();
                    fs.nonmemberprivilege = entry.getNonmemberprivilege();
                    fs.isStarred = entry.isMark();
                    fs.isBulletin = entry.isBulletin();

                    fs.parent = entry.getRootFolderId();
                    fs.attribute = new Attribute();
                    fs.isorigdeleted = "0";
                    fs.isbackup = "0";
                    fs.ispublic = "0";
                    fs.isgroupaware = 1;

                    // Any non-null shareOthersUserID marks every entry as a project-space folder,
                    // whatever its type.
                    if (shareOthersUserID != null) {
                        fs.isProjectSpaceFolder = true;
                    }

                    // Ownership is decided by comparing the entry's userid with the current
                    // config's userid.
                    if (entry.getUserid().equals(this.apiConfig.userid)) {
                        fs.isowner = "1";
                    } else {
                        fs.isowner = "0";
                    }

                    fs.isprivacysuspect = entry.getIsPrivacysuspect();
                    fs.isprivacyrisk = entry.getIsPrivacyrisk();
                    fs.entityModeContributor = entry.getEntityModeContributor();
                    fs.entityModeTeamMember = entry.getEntityModeTeamMember();
                    fsInfo.add(fs);
                }

                browseFolderRequestModel.setStatus(0);
                browseFolderRequestModel.setFsInfos(fsInfo);
            } else {
                if (result != null) {
                    browseFolderRequestModel.setStatus(result.getStatus());
                } else {
                    return null;
                }
            }
        } catch (APIException e) {
            // Entries added before the exception stay in the list, because the model already holds
            // this same list object.
            browseFolderRequestModel.setStatus(e.status);
        } catch (Exception e) {
            // 999 marks any exception that is not an APIException.
            browseFolderRequestModel.setStatus(999);
        }

        return browseFolderRequestModel;
    }


    /**
     * Searches by keyword in one of two modes. Full-text mode makes one full-text query. SQL mode
     * makes a folder query unless an extension filter is set, then always a file query, and sums
     * their totals. The collected entries go to the matching setSearchResultListFunction overload.
     * A non-zero status returns a status-only model; AAAException gives 2, and in SQL mode
     * HttpException gives -3 and APIException its own status.
     */
    public BrowseFolderModel getSearchItemFunction(BrowseFolderModel browseFolderRequestModel,
                                                   boolean isFullTextSearch,
                                                   String key,
                                                   String markid,
                                                   String extArr,
                                                   ArrayList<String> ancestorids,
                                                   int pagesize,
                                                   int offset,
                                                   boolean orderByTime,
                                                   boolean orderDescending) {
        FulltextSearchResponse fullTextSearchResponse = null;
        List<EntryInfo> res = null;
        List<FullTxtSearchEntryInfo> telems = null;
        // -1 means no query has succeeded yet; both result builders add entries only when total is
        // above 0.
        int total = -1;

        if (isFullTextSearch) {
            try {
                fullTextSearchResponse = SearchHandler.getFulltextQuery(apiConfig, key, ancestorids, pagesize, offset);
                // A null full-text response is not returned as an error: telems stays null, so the
                // result is an empty list with count -1.
                if (fullTextSearchResponse == null) {
                    this.errorMessage = "err.full.text.null";
                    AccessLogUtility.showDebugMessage(true, TAG, "response is null", null);
                } else if (fullTextSearchResponse.getStatus() != 0) {
                    this.errorMessage = "err.full.text.ngstatus";
                    AccessLogUtility.showDebugMessage(true, TAG, "Exception : status = " + fullTextSearchResponse.getStatus(), null);
                    // A non-zero status ends the search early, unlike a null response.
                    return new BrowseFolderModel(fullTextSearchResponse.getStatus());
                } else {
                    total = fullTextSearchResponse.getTotal();
                    AccessLogUtility.showErrorMessage(false, TAG, "total: " + total, null);
                    telems = fullTextSearchResponse.fulTxtEntries;
                }
            } catch (AAAException e) {
                return new BrowseFolderModel(2);
            }
        } else {
            // A non-empty extension filter skips the folder query; res starts empty with total 0
            // so the file results add onto it.
            if (extArr != null && extArr.length() != 0) {
                // folders are not queried when filtering by extension
                res = new LinkedList<>();
                total = 0;
            } else {
                FulltextQueryResponse queryResponse;
                try {
                    // SQL queries use only the first ancestor id; the full-text query above
                    // receives the whole list.
                    if (ancestorids == null) {
                        queryResponse = SearchHandler.getSqlQuery(
                                apiConfig,
                                key,
                                markid,
                                extArr,
                                null,
                                pagesize,
                                offset,
                                FulltextQueryRequest.Kind.FOLDER,
                                orderByTime,
                                orderDescending);
                    } else {
                        queryResponse = SearchHandler.getSqlQuery(
                                apiConfig,
                                key,
                                markid,
                                extArr,
                                ancestorids.get(0),
                                pagesize,
                                offset,
                                FulltextQueryRequest.Kind.FOLDER,
                                orderByTime,
                                orderDescending);
                    }

                    // A null folder response leaves res null and total -1, and the file query
                    // below still runs.
                    if (queryResponse == null) {
                        this.errorMessage = "err.sql.folder.null";
                        AccessLogUtility.showDebugMessage(true, TAG, "response is null(query folder)", null);
                    } else if (queryResponse.getStatus() != 0) {
                        this.errorMessage = "err.sql.folder.ngstatus";
                        AccessLogUtility.showDebugMessage(true, TAG, "Exception : status = " + queryResponse.getStatus(), null);
                        return new BrowseFolderModel(queryResponse.getStatus());
                    } else {
                        total = queryResponse.getTotal();
                        res = queryResponse.getEntries();
                    }
                } catch (AAAException e) {
                    return new BrowseFolderModel(2);
                } catch (HttpException e) {
                    return new BrowseFolderModel(-3);
                } catch (APIException e) {
                    return new BrowseFolderModel(e.status);
                }
            }

            // The file query runs in every SQL search, after the folder query or in its place.
            try {
                FulltextQueryResponse queryResponse;
                if (ancestorids == null) {
                    queryResponse = SearchHandler.getSqlQuery(
                            apiConfig,
                            key,
                            markid,
                            extArr,
                            null,
                            pagesize,
                            offset,
                            FulltextQueryRequest.Kind.FILE,
                            orderByTime,
                            orderDescending);
                } else {
                    queryResponse = SearchHandler.getSqlQuery(
                            apiConfig,
                            key,
                            markid,
                            extArr,
                            ancestorids.get(0),
                            pagesize,
                            offset,
                            FulltextQueryRequest.Kind.FILE,
                            orderByTime,
                            orderDescending);
                }

                // The file query uses the same "err.sql.folder.*" keys as the folder query, so
                // errorMessage cannot tell them apart.
                if (queryResponse == null) {
                    this.errorMessage = "err.sql.folder.null";
                    AccessLogUtility.showDebugMessage(true, TAG, "response is null(query folder)", null);
                } else if (queryResponse.getStatus() != 0) {
                    this.errorMessage = "err.sql.folder.ngstatus";
                    AccessLogUtility.showDebugMessage(true, TAG, "Exception : status = " + queryResponse.getStatus(), null);
                    return new BrowseFolderModel(queryResponse.getStatus());
                } else {
                    // Totals add up: a folder total of 3 plus a file total of 5 gives 8; after a
                    // null folder response, -1 is reset to 0 and the result is 5.
                    if (total < 0)
                        total = 0;
                    total += queryResponse.getTotal();
                    if (queryResponse.getEntries() != null) {
                        if (res == null)
                            res = new LinkedList<>();
                        res.addAll(queryResponse.getEntries());
                    }
                }
            } catch (AAAException e) {
                return new BrowseFolderModel(2);
            } catch (HttpException e) {
                return new BrowseFolderModel(-3);
            } catch (APIException e) {
                return new BrowseFolderModel(e.status);
            }
        }

        // res is null for full-text searches, and in SQL mode only when neither query produced an
        // entries list; the full-text builder then gets a null response and yields an empty list.
        if (res == null) {
            return setSearchResultListFunction(browseFolderRequestModel, fullTextSearchResponse, telems, total, key);
        } else {
            return setSearchResultListFunction(browseFolderRequestModel, res, total, key);
        }
    }


    /**
     * Builds the model from full-text hits, but only when response, list and total are all present
     * and total is above 0. Each originally deleted hit is skipped and lowers the total, so 10
     * with 2 deleted hits becomes 8. Hits with content get snippet lines; hits without get a
     * highlighted name and their infection and privacy flags.
     */
    private BrowseFolderModel setSearchResultListFunction(BrowseFolderModel browseFolderRequestModel,
                                                          FulltextSearchResponse fullTextSearchResponse,
                                                          List<FullTxtSearchEntryInfo> telems,
                                                          int total, String key) {
        List<FsInfo> fsInfo = new LinkedList<>();
        FsInfo fs;

        // A missing response or list, or a total of 0 or less, gives an empty list with the total
        // as passed.
        if (fullTextSearchResponse != null && telems != null && total > 0) {
            for (FullTxtSearchEntryInfo entry : telems) {
                if (entry.getIsorigdeleted()) {
                    total--;
                    continue;
                }

                fs = new FsInfo(entry);
                // File hits get size -2 in place of a real size.
                if (fs.entryType == FsInfo.EntryType.File)
                    fs.fsize = -2;

                if (entry.getContent() != null) {
                    ArrayList<String> tmp = new ArrayList<>();
                    for (int i = 0; i < entry.getContent().size(); i++) {
                        try {
                            // Each snippet starts 5 characters before the first red font tag: a
                            // tag at index 12 gives substring(12 - 5) = substring(7). A missing
                            // tag (indexOf -1) or a tag within the first 5 characters throws, and
                            // the whole line is kept instead.
                            tmp.add(entry.getContent().get(i).substring(
                                    entry.getContent().get(i).indexOf("<font color='red'>") - 5));
                        } catch (StringIndexOutOfBoundsException e) {
                            tmp.add(entry.getContent().get(i));
                        }
                    }

                    fs.content = tmp;
                    fs.rawentryName = entry.getRawentryName();
                } else {
                    // String.replace is literal and case-sensitive, and wraps every occurrence of
                    // key in the display name.
                    fs.searchHightLightName = fs.display.replace(key, "<font color='red'>" + key + "</font>");
                    fs.isinfected = entry.isInfected();
                    fs.isprivacyrisk = entry.isPrivacyRisk();
                    fs.isprivacysuspect = entry.isPrivacySuspect();
                }

                fsInfo.add(fs);
            }
        }

        browseFolderRequestModel.setFsInfos(fsInfo);
        browseFolderRequestModel.setPageItemTotalCount(total);
        return browseFolderRequestModel;
    }


    /**
     * Builds the model from SQL search entries, using the same total rule as the full-text
     * overload. Each raw entry name becomes a one-item list: lowercased with key wrapped in red
     * font tags when key is given, or unchanged when key is null.
     */
    private BrowseFolderModel setSearchResultListFunction(BrowseFolderModel browseFolderRequestModel,
                                                          List<EntryInfo> res, int total, String key) {
        List<FsInfo> fsInfo = new LinkedList<FsInfo>();
        FsInfo fs;

        if (res != null && total > 0) {
            for (EntryInfo entry : res) {
                if (entry.getIsorigdeleted()) {
                    total--;
                    continue;
                }

                fs = new FsInfo(entry);
                // Entries with no raw name keep whatever rawentryName the FsInfo constructor gave
                // them.
                if (entry.getRawentryname() != null) {
                    ArrayList<String> rawName = new ArrayList<>();
                    if (key != null) {
                        // The name is lowercased before the replace, so a keyword with uppercase
                        // letters never matches.
                        rawName.add(entry.getRawentryname().toLowerCase()
                                .replace(key, "<font color='red'>" + key + "</font>"));
                    } else {
                        rawName.add(entry.getRawentryname());
                    }

                    fs.rawentryName = rawName;
                }

                fsInfo.add(fs);
            }
        }

        browseFolderRequestModel.setFsInfos(fsInfo);
        browseFolderRequestModel.setPageItemTotalCount(total);
        return browseFolderRequestModel;
    }


    /**
     * Wraps each upload queued but not yet ready for this user, device and folder id as an FsInfo,
     * in queue order; folder 0 is the id the callers use for the home root.
     */
    private List<FsInfo> getUploadFileDir(long folderid) {
        List<FsInfo> fsInfo = new LinkedList<FsInfo>();
        // Needs both context and apiConfig set, so it only works on handlers built with the
        // Context constructors.
        List<UploadItem> uploadItemList = UploadQueueHelper.getAllUploadNoReadyQueueByFolderId(
                this.context, this.apiConfig.userid, this.apiConfig.deviceId, folderid);

        for (UploadItem uitem : uploadItemList) {
            FsInfo fs = new FsInfo(uitem);
            fsInfo.add(fs);
        }

        return fsInfo;
    }


    /**
     * Shows a dialog for the key in errorMessage. A rejected or frozen login logs the user out,
     * shows the reason and goes to the splash page. A failed login or a connection error shows a
     * server-unavailable dialog whose button dismisses it and finishes act. Any other value,
     * including "" and ">>" messages, shows nothing.
     */
    public void showErrorMessage(final MaterialDialogComponent materialDialogComponent, final Activity act) {
        switch (this.errorMessage) {
            case "err.login.reject":
                LoginHandler.doLogout(context);
                materialDialogComponent.showMessage(context.getString(R.string.dialog_login_fail_empty_title),
                        context.getString(R.string.dialog_login_fail_authen));
                materialDialogComponent.show();
                // The splash page opens right after show() is called; showing the dialog does not
                // wait for the user.
                GoPageUtil.goSplashPage(context);
                break;
            case "err.login.freeze":
                LoginHandler.doLogout(context);
                materialDialogComponent.showMessage(context.getString(R.string.dialog_login_fail_empty_title),
                        context.getString(R.string.dialog_login_fail_freeze));
                materialDialogComponent.show();
                GoPageUtil.goSplashPage(context);
                break;
            // Both keys share one dialog, so a rejected password and an unreachable server look
            // the same to the user.
            case "err.login.fail":
            case "err.connect":
                materialDialogComponent.showMessage(context.getString(R.string.dialog_login_fail_empty_title),
                        context.getString(R.string.dialog_na_server), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                materialDialogComponent.dismiss();
                                act.finish();
                            }
                        });
                materialDialogComponent.show();
                break;
        }
    }

	/**
	 * Starts the share-collection retry chain at attempt 0 with this handler's config.
	 */
	public FolderBrowseReturn getShareCollectionList(boolean isUseOriginalDel) {
		FolderBrowseReturn fbr = null;
		fbr = getSharedCollectionListRty(this.apiConfig, 0, isUseOriginalDel);
		return fbr;
	}
	
	/**
	 * Validates apicfg and returns the share-collection folders as a FolderBrowseReturn. The
	 * browse itself uses the global area "0" config and the static ASUSWebstorage.accSetting, not
	 * apicfg. Err is retried: ++rtyCnt gives 1, then 2, then 3, which stops with "err.connect"
	 * after three validations. Statuses other than OK, FREEZE, NG and Err return null with
	 * errorMessage unchanged.
	 */
	public FolderBrowseReturn getSharedCollectionListRty(ApiConfig apicfg, int rtyCnt, boolean isUseOriginalDel) {
		FolderBrowseReturn fbrtn = null;
		LoginHandler.AAAStatus aaastat;
		
		if((aaastat = LoginHandler.validateApiCfg(apicfg)) == LoginHandler.AAAStatus.OK ||
				aaastat == LoginHandler.AAAStatus.FREEZE) {
			if(aaastat == LoginHandler.AAAStatus.FREEZE){
				this.errorMessage = "err.login.freeze";
			}else{
				this.errorMessage = "";
			} 
			// The validated apicfg is only checked; requests go out with the cached area "0"
			// config.
			ApiConfig apiCfg = ASUSWebstorage.getApiCfg("0");
			BrowseFolderResponse response = null;
			// Sort settings come from the static account settings, and one request asks for up to
			// 500 entries on page 1.
			BaseHelper apihelper = new BrowseFolderHelper(String.valueOf(ASUSWebstorage.accSetting.shareCollectionFolder),
					ASUSWebstorage.accSetting.browseSort, ASUSWebstorage.accSetting.browseSortByDesc, false, 500, 1);
			try {
				response = (BrowseFolderResponse)apihelper.process(apiCfg);
			} catch (Exception e) {
				// Failures are swallowed, so the method returns null while errorMessage still
				// holds the validation result, "" or the freeze key.
				e.printStackTrace();
			}
			if (response != null) {
				// isUseOriginalDel decides whether originally deleted folders are kept.
				fbrtn = parseShareCollectionFolderInfoList(response.getFolderList(), isUseOriginalDel);
			}
		}else if(aaastat == LoginHandler.AAAStatus.NG){
			this.errorMessage = "err.login.fail";
		}else if(aaastat == LoginHandler.AAAStatus.Err){
			if(++rtyCnt >=3){
				this.errorMessage = "err.connect";
			}else{
				fbrtn = getSharedCollectionListRty(apicfg, rtyCnt, isUseOriginalDel);
			}	
		}
		return fbrtn;
	}
	
	public FolderBrowseReturn getSavedSearchList(boolean isUseOriginalDel) {
		FolderBrowseReturn fbr = null;
		fbr = getSavedSearchListRty(this.apiConfig, 0, isUseOriginalDel);
		return fbr;
	}
	
	/**
	 * Same validation and retry chain as the share-collection list, but browses the folder with id
	 * -13 and parses its file list into saved-search entries.
	 */
	public FolderBrowseReturn getSavedSearchListRty(ApiConfig apicfg, int rtyCnt, boolean isUseOriginalDel) {
		FolderBrowseReturn fbrtn = null;
		LoginHandler.AAAStatus aaastat;
		
		if((aaastat = LoginHandler.validateApiCfg(apicfg)) == LoginHandler.AAAStatus.OK ||
				aaastat == LoginHandler.AAAStatus.FREEZE) {
			if(aaastat == LoginHandler.AAAStatus.FREEZE){
				this.errorMessage = "err.login.freeze";
			}else{
				this.errorMessage = "";
			} 
			ApiConfig apiCfg = ASUSWebstorage.getApiCfg("0");
			BrowseFolderResponse response = null;
			// Long.toString(-13L) gives the id string "-13".
			BaseHelper apihelper = new BrowseFolderHelper(Long.toString(-13L), ASUSWebstorage.accSetting.browseSort, ASUSWebstorage.accSetting.browseSortByDesc, false, 500, 1); 

			try {
				response = (BrowseFolderResponse)apihelper.process(apiCfg);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (response != null) {
				// Saved searches come from the file list of that folder, not its folder list.
				fbrtn = parseSaveSearchFolderInfoList(response.getFileList(), isUseOriginalDel);
			}
		}else if(aaastat == LoginHandler.AAAStatus.NG){
			this.errorMessage = "err.login.fail";
		}else if(aaastat == LoginHandler.AAAStatus.Err){
			if(++rtyCnt >=3){
				this.errorMessage = "err.connect";
			}else{
				fbrtn = getSavedSearchListRty(apicfg, rtyCnt, isUseOriginalDel);
			}	
		}
		return fbrtn;
	}
	
	/**
	 * Turns files into SavedSearch entries. Originally deleted files are kept only when
	 * isUseOriginalDel is true. Any file whose display text gives a Search with a null name is
	 * dropped, and the returned total is the final list size.
	 */
	private FolderBrowseReturn parseSaveSearchFolderInfoList(List<FileInfo> finfolist, boolean isUseOriginalDel) {
		List<FsInfo> savedsearchlist = new ArrayList<FsInfo>();
		Search search;
		FsInfo fsinfo;
		for (Iterator<FileInfo> fitm = finfolist.iterator(); fitm.hasNext();) {
			FileInfo fi = fitm.next();
			// Deleted and live files go through the same steps; the flag only decides whether
			// deleted ones reach them.
			if(fi.getIsorigdeleted()){
				if(isUseOriginalDel){
					search = new Search(fi.getDisplay());
					fsinfo = new FsInfo(fi, FsInfo.EntryType.SavedSearch);
					fsinfo.entryType = FsInfo.EntryType.SavedSearch;
			
					if (search.getName() != null) {
						savedsearchlist.add(fsinfo);
					}
				}
			}else{
				search = new Search(fi.getDisplay());
				fsinfo = new FsInfo(fi, FsInfo.EntryType.SavedSearch);
				fsinfo.entryType = FsInfo.EntryType.SavedSearch;
		
				if (search.getName() != null) {
					savedsearchlist.add(fsinfo);
				}
			}
		}
		
		return new FolderBrowseReturn(savedsearchlist, savedsearchlist.size());
	}
	
	/**
	 * Turns folders into ShareCollection entries, keeping originally deleted ones only when
	 * isUseOriginalDel is true; the total is the resulting list size.
	 */
	private FolderBrowseReturn parseShareCollectionFolderInfoList(List<FolderInfo> finfolist, boolean isUseOriginalDel) {
		List<FsInfo> shareCollectionlist = new ArrayList<FsInfo>();
		ShareCollection shareCollection;
		FsInfo fsinfo;
		for (Iterator<FolderInfo> fitm = finfolist.iterator(); fitm.hasNext();) {
			FolderInfo fi = fitm.next();
			// The flag acts on deleted entries only; live folders are always added.
			if(fi.getIsorigdeleted()){
				if(isUseOriginalDel){
					shareCollection = new ShareCollection(fi.getDisplay());
					fsinfo = new FsInfo(fi, FsInfo.EntryType.ShareCollection);
					fsinfo.entryType = FsInfo.EntryType.ShareCollection;
			
					if (shareCollection != null) {
						shareCollectionlist.add(fsinfo);
					}
				}
			}else{
				shareCollection = new ShareCollection(fi.getDisplay());
				fsinfo = new FsInfo(fi, FsInfo.EntryType.ShareCollection);
				fsinfo.entryType = FsInfo.EntryType.ShareCollection;
		
				if (shareCollection != null) {
					shareCollectionlist.add(fsinfo);
				}
			}
		}
		
		return new FolderBrowseReturn(shareCollectionlist, shareCollectionlist.size());
	}
	
	/**
	 * Calls searchFileDir with a null extension, so in SQL mode the folder query is always made.
	 */
	public FolderBrowseReturn quickSearchFileDir(boolean isFullTextSearch,
			 							   String keyword,
			 							   String markid,
			 							   ArrayList<String> ancestorids,
			 							   int pagesize, int offset, 
			 							   boolean orderByTime, 
			 							   boolean orderDescending) throws Exception{	
		return searchFileDir(isFullTextSearch, keyword, markid, null, ancestorids, pagesize, offset, orderByTime, orderDescending);
	}
	 
	/**
	 * FolderBrowseReturn counterpart of getSearchItemFunction, with different error handling. A
	 * non-zero status is logged and the search continues instead of returning. Only AAAException
	 * is turned into status 2; other exceptions, such as HttpException, reach the caller through
	 * throws Exception. Totals and entries are merged the same way.
	 */
	public FolderBrowseReturn searchFileDir(boolean isFullTextSearch, 
											   String keyword, 
											   String markid,
											   String extension,
											   ArrayList<String> ancestorids,
											   int pagesize, int offset, 
											   boolean orderByTime, 
											   boolean orderDescending) throws Exception{
		List<EntryInfo> elist = null;
		List<FullTxtSearchEntryInfo> fulList= null;
		FulltextSearchResponse fultxtresponse = null;
		FulltextQueryResponse response;
	    int total = -1;
	    
	    // SQL mode means a folder query (unless an extension is given) followed by a file query.
	    if (!isFullTextSearch) {
	    	try{
		    	if(extension == null || extension.length() == 0){
		    		if(ancestorids == null)
		    			response = SearchHandler.getSqlQuery(apiConfig, 
		    					 keyword, 
		    					 markid,
		    					 extension,
		    					 null,
		    					 pagesize, offset, FulltextQueryRequest.Kind.FOLDER, orderByTime, orderDescending);
		    		else
		    			response = SearchHandler.getSqlQuery(apiConfig, 
		    					 keyword, 
		    					 markid,
		    					 extension,
		    					 ancestorids.get(0),
		    					 pagesize, offset, FulltextQueryRequest.Kind.FOLDER, orderByTime, orderDescending);						
					// A failed folder query leaves elist null and total -1, and the file query
					// still runs.
					if (response == null) {
						this.errorMessage = "err.sql.folder.null";
						if(ASUSWebstorage.DEBUG)
							Log.d(TAG, "getDefaultSqlQuery: response is null(query folder)");	
					}
					else if (response.getStatus() != 0) {
						this.errorMessage = "err.sql.folder.ngstatus";
						if(ASUSWebstorage.DEBUG)
							Log.d(TAG, "getDefaultSqlQuery: response folder status is not 0");		
					}
					else {
						total = response.getTotal();
						elist = response.getEntries();
					}
		    	}
		    	else{
		    		// Folders are skipped when filtering by extension
		    		elist = new LinkedList<EntryInfo>();
		    		total = 0;
		    	}

		    	// The file query always runs in SQL mode, and only the first ancestor id is used.
		    	if(ancestorids == null)
	    			response = SearchHandler.getSqlQuery(apiConfig, 
	    					 keyword, 
	    					 markid,
	    					 extension, 
	    					 null,
	    					 pagesize, offset, FulltextQueryRequest.Kind.FILE, orderByTime, orderDescending);
	    		else
	    			response = SearchHandler.getSqlQuery(apiConfig, 
	    					 keyword, 
	    					 markid,
	    					 extension, 
	    					 ancestorids.get(0),
	    					 pagesize, offset, FulltextQueryRequest.Kind.FILE, orderByTime, orderDescending);	
				// A failed file query keeps whatever the folder query found.
				if (response == null) {
					this.errorMessage = "err.sql.folder.null";
					if(ASUSWebstorage.DEBUG)
						Log.d(TAG, "getDefaultSqlQuery: response is null(query file)");	
				}
				else if (response.getStatus() != 0) {
					this.errorMessage = "err.sql.folder.ngstatus";
					if(ASUSWebstorage.DEBUG)
						Log.d(TAG, "getDefaultSqlQuery: response file status is not 0");		
				}
				else {
					// Adds to the folder total; in the extension branch total starts at 0, so the
					// sum holds only files. If the folder query failed, the sum starts from 0.
					if(total < 0)
						total = 0;
					total += response.getTotal();
					if(response.getEntries() != null){
						// elist is null when the folder query failed, so it is created here.
						if(elist == null)
							elist = new LinkedList<EntryInfo>();
						elist.addAll(response.getEntries());
					}
				}
			}
			catch (AAAException e) {
				return new FolderBrowseReturn(2);
			}
		}
		else {
			try {
				fultxtresponse = SearchHandler.getFulltextQuery(apiConfig, keyword, ancestorids, pagesize, offset);
				// Log.w runs whatever the DEBUG flag, unlike the SQL branch's Log.d calls.
				if (fultxtresponse == null) {
					this.errorMessage = "err.full.text.null";
					Log.w(TAG, "getDefaultFulltextQuery null");	
				}
				else if (fultxtresponse.getStatus() != 0){
					this.errorMessage = "err.full.text.ngstatus";
					Log.w(TAG, "getDefaultFulltextQuery status!=0");	
				}
				else{
					// Log.e records the total at error level on every successful full-text query.
					total = fultxtresponse.getTotal();
					Log.e(TAG, "total: " + total);
					fulList = fultxtresponse.fulTxtEntries;
				}
			}
			catch (AAAException e) {
				return new FolderBrowseReturn(2);
			}
		}		
		
		// A null elist means the full-text path ran, or the SQL folder query failed and the file
		// query added no entries, and then the result is built from the full-text fields, which
		// stay null.
		if(elist == null)
			return EntryInfoFulTxtList2Browse(fultxtresponse, fulList, total, keyword);
		else
			return EntryInfoList2Browse(elist, total);	
	}

	/**
	 * Wraps SQL entries as FsInfo, skipping originally deleted ones and lowering total for each,
	 * e.g. total 5 with one deleted entry gives 4 items and a total of 4; no entries are added
	 * when total is 0 or less.
	 */
	private FolderBrowseReturn EntryInfoList2Browse(List<EntryInfo> elist, int total){
		List<FsInfo> fsInfos = new LinkedList<FsInfo>();
		if (elist != null && total > 0) {
			for (Iterator<EntryInfo> itms = elist.iterator(); itms.hasNext();) {
				EntryInfo ei = itms.next();
				// Entries are not highlighted here, unlike the BrowseFolderModel overload.
				if(ei.getIsorigdeleted()){
					total--;
				}else{
					fsInfos.add(new FsInfo(ei));
				}
			}
		}
		// Parent id and name are passed as null because search results span folders.
		return new FolderBrowseReturn(fsInfos, null, null, total);
	}
	
	/**
	 * Full-text counterpart for FolderBrowseReturn: same deleted-entry rule and snippet cutting as
	 * the model version, but names without content are highlighted by getFsNameHeightLight instead
	 * of String.replace.
	 */
	private FolderBrowseReturn EntryInfoFulTxtList2Browse(FulltextSearchResponse response, List<FullTxtSearchEntryInfo> elist, int total, String keyword){
		List<FsInfo> fsInfos = new LinkedList<FsInfo>();	
		// Any null input, or a total of 0 or less, gives an empty list with the total unchanged.
		if(response != null && elist != null && total > 0){		
			for (Iterator<FullTxtSearchEntryInfo> itms = elist.iterator(); itms.hasNext();) {
				FullTxtSearchEntryInfo ei = itms.next();
				if(ei.getIsorigdeleted()){
					total--;
				}else{
					FsInfo info = new FsInfo(ei);
					// Entries with content show snippet lines; the others show a highlighted file
					// name.
					if(ei.getContent() != null){
						ArrayList<String> useContents = new ArrayList<String>();
						String useContent = null;
						for(int i = 0; i < ei.getContent().size(); i++){
							try{
								// Start the snippet a few characters before the first highlight
								useContent = ei.getContent().get(i).substring(ei.getContent().get(i).indexOf("<font color='red'>") - 5);
								useContents.add(useContent);
							}catch(StringIndexOutOfBoundsException e){
								useContent = ei.getContent().get(i);
								useContents.add(useContent);
							}
						}
						info.content = useContents;
						info.rawentryName = ei.getRawentryName();
					}
					else{
						String name;
						// The helper returns the name with tags added, or the original name when
						// no match is found.
						if((name = getFsNameHeightLight(info.display, keyword)) != null)
							info.searchHightLightName = name;
					}
					fsInfos.add(info);	
				}
			}
		}
		return new FolderBrowseReturn(fsInfos, null, null, total);
	}
	
	// Wraps each keyword match in the name (without extension) in red font tags
	private String getFsNameHeightLight(String name, String keyword){
		// Text after the last dot is removed before matching: "report.final.pdf" becomes
		// "report.final".
		String s = name;
		if(name.contains(".")){
			s = name.substring(0, name.lastIndexOf("."));
		}
		// Matching runs on a trimmed, lowercased copy, while the output is built from characters
		// of s.
		String useS = s.trim().toLowerCase();	
		char[] useC = useS.toCharArray();
		char[] tC = keyword.toCharArray();
		ArrayList<Integer> preIndex = new ArrayList<Integer>();
		ArrayList<Integer> sufIndex = new ArrayList<Integer>();
		// Every start position is tried, recording each match's first index and its end index, one
		// past the last: in "abab" with key "ab", starts are [0, 2] and ends are [2, 4].
		for(int i = 0; i < useC.length; i++){
			if(useC[i] == (tC[0])){
				boolean isSame = true;
				for(int j = 1; j < tC.length; j++){
					// A match that would run past the end of the name is rejected.
					if(i+j > useC.length - 1){
						isSame = false;
						break;
					}else{
						if(useC[i+j] != (tC[j])){
							isSame = false;
							break;
						}else{
							isSame = true;
						}
					}
				}
				// Matches may overlap: "aaa" with "aa" records starts 0 and 1.
				if(isSame){
					preIndex.add(i);
					sufIndex.add(tC.length + i);
				}
			}
		}
		
		// With no match the full original name, extension included, is returned; with a match only
		// the part before the last dot is returned.
		String contain = "";
		if(!preIndex.isEmpty() && !sufIndex.isEmpty()){
			char[] containC = s.toCharArray();
			int pIndex = -1;
			int sIndex = -1;
			// Walks s and takes the next start and end from the queues as each is used: "abab"
			// with "ab" becomes "<font color='red'>ab</font><font color='red'>ab</font>", opening
			// before index 0 and 2 and closing after index 1 and 3.
			for(int i = 0; i < containC.length ; i++){
				if(pIndex == -1 && !preIndex.isEmpty())
					pIndex = preIndex.remove(0);
				if(sIndex == -1 && !sufIndex.isEmpty())
					sIndex = sufIndex.remove(0);
				// The opening tag is written before the first matched character, and the closing
				// tag after the character at end index - 1.
				if(i == pIndex){
					contain += "<font color='red'>" + containC[i];
					pIndex = -1;
				}
				else if (i == sIndex - 1){
					contain += containC[i] + "</font>";
					sIndex = -1;
				}
				else{
					contain += containC[i];
				}
			}
		}
		else
			contain = name;
		
		return contain;
	}
	
	/**
	 * FolderBrowseReturn counterpart of getSharedBrowseFunction. It uses a local config and does
	 * not touch this.apiConfig. A folder goes to getFolderBrowseReturn, which uses the area's
	 * config or this.apiConfig. Both the file and the folder result get the entry's display text
	 * as their share-saved string.
	 */
	public FolderBrowseReturn getSharedBrowseReturn(boolean isgroupware,
													long fid, 
												   	int area,												   
												   	FsInfo.EntryType entryType,
												   	int sort,
												   	int sortByDesc,
												   	boolean pageEnable,
												   	int pagesize,
												   	int page,
												   	boolean isUseOriginalDel,
												   	String... xmlSavePath
													)
	{
		FolderBrowseReturn fbrtn = null;
		ApiConfig apicfg;
		
		// Groupware entries always use the area "0" config; others use their area's config,
		// fetching a token once if none is cached.
		if(isgroupware)
			apicfg = ASUSWebstorage.getApiCfg("0");
		else{
			apicfg = ASUSWebstorage.getApiCfg(String.valueOf(area));
			if(apicfg == null){
				LoginHandler.AAAStatus as = ASUSWebstorage.requestAreaToken(String.valueOf(area));
				if(as == LoginHandler.AAAStatus.OK){
					apicfg = ASUSWebstorage.getApiCfg(String.valueOf(area));
				}
			}
		}
		
		// Entry info is fetched only for page 0 or 1; later pages go straight to the folder
		// browse.
		if(page <= 1){
			BaseHelper apihelper = new GetEntryInfoHelper(entryType.getInt() == 1, fid);
			try {
				if(apicfg != null){
					GetEntryInfoResponse response = (GetEntryInfoResponse) apihelper.process(apicfg);
					// An infected entry with status 0 falls through to the status branch and
					// yields a return with status 0 and no list.
					if (response != null && response.getStatus() == 0 && !response.getIsInfected()) {
					
						fbrtn = new FolderBrowseReturn();
		
						if (page <= 1) {
							fbrtn.fsInfos = new ArrayList<FsInfo>();
						}
		
						fbrtn.setStatus(response.getStatus());
						
						// Anything not typed as Folder is shown as a single file entry.
						if(entryType != FsInfo.EntryType.Folder){
							FsInfo fs = new FsInfo();
							// The parent is read from the new object before setParentFolderId
							// below sets it.
							fs.parent = fbrtn.getParentFolderId();
							fs.id = String.valueOf(fid);
							fs.area = area;
							fs.display = response.getDisplay();
							fs.entryType = entryType;
							fs.fsize = response.getFileSize();
							fs.attribute = response.getAttribute();
							fs.isowner = "0";
							fs.isinfected = response.getIsInfected();
							// The icon comes from FsInfo's own helper, not ItemFormatUtility as in
							// the model version; the privacy-suspect flag is also not copied here.
							fs.icon = fs.getBrowseRawIcon(fs.display, fs.entryType);
							fs.isprivacyrisk = response.isPrivacyRisk();
							fbrtn.fsInfos.add(fs);
							fbrtn.setFbTotal(1);
							// Going up from a shared file leads to the share-collection folder of
							// the area "0" account.
							fbrtn.setParentFolderId(String.valueOf(ASUSWebstorage.getAccSetting(ASUSWebstorage.getApiCfg("0").userid).shareCollectionFolder));
						}
						else{
							// fbrtn is replaced by the folder browse result, and the share-saved
							// string is then set on that object.
							fbrtn = getFolderBrowseReturn(String.valueOf(fid), area, sort, sortByDesc, pageEnable, pagesize, page, isUseOriginalDel, xmlSavePath);
						}
						// The entry's display text is stored on both file and folder results.
						fbrtn.setShareSavedStr(response.getDisplay());
					}
					else if(response != null){
						fbrtn = new FolderBrowseReturn(response.getStatus());
					}
					else{
						// 512 - 293 evaluates to 219, the same code getSharedBrowseFunction
						// returns for a null response, a missing entry or a missing config.
						fbrtn = new FolderBrowseReturn(512 - 293);
					}
				}
				else{
					fbrtn = new FolderBrowseReturn(512 - 293);
				}
			}catch(EntryNotExistException e) {
				fbrtn = new FolderBrowseReturn(512 - 293);
			}catch(BackupPCNotExistException e) {
				fbrtn = new FolderBrowseReturn(512 - 293);
			}catch(NoPriorityException e) {
				// 512 - 267 evaluates to 245, matching the no-priority code used elsewhere in this
				// class.
				fbrtn = new FolderBrowseReturn(512 - 267);
			}catch(Exception e){
				if(e != null && e.getMessage() != null){
					this.errorMessage = ">>" + e.getMessage();
					e.printStackTrace();
				}
				// Other errors return null, with errorMessage set only when there is a message.
				fbrtn = null;
			}	
		}
		else{
			fbrtn = getFolderBrowseReturn(String.valueOf(fid), area, sort, sortByDesc, pageEnable, pagesize, page, isUseOriginalDel, xmlSavePath);
		}
	
		return fbrtn;
	}
	
	/**
	 * Browses one page of folder fid into a FolderBrowseReturn. A null fid returns null. On page 1
	 * of a non-backup folder, queued uploads come first; then subfolders except the encrypted
	 * root, then unencrypted files, with originally deleted files kept only when isUseOriginalDel
	 * is true. AAAException gives status 2, no-priority 245, email-unconfirmed 252 (512 - 260),
	 * and other failures give null.
	 */
	public FolderBrowseReturn getFolderBrowseReturn(String fid, 
												   	int area,												   
												   	int sort,
												   	int sortByDesc,
												   	boolean pageEnable,
												   	int pagesize,
												   	int page,
												   	boolean isUseOriginalDel,
												   	String... xmlSavePath
												   )
	{
		FolderBrowseReturn rtn;
 
		// A null id returns null before any request is made.
		if(fid == null){
			rtn = null;	
			return rtn;
		}else{
		
			boolean isBackUp = false;
			// Only the id "system.backup.root" counts as backup: it gets no upload items and its
			// files are flagged as backup.
			if(fid.equals("system.backup.root"))
				isBackUp = true;
				
			BrowseFolderResponse response;
			List<FsInfo> fsInfos = new LinkedList<FsInfo>();	
			
			if(!isBackUp){
				// Uploads are merged on page 1 only, as in getBrowseFolderFunction.
				if(page == 1){
					long uploadFolder;
					// The home root id is built from the config's packageDisplay and maps to
					// upload folder 0.
					if(fid.equals("system." + apiConfig.packageDisplay + ".home.root"))
						fsInfos = getUploadFileDir(0L);
					else{
						// A numeric id above 0 uses itself, 0 or below uses folder 0, and a
						// non-numeric id throws and is ignored, leaving no upload items.
						try{
							uploadFolder = Long.valueOf(fid);
							if(uploadFolder > 0)
								fsInfos = getUploadFileDir(uploadFolder);
							else
								fsInfos = getUploadFileDir(0L);
						}catch(Exception e){}
					}
				}
			}
			
			// The seventh argument is 1, as in every other BrowseFolderHelper call here that
			// passes seven or more.
			BaseHelper apihelper = new BrowseFolderHelper(fid, sort, sortByDesc, 
														  pageEnable, pagesize, page, 1, xmlSavePath);
			try {
				// A non-zero area uses that area's cached config; area 0 uses this.apiConfig.
				if(area != 0){
					response = (BrowseFolderResponse)apihelper.process(ASUSWebstorage.getApiCfg(String.valueOf(area)));
				}else{
					response = (BrowseFolderResponse)apihelper.process(this.apiConfig);
				}
			} catch (AAAException e) {
		    	return new FolderBrowseReturn(2);
			} catch(NoPriorityException e) {
				rtn = new FolderBrowseReturn(512 - 267);
				return rtn;
			} catch (NotConfirmEmailException e) {
				// 512 - 260 evaluates to 252, the email-unconfirmed code getBrowseFolderFunction
				// also returns.
				rtn = new FolderBrowseReturn(512 - 260);
				return rtn;
			}catch(Exception e){
				if(e != null && e.getMessage() != null){
					this.errorMessage = ">>" + e.getMessage();
					e.printStackTrace();
				}
				return null;
			}			
			
			Iterator<FolderInfo> folderItems = response.getFolderList().iterator();
			Iterator<FileInfo> fileItems = response.getFileList().iterator();
			
			while (folderItems.hasNext()) {
				FolderInfo fi = folderItems.next();
				// cp is rebuilt for every folder, including the encrypted root that is then
				// skipped.
				cp = new CheckPrivilege(apiConfig.userid, fi.getContributor(), owner, privilege);
				if(!"system.my.encrypted.root".equals(fi.getId())){
					FsInfo fsi = new FsInfo(fi);
					// Folders get fid as their parent; deleted files kept by the flag use the
					// response's parent instead.
					fsi.parent = fid;
					fsi.area = area;
					fsi.owner = response.getOwner();
					fsInfos.add(fsi);		
				}
			}
			
			while (fileItems.hasNext()) {
				FileInfo fi = fileItems.next();
				cp = new CheckPrivilege(apiConfig.userid, fi.getContributor(), owner, privilege);
				
				if(fi.getIsencrypted())
					continue;
				
				// An originally deleted file is kept only when isUseOriginalDel is true, and gets
				// the backup flag like any other file.
				if(fi.getIsorigdeleted()){
					if(isUseOriginalDel){
						if(isBackUp)
							fi.setIsbackup(true);
						FsInfo fsi = new FsInfo(fi);
						// Deleted files take the response's parent; live files below take fid.
						fsi.parent = response.getParent();
						fsi.area = area;
						fsi.owner = response.getOwner();
						fsInfos.add(fsi);	
					}
				}else{
					if(isBackUp)
						fi.setIsbackup(true);
					FsInfo fsi = new FsInfo(fi);
					fsi.parent = fid;
					fsi.area = area;
					fsi.owner = response.getOwner();
					fsInfos.add(fsi);
				}
			}
			
			// When the response names the folder itself, its title and public flag are included in
			// the return.
			if(response.getSelfFolder() != null){
				rtn = new FolderBrowseReturn(response.getSelfFolder().getDisplay(), 
						response.getSelfFolder().getIspublic(), 
						fsInfos, 
						response.getParentFolder().getId(), 
						response.getParentFolder().getName(),
						response.getTotalcount());
				rtn.setOwner(response.getOwner());
			}
			else{
				rtn = new FolderBrowseReturn(fsInfos, 
						response.getParentFolder().getId(), 
						response.getParentFolder().getName(),
						response.getTotalcount());
				rtn.setOwner(response.getOwner());
			}
		}
		return rtn;
	}
	
	/**
	 * Offline counterpart of getFolderBrowseReturn, reading from the saved XML through
	 * OfflineFolderBrowseHelper with this.apiConfig. It differs in several ways: AAAException
	 * returns null rather than status 2, and a numeric id of 0 or below gets no upload items.
	 * Missing folder or file lists return null, and entries get the response's parent but no area
	 * or owner.
	 */
	public FolderBrowseReturn getOffLineFolderBrowseReturn(String fid, int sort,
														   int sortByDesc, boolean pageEnable,
														   int pagesize, int page, boolean isUseOriginalDel,
														   String xmlSavePath){
		boolean isBackUp = false;
		if(fid.equals("system.backup.root"))
			isBackUp = true;
			
		BrowseFolderResponse response;
		List<FsInfo> fsInfos = new LinkedList<FsInfo>();	
		
		if(!isBackUp){
			if(page == 1){
				long uploadFolder;
				if(fid.equals("system." + apiConfig.packageDisplay + ".home.root"))
					fsInfos = getUploadFileDir(0L);
				else{
					try{
						// Only ids above 0 get upload items here; 0 or negative ids and
						// non-numeric ids get none.
						uploadFolder = Long.valueOf(fid);
						if(uploadFolder > 0)
							fsInfos = getUploadFileDir(uploadFolder);
					}catch(Exception e){}
				}
			}
		}
		
		BaseHelper apihelper = new OfflineFolderBrowseHelper(fid, sort, sortByDesc, 
													  pageEnable, pagesize, page, 1, xmlSavePath);
		
		FolderBrowseReturn rtn = null;
		
		try {
			// The area is not considered; this.apiConfig is always used.
			response = (BrowseFolderResponse)apihelper.process(this.apiConfig);
		} catch (AAAException e) {
			// rtn is still null here, so an auth failure while offline returns null rather than
			// status 2.
			return rtn;
		} catch(NoPriorityException e) {
			rtn = new FolderBrowseReturn(512 - 267);
			return rtn;
		} catch (NotConfirmEmailException e) {
			rtn = new FolderBrowseReturn(512 - 260);
			return rtn;
		}catch(Exception e){
			if(e != null && e.getMessage() != null){
				this.errorMessage = ">>" + e.getMessage();
				e.printStackTrace();
			}
			return null;
		}
		
		Iterator<FolderInfo> folderItems;
		Iterator<FileInfo> fileItems;
		// Missing lists in the saved response return null instead of throwing.
		try{
			folderItems = response.getFolderList().iterator();
			fileItems = response.getFileList().iterator();
		}catch(NullPointerException e){
			return rtn;
		}
		
		while (folderItems.hasNext()) {
			FolderInfo fi = folderItems.next();
			cp = new CheckPrivilege(apiConfig.userid, fi.getContributor(), owner, privilege);
			if(!"system.my.encrypted.root".equals(fi.getId())){
				FsInfo useFs = new FsInfo(fi);
				// Every entry, folder or file, takes the response's parent id.
				useFs.parent = response.getParent();
				fsInfos.add(useFs);
			}
		}
		
		while (fileItems.hasNext()) {
			FileInfo fi = fileItems.next();
			cp = new CheckPrivilege(apiConfig.userid, fi.getContributor(), owner, privilege);
			if(fi.getIsencrypted())
				continue;
			
			if(fi.getIsorigdeleted()){
				if(isUseOriginalDel){
					if(isBackUp)
						fi.setIsbackup(true);
					FsInfo useFs = new FsInfo(fi);
					useFs.parent = response.getParent();
					fsInfos.add(useFs);	
				}
			}else{
				if(isBackUp)
					fi.setIsbackup(true);
				FsInfo useFs = new FsInfo(fi);
				useFs.parent = response.getParent();
				fsInfos.add(useFs);
			}
		}
		
		if(response.getSelfFolder() != null){
			rtn = new FolderBrowseReturn(response.getSelfFolder().getDisplay(), 
					response.getSelfFolder().getIspublic(), 
					fsInfos, 
					response.getParentFolder().getId(), 
					response.getParentFolder().getName(),
					response.getTotalcount());
			rtn.setOwner(response.getOwner());
		}
		else{
			rtn = new FolderBrowseReturn(fsInfos, 
					response.getParentFolder().getId(), 
					response.getParentFolder().getName(),
					response.getTotalcount());
			rtn.setOwner(response.getOwner());
		}
		return rtn;	
	}
	
	/**
	 * Lists entries shared by the user, one page of pagesize entries starting at firstentrybound,
	 * across all entry kinds. AAAException gives status 2, email-unconfirmed 252, and other
	 * failures give null with errorMessage set.
	 */
	public FolderBrowseReturn getSharedEntries(int sortby, int sortdirection, int pagesize, String firstentrybound)
	{
		List<FsInfo> fsInfos = new LinkedList<FsInfo>();	
		// EntryInfo.KIND.ALL asks for every kind of shared entry; paging goes by the
		// firstentrybound string rather than a page number.
		BaseHelper apihelper = new GetSharedEntriesHelper(EntryInfo.KIND.ALL, 
														  pagesize, 
														  sortby, 
														  sortdirection,
														  firstentrybound
														 );
		GetSharedEntriesResponse response;
		try {
			response = (GetSharedEntriesResponse)apihelper.process(this.apiConfig);
		} catch (AAAException e) {
	    	return new FolderBrowseReturn(2);
		} catch (NotConfirmEmailException e) {
			return new FolderBrowseReturn(512 - 260);
		}		 catch(Exception e){
			this.errorMessage = ">>" + e.getMessage();
			e.printStackTrace();
			return null;
		}
			
		Iterator<SharedEntry> seItems = response.getSharedEntryList().iterator();

	    while (seItems.hasNext()) {
	    	SharedEntry se = seItems.next();
	    	fsInfos.add(new FsInfo(se));
	    }
		// Parent fields are empty and the total is -1, since this call reports no count of its
		// own.
		FolderBrowseReturn fbr = new FolderBrowseReturn(fsInfos, "", "", -1);
		
		return fbr;
	}
	
	/**
	 * Fetches up to top recently changed files from the roots "0,-3,-5". Infected files are always
	 * skipped, and originally deleted ones are kept only when isUseOriginalDel is true. The
	 * reported total is top, not the list size.
	 */
	public FolderBrowseReturn getRecentChanges(int top, int sortdirection, boolean isUseOriginalDel, String ...xmlSavePath) {
		List<FsInfo> fsInfos = new LinkedList<FsInfo>();	
		final String targetroot = "0,-3,-5";
		// Only the first xmlSavePath argument is used, and null is passed when none is given.
		BaseHelper apihelper = new GetLatestChangeFilesHelper(top, targetroot, sortdirection, xmlSavePath.length > 0 ? xmlSavePath[0] : null);
		GetLatestChangeFilesResponse response;
		try {
			response = (GetLatestChangeFilesResponse)apihelper.process(this.apiConfig);
		} catch (AAAException e) {
	    	return new FolderBrowseReturn(2);
		} catch (NotConfirmEmailException e) {
			return new FolderBrowseReturn(512 - 260);
		}			 catch(Exception e){
			this.errorMessage = ">>" + e.getMessage();
			e.printStackTrace();
			return null;
		}			
		Iterator<BaseEntry> fileItems = response.getLatestChangeFileList().iterator();

	    while (fileItems.hasNext()) {
	    	BaseEntry fi = fileItems.next();
	    	// The infection check comes first, so an infected deleted file is dropped even when
	    	// isUseOriginalDel is true.
	    	if(fi.getIsInfected())
	    		continue;
	    	if(fi.getIsOrigdeleted()){
	    		if(isUseOriginalDel){
	    			fsInfos.add(new FsInfo(fi));	
	    		}
	    	}	
	    	else{
	    		fsInfos.add(new FsInfo(fi));
	    	}
	    }
		// With top 20 and 12 entries returned, the total is still 20.
		FolderBrowseReturn fbr = new FolderBrowseReturn(fsInfos, "", "", top);
		return fbr;
	}
	
	/**
	 * Offline version of getRecentChanges: the same roots and filters, read through
	 * OfflineGetLatestChangeFilesHelper with one required xmlSavePath.
	 */
	public FolderBrowseReturn getOfflineRecentChanges(int top, int sortdirection, boolean isUseOriginalDel, String xmlSavePath){
		List<FsInfo> fsInfos = new LinkedList<FsInfo>();	
		final String targetroot = "0,-3,-5";
		BaseHelper apihelper = new OfflineGetLatestChangeFilesHelper(top, targetroot, sortdirection, xmlSavePath);
		GetLatestChangeFilesResponse response;
		try {
			response = (GetLatestChangeFilesResponse)apihelper.process(this.apiConfig);
		} catch (AAAException e) {
	    	return new FolderBrowseReturn(2);
		} catch (NotConfirmEmailException e) {
			return new FolderBrowseReturn(512 - 260);
		}			 catch(Exception e){
			this.errorMessage = ">>" + e.getMessage();
			e.printStackTrace();
			return null;
		}			
		Iterator<BaseEntry> fileItems = response.getLatestChangeFileList().iterator();

	    while (fileItems.hasNext()) {
	    	BaseEntry fi = fileItems.next();
	    	if(fi.getIsInfected())
	    		continue;
	    	if(fi.getIsOrigdeleted()){
	    		if(isUseOriginalDel){
	    			fsInfos.add(new FsInfo(fi));	
	    		}
	    	}	
	    	else{
	    		fsInfos.add(new FsInfo(fi));
	    	}
	    }
		FolderBrowseReturn fbr = new FolderBrowseReturn(fsInfos, "", "", top);
		return fbr;	
	}
	
	/**
	 * Fetches up to top latest uploads from the roots "0,-3,-5" and keeps every entry, with no
	 * infection or deletion filter. The total reported is top.
	 */
	public FolderBrowseReturn getRecentUploads(int top, int sortdirection) {
		List<FsInfo> fsInfos = new LinkedList<FsInfo>();	
		final String targetroot = "0,-3,-5";
		BaseHelper apihelper = new GetLatestUploadsHelper(top, targetroot, sortdirection);
		GetLatestUploadsResponse response;
		try {
			response = (GetLatestUploadsResponse)apihelper.process(this.apiConfig);
		} catch (AAAException e) {
	    	return new FolderBrowseReturn(2);
		} catch (NotConfirmEmailException e) {
			return new FolderBrowseReturn(512 - 260);
		}		 catch(Exception e){
			this.errorMessage = ">>" + e.getMessage();
			e.printStackTrace();
			return null;
		}			
		// The list getter is read without any null check, so a response without the list throws
		// outside the try block.
		Iterator<BaseEntry> fileItems = response.getLLastestUploadsList().iterator();

	    while (fileItems.hasNext()) {
	    	BaseEntry fi = fileItems.next();
	    	fsInfos.add(new FsInfo(fi));
	    }
		// Parent fields are empty because uploads span folders.
		FolderBrowseReturn fbr = new FolderBrowseReturn(fsInfos, "", "", top);
		
		return fbr;
	}
	
	/**
	 * FolderBrowseReturn counterpart of getCollaborationFunction, with fewer fields. It sets no
	 * icons, privacy or entity-mode fields and no project-space flag. It marks the return as
	 * public. It returns null only for a null response; otherwise the status comes from the
	 * response or the exception.
	 */
	public FolderBrowseReturn getCollaborationInfos(String clientSet) {
		ListAclsHelper helper = new ListAclsHelper(clientSet);
		ArrayList<FsInfo> infos = new ArrayList<FsInfo>();
		FolderBrowseReturn fbRtn = new FolderBrowseReturn(infos);
		// The public flag is set before any request, so error returns carry it too.
		fbRtn.setIspublic(true);

		try {
			ListAclsResponse response = (ListAclsResponse)helper.process(apiConfig);
			if(response != null && response.getStatus() == 0) {
				for(int i = 0;i < response.getEntryList().size();i++) {
					Entry entry = response.getEntryList().get(i);
					FsInfo info = new FsInfo();
					if(entry.getIsfolder() == 1) {
						info = new FsInfo(FsInfo.EntryType.Folder, entry.getRawentryname());
					}else {
						info = new FsInfo(FsInfo.EntryType.File, entry.getRawentryname());
					}
					info.contributor = entry.getUserid();
					info.id = entry.getEntryid();
					info.isCollPassword = entry.isPasswordAccess();
					info.shareOthersUserId = entry.getUserid();
					
					info.collOwnerId = entry.getUserid();
					info.owner = entry.getUserid();
					info.privilege = entry.getPrivilege();
					info.nonmemberprivilege = entry.getNonmemberprivilege();
					info.isStarred = entry.isMark();
					info.isBulletin = entry.isBulletin();
					info.parent = entry.getRootFolderId();
					info.attribute = new Attribute();
					info.isorigdeleted = "0";
					info.isbackup = "0";
					info.ispublic = "0";
					info.isgroupaware = 1;
					// Ownership is decided by matching the entry's userid with the current user
					// id.
					if(entry.getUserid().equals(apiConfig.userid)) {
						info.isowner = "1";
					}else {
						info.isowner = "0";
					}
					infos.add(info);
				}
				fbRtn.setStatus(0);
			} else if(response != null) {
				fbRtn.setStatus(response.getStatus());
			} else {
				// A null response discards the return object, so the caller gets null.
				fbRtn = null;
			}
		}  catch (APIException ae) {
	    	// An APIException keeps its own status; any other exception becomes 999.
	    	fbRtn.setStatus(ae.status);
		} catch (Exception e) {
			fbRtn.setStatus(999);
		}
		return fbRtn;
	}

}

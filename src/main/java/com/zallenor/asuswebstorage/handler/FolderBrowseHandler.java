package com.zallenor.asuswebstorage.handler;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.LoginHandler.AAAStatus;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.model.BrowseFolderModel;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.asuswebstorage.utility.GoPageUtil;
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
import net.obmevia.aws.api.entity.ListAclsResponse;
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
import net.obmevia.aws.api.helper.ListAclsHelper;
import net.obmevia.aws.api.helper.OfflineFolderBrowseHelper;
import net.obmevia.aws.api.helper.OfflineGetLatestChangeFilesHelper;

public class FolderBrowseHandler {
    private static final String TAG = FolderBrowseHandler.class.getSimpleName();
    private Context context = null;
    private ApiConfig apiConfig = null;

    public String errorMessage = "";


    public FolderBrowseHandler() {
        super();
    }


    public FolderBrowseHandler(Context context, ApiConfig apiConfig) {
        super();
        this.errorMessage = "";
        this.context = context;
        this.apiConfig = apiConfig;

        validateApiConfig(this.apiConfig, 0);
    }


    /**
     * Checks the login state and picks the configuration for area "0". A frozen account still
     * proceeds but leaves "err.login.freeze" set, so showErrorMessage can log out later.
     * Connection errors are retried by recursion until three attempts have run, and then
     * "err.connect" is set. A failed login, or an unconfirmed email, sets "err.login.fail" and
     * keeps the passed configuration.
     */
    private void validateApiConfig(ApiConfig apicfg, int rtyCnt) {
        AAAStatus status = LoginHandler.validateApiCfg(apicfg);
        if (status == AAAStatus.OK || status == AAAStatus.FREEZE) {
            if (status == AAAStatus.FREEZE)
                this.errorMessage = "err.login.freeze";
            else
                this.errorMessage = "";

            this.apiConfig = ASUSWebstorage.getApiCfg("0");
        } else {
            if (status == AAAStatus.NG || status == AAAStatus.WAIT_FOR_EMAIL_COMFIRM) {
                this.errorMessage = "err.login.fail";
            } else if (status == AAAStatus.Err) {
                // rtyCnt starts at 0, so calls run with 0, 1 and 2. The third failure (2 + 1 >= 3)
                // stops the retries.
                if (rtyCnt + 1 >= 3) {
                    this.errorMessage = "err.connect";
                } else {
                    validateApiConfig(apicfg, rtyCnt + 1);
                }
            }
        }
    }


    /**
     * Lists one page of a folder. On page one of a non-backup folder, items still waiting in the
     * local upload queue are placed first, before the server entries. Known login, backup-PC,
     * priority and email-confirm failures come back as status-only models. Other failures return
     * null, with the message kept in errorMessage.
     */
    public BrowseFolderModel getBrowseFolderFunction(BrowseFolderModel browseFolderRequestModel, boolean isOffline, String xmlSavePath) {
        if (browseFolderRequestModel.getBrowseFolderId() == null)
            return null;

        long folder = 0;
        List<FsInfo> fsInfo = new ArrayList<>();
        if (!browseFolderRequestModel.isBackup() && browseFolderRequestModel.getBrowsePage() == 1) {
            try {
                // If the id is not numeric, folder stays 0 and the upload queue is read for folder
                // id 0.
                folder = Long.parseLong(browseFolderRequestModel.getBrowseFolderId());
            } catch (Exception e) {
                AccessLogUtility.showErrorMessage(true, TAG, "convert value error", null);
            }
            fsInfo = getUploadFileDir(folder);
        }

        FolderInfo folderInfo;
        FileInfo fileInfo;
        BaseHelper helper;
        // The offline helper is used only when offline and not running as the security app; the
        // security app always browses online.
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
            // A non-zero area is browsed with that area's own configuration. Offline browsing, or
            // area 0, uses this handler's configuration.
            if (browseFolderRequestModel.getArea() != 0 && !isOffline) {
                result = (BrowseFolderResponse) helper.process(ASUSWebstorage.getApiCfg(String.valueOf(browseFolderRequestModel.getArea())));
            } else {
                result = (BrowseFolderResponse) helper.process(this.apiConfig);
            }
        } catch (AAAException e) {
            return new BrowseFolderModel(2);
        } catch (BackupPCNotExistException e) {
            return new BrowseFolderModel(218);
        } catch (NoPriorityException e) {
            return new BrowseFolderModel(245);
        } catch (NotConfirmEmailException e) {
            return new BrowseFolderModel(252);
        } catch (Exception e) {
            if (e.getMessage() != null) {
                this.errorMessage = ">>" + e.getMessage();
                e.printStackTrace();
            }

            return null;
        }

        Iterator<FolderInfo> folderIterator;
        Iterator<FileInfo> fileIterator;
        try {
            // A response without folder or file lists is treated as a failed browse and returns
            // null.
            folderIterator = result.getFolderList().iterator();
            fileIterator = result.getFileList().iterator();
        } catch (NullPointerException e) {
            return null;
        }

        while (folderIterator.hasNext()) {
            folderInfo = folderIterator.next();
            // The encrypted root folder is never listed.
            if (!"system.my.encrypted.root".equals(folderInfo.getId())) {
                FsInfo fs = new FsInfo(folderInfo);
                fs.parent = result.getParent();
                fs.area = browseFolderRequestModel.getArea();
                fs.owner = browseFolderRequestModel.getOwner();
                fsInfo.add(fs);
            }
        }

        while (fileIterator.hasNext()) {
            fileInfo = fileIterator.next();
            // Encrypted files and files whose original was deleted are hidden.
            if (!fileInfo.getIsencrypted() && !fileInfo.getIsorigdeleted()) {
                fileInfo.setIsbackup(browseFolderRequestModel.isBackup());
                FsInfo fs = new FsInfo(fileInfo);
                fs.parent = result.getParent();
                fs.area = browseFolderRequestModel.getArea();
                // Folders take their owner from the request, while files take it from the
                // response.
                fs.owner = result.getOwner();
                fs.isinfected = fileInfo.getIsinfected();
                fs.isprivacyrisk = fileInfo.getIsprivacyrisk();
                fs.isprivacysuspect = fileInfo.getIsprivacysuspect();
                fsInfo.add(fs);
            }
        }

        browseFolderRequestModel.setFsInfos(fsInfo);
        browseFolderRequestModel.setParentFolderId(result.getParentFolder().getId());
        browseFolderRequestModel.setParentFolderName(result.getParentFolder().getName());
        browseFolderRequestModel.setPageItemTotalCount(result.getTotalcount());
        browseFolderRequestModel.setOwner(result.getOwner());

        if (result.getSelfFolder() != null)
            browseFolderRequestModel.setBrowseFolderName(result.getSelfFolder().getDisplay());

        return browseFolderRequestModel;
    }


    /**
     * Lists recently changed files. The page total is the requested entry count, not the number of
     * entries kept after filtering out infected and deleted ones. The parent folder id and name
     * are cleared, because this list has no single folder.
     */
    public BrowseFolderModel getRecentlyChangeFunction(
            BrowseFolderModel browseFolderRequestModel,
            boolean isOffline,
            int totalentries,
            int sortDir,
            String xmlSavePath) {
        List<FsInfo> fsInfo = new ArrayList<>();

        BaseHelper helper;
        if (isOffline)
            helper = new OfflineGetLatestChangeFilesHelper(totalentries, "0,-3,-5", sortDir, xmlSavePath);
        else
            helper = new GetLatestChangeFilesHelper(totalentries, "0,-3,-5", sortDir, xmlSavePath);

        GetLatestChangeFilesResponse result;
        try {
            result = (GetLatestChangeFilesResponse) helper.process(this.apiConfig);
        } catch (AAAException e) {
            return new BrowseFolderModel(2);
        } catch (NotConfirmEmailException e) {
            return new BrowseFolderModel(252);
        } catch (Exception e) {
            this.errorMessage = ">>" + e.getMessage();
            e.printStackTrace();

            return null;
        }

        for (BaseEntry entry : result.getLatestChangeFileList()) {
            if (!entry.getIsInfected() && !entry.getIsOrigdeleted())
                fsInfo.add(new FsInfo(entry));
        }

        browseFolderRequestModel.setFsInfos(fsInfo);
        browseFolderRequestModel.setParentFolderId("");
        browseFolderRequestModel.setParentFolderName("");
        browseFolderRequestModel.setPageItemTotalCount(totalentries);

        return browseFolderRequestModel;
    }


    /**
     * Lists the share-collection folder of the current account, using its saved sort settings. It
     * asks for up to 500 entries on page 1 with paging off. Login checks retry up to three times
     * in the same way as validateApiConfig. Any other login state returns null, and so does a
     * failed request.
     */
    public BrowseFolderModel getSharedCollectionFunction(BrowseFolderModel browseFolderRequestModel, int retryCount) {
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
                    return getSharedCollectionFunction(browseFolderRequestModel, ++retryCount);
                }
            }

            return null;
        }

        AccSetting accSetting = ASUSWebstorage.getAccSetting(apiConfig.userid);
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
        for (FolderInfo folderInfo : response.getFolderList()) {
            if (!folderInfo.getIsorigdeleted()) {
                FsInfo fsInfo = new FsInfo(folderInfo, FsInfo.EntryType.ShareCollection);
                // Set again after construction so the type stays ShareCollection whatever the
                // constructor assigns.
                fsInfo.entryType = FsInfo.EntryType.ShareCollection;
                fsInfoList.add(fsInfo);
            }
        }

        browseFolderRequestModel.setFsInfos(fsInfoList);
        browseFolderRequestModel.setPageItemTotalCount(fsInfoList.size());

        return browseFolderRequestModel;
    }


    /**
     * Browses a shared entry. Groupware entries use area "0". Other entries use their own area's
     * configuration, and request an area token once if none is cached. On the first page, the
     * entry is checked first: a file becomes a one-item list, and a folder falls through to a
     * normal browse. Later pages browse directly.
     */
    public BrowseFolderModel getSharedBrowseFunction(BrowseFolderModel browseFolderRequestModel, boolean isgroupware, String xmlSavePath) {
        if (isgroupware)
            this.apiConfig = ASUSWebstorage.getApiCfg("0");
        else {
            this.apiConfig = ASUSWebstorage.getApiCfg(String.valueOf(browseFolderRequestModel.getArea()));
            if (this.apiConfig == null) {
                if (ASUSWebstorage.requestAreaToken(String.valueOf(browseFolderRequestModel.getArea())) == AAAStatus.OK)
                    this.apiConfig = ASUSWebstorage.getApiCfg(String.valueOf(browseFolderRequestModel.getArea()));
            }
        }

        if (browseFolderRequestModel.getBrowsePage() <= 1) {
            if (this.apiConfig != null) {
                try {
                    GetEntryInfoHelper helper = new GetEntryInfoHelper(browseFolderRequestModel.getEntryType().getInt() == 1,
                            Long.parseLong(browseFolderRequestModel.getBrowseFolderId()));

                    GetEntryInfoResponse response = (GetEntryInfoResponse) helper.process(this.apiConfig);

                    if (response != null && response.getStatus() == 0 && !response.getIsInfected()) {
                        browseFolderRequestModel.setFsInfos(new ArrayList<>());
                        browseFolderRequestModel.setStatus(response.getStatus());

                        // A single shared file is shown as one item, with its parent set to the
                        // account's share-collection folder.
                        if (browseFolderRequestModel.getEntryType() != FsInfo.EntryType.Folder) {
                            FsInfo fsInfo = new FsInfo();
                            fsInfo.parent = browseFolderRequestModel.getParentFolderId();
                            fsInfo.id = browseFolderRequestModel.getBrowseFolderId();
                            fsInfo.area = browseFolderRequestModel.getArea();
                            fsInfo.display = response.getDisplay();
                            fsInfo.entryType = browseFolderRequestModel.getEntryType();
                            fsInfo.fsize = response.getFileSize();
                            fsInfo.attribute = response.getAttribute();
                            fsInfo.isowner = "0";
                            fsInfo.isinfected = response.getIsInfected();
                            fsInfo.icon = ItemFormatUtility.getFileTypeIcon(fsInfo.display, fsInfo.entryType);
                            fsInfo.isprivacyrisk = response.isPrivacyRisk();
                            fsInfo.isprivacysuspect = response.isPrivacySuspect();

                            browseFolderRequestModel.getFsInfos().add(fsInfo);
                            browseFolderRequestModel.setPageItemTotalCount(1);
                            browseFolderRequestModel.setParentFolderId(String.valueOf(ASUSWebstorage.getAccSetting(ASUSWebstorage.getApiCfg("0").userid).shareCollectionFolder));
                        } else {
                            // getBrowseFolderFunction may return null, and that null is returned
                            // as the result.
                            browseFolderRequestModel = getBrowseFolderFunction(browseFolderRequestModel, false, xmlSavePath);
                        }
                    } else {
                        if (response != null) {
                            return new BrowseFolderModel(response.getStatus());
                        } else {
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
     * Lists the collaboration entries from the access-control list. The model's list is replaced
     * before the request, so any failure leaves it empty. API errors store their status, and other
     * exceptions store 999. A null response returns null.
     */
    public BrowseFolderModel getCollaborationFunction(BrowseFolderModel browseFolderRequestModel, String shareOthersUserID) {
        ListAclsHelper helper = new ListAclsHelper(shareOthersUserID);

        ArrayList<FsInfo> fsInfo = new ArrayList<>();
        browseFolderRequestModel.setFsInfos(fsInfo);

        ListAclsResponse result;
        try {
            result = (ListAclsResponse) helper.process(this.apiConfig);

            if (result != null && result.getStatus() == 0) {
                for (int i = 0; i < result.getEntryList().size(); i++) {
                    FsInfo fs;
                    Entry entry = (Entry) result.getEntryList().get(i);
                    if (entry.getIsfolder() == 1) {
                        // The name is the raw entry name; only file entries get a type icon.
                        fs = new FsInfo(FsInfo.EntryType.Folder, entry.getRawentryname());
                        fs.isCollaborationFolder = true;
                    } else {
                        fs = new FsInfo(FsInfo.EntryType.File, entry.getRawentryname());
                        fs.icon = ItemFormatUtility.getFileTypeIcon(fs.display, fs.entryType);
                    }

                    // The entry's user id fills the contributor, share user, collaboration owner
                    // and owner fields.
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

                    // A non-null user id means these are another user's project-space entries.
                    if (shareOthersUserID != null) {
                        fs.isProjectSpaceFolder = true;
                    }

                    // Ownership is a "1"/"0" string comparing the entry's user with the signed-in
                    // user id.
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
            browseFolderRequestModel.setStatus(e.status);
        } catch (Exception e) {
            browseFolderRequestModel.setStatus(999);
        }

        return browseFolderRequestModel;
    }


    /**
     * Runs either one full-text query, or a folder query followed by a file query that share the
     * same page size and offset. A non-zero server status is returned as a status-only model. Only
     * the first ancestor id is passed to the SQL queries.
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
        int total = -1;

        if (isFullTextSearch) {
            try {
                fullTextSearchResponse = SearchHandler.getFulltextQuery(apiConfig, key, ancestorids, pagesize, offset);
                if (fullTextSearchResponse == null) {
                    this.errorMessage = "err.full.text.null";
                    AccessLogUtility.showDebugMessage(true, TAG, "response is null", null);
                } else if (fullTextSearchResponse.getStatus() != 0) {
                    this.errorMessage = "err.full.text.ngstatus";
                    AccessLogUtility.showDebugMessage(true, TAG, "Exception : status = " + fullTextSearchResponse.getStatus(), null);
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
            // With an extension filter, the folder query is skipped. The list starts empty and the
            // total starts at 0, so the file query can append to it and add to it.
            if (extArr != null && extArr.length() != 0) {
                // folders are not queried when filtering by extension
                res = new LinkedList<>();
                total = 0;
            } else {
                FulltextQueryResponse queryResponse;
                try {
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

                if (queryResponse == null) {
                    this.errorMessage = "err.sql.folder.null";
                    AccessLogUtility.showDebugMessage(true, TAG, "response is null(query folder)", null);
                } else if (queryResponse.getStatus() != 0) {
                    this.errorMessage = "err.sql.folder.ngstatus";
                    AccessLogUtility.showDebugMessage(true, TAG, "Exception : status = " + queryResponse.getStatus(), null);
                    return new BrowseFolderModel(queryResponse.getStatus());
                } else {
                    // Adds to the folder total, so the page count covers folders plus files. When
                    // folders are skipped by the extension filter, the count starts from 0 instead
                    // of -1.
                    total += queryResponse.getTotal();
                    if (queryResponse.getEntries() != null) {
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

        // A null list means the full-text path ran, so its own response shape is used. Otherwise
        // the combined folder and file list from the SQL queries is used.
        if (res == null) {
            return setSearchResultListFunction(browseFolderRequestModel, fullTextSearchResponse, telems, total, key);
        } else {
            return setSearchResultListFunction(browseFolderRequestModel, res, total, key);
        }
    }


    /**
     * Builds the page from a full-text search response. Entries whose original was deleted are
     * dropped, and each one dropped lowers the reported total, so the count shown matches the kept
     * entries. For example, a total of 10 with 2 deleted entries is reported as 8. If the response
     * or the entry list is null, or the total is not positive, the result is an empty list with
     * the given total.
     */
    private BrowseFolderModel setSearchResultListFunction(BrowseFolderModel browseFolderRequestModel,
                                                          FulltextSearchResponse fullTextSearchResponse,
                                                          List<FullTxtSearchEntryInfo> telems,
                                                          int total, String key) {
        List<FsInfo> fsInfo = new LinkedList<>();
        FsInfo fs;

        if (fullTextSearchResponse != null && telems != null && total > 0) {
            for (FullTxtSearchEntryInfo entry : telems) {
                if (entry.getIsorigdeleted()) {
                    total--;
                    continue;
                }

                fs = new FsInfo(entry);
                // A size of -2 marks file hits from full-text search, whose response carries no
                // real file size.
                if (fs.entryType == FsInfo.EntryType.File)
                    fs.fsize = -2;

                if (entry.getContent() != null) {
                    ArrayList<String> tmp = new ArrayList<>();
                    for (int i = 0; i < entry.getContent().size(); i++) {
                        try {
                            // Keeps the text starting five characters before the first red
                            // highlight tag, so a little context shows before the match. If the
                            // tag is missing, indexOf returns -1, the start index becomes -6, and
                            // substring throws; the catch then keeps the whole line.
                            tmp.add(entry.getContent().get(i).substring(
                                    entry.getContent().get(i).indexOf("<font color='red'>") - 5));
                        } catch (StringIndexOutOfBoundsException e) {
                            tmp.add(entry.getContent().get(i));
                        }
                    }

                    fs.content = tmp;
                    fs.rawentryName = entry.getRawentryName();
                } else {
                    // Plain replace is case-sensitive, so only exact-case occurrences of the key
                    // in the display name are highlighted.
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
     * Builds the page from SQL query entries, folders and files combined. Deleted originals are
     * skipped, and each one skipped lowers the total, as in the full-text variant. A null list or
     * a non-positive total gives an empty page.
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
                if (entry.getRawentryname() != null) {
                    ArrayList<String> rawName = new ArrayList<>();
                    if (key != null) {
                        // The raw name is lower-cased before the key is wrapped in the highlight
                        // tag. Only a key that matches the lower-cased text gets highlighted, and
                        // the shown name loses its original casing.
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
     * Returns the local upload-queue items for the folder that are not yet ready, for the current
     * user and device. Each item is wrapped as an FsInfo.
     */
    private List<FsInfo> getUploadFileDir(long folderid) {
        List<FsInfo> fsInfo = new LinkedList<FsInfo>();
        List<UploadItem> uploadItemList = UploadQueueHelper.getAllUploadNoReadyQueueByFolderId(
                this.context, this.apiConfig.userid, this.apiConfig.deviceId, folderid);

        for (UploadItem uitem : uploadItemList) {
            FsInfo fs = new FsInfo(uitem);
            fsInfo.add(fs);
        }

        return fsInfo;
    }


    /**
     * Reacts to the errorMessage code. Rejected and frozen logins log out, show a dialog and go to
     * the splash page. Failed login and connection errors show a server-unavailable dialog that
     * finishes the activity on click. Any other code, including an empty one, does nothing.
     */
    public void showErrorMessage(final MaterialDialogComponent materialDialogComponent, final Activity act) {
        switch (this.errorMessage) {
            case "err.login.reject":
                LoginHandler.doLogout(context);
                materialDialogComponent.showMessage(context.getString(R.string.dialog_login_fail_empty_title),
                        context.getString(R.string.dialog_login_fail_authen));
                materialDialogComponent.show();
                GoPageUtil.goSplashPage(context);
                break;
            case "err.login.freeze":
                LoginHandler.doLogout(context);
                materialDialogComponent.showMessage(context.getString(R.string.dialog_login_fail_empty_title),
                        context.getString(R.string.dialog_login_fail_freeze));
                materialDialogComponent.show();
                GoPageUtil.goSplashPage(context);
                break;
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
}

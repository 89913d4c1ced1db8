/*
 * Maps each metadata operation to one fixed info relay path and one handler: the request turns
 * itself into an XML body, BaseApi's getResponse sends it, and a handler built for that call reads
 * the reply, which is then cast to the operation's response type. The class holds no fields of its
 * own, so its calls need no order among themselves. Only aclsValidate and version break the
 * pattern by sending JSON through other helpers. browseFolder and getLatestChangeFiles also hand
 * on an xmlSavePath argument.
 */
package net.obmevia.aws.api;

import java.io.IOException;
import java.util.HashMap;

import net.obmevia.aws.api.entity.AclsValidateRequest;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.BrowseFolderRequest;
import net.obmevia.aws.api.entity.BrowseFolderResponse;
import net.obmevia.aws.api.entity.CheckPasswordRequest;
import net.obmevia.aws.api.entity.CheckPasswordResponse;
import net.obmevia.aws.api.entity.ComparePasswordRequest;
import net.obmevia.aws.api.entity.ComparePasswordResponse;
import net.obmevia.aws.api.entity.DeleteShareCodeRequest;
import net.obmevia.aws.api.entity.DeleteShareCodeResponse;
import net.obmevia.aws.api.entity.FileClearRecycleBinRequest;
import net.obmevia.aws.api.entity.FileCopyRequest;
import net.obmevia.aws.api.entity.FileCopyResponse;
import net.obmevia.aws.api.entity.FileMoveRequest;
import net.obmevia.aws.api.entity.FileMoveResponse;
import net.obmevia.aws.api.entity.FileRemoveRequest;
import net.obmevia.aws.api.entity.FileRemoveResponse;
import net.obmevia.aws.api.entity.FileRenameRequest;
import net.obmevia.aws.api.entity.FileRenameResponse;
import net.obmevia.aws.api.entity.FileRestoreRequest;
import net.obmevia.aws.api.entity.FileRestoreResponse;
import net.obmevia.aws.api.entity.FindPropfindRequest;
import net.obmevia.aws.api.entity.FindPropfindResponse;
import net.obmevia.aws.api.entity.FolderBrowseRequest;
import net.obmevia.aws.api.entity.FolderClearRecycleBinRequest;
import net.obmevia.aws.api.entity.FolderCopyRequest;
import net.obmevia.aws.api.entity.FolderCreateRequest;
import net.obmevia.aws.api.entity.FolderCreateResponse;
import net.obmevia.aws.api.entity.FolderMoveRequest;
import net.obmevia.aws.api.entity.FolderRemoveRequest;
import net.obmevia.aws.api.entity.FolderRemoveResponse;
import net.obmevia.aws.api.entity.FolderRenameRequest;
import net.obmevia.aws.api.entity.FolderRenameResponse;
import net.obmevia.aws.api.entity.FolderRestoreRequest;
import net.obmevia.aws.api.entity.FolderRestoreResponse;
import net.obmevia.aws.api.entity.GetAclRequest;
import net.obmevia.aws.api.entity.GetAclResponse;
import net.obmevia.aws.api.entity.GetAdvancedSharecodeRequest;
import net.obmevia.aws.api.entity.GetAdvancedSharecodeResponse;
import net.obmevia.aws.api.entity.GetChangeSeqRequest;
import net.obmevia.aws.api.entity.GetChangeSeqResponse;
import net.obmevia.aws.api.entity.GetEntryInfoRequest;
import net.obmevia.aws.api.entity.GetEntryInfoResponse;
import net.obmevia.aws.api.entity.GetFileHistoryRequest;
import net.obmevia.aws.api.entity.GetFileHistoryResponse;
import net.obmevia.aws.api.entity.GetInfoBySharecodeRequest;
import net.obmevia.aws.api.entity.GetInfoBySharecodeResponse;
import net.obmevia.aws.api.entity.GetLatestChangeFilesRequest;
import net.obmevia.aws.api.entity.GetLatestChangeFilesResponse;
import net.obmevia.aws.api.entity.GetLatestUploadsRequest;
import net.obmevia.aws.api.entity.GetLatestUploadsResponse;
import net.obmevia.aws.api.entity.GetMySyncFolderRequest;
import net.obmevia.aws.api.entity.GetMySyncFolderResponse;
import net.obmevia.aws.api.entity.GetPersonalSystemFolderRequest;
import net.obmevia.aws.api.entity.GetPersonalSystemFolderResponse;
import net.obmevia.aws.api.entity.GetShareCodeRequest;
import net.obmevia.aws.api.entity.GetShareCodeResponse;
import net.obmevia.aws.api.entity.GetSharedEntriesRequest;
import net.obmevia.aws.api.entity.GetSharedEntriesResponse;
import net.obmevia.aws.api.entity.GetSharedFolderListRequest;
import net.obmevia.aws.api.entity.GetSharedFolderListResponse;
import net.obmevia.aws.api.entity.InfoRelayVersionRequest;
import net.obmevia.aws.api.entity.InfoRelayVersionResponse;
import net.obmevia.aws.api.entity.ListAclFromOthersRequest;
import net.obmevia.aws.api.entity.ListAclFromOthersResponse;
import net.obmevia.aws.api.entity.ListAclToOthersRequest;
import net.obmevia.aws.api.entity.ListAclsRequest;
import net.obmevia.aws.api.entity.ListAclsResponse;
import net.obmevia.aws.api.entity.ListSharingFromOthersRequest;
import net.obmevia.aws.api.entity.ListSharingFromOthersResponse;
import net.obmevia.aws.api.entity.ListSharingToOthersRequest;
import net.obmevia.aws.api.entity.ListSharingToOthersResponse;
import net.obmevia.aws.api.entity.RejectSharingRequest;
import net.obmevia.aws.api.entity.RejectSharingResponse;
import net.obmevia.aws.api.entity.SetAclRequest;
import net.obmevia.aws.api.entity.SetAclResponse;
import net.obmevia.aws.api.entity.SetAdvancedShareCodeRequest;
import net.obmevia.aws.api.entity.SetAdvancedShareCodeResponse;
import net.obmevia.aws.api.entity.SetMarkRequest;
import net.obmevia.aws.api.entity.SetMarkResponse;
import net.obmevia.aws.api.sax.AclsValidate;
import net.obmevia.aws.api.sax.BrowseFolder;
import net.obmevia.aws.api.sax.CheckPassword;
import net.obmevia.aws.api.sax.ComparePassword;
import net.obmevia.aws.api.sax.DeleteShareCode;
import net.obmevia.aws.api.sax.FileCopy;
import net.obmevia.aws.api.sax.FileMove;
import net.obmevia.aws.api.sax.FileRemove;
import net.obmevia.aws.api.sax.FileRename;
import net.obmevia.aws.api.sax.FileRestore;
import net.obmevia.aws.api.sax.FindPropfind;
import net.obmevia.aws.api.sax.FolderCreate;
import net.obmevia.aws.api.sax.FolderRemove;
import net.obmevia.aws.api.sax.FolderRename;
import net.obmevia.aws.api.sax.FolderRestore;
import net.obmevia.aws.api.sax.GetAcl;
import net.obmevia.aws.api.sax.GetAdvancedSharecode;
import net.obmevia.aws.api.sax.GetChangeSeq;
import net.obmevia.aws.api.sax.GetEntryInfo;
import net.obmevia.aws.api.sax.GetFileHistory;
import net.obmevia.aws.api.sax.GetInfoBySharecode;
import net.obmevia.aws.api.sax.GetLatestUploads;
import net.obmevia.aws.api.sax.GetMySyncFolder;
import net.obmevia.aws.api.sax.GetPersonalSystemFolder;
import net.obmevia.aws.api.sax.GetShareCode;
import net.obmevia.aws.api.sax.GetSharedEntries;
import net.obmevia.aws.api.sax.GetSharedFolderList;
import net.obmevia.aws.api.sax.InfoRelayVersion;
import net.obmevia.aws.api.sax.LatestChangeFiles;
import net.obmevia.aws.api.sax.ListAclFromOthers;
import net.obmevia.aws.api.sax.ListAcls;
import net.obmevia.aws.api.sax.ListSharingFromOthers;
import net.obmevia.aws.api.sax.ListSharingToOthers;
import net.obmevia.aws.api.sax.RejectSharing;
import net.obmevia.aws.api.sax.SetAcl;
import net.obmevia.aws.api.sax.SetAdvancedShareCode;
import net.obmevia.aws.api.sax.SetMark;

import org.xml.sax.SAXException;

/**
 * Calls to the info relay, which keeps the file system's metadata (folders, files, sharing, ACLs).
 * Every call POSTs the request's XML to a fixed path; see /work/tools/api-paths.md.
 */
public class InfoRelayApi extends BaseApi {
	/**
	 * Host, proxy and isPrivate go straight to BaseApi; this class keeps no copy of them.
	 */
	public InfoRelayApi(String host, String proxy, boolean isPrivate) {
		super(host, proxy, isPrivate);
	}

	/**
	 * xmlSavePath goes on to the four-argument getResponse, unlike encryptedFolderBrowse, which
	 * posts to the same path through the three-argument one; both read the reply with
	 * BrowseFolder.
	 */
	public BrowseFolderResponse browseFolder(BrowseFolderRequest req, String xmlSavePath) throws IOException, SAXException {
		return (BrowseFolderResponse) super.getResponse("/folder/browse/", req.toXml(), new BrowseFolder(), xmlSavePath);
	}

	/**
	 * Browses a password-protected folder: the same browse call with the folder password added.
	 */
	public BrowseFolderResponse encryptedFolderBrowse(FolderBrowseRequest req, String password) throws IOException, SAXException {
		// The password is set on the caller's own request object before toXml runs, so the body
		// carries it and the request still holds it after the call returns.
		req.setPassword(password);
		return (BrowseFolderResponse) super.getResponse("/folder/browse/", req.toXml(), new BrowseFolder());
	}

	/**
	 * A folder create reply has its own handler, FolderCreate; like every XML call here, the path
	 * keeps its trailing slash.
	 */
	public FolderCreateResponse folderCreate(FolderCreateRequest req) throws IOException, SAXException {
		return (FolderCreateResponse) super.getResponse("/folder/create/", req.toXml(), new FolderCreate());
	}

	/**
	 * fileClearRecycleBin reuses FileRemove and FileRemoveResponse, so a change to that handler
	 * touches both calls.
	 */
	public FileRemoveResponse fileRemove(FileRemoveRequest req) throws IOException, SAXException {
		return (FileRemoveResponse) super.getResponse("/file/remove/", req.toXml(), new FileRemove());
	}

	/**
	 * Shares FolderRemove and FolderRemoveResponse with folderClearRecycleBin, so both replies
	 * must keep one shape.
	 */
	public FolderRemoveResponse folderRemove(FolderRemoveRequest req) throws IOException, SAXException {
		return (FolderRemoveResponse) super.getResponse("/folder/remove/", req.toXml(), new FolderRemove());
	}

	/**
	 * Same pattern as folderRename with the file path and handler; the two replies have separate
	 * types.
	 */
	public FileRenameResponse fileRename(FileRenameRequest req) throws IOException, SAXException {
		return (FileRenameResponse) super.getResponse("/file/rename/", req.toXml(), new FileRename());
	}

	public FolderRenameResponse folderRename(FolderRenameRequest req) throws IOException, SAXException {
		return (FolderRenameResponse) super.getResponse("/folder/rename/", req.toXml(), new FolderRename());
	}

	/**
	 * FindPropfind reads the reply; no other call in this class uses this path or handler.
	 */
	public FindPropfindResponse findPropfind(FindPropfindRequest req) throws IOException, SAXException {
		return (FindPropfindResponse) super.getResponse("/find/propfind/", req.toXml(), new FindPropfind());
	}

	/**
	 * Only the request's XML varies; the path is fixed and GetMySyncFolder reads the reply.
	 */
	public GetMySyncFolderResponse getMySyncFolder(GetMySyncFolderRequest req) throws IOException, SAXException {
		return (GetMySyncFolderResponse) super.getResponse("/folder/getmysyncfolder/", req.toXml(), new GetMySyncFolder());
	}

	/**
	 * The handler class here is LatestChangeFiles, without the Get prefix the response type keeps;
	 * xmlSavePath is handed on as in browseFolder.
	 */
	public GetLatestChangeFilesResponse getLatestChangeFiles(GetLatestChangeFilesRequest req, String xmlSavePath) throws IOException, SAXException {
		return (GetLatestChangeFilesResponse) super.getResponse("/file/getlatestchangefiles/", req.toXml(), new LatestChangeFiles(), xmlSavePath);
	}

	public GetLatestUploadsResponse getLatestUploads(GetLatestUploadsRequest req) throws IOException, SAXException {
		return (GetLatestUploadsResponse) super.getResponse("/file/getlatestuploads/", req.toXml(), new GetLatestUploads());
	}

	/**
	 * getShareCode and deleteShareCode sit under /fsentry/, while the share code password checks
	 * sit under /sharecode/.
	 */
	public GetShareCodeResponse getShareCode(GetShareCodeRequest req) throws IOException, SAXException {
		return (GetShareCodeResponse) super.getResponse("/fsentry/getsharecode/", req.toXml(), new GetShareCode());
	}

	public DeleteShareCodeResponse deleteShareCode(DeleteShareCodeRequest req) throws IOException, SAXException {
		return (DeleteShareCodeResponse) super.getResponse("/fsentry/deletesharecode/", req.toXml(), new DeleteShareCode());
	}

	/**
	 * The cast succeeds only if GetEntryInfo yields a GetEntryInfoResponse; any other type throws
	 * ClassCastException, and the same holds for every cast in this class.
	 */
	public GetEntryInfoResponse getEntryInfo(GetEntryInfoRequest req) throws IOException, SAXException {
		return (GetEntryInfoResponse) super.getResponse("/fsentry/getentryinfo/", req.toXml(), new GetEntryInfo());
	}

	/**
	 * The path is /file/gethistory/ although the method is named getFileHistory.
	 */
	public GetFileHistoryResponse getFileHistory(GetFileHistoryRequest req) throws IOException, SAXException {
		return (GetFileHistoryResponse) super.getResponse("/file/gethistory/", req.toXml(), new GetFileHistory());
	}

	public FileCopyResponse fileCopy(FileCopyRequest req) throws IOException, SAXException {
		return (FileCopyResponse) super.getResponse("/file/copy/", req.toXml(), new FileCopy());
	}

	/**
	 * Differs from fileCopy only in path and request type; the reply is read by FileCopy and cast
	 * to FileCopyResponse, so folder and file copies return one type.
	 */
	public FileCopyResponse folderCopy(FolderCopyRequest req) throws IOException, SAXException {
		return (FileCopyResponse) super.getResponse("/folder/copy/", req.toXml(), new FileCopy());
	}

	public FileMoveResponse fileMove(FileMoveRequest req) throws IOException, SAXException {
		return (FileMoveResponse) super.getResponse("/file/move/", req.toXml(), new FileMove());
	}

	/**
	 * Same sharing as folderCopy: /folder/move/ is read by FileMove into FileMoveResponse, the
	 * type fileMove returns.
	 */
	public FileMoveResponse folderMove(FolderMoveRequest req) throws IOException, SAXException {
		return (FileMoveResponse) super.getResponse("/folder/move/", req.toXml(), new FileMove());
	}

	/**
	 * Files and folders restore through separate paths, handlers and response types, unlike copy
	 * and move, which share one handler per operation.
	 */
	public FileRestoreResponse fileRestore(FileRestoreRequest req) throws IOException, SAXException {
		return (FileRestoreResponse) super.getResponse("/file/restore/", req.toXml(), new FileRestore());
	}

	public FolderRestoreResponse folderRestore(FolderRestoreRequest req) throws IOException, SAXException {
		return (FolderRestoreResponse) super.getResponse("/folder/restore/", req.toXml(), new FolderRestore());
	}

	/**
	 * Reuses the removal handler and response type, so a caller checks the result exactly as after
	 * fileRemove.
	 */
	public FileRemoveResponse fileClearRecycleBin(FileClearRecycleBinRequest req) throws IOException, SAXException {
		return (FileRemoveResponse) super.getResponse("/file/clearrecyclebin/", req.toXml(), new FileRemove());
	}

	/**
	 * Folder counterpart of fileClearRecycleBin, read through FolderRemove into
	 * FolderRemoveResponse.
	 */
	public FolderRemoveResponse folderClearRecycleBin(FolderClearRecycleBinRequest req) throws IOException, SAXException {
		return (FolderRemoveResponse) super.getResponse("/folder/clearrecyclebin/", req.toXml(), new FolderRemove());
	}

	/**
	 * The path lies under /folder/, while the handler and response carry the plain GetChangeSeq
	 * names.
	 */
	public GetChangeSeqResponse folderGetChangeSeq(GetChangeSeqRequest req) throws IOException, SAXException {
		return (GetChangeSeqResponse) super.getResponse("/folder/getchangeseq/", req.toXml(), new GetChangeSeq());
	}

	/**
	 * Marks go through /fsentry/setmark/, the same prefix as the ACL and share-code calls.
	 */
	public SetMarkResponse setMark(SetMarkRequest req) throws IOException, SAXException {
		return (SetMarkResponse) super.getResponse("/fsentry/setmark/", req.toXml(), new SetMark());
	}

	/**
	 * checkPassword and comparePassword post to two distinct /sharecode/ paths with their own
	 * handlers and response types; the request objects decide what the XML carries.
	 */
	public CheckPasswordResponse checkPassword(CheckPasswordRequest req) throws IOException, SAXException {
		return (CheckPasswordResponse) super.getResponse("/sharecode/checkpassword/", req.toXml(), new CheckPassword());
	}

	public ComparePasswordResponse comparePassword(ComparePasswordRequest req) throws IOException, SAXException {
		return (ComparePasswordResponse) super.getResponse("/sharecode/comparepassword/", req.toXml(), new ComparePassword());
	}

	/**
	 * getAcl, setAcl and listAcls each have their own handler and response type under /fsentry/.
	 */
	public GetAclResponse getAcl(GetAclRequest req) throws IOException, SAXException {
		return (GetAclResponse) super.getResponse("/fsentry/getacl/", req.toXml(), new GetAcl());
	}

	public SetAclResponse setAcl(SetAclRequest req) throws IOException, SAXException {
		return (SetAclResponse) super.getResponse("/fsentry/setacl/", req.toXml(), new SetAcl());
	}

	public ListAclsResponse listAcls(ListAclsRequest req) throws IOException, SAXException {
		return (ListAclsResponse) super.getResponse("/fsentry/listacls/", req.toXml(), new ListAcls());
	}

	public ListAclFromOthersResponse listAclFromOthers(ListAclFromOthersRequest req) throws IOException, SAXException {
		return (ListAclFromOthersResponse) super.getResponse("/fsentry/listaclfromothers/", req.toXml(), new ListAclFromOthers());
	}

	/**
	 * Posts to /fsentry/listacltoothers/ but reads with ListAclFromOthers and returns
	 * ListAclFromOthersResponse, so both directions come back in one type.
	 */
	public ListAclFromOthersResponse listAclToOthers(ListAclToOthersRequest req) throws IOException, SAXException {
		return (ListAclFromOthersResponse) super.getResponse("/fsentry/listacltoothers/", req.toXml(), new ListAclFromOthers());
	}

	/**
	 * The method name doubles the Get prefix; the path is /fsentry/getadvancedsharecode/.
	 */
	public GetAdvancedSharecodeResponse getGetAdvancedSharecode(GetAdvancedSharecodeRequest req) throws IOException, SAXException {
		return (GetAdvancedSharecodeResponse) super.getResponse("/fsentry/getadvancedsharecode/", req.toXml(), new GetAdvancedSharecode());
	}

	/**
	 * The handler and response classes spell ShareCode with a capital C, while the getter side
	 * spells Sharecode.
	 */
	public SetAdvancedShareCodeResponse setAdvancedSharecode(SetAdvancedShareCodeRequest req) throws IOException, SAXException {
		return (SetAdvancedShareCodeResponse) super.getResponse("/fsentry/setadvancedsharecode/", req.toXml(), new SetAdvancedShareCode());
	}

	/**
	 * The only lookup by share code, posted under /sharecode/ like the password checks.
	 */
	public GetInfoBySharecodeResponse getGetInfoBySharecode(GetInfoBySharecodeRequest req) throws IOException, SAXException {
		return (GetInfoBySharecodeResponse) super.getResponse("/sharecode/getinfobysharecode/", req.toXml(), new GetInfoBySharecode());
	}

	public GetSharedEntriesResponse getSharedEntries(GetSharedEntriesRequest req) throws IOException, SAXException {
		return (GetSharedEntriesResponse) super.getResponse("/fsentry/getsharedentries/", req.toXml(), new GetSharedEntries());
	}

	/**
	 * Shared entries come from /fsentry/ while the shared folder list comes from /folder/; each
	 * has its own handler.
	 */
	public GetSharedFolderListResponse getSharedFolderList(GetSharedFolderListRequest req) throws IOException, SAXException {
		return (GetSharedFolderListResponse) super.getResponse("/folder/getsharedfolderlist/", req.toXml(), new GetSharedFolderList());
	}

	public ListSharingFromOthersResponse listSharingFromOthers(ListSharingFromOthersRequest req) throws IOException, SAXException {
		return (ListSharingFromOthersResponse) super.getResponse("/fsentry/listsharingfromothers/", req.toXml(), new ListSharingFromOthers());
	}

	/**
	 * Unlike the ACL pair, listSharingFromOthers and listSharingToOthers each have a handler and
	 * response type of their own.
	 */
	public ListSharingToOthersResponse listSharingToOthers(ListSharingToOthersRequest req) throws IOException, SAXException {
		return (ListSharingToOthersResponse) super.getResponse("/fsentry/listsharingtoothers/", req.toXml(), new ListSharingToOthers());
	}

	public RejectSharingResponse rejectSharing(RejectSharingRequest req) throws IOException, SAXException {
		return (RejectSharingResponse) super.getResponse("/fsentry/rejectsharing/", req.toXml(), new RejectSharing());
	}

	/**
	 * Named ...Response although it is the request for /folder/getpersonalsystemfolder/.
	 */
	public GetPersonalSystemFolderResponse getPersonalSystemFolderResponse(GetPersonalSystemFolderRequest req) throws IOException, SAXException {
		return (GetPersonalSystemFolderResponse) super.getResponse("/folder/getpersonalsystemfolder/", req.toXml(), new GetPersonalSystemFolder());
	}

	/**
	 * Asks whether the entry may be shared with the users: JSON, with the signed x-asc headers the
	 * helper built (Host among them).
	 */
	public ApiResponse aclsValidate(AclsValidateRequest req, HashMap<String, String> headers) throws IOException {
		// put replaces any Content-Type already in the map and changes the caller's map itself, so
		// a map reused later still holds this value.
		headers.put("Content-Type", "application/json; charset=utf-8");
		// The result comes back as plain ApiResponse with no cast, unlike the XML calls.
		return super.getPostJsonResponse("/rest/acls/validate", req.toJson(), new AclsValidate(), headers, true);
	}

	public InfoRelayVersionResponse version(InfoRelayVersionRequest req) throws IOException {
		// No header map is passed here; the JSON goes through getJsonResponse to /version, a path
		// without the trailing slash the XML calls use.
		return (InfoRelayVersionResponse) super.getJsonResponse("/version", req.toJson(), new InfoRelayVersion(), true);
	}
}

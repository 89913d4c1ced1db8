/*
 * Resolves the id of an MP4 conversion of a stored video, or returns a status string beginning
 * with "error.". The conversion is kept in a "SystemConveredVideos" folder under a given root.
 * smartGetSystemConvertedVideos finds or creates that folder and looks up name + ".mp4" in it. If
 * that file is missing it looks for an ".err" marker, and if neither exists it uploads an empty
 * placeholder under that name and composes a job message for it. Each private helper wraps one web
 * storage API call and reports failure as null or a status string, which the main method maps onto
 * the public error constants.
 */
package com.zallenor.asuswebstorage.handler;

import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.WebRelayAPI;
import net.obmevia.aws.api.entity.DirectUploadRequest;
import net.obmevia.aws.api.entity.DirectUploadResponse;
import net.obmevia.aws.api.entity.FindPropfindResponse;
import net.obmevia.aws.api.entity.FolderCreateResponse;
import net.obmevia.aws.api.entity.SubmitJobResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.FileRemoveHelper;
import net.obmevia.aws.api.helper.FindPropfindHelper;
import net.obmevia.aws.api.helper.FolderCreateHelper;
import net.obmevia.aws.api.helper.SubmitJobHelper;

public class SystemConvertedVideosHandler {
	/**
	 * These are status codes returned in place of a file id. All of them, CONVERT_JOB_OK included,
	 * share the "error." prefix that the code tests.
	 */
	public static final String CREATE_FOLDER_ERROR = "error.folder.create";
	public static final String CONVERT_ERR_ERROR = "error.video.nrr";
	public static final String CREATE_FILE_ERROR = "error.webrelay.directupload";
	public static final String CONVERT_JOB_ERROR = "error.job.err";
	public static final String GENERAL_API_ERROR = "error.api.general";
	public static final String CONVERT_NOT_READY = "error.video.notready";
	public static final String CONVERT_JOB_OK = "error.job.ok";
	
	private static final String SYSTEM_CONVERED_VIDEOS = "SystemConveredVideos";
	private static final String CONVERT_VIDEO_JOB = "ffmpegVideoConvert";
	private static final String TAG = "SystemConvertedVideosHandler";
	/**
	 * This is the type that a successful find (status 0) reports when no item by that name exists.
	 */
	private static final String SYSTEM_NOTFUND = "system.notfund";
	private static final String EXT = ".mp4";

	// Returns the converted video's id, or a status code starting with "error."
	public static String smartGetSystemConvertedVideos(ApiConfig apiConfig,
			String rootId, String srcFileId, String name) {
		// find or create the SystemConveredVideos folder
		String sysconveredid = propfindSystemConveredVideos(apiConfig, rootId,
				SYSTEM_CONVERED_VIDEOS);
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "propfinded SystemConveredVideos-->" + sysconveredid);
		// Null means the lookup found nothing or its API call threw, so folder creation is tried
		// in both cases.
		if (sysconveredid == null) {
			sysconveredid = createSystemConveredVideos(apiConfig, rootId,
					SYSTEM_CONVERED_VIDEOS);
			if (ASUSWebstorage.DEBUG)
				Log.d(TAG, "create SystemConveredVideos-->" + sysconveredid);
			if (sysconveredid == null)
				return CREATE_FOLDER_ERROR;
		}
		// An error string from the folder lookup skips all further work and is returned unchanged.
		if (!sysconveredid.startsWith("error.")) { // folder exists
			FindPropfindResponse fpres = propfindConvered3gp(apiConfig,
					sysconveredid, name + EXT);
			// A null lookup result is treated as an API error, because propfindConvered3gp returns
			// null when the API call fails.
			if (fpres != null && fpres.getStatus() == 0) {
				// The mp4 is absent, so the code checks for a ".err" file beside it. If that file
				// exists, the result is CONVERT_ERR_ERROR and no placeholder is uploaded.
				if (fpres.getType().equals(SYSTEM_NOTFUND)) {
					fpres = propfindConvered3gp(apiConfig, sysconveredid,
							name + EXT + ".err");
					if (fpres != null && fpres.getStatus() == 0) {
						if (!fpres.getType().equals(SYSTEM_NOTFUND))
							sysconveredid = CONVERT_ERR_ERROR;
					} else {
						sysconveredid = GENERAL_API_ERROR;
					}
					
					// sysconveredid still holds the folder id here only when the .err lookup
					// succeeded and found nothing.
					if (!sysconveredid.startsWith("error.")) {
						// An empty file is created in the folder, and its id becomes dstfileid in
						// the job message.
						String resultid = upload3gpFile(apiConfig, sysconveredid, name + EXT);
						if (resultid == null) {
							sysconveredid = CREATE_FILE_ERROR;
						} else {
							String jobmessage = composeJobMessage(apiConfig.userid, srcFileId, resultid, composeArgs());
							SubmitJobResponse submitJobRes=new SubmitJobResponse(); //DUMMY
							submitJobRes.setStatus(0);
							if (submitJobRes.getStatus() == 0) {
								sysconveredid = CONVERT_JOB_OK;
							} else {
								delete3gpFile(apiConfig, resultid);
								sysconveredid = CONVERT_JOB_ERROR;
							}
						}
						
					}

				} else {
					// A found mp4 of size 0 or 1, such as the empty placeholder, counts as not
					// ready. Only a size above 1 returns its id.
					if (fpres.getSize() > 1)
						sysconveredid = fpres.getId();
					else
						sysconveredid = CONVERT_NOT_READY;
				}
			} else {
				sysconveredid = GENERAL_API_ERROR;
			}
		}

		return sysconveredid;
	}

	/**
	 * Removes a file by id. An APIException is only logged, so the caller gets no sign of whether
	 * removal worked.
	 */
	private static void delete3gpFile(ApiConfig apiConfig, String resultid) {
		FileRemoveHelper frh=new FileRemoveHelper(resultid, true);
		try {
			frh.process(apiConfig);
		} catch (APIException e) {
			if (ASUSWebstorage.DEBUG) Log.d(TAG, e.getMessage());
			e.printStackTrace();
		}
		
	}

	/**
	 * Returns the SubmitJobHelper response for the source and destination ids, or null if the call
	 * throws APIException.
	 */
	private static SubmitJobResponse submitjob(ApiConfig apiConfig,
			String srcfileid,String dstfileid) {
		SubmitJobHelper sjh=new SubmitJobHelper(srcfileid, dstfileid);
		SubmitJobResponse jres=null;
		try {
			jres=(SubmitJobResponse) sjh.process(apiConfig);
		} catch (APIException e) {
			if (ASUSWebstorage.DEBUG) Log.d(TAG, e.getMessage());
			e.printStackTrace();
		}
		return jres;
	}

	/**
	 * Uploads a zero-length file named videoname into folder sysid through the web relay. Returns
	 * the new file id, or null on a non-zero status, a null response or any exception.
	 */
	private static String upload3gpFile(ApiConfig apiConfig, String sysid,
			String videoname) {
		byte[] data = {};
		WebRelayAPI webRelayAPI = new WebRelayAPI(apiConfig.getWebRelay(),
				"https://approxy.asuswebstorage.com/api/",
				apiConfig.isPrivate);
		String fileid = null;
		try{
		
		DirectUploadRequest request = new DirectUploadRequest();
		request.setData(data);
		request.setFileName(videoname);
		request.setParentid(sysid);
		DirectUploadResponse response = webRelayAPI.directDataUpload(request,
				apiConfig);
		if (response != null) {
			if (response.getStatus() == 0) {
				fileid = response.getFileId();
			} else {
				if (ASUSWebstorage.DEBUG) Log.d(TAG,"response Status="+response.getStatus());
			}
		} else {
			if (ASUSWebstorage.DEBUG) Log.d(TAG,"response==null");
		}
		}catch(Exception e){
			if (ASUSWebstorage.DEBUG) Log.d(TAG,e.getMessage());
			e.printStackTrace();
		}
		
		return fileid;
	}

	
	/**
	 * Finds a "system.file" by name under rootid. Returns null if the call throws, which callers
	 * handle apart from a not-found type.
	 */
	private static FindPropfindResponse propfindConvered3gp(
			ApiConfig apiConfig, String rootid, String mp4name) {
		FindPropfindHelper fph = new FindPropfindHelper(rootid, mp4name,
			"system.file");
		FindPropfindResponse fpres=null;
		try {
			fpres = (FindPropfindResponse) fph.process(apiConfig);
		} catch (APIException e) {
			if (ASUSWebstorage.DEBUG) Log.d(TAG, e.getMessage());
			e.printStackTrace();
		}
		return fpres;
	}

	/**
	 * Returns the new folder's id as a string. Returns null on a non-zero status or any exception,
	 * including a null response.
	 */
	private static String createSystemConveredVideos(ApiConfig apiConfig,
			String rootid, String foldername) {
		String sysid = null;
		try {
			FolderCreateHelper fch = new FolderCreateHelper(rootid, foldername,
					null, false);
			FolderCreateResponse fres = (FolderCreateResponse) fch
					.process(apiConfig);
			if (fres.getStatus() == 0) {
				sysid = String.valueOf(fres.getId());
				Log.d(TAG, "FolderCreate " + foldername + " Got ID:" + sysid);
			} else {
				if (ASUSWebstorage.DEBUG)
					Log.d(TAG,
							"FolderCreate Exception status:"
									+ fres.getStatus());
			}
		} catch (Exception e) {
			if (ASUSWebstorage.DEBUG)
				Log.d(TAG,
						"FolderCreate folder Exception:"
								+ e.getMessage());
		}
		return sysid;
	}
	

	/**
	 * Returns the folder id when found and null when it is not found or an APIException is thrown.
	 * Returns GENERAL_API_ERROR for a non-zero status.
	 */
	private static String propfindSystemConveredVideos(
			ApiConfig apiConfig, String rootid, String foldername) {
		FindPropfindHelper fph = new FindPropfindHelper(rootid, foldername,
				"system.folder");
		String sysid=null;
		try {
			FindPropfindResponse fpres = (FindPropfindResponse) fph.process(apiConfig);
			if (fpres.getStatus() == 0) {
				if (!fpres.getType().equals(SYSTEM_NOTFUND)) {
					sysid = fpres.getId();
				} 
			} else {
				sysid = GENERAL_API_ERROR;
			}
		} catch (APIException e) {
			if (ASUSWebstorage.DEBUG) Log.d(TAG, e.getMessage());
			e.printStackTrace();
		}
		return sysid;
	}

	/**
	 * Builds newline-separated key=value lines. For example, user u, source s and destination d
	 * give "userid=u\nsrcfileid=s\ndstfileid=d\nargs=...".
	 */
	private static String composeJobMessage(String userid, String srcFileId,
			String dstfileId, String args) {
		return "userid=" + userid + "\nsrcfileid=" + srcFileId + "\ndstfileid="
				+ dstfileId + "\nargs=" + args;
	}

	/**
	 * Gives ffmpeg options for a 480x320 MPEG-4 video at 500000 bit/s and 23.976 frames per
	 * second, with stereo audio at 16000 Hz and 64000 bit/s.
	 */
	private static String composeArgs() {
		return " -s 480x320 -vcodec mpeg4 -acodec libfaac -ac 2 -ar 16000 -r 23.976 -vb 500000 -ab 64000 ";
	}

}

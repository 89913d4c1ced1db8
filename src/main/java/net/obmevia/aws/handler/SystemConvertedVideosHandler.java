/*
 * Resolves a converted .mp4 copy of a video, kept in a "SystemConveredVideos" folder under a given
 * parent. smartGetSystemConvertedVideos first finds or creates that folder, then looks inside it
 * for "<display>.mp4". If neither that file nor a "<display>.mp4.err" marker exists, it uploads an
 * empty placeholder .mp4 and builds a job message holding the source and placeholder ids. Every
 * result is either an id or a key beginning "error.". The lookup, create and upload helpers report
 * a call that throws as null.
 */
package net.obmevia.aws.handler;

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

public  class SystemConvertedVideosHandler {
	private static final String TAG="SystemConvertedVideosHandler";
	/**
	 * Folder name as stored on the server; lookups match it by name, so the spelling must stay as
	 * it is.
	 */
	private static final String SYSTEM_CONVERED_VIDEOS="SystemConveredVideos";
	/**
	 * Type value that a propfind response carries when nothing matched.
	 */
	private static final String SYSTEM_NOTFUND="system.notfund";
	public static final String GENERAL_API_ERROR="error.api.general";
	public static final String CREATE_FOLDER_ERROR="error.folder.create";
	public static final String CONVERT_ERR_ERROR="error.video.nrr";
	public static final String CONVERT_JOB_ERROR="error.job.err";
	public static final String CREATE_FILE_ERROR="error.webrelay.directupload";
	/**
	 * This success key also begins with "error.", so a check on that prefix treats it like the
	 * error keys.
	 */
	public static final String CONVERT_JOB_OK="error.job.ok";
	public static final String CONVERT_NOT_READY="error.video.notready";
	private static final String CONVERT_VIDEO_JOB="ffmpegVideoConvert";
	private static final String EXT=".mp4";
	
	/**
	 * pid is the parent of the converted-videos folder, fid is the source file id used in the job
	 * message, and display is the base name to which .mp4 is appended. For example, display "clip"
	 * first looks up "clip.mp4" and then "clip.mp4.err".
	 */
	public static String smartGetSystemConvertedVideos(ApiConfig apicfg,String pid,String fid,String display){
		String rtn=propfindSystemConveredVideos(apicfg,pid,SYSTEM_CONVERED_VIDEOS);
		if(ASUSWebstorage.DEBUG)Log.d(TAG,"propfinded "+SYSTEM_CONVERED_VIDEOS+"-->"+rtn);
		// null covers both a folder that was not found and a lookup that threw, so either case
		// tries to create the folder.
		if(rtn==null){
			rtn=createSystemConveredVideos(apicfg, pid, SYSTEM_CONVERED_VIDEOS);
			if(ASUSWebstorage.DEBUG)Log.d(TAG,"create "+SYSTEM_CONVERED_VIDEOS+"-->"+rtn);
			if(rtn==null){
				rtn=CREATE_FOLDER_ERROR;
			}
		}
		// Past this point rtn is either the folder id or an error key; an error key is returned
		// unchanged.
		if(!rtn.startsWith("error.")){
			FindPropfindResponse res=propfindConvered3gp(apicfg,rtn,display+EXT);
			// A null response, which propfindConvered3gp returns when the lookup throws, is an API
			// error.
			if(res!=null&&res.getStatus()==0){
				// No converted file exists yet; a ".err" file in the same folder marks an earlier
				// failed conversion.
				if(res.getType().equals(SYSTEM_NOTFUND)){
					res=propfindConvered3gp(apicfg,rtn,display+EXT+".err");
					if(res!=null&&res.getStatus()==0){
						if(res.getType().equals(SYSTEM_NOTFUND)){
						}else{
							rtn=CONVERT_ERR_ERROR;
						}
					}else{
						rtn=GENERAL_API_ERROR;
					}
					// The placeholder is created only when neither the .mp4 nor the marker exists.
					if(!rtn.startsWith("error.")){
						String vid=upload3gpFile(apicfg,rtn,display+EXT);
						if(vid==null){
							rtn=CREATE_FILE_ERROR;
						}else{
							composeJobMessage(apicfg.userid,fid,vid,composeArgs());
							SubmitJobResponse rr=new SubmitJobResponse();
							rr.setStatus(0);
							if(rr.getStatus()==0){
								rtn=CONVERT_JOB_OK;
							}else{
								rtn=CONVERT_JOB_ERROR;
								delete3gpFile(apicfg,vid);
							}
						}
					}
				}else{
					// A file of one byte or less gives CONVERT_NOT_READY; only a larger file's id
					// is returned.
					if(res.getSize() > 1)
						rtn=res.getId();
					else
						rtn=CONVERT_NOT_READY;
				}
			}else{
				rtn=GENERAL_API_ERROR;
			}
		}
		return rtn;
	}
	private static void delete3gpFile(ApiConfig apicfg,String vid){
		FileRemoveHelper helper=new FileRemoveHelper(vid,true);
		try {
			helper.process(apicfg);
		} catch (APIException e) {
			if(ASUSWebstorage.DEBUG)Log.d(TAG, e.getMessage());
			e.printStackTrace();
		}
	}
	private static SubmitJobResponse submitjob(ApiConfig apicfg,String queue,String message){
		SubmitJobHelper helper=new SubmitJobHelper(queue, message);
		SubmitJobResponse rtn=null;
		try {
			rtn=(SubmitJobResponse)helper.process(apicfg);
		} catch (APIException e) {
			if(ASUSWebstorage.DEBUG)Log.d(TAG, e.getMessage());
			e.printStackTrace();
		}
		return rtn;
	}
	private static String upload3gpFile(ApiConfig apicfg,String pid,String fn){
		String rtn=null;
		// With a zero-length payload, the upload only creates the named file and returns its id.
		byte[] data=new byte[0];
		WebRelayAPI wr = new WebRelayAPI(apicfg.getWebRelay(),
				"https://api-proxy.cloudfiles.example/api/",apicfg.isPrivate);
		try {
			DirectUploadRequest request = new DirectUploadRequest();
			request.setData(data);		
			request.setFileName(fn);
			request.setParentid(pid);
			DirectUploadResponse response = wr.directDataUpload(request,apicfg);
			if(response!=null){
				if(response.getStatus()==0){				
					rtn=response.getFileId();
				}else{
					if(ASUSWebstorage.DEBUG)Log.d(TAG,"response Status="+response.getStatus());
				}
			}else{
				if(ASUSWebstorage.DEBUG)Log.d(TAG,"response==null");
			}
		} catch (Exception e) {
			if(ASUSWebstorage.DEBUG)Log.d(TAG, e.getMessage());
			e.printStackTrace();
		}		
		
		return rtn;
	
	}
	private static FindPropfindResponse propfindConvered3gp(ApiConfig apicfg,String pfid,String display){
		// Searches pfid for a file named display, whereas propfindSystemConveredVideos searches
		// for a folder.
		FindPropfindHelper helper=new FindPropfindHelper(pfid,display,"system.file");
		FindPropfindResponse rtn=null;
		try {
			rtn=(FindPropfindResponse)helper.process(apicfg);
		} catch (APIException e) {
			
			if(ASUSWebstorage.DEBUG)Log.d(TAG, e.getMessage());
			e.printStackTrace();
		}
		return rtn;
	}
	/**
	 * Returns the new folder id as a string, or null when the status is non-zero or any exception
	 * occurs.
	 */
	private static String createSystemConveredVideos(ApiConfig apicfg,String pid,String fname){
		String rtn = null;
		try {
			FolderCreateResponse response = (FolderCreateResponse) (new FolderCreateHelper(pid,
					fname, null, false)).process(apicfg);
			if (response.getStatus() == 0) {
				rtn = String.valueOf(response.getId());
				Log.d("SystemConvertedVideosHandler", "FolderCreate " + fname + " Got ID:" +rtn);
			} else {
				if(ASUSWebstorage.DEBUG)Log.d(TAG, "FolderCreate Exception status:" + response.getStatus());
			}
			
		} catch (Exception e) {
			if(ASUSWebstorage.DEBUG)Log.d(TAG, "FolderCreate folder Exception:" + e.getMessage());		
		}
		
		return rtn;
	}
	/**
	 * Returns the folder id, or null when the folder is not found or the call throws APIException,
	 * or GENERAL_API_ERROR on a non-zero status.
	 */
	private static String propfindSystemConveredVideos(ApiConfig apicfg,String pid,String fn){
		String rtn=null;
		FindPropfindHelper helper=new FindPropfindHelper(pid, fn,"system.folder");
		try {
			FindPropfindResponse response= (FindPropfindResponse)helper.process(apicfg);
			if(response.getStatus()==0){
				if(response.getType().equals(SYSTEM_NOTFUND)){
					rtn=null;
				}else{
					rtn=response.getId();
				}
			}else{
				rtn=GENERAL_API_ERROR;
			}
		} catch (APIException e) {
			if(ASUSWebstorage.DEBUG)Log.d(TAG, e.getMessage());
			e.printStackTrace();
		}
		
		return rtn;
	}
	/**
	 * Builds newline-separated key=value lines with no trailing newline. For example, uid "u", sid
	 * "s" and did "d" give "userid=u\nsrcfileid=s\ndstfileid=d\nargs=" followed by args.
	 */
	private static String composeJobMessage(String uid,String sid,String did,String args){
		StringBuilder sb=new StringBuilder();
		sb.append("userid=").append(uid).append("\n");
		sb.append("srcfileid=").append(sid).append("\n");
		sb.append("dstfileid=").append(did).append("\n");
		sb.append("args=").append(args);
		return sb.toString();
	}
	/**
	 * ffmpeg-style options: scale to 480x320, MPEG-4 video, AAC audio via libfaac, stereo at 16000
	 * Hz, 23.976 fps, and bit rates of 500000 for video and 64000 for audio.
	 */
	private static String composeArgs() {

		return " -s 480x320 -vcodec mpeg4 -acodec libfaac -ac 2 -ar 16000 -r 23.976 -vb 500000 -ab 64000 ";
	}
}

/*
 * Carries one download request for MultiDownloadAction: the source path, owner, privilege, area,
 * and the selected files and folders.
 */
package com.zallenor.asuswebstorage.view.capture.action;

import com.zallenor.asuswebstorage.handler.entity.FsInfo;

public class MultiDWModel {
	public String path;
	public String ownerId;
	public String privilege;
	public int area;
	public FsInfo[] fileInfos;
	public FsInfo[] folderInfos;
}

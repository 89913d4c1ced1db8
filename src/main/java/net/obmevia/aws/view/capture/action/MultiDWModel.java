/*
 * A plain holder for one multi-item download request: the selected files and folders plus the
 * path, owner id, privilege and area they share.
 */
package net.obmevia.aws.view.capture.action;

import net.obmevia.aws.handler.entity.FsInfo;

public class MultiDWModel {
	public FsInfo[] fileInfos;// for multi file
	public FsInfo[] folderInfos;// for multi folder
	public String path;
	public String ownerId;// shared from use otheruseid
	public String privilege;// shared from used 
	public int area;
}

/*
 * Holds one parsed browse reply: scalar fields and the two nested blocks come in through setters,
 * while the folder and file lists start empty and are filled through their getters.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;

/**
 * The browse reply: the folders and files of one folder (one page of them when paging).
 */
public class BrowseFolderResponse extends ApiResponse {
	private String parent;
	private String owner;
	private int totalcount;
	private ParentFolder parentfolder;
	private SelfFolder selffolder;
	/**
	 * There are no list setters; callers add to the list the getter returns, which is this
	 * object's own list, not a copy.
	 */
	private ArrayList<FolderInfo> folderList = new ArrayList<FolderInfo>();
	private ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public int getTotalcount() {
		return totalcount;
	}

	public void setTotalcount(int totalcount) {
		this.totalcount = totalcount;
	}

	/**
	 * parentfolder and selffolder stay null until set, so readers must check them before use.
	 */
	public ParentFolder getParentFolder() {
		return parentfolder;
	}

	public void setParentFolder(ParentFolder parentfolder) {
		this.parentfolder = parentfolder;
	}

	public SelfFolder getSelfFolder() {
		return selffolder;
	}

	public void setSelfFolder(SelfFolder selffolder) {
		this.selffolder = selffolder;
	}

	public ArrayList<FolderInfo> getFolderList() {
		return folderList;
	}

	public ArrayList<FileInfo> getFileList() {
		return fileList;
	}

	/** The <parentfolder> block. */
	public static class ParentFolder {
		/**
		 * Only the id and name of the parent are kept.
		 */
		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/** The <selffolder> block. */
	public static class SelfFolder {
		/**
		 * Of the folder itself only its display name and public flag are kept.
		 */
		private String display;
		private boolean ispublic;

		public String getDisplay() {
			return display;
		}

		public void setDisplay(String display) {
			this.display = display;
		}

		public boolean getIspublic() {
			return ispublic;
		}

		public void setIspublic(boolean ispublic) {
			this.ispublic = ispublic;
		}
	}
}

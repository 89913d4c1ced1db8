/*
 * Extends BrowsedEntry with two folder-only fields, a sharing flag and a long tree size; like the
 * file fields, they default to false and 0.
 */
package net.obmevia.aws.api.entity;

/**
 * A sub-folder of a browsed folder (<folder> of the browse reply); treesize is the size of its whole tree.
 */
public class FolderInfo extends BrowsedEntry {
	private boolean issharing;
	private long treesize;

	public boolean getIssharing() {
		return issharing;
	}

	public void setIssharing(boolean issharing) {
		this.issharing = issharing;
	}

	public long getTreeSize() {
		return treesize;
	}

	public void setTreeSize(long treesize) {
		this.treesize = treesize;
	}
}

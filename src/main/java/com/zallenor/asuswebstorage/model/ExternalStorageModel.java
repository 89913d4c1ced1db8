/*
 * Mutable holder for one listed storage item: its name, size, path, parent path, type string and
 * folder flag, set through the constructor or setters and read back unchanged.
 */
package com.zallenor.asuswebstorage.model;

public class ExternalStorageModel {

    private String itemName;
    private long itemSize;

    private String itemPath;
    private String itemParentPath;
    private String itemType;
    private boolean isFolder;

    /**
     * Leaves the strings null, the size 0 and the flag false until setters fill them.
     */
    public ExternalStorageModel(){}

    /**
     * Stores each argument as given with no checks; the folder flag is kept apart from itemType,
     * so nothing keeps the two consistent with each other.
     */
    public ExternalStorageModel(String itemName, long itemSize, String itemPath, String itemParentPath, String itemType, boolean isFolder) {
        this.itemName = itemName;
        this.itemSize = itemSize;
        this.itemPath = itemPath;
        this.itemParentPath = itemParentPath;
        this.itemType = itemType;
        this.isFolder = isFolder;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public long getItemSize() {
        return itemSize;
    }

    public void setItemSize(long itemSize) {
        this.itemSize = itemSize;
    }

    public String getItemPath() {
        return itemPath;
    }

    public void setItemPath(String itemPath) {
        this.itemPath = itemPath;
    }

    public String getItemParentPath() {
        return itemParentPath;
    }

    public void setItemParentPath(String itemParentPath) {
        this.itemParentPath = itemParentPath;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public boolean isFolder() {
        return isFolder;
    }

    public void setFolder(boolean folder) {
        isFolder = folder;
    }
}

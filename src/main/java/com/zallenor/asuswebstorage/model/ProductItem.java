/*
 * Mutable holder with one setter per field and no constructor arguments, so every field starts at
 * null or false until the purchase screen sets it. Nothing here checks the fields or ties them
 * together, and getProductKey and getGroupName return the same value.
 */
package com.zallenor.asuswebstorage.model;

import com.android.billingclient.api.SkuDetails;

/**
 * One store product as the purchase screen shows it: the store's product with its group, its term
 * ("Y" yearly, "M" monthly), whether it is chosen, and its Play listing (null when Play has none).
 */
public class ProductItem {
    private String groupName;
    private String groupContent;
    private String productId;
    /**
     * Term code as the class comment gives it, for example "Y" for yearly; it stays null until
     * setType is called.
     */
    private String type;
    /**
     * A flag on each item; this class does not enforce that only one product is selected at a
     * time.
     */
    private boolean selected;
    private boolean showTitle;
    private boolean specialTheme;
    private boolean subscribe;
    private String tab;
    private String titleKey;
    /**
     * Null both before setSkuDetails runs and when Play has no listing, so a reader must check for
     * null before asking it for a price.
     */
    private SkuDetails skuDetails;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupContent() {
        return groupContent;
    }

    public void setGroupContent(String groupContent) {
        this.groupContent = groupContent;
    }

    /**
     * The key reported when the product is chosen: the name of its group, which is the capacity
     * it buys.
     */
    public String getProductKey() {
        return groupName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public boolean isSpecialTheme() {
        return specialTheme;
    }

    public void setSpecialTheme(boolean specialTheme) {
        this.specialTheme = specialTheme;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    public void setTab(String tab) {
        this.tab = tab;
    }

    public String getTitleKey() {
        return titleKey;
    }

    public void setTitleKey(String titleKey) {
        this.titleKey = titleKey;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }
}

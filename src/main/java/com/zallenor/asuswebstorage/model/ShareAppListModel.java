/*
 * Public mutable fields set by the constructor; iconRes and labelRes are Android resource ids, and
 * a reader tells an app from an own action by testing resolveInfo for null.
 */
package com.zallenor.asuswebstorage.model;

import android.content.pm.ResolveInfo;

/**
 * One row of the share chooser: an app that can receive the link, or, with a null resolveInfo,
 * an action of this app shown with its own icon and label.
 */
public class ShareAppListModel {
	public ResolveInfo resolveInfo;
	public int iconRes;
	public int labelRes;

	public ShareAppListModel(ResolveInfo resolveInfo, int iconRes, int labelRes) {
		this.resolveInfo = resolveInfo;
		this.iconRes = iconRes;
		this.labelRes = labelRes;
	}
}

/*
 * Passes the context and orientation straight to DividerItemDecoration, which throws for any
 * orientation other than HORIZONTAL or VERTICAL.
 */
package com.zallenor.asuswebstorage.view.navigate;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * The divider line drawn between the rows of a browse list in list mode (orientation 1 =
 * vertical), in the theme's list divider.
 */
public class DividerListItemDecoration extends DividerItemDecoration {

	public DividerListItemDecoration(Context context, int orientation) {
		super(context, orientation);
	}
}

/*
 * An ImageButton that adds only a row index, read through getPosition. Both constructors just pass
 * their arguments on, so the button can be built in code or inflated from layout XML.
 */
package com.zallenor.asuswebstorage.view.sharefrom.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Delete button of one row of the share member list; it carries the index of its row, which the
 * click handlers remove from the ACL list.
 */
public class ShareDeleteButton extends ImageButton {
	private int position;

	public ShareDeleteButton(Context context) {
		super(context);
	}

	public ShareDeleteButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getPosition() {
		return position;
	}
}

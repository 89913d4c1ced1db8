/*
 * Gives access to the share fields parsed from the Bundle through the base-class getters; its
 * actionPerform does nothing.
 */
package com.zallenor.asuswebstorage.view.sharefrom.action;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zallenor.asuswebstorage.view.sharefrom.layout.ShareDetailSettingLayout;

public class ShareData extends ShareBaseAction{

	public ShareData(Context context, ShareDetailSettingLayout layout, Bundle bundle) {
		super(context, layout, bundle);
	}

	@Override
	public void actionPerform(View v) {
	}

}

/*
 * Action with no behaviour of its own: the base constructor processes the share data, and
 * actionPerform ignores every click.
 */
package net.obmevia.aws.view.sharefrom.action;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import net.obmevia.aws.view.sharefrom.layout.ShareDetailSettingLayout;

public class ShareData extends ShareBaseAction {

	public ShareData(Context c, ShareDetailSettingLayout layout, Bundle shareData) {
		super(c, layout, shareData);

	}

	@Override
	public void actionPerform(View v) {

	}

}

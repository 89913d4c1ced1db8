/*
 * Reopens the rename dialog with the same folder, download request and user, prefilled with the
 * rejected name so the user can correct it rather than retype it.
 */
package com.zallenor.asuswebstorage.view.others;

import android.content.DialogInterface;

class RenameRetryListener implements DialogInterface.OnClickListener {
    final RenameClickListener clickListener;
    final String newName;

    RenameRetryListener(RenameClickListener clickListener, String newName) {
        this.clickListener = clickListener;
        this.newName = newName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        clickListener.activity.showRenameDialog(clickListener.context,
                clickListener.folderPath,
                clickListener.request,
                clickListener.userId,
                newName);
    }
}

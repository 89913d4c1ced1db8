/*
 * Removes a saved share entry through FolderRemoveTask; once removal succeeds, it asks the owning
 * ShareCollectionFragment to reload its list.
 */
package com.zallenor.asuswebstorage.view.folder;

import android.content.Context;

import com.zallenor.asuswebstorage.ansytask.FolderRemoveTask;

import net.obmevia.aws.api.ApiConfig;

class ShareCollectionRemoveTask extends FolderRemoveTask {
    final ShareCollectionFragment fragment;

    ShareCollectionRemoveTask(final ShareCollectionFragment fragment, Context ctx, ApiConfig apicfg, String folderIds) {
        super(ctx, apicfg, folderIds);
        this.fragment = fragment;
    }

    @Override
    protected void onRemoveSuccess() {
        fragment.refreshData();
    }
}

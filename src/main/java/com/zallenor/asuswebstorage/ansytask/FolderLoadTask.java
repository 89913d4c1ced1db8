/*
 * Lists one local folder off the UI thread, sorts the entries and maps each to an
 * ExternalStorageModel tagged folder, image, video or file. listFiles gives null when the path is
 * missing, is not a folder or cannot be read. That null becomes a null result, which onPostExecute
 * reports as a failure. setCallback has to be called before execute, since onPostExecute calls the
 * callback unconditionally.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;
import android.os.AsyncTask;

import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.model.ExternalStorageModel;
import com.zallenor.asuswebstorage.utility.ItemFormatUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Lists one local folder in the background and hands the entries (ExternalStorageModel) to the
 * callback's taskSuccess, ordered by name ignoring case; with foldersFirst the folders come before
 * the files. A path that is no readable folder ends in taskFail.
 */
public class FolderLoadTask extends AsyncTask<Void, Void, List<ExternalStorageModel>> {
    public static final String TAG = FolderLoadTask.class.getSimpleName();

    private final String path;
    private final boolean foldersFirst;
    private AsyncTaskListener callback;

    public FolderLoadTask(Context context, String path, boolean foldersFirst) {
        this.path = path;
        this.foldersFirst = foldersFirst;
    }

    public void setCallback(AsyncTaskListener callback) {
        this.callback = callback;
    }

    @Override
    protected List<ExternalStorageModel> doInBackground(Void... params) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return null;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                // Example: with foldersFirst, folder "b" sorts before file "A.txt"; without it,
                // "A.txt" comes first because the names are compared ignoring case.
                if (foldersFirst && lhs.isDirectory() != rhs.isDirectory()) {
                    return lhs.isDirectory() ? -1 : 1;
                }
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });
        List<ExternalStorageModel> entries = new ArrayList<>();
        for (File file : files) {
            boolean isFolder = file.isDirectory();
            // A file whose type is neither image nor video keeps the plain "file" tag.
            String type = "file";
            if (!isFolder) {
                ItemFormatUtility.FileTypeModel fileType = ItemFormatUtility.getOfflineFileType(file.getName());
                if (fileType == ItemFormatUtility.FileTypeModel.IMAGE) {
                    type = "image";
                } else if (fileType == ItemFormatUtility.FileTypeModel.VIDEO) {
                    type = "video";
                }
            }
            // Folders get size 0 instead of File.length, whose value for a directory is
            // unspecified.
            entries.add(new ExternalStorageModel(file.getName(), isFolder ? 0 : file.length(),
                    file.getAbsolutePath(), file.getParent(), isFolder ? "folder" : type, isFolder));
        }
        return entries;
    }

    @Override
    protected void onPostExecute(List<ExternalStorageModel> entries) {
        // An empty folder gives an empty list, which still counts as a success.
        if (entries == null) {
            callback.taskFail(TAG);
        } else {
            callback.taskSuccess(TAG, entries);
        }
    }
}

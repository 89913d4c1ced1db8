/*
 * Copies a file already written to the app's internal "folderBrowseCache" directory into a folder
 * inside a Storage Access Framework tree that the user picked. CopyFile starts at the root of the
 * granted tree and walks down by folder name to the target folder. The names come from one of
 * three places: the helper for the Downloads provider root, the encoded text of the save URI, or,
 * for other providers, the gap between the resolved file paths. In the target folder it replaces
 * any document with the same name and streams the cached bytes into it, reporting the
 * DownloadModel status Success or Fail.
 */
package com.zallenor.asuswebstorage.model;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import com.zallenor.asuswebstorage.utility.FilePickUtility;
import com.zallenor.asuswebstorage.utility.ItemFormatUtility;
import com.zallenor.asuswebstorage.utility.StorageUtility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyFileToRouteModel {

    /**
     * Destination as a tree URI string; it is parsed as a tree and also read as text holding the
     * encoded folder segments.
     */
    private String userSavePath;
    private String saveFileName;
    private String copyDefaultPath;
    private Context context;
    private InputStream inputStream;
    private OutputStream outputStream;

    public CopyFileToRouteModel(Context context, String userSavePath, String saveName) {
        // The source file is expected here under saveFileName; DownloadModel writes content-URI
        // downloads to this same subfolder before the copy.
        copyDefaultPath = StorageUtility.getInternalFilesFile(context, "folderBrowseCache").getAbsolutePath();
        this.context = context;
        this.userSavePath = userSavePath;
        this.saveFileName = saveName;
    }

    public DownloadModel.DownloadStatus CopyFile() {

        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.getPersistedUriPermissions();

        File temporaryFolderLocation = new File(copyDefaultPath + "/" + saveFileName);
        Uri temporarySourceFileLocation = Uri.fromFile(temporaryFolderLocation);

        // fromTreeUri gives the root of the granted tree, not the subfolder named by the URI, so
        // the code below descends from here.
        DocumentFile parentDir = DocumentFile.fromTreeUri(context,
                Uri.parse(userSavePath));

        if (FilePickUtility.isDownloadsDocument(Uri.parse(userSavePath))) {

            String[] folderNames = null;

            // At the Downloads provider root, names come from the segments after "Download".
            // Otherwise the root URI text is removed and the rest is split at "%2F", the encoded
            // '/'. Example: ".../tree/X%2Fa%2Fb" minus ".../tree/X" leaves "%2Fa%2Fb", which
            // splits to {"", "a", "b"}.
            if (parentDir != null &&
                    parentDir.getUri().toString().equals("content://com.android.providers.downloads.documents/tree/downloads/document/downloads")) {
                folderNames = downloadProviderGetFolderName(parentDir, userSavePath);
            } else {
                folderNames = userSavePath.replace(parentDir.getUri().toString(), "").split("%2F");
            }

            if (folderNames != null) {
                for (String folderName : folderNames) {

                    // Skips the leading empty name shown above. A folder that findFile cannot find
                    // makes parentDir null, and the null check then stops the descent.
                    if (parentDir != null && !folderName.equals("")) {
                        parentDir = parentDir.findFile(folderName);
                    }

                }
            }

        } else if (parentDir != null) {

            String[] foldernames = getFolderName(parentDir, userSavePath);

            if (foldernames != null) {
                for (String folderName : foldernames) {
                    if (parentDir != null) {
                        parentDir = parentDir.findFile(folderName);
                    }
                }
            }

        }

        try {

            // The old document is removed first, so the findFile after createFile returns the new
            // document rather than the old one.
            if (parentDir.findFile(saveFileName) != null) {
                parentDir.findFile(saveFileName).delete();
            }

            // The DocumentFile returned here is not kept; the new document is looked up again by
            // name.
            parentDir.createFile(ItemFormatUtility.getFsInfoMIMEType(saveFileName), saveFileName);

            DocumentFile newFile = parentDir.findFile(saveFileName);

            inputStream = contentResolver.openInputStream(temporarySourceFileLocation);
            outputStream = contentResolver.openOutputStream(newFile.getUri());

            byte[] buffer = new byte[1024];
            int i;
            while ((i = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, i);
            }
            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return DownloadModel.DownloadStatus.Fail;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return DownloadModel.DownloadStatus.Fail;
        }
        return DownloadModel.DownloadStatus.Success;
    }

    /**
     * Returns the folder names of filePath relative to the tree root, found by comparing both as
     * resolved file paths. For example, a root of "/storage/X" and a target of "/storage/X/a/b"
     * give {"a","b"}. Returns null if resolving the path is unsupported or the target is the root itself.
     */
    private String[] getFolderName(DocumentFile startUri, String filePath) {
        String[] folderNames = null;

        try {

            // Both the tree root and the target are resolved to file paths. Removing the root's
            // path from the target's path leaves the relative folder chain.
            String startUriPath = FilePickUtility.getSmartFilePath(context, startUri.getUri());

            String sdFolderPath = FilePickUtility.getSmartFilePath(context, Uri.parse(filePath));

            sdFolderPath = sdFolderPath.replace(startUriPath, "");

            // When both paths are equal, the picked tree itself is the target: no subfolders.
            if (sdFolderPath.length() == 0) {
                return null;
            }
            // Without this, the leading '/' would split into an empty first name, and the loop in
            // CopyFile does not skip empty names.
            if (sdFolderPath.charAt(0) == '/') {
                sdFolderPath = sdFolderPath.substring(1);
            }


            folderNames = sdFolderPath.split("/");


        } catch (UnsupportedOperationException un) {
            un.printStackTrace();
            return null;
        }

        return folderNames;
    }


    // Returns the encoded path segments that follow the "Download" folder
    private String[] downloadProviderGetFolderName(DocumentFile startUri, String filePath) {

        String[] folderNames = null;

        try {

            // Example: a last segment "x%3A%2Fs%2FDownload%2Fa%2Fb" splits at "%3A" (the encoded
            // ':') to give "%2Fs%2FDownload%2Fa%2Fb". That splits at "%2F" to {"", "s",
            // "Download", "a", "b"}, so index becomes 3 and the result is {"a", "b"}.
            String[] urlArray = filePath.split("/");

            String encodeString = urlArray[urlArray.length - 1];

            // A last segment of just "downloads" names the provider's root, so there are no
            // subfolders to walk.
            if (encodeString.equals("downloads")) {
                return null;
            }

            String[] folderInfoArray = encodeString.split("%3A");

            String[] pathSegments = folderInfoArray[1].split("%2F");

            int index = -1;

            for (int i = 0; i < pathSegments.length; i++) {

                if (pathSegments[i].equals("Download")) {
                    index = i + 1;
                    break;
                }

            }

            // If no "Download" segment is found, CopyFile writes into the tree root.
            if (index == -1) {
                return null;
            }

            // When "Download" is the final segment, this array is empty and the file goes into the
            // tree root.
            folderNames = new String[pathSegments.length - index];

            int j = 0;

            for (int i = index; i < pathSegments.length; i++) {

                folderNames[j] = pathSegments[i];
                j++;

            }

        } catch (UnsupportedOperationException un) {
            un.printStackTrace();
            return null;
        }

        return folderNames;

    }


}

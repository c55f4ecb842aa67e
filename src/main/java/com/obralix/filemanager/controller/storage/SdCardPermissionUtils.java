/*
 * Static helpers for paths on internal storage and the SD card. They work on plain File objects;
 * access to the card is judged only by whether a tree URI is stored under "TREE_URI". Create and
 * rename return an OperationResult holding success and a message to show, and toFileInfo builds
 * the FileInfo rows that the scans and searches list.
 */
package com.obralix.filemanager.controller.storage;

import android.content.Context;
import android.net.Uri;

import com.green.filemanager.R;
import com.obralix.filemanager.models.actionfile.FileInfo;
import com.obralix.filemanager.utils.FileHelper;
import com.obralix.filemanager.utils.OperationResult;
import com.utility.AppUtil;
import com.utility.Prefs;

import java.io.File;
import java.util.List;

public class SdCardPermissionUtils {

    /** True for the tree URI of a removable volume's root, such as ".../tree/ABCD-1234%3A". */
    public static boolean isSdCardTreeUri(String treeUri) {
        // getPathSegments gives decoded segments, so "%3A" arrives as ":". A root URI ending in
        // "tree/ABCD-1234%3A" yields ["tree", "ABCD-1234:"] and passes. A subfolder URI has a
        // segment ending in the folder name and fails, and a "primary:" segment fails as well.
        Uri uri = Uri.parse(treeUri);
        List<String> segments = uri.getPathSegments();
        return "com.android.externalstorage.documents".equals(uri.getAuthority())
                && segments.size() == 2 && segments.get(0).equals("tree")
                && segments.get(1).endsWith(":") && !segments.get(1).startsWith("primary");
    }

    public static boolean hasSdCardPermission(Context context) {
        // True only when a non-empty value is stored under "TREE_URI"; when none is stored, the
        // default "" counts as no access.
        return !Prefs.getString(context, "TREE_URI", "").isEmpty();
    }

    public static String getSdCardRootPath(Context context) {
        return FileHelper.getSdCardPath(context);
    }

    public static boolean isSdCardPath(Context context, String path) {
        String root = getSdCardRootPath(context);
        // The "/" stops a sibling with a longer name from matching: with root "/mnt/sd",
        // "/mnt/sd/a" and "/mnt/sd" are inside, and "/mnt/sdx/a" is not.
        return root != null && path != null && (path.equals(root) || path.startsWith(root + "/"));
    }

    public static long getItemSize(String path) {
        File file = new File(path);
        // A folder's size comes from FileHelper.getFolderSize; a file's size is its length in
        // bytes.
        return file.isDirectory() ? FileHelper.getFolderSize(file) : file.length();
    }

    public static OperationResult createFolder(Context context, String parentFolder, String name) {
        File folder = new File(parentFolder, name);
        // An existing file or folder with that name fails here, before anything is created.
        if (folder.exists()) return new OperationResult(false, context.getString(R.string.txt_file_exist));
        // mkdirs also creates any missing parents of the new folder.
        boolean created = folder.mkdirs();
        return new OperationResult(created, context.getString(created ? R.string.msg_folder_created : R.string.msg_folder_not_created));
    }

    public static OperationResult renameFile(Context context, String newName, String path) {
        File file = new File(path);
        // The new name is resolved in the same folder, so this renames in place and does not move
        // the file.
        File target = new File(file.getParent(), newName);
        // Never overwrites: a taken name returns failure and leaves the file as it was.
        if (target.exists()) return new OperationResult(false, context.getString(R.string.txt_file_exist));
        boolean renamed = file.renameTo(target);
        return new OperationResult(renamed, context.getString(renamed ? R.string.msg_renamed : R.string.msg_rename_failed));
    }

    public static FileInfo toFileInfo(File file, Context context) {
        FileInfo fileInfo = new FileInfo(file.getAbsolutePath(), file.getName());
        fileInfo.isDirectory = file.isDirectory();
        // The type is "folder" or "file", from the same directory check as isDirectory.
        fileInfo.setType(file.isDirectory() ? "folder" : "file");
        return fileInfo;
    }

    public static void showMessage(Context context, String message) {
        AppUtil.showToast(context, message);
    }
}

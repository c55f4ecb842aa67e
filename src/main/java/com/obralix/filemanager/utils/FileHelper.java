package com.obralix.filemanager.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.format.DateFormat;
import android.webkit.MimeTypeMap;

import com.green.filemanager.R;
import com.obralix.filemanager.activities.main.MainActivity;
import com.obralix.filemanager.controller.storage.SdCardPermissionUtils;
import com.obralix.filemanager.models.actionfile.FileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FileHelper {
    /**
     * Maps a lowercase extension to its category. The static block fills it once; a later
     * addCategory for the same extension would replace the earlier entry.
     */
    private static final Map<String, String> CATEGORIES = new HashMap<>();

    static {
        addCategory("image", "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic");
        addCategory("audio", "mp3", "wav", "ogg", "m4a", "aac", "flac", "amr");
        addCategory("video", "mp4", "mkv", "avi", "3gp", "webm", "mov");
        addCategory("document", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "rtf", "odt", "csv");
        addCategory("app", "apk");
        addCategory("compress", "zip", "rar", "7z", "tar", "gz");
    }

    private static void addCategory(String category, String... extensions) {
        for (String extension : extensions) CATEGORIES.put(extension, category);
    }

    /** The home-screen category of a file by its extension ("image", "compress", ...), or null. */
    public static String getCategory(String path) {
        String extension = PathUtils.getExtension(path);
        // The extension is lowercased before lookup, so "JPG" finds "image" just as "jpg" does; an
        // unknown or absent extension gives null.
        return extension == null ? null : CATEGORIES.get(extension.toLowerCase(Locale.US));
    }

    public static boolean isArchive(String path) {
        // True for rar, 7z, tar and gz as well as zip, although FileExtractor.canExtract accepts
        // only .zip.
        return "compress".equals(getCategory(path));
    }

    private static String getMimeType(String path) {
        String extension = PathUtils.getExtension(path);
        String type = extension == null ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        return type == null ? "*/*" : type;
    }

    /** The root of the first removable volume, or null when there is none. */
    public static String getSdCardPath(Context context) {
        StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        for (StorageVolume volume : manager.getStorageVolumes()) {
            // An unmounted volume reports a null directory, so only a mounted removable volume
            // counts.
            if (volume.isRemovable() && volume.getDirectory() != null) {
                return volume.getDirectory().getAbsolutePath();
            }
        }
        return null;
    }

    public static boolean hasSdCard(Context context) {
        return getSdCardPath(context) != null;
    }

    /** A tree URI of the SD card's root names its volume: ".../tree/ABCD-1234%3A" for /storage/ABCD-1234. */
    public static boolean isValidSdCardUri(Activity activity, Uri treeUri) {
        String sdCard = getSdCardPath(activity);
        // False whenever no SD card is found, whatever the URI.
        return sdCard != null && (new File(sdCard).getName() + ":").equals(treeUri.getLastPathSegment());
    }

    public static double bytesToGb(long bytes) {
        // Binary gigabytes: 1,073,741,824 bytes give 1.0 and 536,870,912 give 0.5.
        return bytes / (1024.0 * 1024.0 * 1024.0);
    }

    public static long getTotalSpace(String path) {
        return new File(path).getTotalSpace();
    }

    public static long getFreeSpace(String path) {
        return new File(path).getFreeSpace();
    }

    /** The free share of the space in percent, 0 when there is no space. */
    public static double getPercent(double total, double free) {
        // The zero test avoids a NaN result from 0/0; total 64 and free 16 give 25.0.
        return total == 0 ? 0 : free * 100 / total;
    }

    public static void openWith(File file, Context context, boolean chooser) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), getMimeType(file.getPath()));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // When chooser is true the user picks an app each time, and the chooser is titled with the
        // file name.
        context.startActivity(chooser ? Intent.createChooser(intent, file.getName()) : intent);
    }

    public static void openFile(MainActivity activity, String type, List<FileInfo> files, int position, boolean chooser) {
        openWith(new File(files.get(position).getPath()), activity, chooser);
    }

    public static void shareFiles(Activity activity, ArrayList<String> paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) uris.add(Uri.fromFile(new File(path)));
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.lbl_share)));
    }

    public static String formatSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        // unit is the largest power of 1024 not above bytes, capped at 4 for TB. For 1536 the log
        // ratio is about 1.06, so unit is 1, 1536/1024 is 1.5, and the text is "1.5 KB".
        int unit = Math.min(4, (int) (Math.log(bytes) / Math.log(1024)));
        // unit - 1 stays within "KMGT" because any value of 1024 or more makes unit at least 1.
        return new DecimalFormat("#0.##").format(bytes / Math.pow(1024, unit)) + " " + "KMGT".charAt(unit - 1) + "B";
    }

    public static String getDateFormat(Context context) {
        return DateFormat.is24HourFormat(context) ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd hh:mm a";
    }

    public static String formatDate(Context context, long time) {
        return new SimpleDateFormat(getDateFormat(context), Locale.getDefault()).format(new Date(time));
    }

    public static String formatModifiedDate(String path, String format) {
        // File.lastModified is 0 for a file that does not exist, and that formats as the start of
        // the epoch.
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(new File(path).lastModified()));
    }

    public static String getFileType(FileInfo file, Activity activity) {
        return new File(file.getPath()).isDirectory() ? activity.getString(R.string.lbl_folder) : getMimeType(file.getPath());
    }

    public static String getFileSizeText(String path) {
        return formatSize(new File(path).length());
    }

    public static long getFolderSize(File folder) {
        return getFolderSize(null, folder.getPath(), "file");
    }

    /** The size of the files of that category under the folder; "file" counts every file. */
    public static long getFolderSize(Context context, String path, String fileType) {
        List<File> files = new ArrayList<>();
        collectFiles(new File(path), files);
        long size = 0;
        for (File file : files) {
            // With fileType "video" only the lengths of files such as mp4 or mkv are added; empty
            // folders add nothing.
            if (fileType.equals("file") || fileType.equals(getCategory(file.getPath()))) size += file.length();
        }
        return size;
    }

    /** Adds every file under the folder, at any depth, to the list. */
    public static void collectFiles(File folder, List<File> files) {
        File[] children = folder.listFiles();
        // listFiles gives null for a plain file or an unreadable folder, and that branch then adds
        // nothing. Folders themselves are never added to the list.
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) collectFiles(child, files);
            else files.add(child);
        }
    }

    /** The folder's children, folders first, each group by name. */
    public static List<FileInfo> listFiles(Context context, String folder) {
        List<FileInfo> list = new ArrayList<>();
        File[] files = new File(folder).listFiles();
        // A missing or unreadable folder gives an empty list, not null.
        if (files == null) return list;
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Folders sort before files; within each group the name order ignores case, so
                // "b.txt" comes after "A.txt".
                if (a.isDirectory() != b.isDirectory()) return a.isDirectory() ? -1 : 1;
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        for (File file : files) list.add(SdCardPermissionUtils.toFileInfo(file, context));
        return list;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int height, int width) {
        // Takes height before width but passes them to createScaledBitmap in its width, height
        // order; true turns on filtering for smoother scaling.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the stream. Neither stream is closed here; the caller owns
        // both.
        int count;
        while ((count = in.read(buffer)) > 0) out.write(buffer, 0, count);
    }

    /** Copies a file, or a folder with all it holds. */
    public static void copy(File source, File target) throws IOException {
        if (source.isDirectory()) {
            // Each target folder is made first so its children have a place to land; an unreadable
            // source folder leaves an empty copy.
            target.mkdirs();
            File[] children = source.listFiles();
            if (children == null) return;
            for (File child : children) copy(child, new File(target, child.getName()));
            return;
        }
        // FileOutputStream truncates an existing target, so a file with the same name is
        // overwritten.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            copyStream(in, out);
        }
    }

    public static void move(File source, File target) throws IOException {
        // renameTo is tried first and works only within one file system; otherwise the file is
        // copied, and the source is deleted only after the copy returns, since a copy exception
        // skips the delete.
        if (!source.renameTo(target)) {
            copy(source, target);
            delete(source);
        }
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean delete(File file) {
        // Children go first because File.delete fails on a folder that is not empty; for a plain
        // file listFiles is null and only the file itself is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        // The result covers only this top item, and a missing file gives false.
        return file.delete();
    }
}

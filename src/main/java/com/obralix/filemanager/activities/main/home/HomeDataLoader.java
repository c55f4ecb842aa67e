/*
 * loadData runs scan on a new thread and groups the recent files by day. It then posts the result
 * to the main looper, where the result replaces the loader's maps and each category's size goes to
 * the listener in TYPES order. A load counter and the destroyed flag decide whether a posted
 * result is still applied. Fields are written only in that posted runnable, so the getters see
 * main-thread state. Before the first load, the getters return the empty lists that scan(null)
 * builds. scan is static and FileListFragment also calls it directly.
 */
package com.obralix.filemanager.activities.main.home;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.obralix.filemanager.activities.main.HomeNavigationListener;
import com.obralix.filemanager.activities.main.MainActivity;
import com.obralix.filemanager.controller.storage.SdCardPermissionUtils;
import com.obralix.filemanager.filemanager.BaseApplication;
import com.obralix.filemanager.models.actionfile.FileInfo;
import com.obralix.filemanager.recyclebin.RecycleBinManager;
import com.obralix.filemanager.utils.FileHelper;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Loads the home screen's categories off the main thread and hands each count back on it. */
public class HomeDataLoader {
    /**
     * The keys of every map scan returns. Each gets a list before any file is sorted, so get on
     * one of them never yields null, and onCategoryLoaded reports them in this order.
     */
    private static final String[] TYPES = {"image", "audio", "video", "document", "app", "compress",
            "file_download", "recycler_bin", "favorite", "folder", "file_recent"};
    /**
     * Turned into milliseconds in scan: 7 * 24 * 60 * 60 * 1000 = 604,800,000. The sum is done in
     * long because this constant is long.
     */
    private static final long RECENT_DAYS = 7;

    public static class CategoryCount {
        public String type;
        public int count;

        public CategoryCount(String type, int count) {
            this.type = type;
            this.count = count;
        }
    }

    private final MainActivity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private HomeNavigationListener listener;
    private boolean destroyed = false;
    /** Counts the loads, so that an older load that ends late does not replace a newer one. */
    private int loads = 0;
    /**
     * Empty lists for every type, so getFileList and getRecentFiles return empty lists rather than
     * null before the first load.
     */
    private Map<String, List<FileInfo>> categories = scan(null);
    private List<String> recentHeaders = new ArrayList<>();
    private HashMap<String, List<FileInfo>> recentChildren = new HashMap<>();

    public HomeDataLoader(MainActivity activity) {
        this.activity = activity;
    }

    public void setListener(HomeNavigationListener listener) {
        this.listener = listener;
    }

    public void loadData() {
        // This load's number. Only a result whose number still equals loads is applied: if load 1
        // ends after load 2, its post sees loads == 2 and is dropped.
        final int load = ++loads;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, List<FileInfo>> result = scan(activity);
                final List<String> headers = new ArrayList<>();
                final HashMap<String, List<FileInfo>> children = new HashMap<>();
                // The medium date text in the default locale is both the header shown and the map
                // key, so files from the same calendar day share one group.
                DateFormat dayFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
                // scan sorted these newest first, so headers come out newest day first and each
                // day's files newest first; a day's header is added when its first file is met.
                for (FileInfo fileInfo : result.get("file_recent")) {
                    String day = dayFormat.format(new Date(new File(fileInfo.getPath()).lastModified()));
                    if (!children.containsKey(day)) {
                        headers.add(day);
                        children.put(day, new ArrayList<FileInfo>());
                    }
                    children.get(day).add(fileInfo);
                }
                // Applying on the main looper keeps every write to the fields on one thread, and
                // the runnable replaces the maps rather than changing them.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // After destroy, or when a newer load has started, the result is thrown
                        // away and the listener is not called.
                        if (destroyed || load != loads) return;
                        categories = result;
                        recentHeaders = headers;
                        recentChildren = children;
                        for (String type : TYPES) {
                            listener.onCategoryLoaded(new CategoryCount(type, result.get(type).size()));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * One walk of the internal storage, sorting its files into the categories by extension, with
     * the Download folder, the files changed in the last days (newest first), the entries at the
     * root ("folder"), the recycle bin and the favourites. A null context gives empty lists.
     */
    public static Map<String, List<FileInfo>> scan(Context context) {
        // Every TYPES key gets an empty list first; with a null context that is the whole result.
        Map<String, List<FileInfo>> result = new HashMap<>();
        for (String type : TYPES) result.put(type, new ArrayList<FileInfo>());
        if (context == null) return result;

        File root = Environment.getExternalStorageDirectory();
        // The trailing "/" limits the match to entries inside the folder: ".../Download/a.pdf"
        // matches, while ".../DownloadOld/a" and the Download folder itself do not.
        String download = new File(root, Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/";
        long recentSince = System.currentTimeMillis() - RECENT_DAYS * 24 * 60 * 60 * 1000;
        List<File> files = new ArrayList<>();
        // Fills the list with the entries found under the root, which are then sorted newest first
        // by lastModified (b before a), so every list filled in the loop keeps that order.
        FileHelper.collectFiles(root, files);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : files) {
            FileInfo fileInfo = SdCardPermissionUtils.toFileInfo(file, context);
            String category = FileHelper.getCategory(file.getPath());
            // A file can land in several lists at once, such as an image in Download changed
            // yesterday. A non-null category must be one of the TYPES keys for get to find its
            // list.
            if (category != null) result.get(category).add(fileInfo);
            if (file.getAbsolutePath().startsWith(download)) result.get("file_download").add(fileInfo);
            if (file.lastModified() >= recentSince) result.get("file_recent").add(fileInfo);
        }
        // These three replace their empty lists outright: the root's own entries, the recycle
        // bin's files and the bookmarks.
        result.put("folder", FileHelper.listFiles(context, root.getAbsolutePath()));
        result.put("recycler_bin", new RecycleBinManager(context).getFiles());
        result.put("favorite", BaseApplication.getInstance().getBookmarkManager().getBookmarks());
        return result;
    }

    public List<FileInfo> getFileList() {
        return categories.get("folder");
    }

    public List<FileInfo> getRecentFiles() {
        return categories.get("file_recent");
    }

    public List<String> getRecentHeaders() {
        return recentHeaders;
    }

    public HashMap<String, List<FileInfo>> getRecentChildren() {
        return recentChildren;
    }

    public void destroy() {
        destroyed = true;
    }
}

/*
 * Each start hands in one job, which is read from the intent at once and queued on a single static
 * executor shared by every instance. The worker runs the job through FileHelper, RecycleBinManager
 * or java.util.zip. It always ends with one broadcast and a stopSelf for its own start id, even
 * after an error.
 */
package com.obralix.filemanager.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.green.filemanager.R;
import com.obralix.filemanager.models.actionfile.FileCopyMove;
import com.obralix.filemanager.models.actionfile.FileDelete;
import com.obralix.filemanager.models.actionfile.FileExtract;
import com.obralix.filemanager.models.actionfile.FileInfo;
import com.obralix.filemanager.models.actionfile.FileZip;
import com.obralix.filemanager.recyclebin.RecycleBinManager;
import com.obralix.filemanager.utils.FileHelper;
import com.utility.AppUtil;
import com.utility.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Does the file work that FileOperationDialogs hands it (FILE_COPY, FILE_DELETE, FILE_ZIP,
 * FILE_EXTRACT), one request after another off the main thread, then broadcasts
 * REFRESH_DATA_FRAGMENT; after an extract, with FILE_EXTRACT set to the target folder. A file that is not a
 * zip archive is not extracted, and the user is told.
 */
public class ActionWithFileService extends Service {
    /**
     * Static, so it outlives any one service instance; with a single thread, two jobs never write
     * to the disk at the same time.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Each extra is null when absent. The file list below is taken from the copy job, else the
        // delete job, else the zip job; an extract-only job gets an empty list because extractFile
        // works from its two paths.
        final FileCopyMove copy = (FileCopyMove) intent.getSerializableExtra("FILE_COPY");
        final FileDelete delete = (FileDelete) intent.getSerializableExtra("FILE_DELETE");
        final FileZip zip = (FileZip) intent.getSerializableExtra("FILE_ZIP");
        final FileExtract extract = (FileExtract) intent.getSerializableExtra("FILE_EXTRACT");
        // Taken now: the caller may change its lists once this returns.
        final List<FileInfo> files = new ArrayList<>(copy != null ? copy.listFiles
                : delete != null ? delete.listFileInfo : zip != null ? zip.listFiles : new ArrayList<FileInfo>());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Built before the work starts so that the failure path still sends it.
                Intent done = new Intent("REFRESH_DATA_FRAGMENT");
                try {
                    // One intent could carry several jobs; they run in this order, and an
                    // exception skips every step after it.
                    if (copy != null) copyFiles(files, copy.to, copy.isMoveFiles);
                    if (delete != null) deleteFiles(files);
                    if (zip != null) zipFiles(files, zip.pathSource, zip.pathZip);
                    if (extract != null) {
                        extractFile(extract.pathExtractSource, extract.pathExtractTarget);
                        // Added only after extractFile has returned, so a failed extract
                        // broadcasts no target folder.
                        done.putExtra("FILE_EXTRACT", extract.pathExtractTarget);
                    }
                } catch (IOException ex) {
                    Logger.logException(ex);
                    // Failures in copy, delete or zip, and any extract failure other than a
                    // ZipException, are only logged.
                    if (extract != null && ex instanceof ZipException) showToast(R.string.msg_extract_zip_only);
                }
                sendBroadcast(done);
                // stopSelf(startId) stops the service only if no newer start has arrived, so an
                // early job finishing does not end the service while later jobs wait in the queue.
                stopSelf(startId);
            }
        });
        // Not sticky: if the process dies, the system does not restart the service and the queued
        // jobs are lost.
        return START_NOT_STICKY;
    }

    private void copyFiles(List<FileInfo> files, String to, boolean move) throws IOException {
        for (FileInfo fileInfo : files) {
            File source = new File(fileInfo.getPath());
            // Each item keeps its own name inside the folder to.
            File target = new File(to, source.getName());
            if (move) FileHelper.move(source, target);
            else FileHelper.copy(source, target);
        }
    }

    private void deleteFiles(List<FileInfo> files) {
        RecycleBinManager recycleBin = new RecycleBinManager(this);
        for (FileInfo fileInfo : files) {
            // Deletes for good, with no trip through the bin. Removing the row afterwards clears
            // entries deleted from the bin's own list, and it matches nothing for other paths.
            FileHelper.delete(new File(fileInfo.getPath()));
            recycleBin.remove(fileInfo.getPath());
        }
    }

    private void zipFiles(List<FileInfo> files, String sourceFolder, String zipPath) throws IOException {
        List<File> entries = new ArrayList<>();
        for (FileInfo fileInfo : files) {
            File file = new File(fileInfo.getPath());
            // Folders are flattened into their files, so empty folders get no entry. The listing
            // finishes before the archive is created, so the new zip never ends up inside itself.
            if (file.isDirectory()) FileHelper.collectFiles(file, entries);
            else entries.add(file);
        }
        // The trailing slash keeps a sibling such as /sdcard/ab from matching the source
        // /sdcard/a. With source /sdcard/a, /sdcard/a/b/c.txt becomes entry b/c.txt, and a file
        // from another folder is stored as plain c.txt.
        String prefix = new File(sourceFolder).getAbsolutePath() + "/";
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            for (File file : entries) {
                String path = file.getAbsolutePath();
                out.putNextEntry(new ZipEntry(path.startsWith(prefix) ? path.substring(prefix.length()) : file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    FileHelper.copyStream(in, out);
                }
                out.closeEntry();
            }
        }
    }

    private void showToast(final int message) {
        // The job runs on the executor thread, which has no Looper, so the toast is posted to the
        // main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AppUtil.showToast(ActionWithFileService.this, getString(message));
            }
        });
    }

    private void extractFile(String zipPath, String targetFolder) throws IOException {
        // ZipFile throws a ZipException for a file that is not a zip archive, before any folder is made.
        try (ZipFile zip = new ZipFile(zipPath)) {
            // Collections.list copies the entry enumeration into a list that the for-each loop can
            // walk.
            for (ZipEntry entry : Collections.list(zip.entries())) {
                File target = new File(targetFolder, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // An archive may list a file without an entry for its folder, so parents are made
                // here too; getParentFile is never null because target always has targetFolder
                // above it.
                target.getParentFile().mkdirs();
                // An existing file at the target is truncated and overwritten.
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    FileHelper.copyStream(in, out);
                }
            }
        }
        // Makes the target folder exist even for an archive with no entries, so the folder sent in
        // the broadcast is there.
        new File(targetFolder).mkdirs();
    }
}

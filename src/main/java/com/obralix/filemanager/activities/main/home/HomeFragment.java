/*
 * Drives the file manager's home screen: it shows per-category counts, storage usage bars and
 * grouped recent files, and routes taps to category fragments or other activities. When the view
 * is created it builds its helpers, binds views and starts the permission chain. Every resume
 * re-reads storage figures and asks HomeDataLoader to reload, and the loader reports back through
 * onCategoryLoaded one category at a time. Actions picked from the recent list's popup arrive
 * through the listener methods and go to FileOperationDialogs, FileHelper and related helpers. Two
 * broadcast receivers are registered only between onResume and onPause, and they handle send
 * progress and refresh or extract events.
 */
package com.obralix.filemanager.activities.main.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.green.filemanager.R;
import com.obralix.filemanager.activities.cleaner.CleanerLauncher;
import com.obralix.filemanager.activities.cloud.CloudActivity;
import com.obralix.filemanager.activities.main.HomeNavigationListener;
import com.obralix.filemanager.activities.main.ItemActionListener;
import com.obralix.filemanager.activities.main.MainActivity;
import com.obralix.filemanager.activities.main.MainActivityPresenter;
import com.obralix.filemanager.activities.main.app.fragment.AppCategory;
import com.obralix.filemanager.activities.main.audio.fragment.AudioCategory;
import com.obralix.filemanager.activities.main.compress.fragment.CompressCategory;
import com.obralix.filemanager.activities.main.document.fragment.DocumentCategory;
import com.obralix.filemanager.activities.main.favorite.fragment.FavoriteCategory;
import com.obralix.filemanager.activities.main.image.fragment.ImageCategory;
import com.obralix.filemanager.activities.main.permission.PermissionCallback;
import com.obralix.filemanager.activities.main.recent.fragment.RecentCategory;
import com.obralix.filemanager.activities.main.storage.fragment.StorageCategory;
import com.obralix.filemanager.activities.main.video.fragment.VideoCategory;
import com.obralix.filemanager.activities.search.SearchActivity;
import com.obralix.filemanager.activities.setting.SettingActivity;
import com.obralix.filemanager.activities.storage.StorageActivity;
import com.obralix.filemanager.adapter.RecentGroupAdapter;
import com.obralix.filemanager.controller.FileOperationDialogs;
import com.obralix.filemanager.controller.PopupMenuController;
import com.obralix.filemanager.controller.storage.SdCardPermissionUtils;
import com.obralix.filemanager.database.BookmarkManager;
import com.obralix.filemanager.filemanager.BaseApplication;
import com.obralix.filemanager.filemanager.listener.FileActionCallback;
import com.obralix.filemanager.helper.FileCompressor;
import com.obralix.filemanager.helper.FileExtractor;
import com.obralix.filemanager.utils.FileHelper;
import com.obralix.filemanager.helper.OverlayPermissionHelper;
import com.obralix.filemanager.helper.PermissionHelper;
import com.obralix.filemanager.models.GroupRecentFiles;
import com.obralix.filemanager.models.actionfile.FileInfo;
import com.obralix.filemanager.models.api.CleanerObject;
import com.obralix.filemanager.recyclebin.RecycleBinCategory;
import com.obralix.filemanager.sendanywhere.SendAnyWhereService;
import com.obralix.filemanager.webserver.AndroidWebServiceActivity;
import com.utility.AppUtil;
import com.utility.Logger;
import com.utility.Prefs;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the listener for its own views, for the recent-files adapter, for the popup menu and for
 * HomeDataLoader, so all of their callbacks end up in this one object.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, HomeNavigationListener, ItemActionListener, FileActionCallback, MainActivityPresenter {
    /**
     * Set in onCreateView by casting the host, so this fragment can only be hosted by
     * MainActivity; every navigation call goes through it.
     */
    private MainActivity mainActivity;
    private View rootView;
    /**
     * Holds the pending file operation that needs SD card access; onActivityResult and
     * requestSdCardPermission resume that operation through performPendingAction.
     */
    private FileOperationDialogs fileDialogs;
    private PopupMenuController popupMenuController;
    private BookmarkManager bookmarkManager;

    private NestedScrollView scrollView;

    private LinearLayout sdcardLayout;
    private LinearLayout internalLayout;
    private LinearLayout settingLayout;
    private LinearLayout storeLayout;
    private LinearLayout cloudLayout;
    private LinearLayout pcLayout;

    private View audioButton;
    private TextView audioCount;
    private View imageButton;
    private TextView imageCount;
    private View videoButton;
    private TextView videoCount;
    private View documentButton;
    private TextView documentCount;
    private View appButton;
    private TextView appCount;
    private View downloadButton;
    private TextView downloadCount;
    private View compressButton;
    private TextView compressCount;
    private View favoriteButton;
    private TextView favoritesCount;
    private View recycleBinButton;
    private TextView recycleBinCount;
    private TextView viewAllView;

    private RecyclerView recentRecyclerView;
    private RecentGroupAdapter recentAdapter;

    /**
     * Both bars are filled in updateStorageViews from the free percentage, which is inverted into
     * a used percentage.
     */
    private ProgressBar sdcardProgress, internalProgress;
    private TextView sdcardText, internalText;
    /**
     * Sizes in the units returned by FileHelper.bytesToGb, which the views label as GB; the SD
     * card pair stays 0 when no card path is found.
     */
    private double sdcardTotal;
    private double sdcardFree;
    private double internalTotal;
    private double internalFree;
    /**
     * Percentages from FileHelper.getPercent(total, free), truncated to int; the bars show 100
     * minus each value.
     */
    private int sdcardPercent;
    private int internalPercent;

    private TextView totalRecentText;

    /**
     * Created in onCreateView with this fragment as its listener and destroyed in onDestroyView;
     * it also owns the file list and recent-file lists that other methods read back.
     */
    private HomeDataLoader dataLoader;
    private boolean permissionGranted = false;
    private PermissionCallback permissionCallback = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu and onOptionsItemSelected would never be called
        // for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity = (MainActivity) getActivity();
        // The helpers are built before the layout is inflated because the loader and the click
        // handlers use them as soon as data or taps arrive.
        fileDialogs = new FileOperationDialogs(this);
        popupMenuController = new PopupMenuController(mainActivity, this);
        bookmarkManager = ((BaseApplication) mainActivity.getApplication()).getBookmarkManager();

        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        dataLoader = new HomeDataLoader(mainActivity);
        // Each category's results come back to onCategoryLoaded on this fragment.
        dataLoader.setListener(this);

        // bindViews must run first: setClickListeners attaches to the fields it fills, and they
        // are null before it runs.
        bindViews();
        setClickListeners();

        // The storage grant comes first; its result lands in onRequestPermissionsResult, which
        // continues with the overlay and SD card requests. If storage is already granted, only the
        // overlay check runs here.
        if (!OverlayPermissionHelper.getInstance().hasStoragePermission(mainActivity)) {
            OverlayPermissionHelper.getInstance().requestStoragePermission(this);
        } else {
            requestOverlayPermission();
        }
        return rootView;
    }

    /**
     * Asks for overlay permission only when it is missing; the outcome is handled in
     * onActivityResult, which starts the background service once it is granted.
     */
    private void requestOverlayPermission() {
        if (!OverlayPermissionHelper.getInstance().hasOverlayPermission(mainActivity)) {
            Logger.log("request overlay permission");
            OverlayPermissionHelper.getInstance().requestOverlayPermission(this);
        }
    }

    /**
     * Repaints everything the home screen shows: the title, the background service when overlay
     * permission exists, the category and recent data through the loader, and the storage bars,
     * which are computed on the spot.
     */
    private void refreshScreen() {
        Logger.log("OverlayPermission : " + OverlayPermissionHelper.getInstance().hasOverlayPermission(mainActivity));
        mainActivity.getSupportActionBar().setTitle(R.string.title_file_manager);
        if (OverlayPermissionHelper.getInstance().hasOverlayPermission(mainActivity)) {
            mainActivity.startBackgroundService();
        }
        storageRoots();
        dataLoader.loadData();
        loadStorageInfo();
    }

    @Override
    public void onResume() {
        // Refreshing on each resume keeps counts and storage figures current after the user
        // returns from another screen that changed files.
        super.onResume();
        refreshScreen();
        // Receivers are registered here and unregistered in onPause, so broadcasts only reach the
        // fragment while it is in the foreground.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("receive_success");
            filter.addAction("send_key");
            filter.addAction("send_start");
            filter.addAction("send_cancel");
            getActivity().registerReceiver(sendReceiver, filter);
            mainActivity.registerReceiver(refreshReceiver, new IntentFilter("REFRESH_DATA_FRAGMENT"));
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws if a receiver is not registered, for example when registration
        // failed in onResume, so the exception is swallowed.
        try {
            mainActivity.unregisterReceiver(sendReceiver);
            mainActivity.unregisterReceiver(refreshReceiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * Paths that no longer exist are ignored; otherwise a FileInfo typed "folder" is built so
     * MainActivity opens it as a directory.
     */
    private void openFolder(String path) {
        File folder = new File(path);
        if (!folder.exists()) return;
        FileInfo fileInfo = new FileInfo(folder.getAbsolutePath(), folder.getName());
        fileInfo.setType("folder");
        mainActivity.openFolder(fileInfo);
    }

    /**
     * Internal storage is always first, and the SD card is added second only when FileHelper
     * reports one; search uses this list as its roots.
     */
    private List<FileInfo> storageRoots() {
        List<FileInfo> list = new ArrayList<>();

        list.add(new FileInfo(Environment.getExternalStorageDirectory().getAbsolutePath(), mainActivity.getString(R.string.txt_internal_storage)));

        if (FileHelper.hasSdCard(mainActivity)) {
            list.add(new FileInfo(FileHelper.getSdCardPath(mainActivity), mainActivity.getString(R.string.txt_sdcard)));
        }
        return list;
    }

    private void setClickListeners() {
        audioButton.setOnClickListener(this);
        imageButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        documentButton.setOnClickListener(this);
        appButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        compressButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        recycleBinButton.setOnClickListener(this);

        sdcardLayout.setOnClickListener(this);
        internalLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        storeLayout.setOnClickListener(this);
        cloudLayout.setOnClickListener(this);
        pcLayout.setOnClickListener(this);

        viewAllView.setOnClickListener(this);
    }

    /**
     * Besides finding views it resets the toolbar title, turns off the up arrow and scrolls to the
     * top, so the home screen always opens in the same state.
     */
    private void bindViews() {
        mainActivity.setToolbarTitle(getString(R.string.app_name));
        mainActivity.setDisplayHomeAsUp(false);

        scrollView = rootView.findViewById(R.id.scrollHome);
        scrollView.fullScroll(View.FOCUS_UP);

        recentRecyclerView = rootView.findViewById(R.id.rv_recent_file);

        this.sdcardLayout = this.rootView.findViewById(R.id.ll_sdcard_home);
        this.internalLayout = this.rootView.findViewById(R.id.ll_internal_home);
        this.settingLayout = this.rootView.findViewById(R.id.ll_setting_home);
        this.storeLayout = this.rootView.findViewById(R.id.ll_store_home);
        this.cloudLayout = this.rootView.findViewById(R.id.ll_clound_home);
        this.pcLayout = this.rootView.findViewById(R.id.ll_pc_home);

        this.imageButton = this.rootView.findViewById(R.id.btn_image_home);
        this.audioButton = this.rootView.findViewById(R.id.btn_audio_home);
        this.videoButton = this.rootView.findViewById(R.id.btn_video_home);
        this.documentButton = this.rootView.findViewById(R.id.btn_document_home);
        this.appButton = this.rootView.findViewById(R.id.btn_app_home);
        this.downloadButton = this.rootView.findViewById(R.id.btn_download_home);
        this.compressButton = this.rootView.findViewById(R.id.btn_compress_home);
        this.favoriteButton = this.rootView.findViewById(R.id.btn_favorite_home);
        this.recycleBinButton = this.rootView.findViewById(R.id.btn_recyclebin_home);

        this.viewAllView = this.rootView.findViewById(R.id.tv_view_all);

        sdcardProgress = rootView.findViewById(R.id.progressbar_sdcard);
        internalProgress = rootView.findViewById(R.id.progresbar_internal);

        sdcardText = rootView.findViewById(R.id.tv_sdcard);
        internalText = rootView.findViewById(R.id.tv_internal_storage);

        this.totalRecentText = this.rootView.findViewById(R.id.tv_total_file_recent);

        this.imageCount = this.rootView.findViewById(R.id.tv_count_image);
        this.audioCount = this.rootView.findViewById(R.id.tv_count_audio);
        this.videoCount = this.rootView.findViewById(R.id.tv_count_video);
        this.appCount = this.rootView.findViewById(R.id.tv_count_app);
        this.recycleBinCount = this.rootView.findViewById(R.id.tv_count_recyclebin);
        this.documentCount = this.rootView.findViewById(R.id.tv_count_document);
        this.downloadCount = this.rootView.findViewById(R.id.tv_count_download);
        this.compressCount = this.rootView.findViewById(R.id.tv_count_compress);
        this.favoritesCount = this.rootView.findViewById(R.id.tv_count_favorites);
    }

    /**
     * Builds a fresh adapter on every load instead of updating the old one, so each reload
     * replaces the whole recent list.
     */
    private void showRecentFiles(List<GroupRecentFiles> folders) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mainActivity);
        RecyclerView.ItemAnimator itemAnimator = recentRecyclerView.getItemAnimator();
        // Change animations are turned off so rebinding changed items does not run the cross-fade
        // animation.
        if (itemAnimator instanceof DefaultItemAnimator) {
            ((DefaultItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        recentAdapter = new RecentGroupAdapter(mainActivity, folders, this);
        // Auto-measure plus disabled nested scrolling let the list take its full content height
        // and scroll with the surrounding NestedScrollView instead of on its own.
        layoutManager.setAutoMeasureEnabled(true);

        recentRecyclerView.setLayoutManager(layoutManager);
        recentRecyclerView.setAdapter(recentAdapter);
        recentRecyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Expects loadStorageInfo to have filled the totals, free sizes and percentages first.
     */
    private void updateStorageViews() {
        sdcardProgress.setProgress(100 - sdcardPercent);
        internalProgress.setProgress(100 - internalPercent);

        // Pattern #0.00 always prints two decimals, e.g. total 64 and free 16.5 give
        // "47.50GB/64.00GB".
        NumberFormat numberFormat = new DecimalFormat("#0.00");
        String internalUsed = numberFormat.format(internalTotal - internalFree);
        String sdcardUsed = numberFormat.format(sdcardTotal - sdcardFree);

        sdcardText.setText(sdcardUsed + "GB/" + numberFormat.format(sdcardTotal) + "GB");
        internalText.setText(internalUsed + "GB/" + numberFormat.format(internalTotal) + "GB");

        // A total of 0, which loadStorageInfo sets when no SD card path is found, hides the SD
        // card row; any positive total shows it.
        if (sdcardTotal <= 0) {
            sdcardLayout.setVisibility(View.GONE);
        } else {
            sdcardLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The SD card fields are reset to 0 before the lookup, so a card that has been removed since
     * the last refresh yields 0 and its row is hidden.
     */
    private void loadStorageInfo() {
        String sdcardDir = FileHelper.getSdCardPath(mainActivity);
        sdcardTotal = 0;
        sdcardFree = 0;
        if (sdcardDir != null) {
            sdcardTotal = FileHelper.bytesToGb(FileHelper.getTotalSpace(sdcardDir));
            sdcardFree = FileHelper.bytesToGb(FileHelper.getFreeSpace(sdcardDir));
        }

        internalTotal = FileHelper.bytesToGb(FileHelper.getTotalSpace(Environment.getExternalStorageDirectory().getAbsolutePath()));
        internalFree = FileHelper.bytesToGb(FileHelper.getFreeSpace(Environment.getExternalStorageDirectory().getAbsolutePath()));
        // If getPercent returned 30 for internal storage, the bar would show 70 in
        // updateStorageViews.
        internalPercent = (int) FileHelper.getPercent(internalTotal, internalFree);
        sdcardPercent = (int) FileHelper.getPercent(sdcardTotal, sdcardFree);
        updateStorageViews();
    }

    @Override
    public void onClick(View view) {
        // Category buttons and the storage rows swap fragments inside MainActivity, while cloud,
        // PC, store and settings start separate activities.
        switch (view.getId()) {
            case R.id.btn_app_home:
                mainActivity.showFragment(AppCategory.newInstance());
                break;
            case R.id.btn_audio_home:
                mainActivity.showFragment(AudioCategory.newInstance());
                break;
            case R.id.btn_compress_home:
                mainActivity.showFragment(CompressCategory.newInstance());
                break;
            case R.id.btn_document_home:
                mainActivity.showFragment(DocumentCategory.newInstance());
                break;
            case R.id.btn_download_home:
                mainActivity.showFragment(StorageCategory.newDownloadInstance());
                break;
            case R.id.btn_favorite_home:
                mainActivity.showFragment(FavoriteCategory.newInstance());
                break;
            case R.id.btn_image_home:
                mainActivity.showFragment(ImageCategory.newInstance());
                break;
            case R.id.btn_recyclebin_home:
                mainActivity.showFragment(RecycleBinCategory.newInstance());
                break;
            case R.id.btn_video_home:
                mainActivity.showFragment(VideoCategory.newInstance());
                break;
            case R.id.ll_clound_home:
                // The unlock flag is written before the cloud, PC and store screens are launched;
                // the settings row goes through openActivity without writing it here.
                Prefs.put(getContext(), "KEY_APP_IS_UNLOCKED", true);
                Intent cloudIntent = new Intent(getActivity(), CloudActivity.class);
                // CLEAR_TOP reuses an existing CloudActivity on the back stack and drops the
                // activities above it instead of stacking a new copy.
                cloudIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(cloudIntent);
                break;
            case R.id.ll_internal_home:
                mainActivity.showFragment(StorageCategory.newInstance());
                break;
            case R.id.ll_pc_home:
                Prefs.put(getContext(), "KEY_APP_IS_UNLOCKED", true);
                startActivity(new Intent(mainActivity, AndroidWebServiceActivity.class));
                break;
            case R.id.ll_sdcard_home:
                mainActivity.showFragment(StorageCategory.newSdCardInstance(mainActivity));
                break;
            case R.id.ll_setting_home:
                mainActivity.openActivity(SettingActivity.class);
                break;
            case R.id.ll_store_home:
                Prefs.put(getContext(), "KEY_APP_IS_UNLOCKED", true);
                startActivity(new Intent(mainActivity, StorageActivity.class));
                break;
            case R.id.tv_view_all:
                mainActivity.showFragment(RecentCategory.newInstance());
                break;
        }
    }

    /**
     * Archives open the extract dialog; any other file opens at its index in the loader's recent
     * list, so FileInfo equality decides which entry indexOf finds. Failures are logged and the
     * tap does nothing.
     */
    private void openRecentFile(FileInfo fileInfo) {
        try {
            if (FileHelper.isArchive(fileInfo.getPath())) {
                onOpenArchive(fileInfo);
            } else {
                List<FileInfo> list = dataLoader.getRecentFiles();
                int position = list.indexOf(fileInfo);
                FileHelper.openFile(mainActivity, "file_recent", list, position, false);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    @Override
    public void onItemClick(View view, FileInfo fileInfo) {
        // The popup icon offers actions for that single file, and tapping the row opens the file.
        switch (view.getId()) {
            case R.id.iv_popup_list_recent:
                popupMenuController.show(view, "file", Arrays.asList(fileInfo));
                break;
            case R.id.ll_child_recent:
                openRecentFile(fileInfo);
                break;
        }
    }

    /**
     * Guarded because broadcasts and callbacks may arrive before onCreateView has created the
     * loader.
     */
    public void loadHomeData() {
        if (dataLoader != null) dataLoader.loadData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.logDebug("onRequestPermissionsResult");
        // Only result code 1003 is handled here; the arrays are empty when the request was
        // cancelled, which counts as a denial.
        if (requestCode == 1003) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // After the grant the screen is repainted at once, then the overlay and SD card
                // requests follow in that order.
                permissionGranted = true;
                refreshScreen();
                requestOverlayPermission();
                requestStorageAccess();
            } else {
                // A denial shows a dialog that cannot be dismissed, so the user can only grant
                // access or exit, along with a toast.
                showStoragePermissionDenied();
                AppUtil.showToast(mainActivity, mainActivity.getString(R.string.lbl_alert_storage_permission_denied));
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Asks for SD card access only when a card exists and the SD card permission is not yet held.
     */
    private void requestStorageAccess() {
        if (FileHelper.hasSdCard(mainActivity) && !SdCardPermissionUtils.hasSdCardPermission(mainActivity)) {
            PermissionHelper.requestSdCardPermission(mainActivity, this, permissionCallback);
        }
    }

    private void showStoragePermissionDenied() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.permission_storage_denied_message);
        builder.setNegativeButton(R.string.button_exit_app, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        });
        builder.setPositiveButton(R.string.button_grant, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OverlayPermissionHelper.getInstance().requestStoragePermission(HomeFragment.this);
            }
        });
        // Not cancelable, so a tap outside the dialog or Back cannot leave the screen running
        // without a decision.
        builder.setCancelable(false);
        // show can throw if the activity is finishing, and that case is ignored.
        try {
            builder.show();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroyView() {
        // The loader is destroyed before the view goes away so it does not deliver results to
        // views that no longer exist.
        if (dataLoader != null) dataLoader.destroy();
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main, menu);
        // Selection actions are hidden because the home screen has no select mode.
        menu.findItem(R.id.more_selected).setVisible(false);
        // The warning item is stored on MainActivity so it can change its visibility later; the
        // background service starts here only when no warning is pending.
        mainActivity.warningMenuItem = menu.findItem(R.id.menu_warning);
        mainActivity.warningMenuItem.setVisible(BaseApplication.getInstance().hasWarning);
        if (!BaseApplication.getInstance().hasWarning) {
            mainActivity.startBackgroundService();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_search) {
            // Search receives the loader's current file list and the storage roots, so results
            // cover what the home screen last loaded.
            SearchActivity.start(mainActivity, null, "all", dataLoader.getFileList(), storageRoots(), true);
        }
        // The result of super is returned even for search, so the item is not marked as consumed
        // here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        // Each result code below is handled on API 21 and above only; on older versions every
        // result is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An OK result carries the tree URI the user picked. It is accepted only if it is an
            // SD card tree and FileHelper confirms it is the card's root; otherwise the user is
            // told to pick the root.
            if (requestCode == 1006) {
                if (resultCode == Activity.RESULT_OK) {
                    Uri treeUri = resultIntent.getData();
                    Logger.logDebug("Handle treeUri : " + treeUri.toString());
                    // Persist URI in shared preference so that you can use it later.
                    if (SdCardPermissionUtils.isSdCardTreeUri(treeUri.toString())) {
                        // When external sdcard root is selected,
                        // check whether it is the correct one or not.
                        if (FileHelper.isValidSdCardUri(getActivity(), treeUri)) {
                            // It is the correct external sdcard.
                            getContext().grantUriPermission(getContext().getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            // Taking the persistable grant and storing the URI under TREE_URI
                            // keeps access after restart; requestSdCardPermission later treats a
                            // stored URI as already granted.
                            getContext().getContentResolver().takePersistableUriPermission(treeUri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Prefs.put(getContext(), "TREE_URI", treeUri.toString());

                            if (fileDialogs != null) {
                                // Resumes the file operation that was waiting for SD card access,
                                // now that write access exists.
                                fileDialogs.performPendingAction(getContext());
                            }
                        } else {
                            AppUtil.showToast(getContext(), getContext().getString(R.string.txt_alert_choose_root_sdcard));
                        }
                    } else {
                        AppUtil.showToast(getContext(), getContext().getString(R.string.txt_alert_choose_root_sdcard));
                    }
                }
            }
            // For result code 1023 on API 23 and above a toast about the ringtone permission is
            // shown; the result code is not checked.
            if (requestCode == 1023 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AppUtil.showToast(mainActivity, getString(R.string.msg_set_permission_ring_tone));
            }
            // For result code 1002 the overlay permission is checked again, and the background
            // service starts only if it is now held.
            if (requestCode == 1002) {
                Logger.log("REQUEST_CODE_GRANT_OVERLAY_PERMISSIONS");
                if (OverlayPermissionHelper.getInstance().hasOverlayPermission(mainActivity)) {
                    mainActivity.startBackgroundService();
                }
            }
        }
    }

    @Override
    public void onDelete(List<FileInfo> list) {
        // Deletion goes through the recycle-bin dialog; the "file" tag is passed along as this
        // screen's source.
        fileDialogs.showRecycleBinDeleteDialog(mainActivity, list, "file");
    }

    @Override
    public void onRename(FileInfo fileInfo) {
        // A null file is ignored, and the rename dialog works from the path.
        if (fileInfo != null) fileDialogs.showRenameDialog(mainActivity, fileInfo.getPath());
    }

    @Override
    public void onOpenWith(FileInfo fileInfo) {
        FileHelper.openWith(new File(fileInfo.getPath()), mainActivity, true);
    }

    /**
     * Empty or null paths are ignored. Otherwise the file opens by its position in the recent
     * list, the same way openRecentFile does for non-archives.
     */
    @Override
    public void onOpenFile(View view, FileInfo fileInfo) {
        String path = fileInfo.getPath();
        if (path != null && !path.isEmpty()) {
            List<FileInfo> list = dataLoader.getRecentFiles();
            int position = list.indexOf(fileInfo);
            FileHelper.openFile(mainActivity, "file_recent", list, position, false);
        }
    }

    @Override
    public void onOpenLocation(FileInfo fileInfo) {
        // The parent folder is opened as a directory entry; a path without a parent throws here,
        // and that is caught and logged.
        try {
            File file = new File(fileInfo.getPath());
            FileInfo folder = new FileInfo();
            folder.setName(file.getParentFile().getName());
            folder.setPath(file.getParentFile().getAbsolutePath());
            folder.isDirectory = true;
            folder.setType("folder");
            mainActivity.openFolder(folder);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    @Override
    public void onShowDetails(FileInfo fileInfo) {
        fileDialogs.showFileProperties(fileInfo, "file", mainActivity);
    }

    @Override
    public void onCompress(List<FileInfo> fileInfos) {
        // The null third argument is passed as is; FileCompressor decides what it means.
        FileCompressor.compress(mainActivity, fileInfos, null);
    }

    @Override
    public void onCopy(List<FileInfo> list) {
        // Copy and move use the same dialog; the boolean picks move (true) or copy (false).
        fileDialogs.showCopyMoveDialog(mainActivity, list, false, "file");
    }

    @Override
    public void onMove(List<FileInfo> list) {
        fileDialogs.showCopyMoveDialog(mainActivity, list, true, "file");
    }

    @Override
    public void onShare(List<FileInfo> fileInfos) {
        // Only paths are sent to the share helper, and an empty selection skips sharing entirely.
        ArrayList<String> listFilePath = new ArrayList<>();
        // Get list file path to Share
        for (FileInfo fileInfo : fileInfos) {
            listFilePath.add(fileInfo.getPath());
        }

        if (!listFilePath.isEmpty()) {
            FileHelper.shareFiles(mainActivity, listFilePath);
        }
    }

    @Override
    public void onOpenArchive(FileInfo fileInfo) {
        fileDialogs.showExtractDialog(mainActivity, fileInfo.getPath());
    }

    @Override
    public void onSendAnywhere(List<FileInfo> list) {
        // Directories are skipped, so only plain files are sent; if nothing is left, the service
        // is not started.
        ArrayList<String> listFilePath = new ArrayList<>();
        for (FileInfo fileInfo : list) {
            if (!new File(fileInfo.getPath()).isDirectory())
                listFilePath.add(fileInfo.getPath());
        }

        if (listFilePath.size() == 0) return;

        // The service is started with action send_start and the file paths. Its progress comes
        // back as broadcasts that sendReceiver handles while the fragment is resumed.
        Intent intent = new Intent(getActivity(), SendAnyWhereService.class);
        intent.setAction("send_start");
        intent.putStringArrayListExtra("send_paths", listFilePath);
        getActivity().startService(intent);
        loadHomeData();
    }

    @Override
    public void onOpenSettings() {
        Prefs.put(mainActivity, "KEY_APP_IS_UNLOCKED", true);
        mainActivity.startActivity(new Intent(mainActivity, SettingActivity.class));
    }

    /**
     * Follows one send: send_start shows a "generating key" dialog, send_key replaces it with a
     * dialog that shows the key and offers share and copy, and send_cancel closes any open dialog.
     * receive_success reloads the home data so counts reflect received files.
     */
    BroadcastReceiver sendReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) return;

            String action = intent.getAction();
            switch (action) {
                case "send_key":
                    // Captured as final so the share and copy buttons can still use it after the
                    // receiver returns.
                    final String sendKey = intent.getStringExtra("send_key");

                    // The progress dialog from send_start is closed and cleared before the key
                    // dialog opens, so only one send dialog is shown at a time.
                    if (sendDialog != null && sendDialog.isShowing()) {
                        sendDialog.dismiss();
                        sendDialog = null;
                    }

                    String message = getString(R.string.message_sendanywhere_key) + sendKey;
                    new AlertDialog.Builder(getActivity())
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.button_share_key, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                    sendIntent.setType("text/plain");
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.message_sendanywhere_key) + sendKey);
                                    startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.button_share_key)));
                                }
                            })
                            .setNeutralButton(R.string.button_copy_key, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppUtil.copyToClipboard(mainActivity, sendKey);
                                    AppUtil.showToast(mainActivity, mainActivity.getString(R.string.msg_clipboard));
                                }
                            })
                            .setNegativeButton(R.string.cancel, null).show();

                    break;
                case "send_start":
                    // Any earlier progress dialog is dismissed before its reference is
                    // overwritten, so a repeated start does not leave a dialog on screen.
                    if (sendDialog != null && sendDialog.isShowing()) {
                        sendDialog.dismiss();
                    }

                    sendDialog = new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.message_generating_key)
                            .setPositiveButton(R.string.button_background, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    sendDialog.dismiss();
                                }
                            }).create();
                    sendDialog.show();
                    break;

                case "send_cancel":
                    if (sendDialog != null && sendDialog.isShowing()) {
                        sendDialog.dismiss();
                        sendDialog = null;
                    }
                    break;
                case "receive_success":
                    loadHomeData();
                    break;
            }
        }
    };
    /**
     * Shared by the receiver's branches; it holds only the "generating key" dialog, never the key
     * dialog.
     */
    AlertDialog sendDialog;

    @Override
    @SuppressLint("StaticFieldLeak")
    public void onSetWallpaper(FileInfo fileInfo) {
        // Setting the wallpaper runs on a pool thread, and the result toast is shown back on the
        // UI thread in onPostExecute.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return FileOperationDialogs.setAsWallpaper(mainActivity, fileInfo);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                if (success) {
                    AppUtil.showToast(mainActivity, mainActivity.getString(R.string.lbl_set_wallpaper_successfully));
                } else {
                    AppUtil.showToast(mainActivity, mainActivity.getString(R.string.lbl_set_wallpaper_failed));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onExtract(FileInfo fileInfo) {
        // Extraction starts only when FileExtractor says the file can be extracted; fileDialogs is
        // handed over so extraction can use its pending-action and dialog support.
        if (FileExtractor.canExtract(mainActivity, fileInfo.getPath())) {
            FileExtractor.extract(mainActivity, fileInfo.getPath(), fileDialogs);
        }
    }

    @Override
    public void onAddFavorite(FileInfo fileInfo) {
        bookmarkManager.addBookmark(fileInfo);
        // Reloading updates the favorite count shown on the home screen.
        loadHomeData();
    }

    @Override
    public void onAddFavorites(List<FileInfo> bookmarkPaths) {
        bookmarkManager.addBookmarks(bookmarkPaths);
        loadHomeData();
    }

    @Override
    public boolean isFavorite(FileInfo fileInfo) {
        // Favorite status is looked up by path alone.
        return bookmarkManager.isBookmarked(fileInfo.getPath());
    }

    @Override
    public void requestSdCardPermission() {
        // Limit only for Android >= 5.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A stored tree URI means access was already granted in onActivityResult, so the
            // pending operation runs at once; otherwise the user is asked to pick the card.
            if (!Prefs.getString(getContext(), "TREE_URI", "").isEmpty()) {
                if (fileDialogs != null) {
                    fileDialogs.performPendingAction(getContext());
                }
            } else {
                PermissionHelper.requestSdCardPermission(mainActivity, this, permissionCallback);
            }
        }
    }

    /**
     * An extra named FILE_EXTRACT names a folder to open, typically after extraction; any other
     * refresh broadcast reloads the home data.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getStringExtra("FILE_EXTRACT") != null) {
                String pathExtract = intent.getStringExtra("FILE_EXTRACT");
                openFolder(pathExtract);
            } else {
                loadHomeData();
            }
        }
    };

    /**
     * The home screen has no select, search or sort modes and does not restore, hide or delete
     * forever, so these callbacks do nothing and the mode queries return false.
     */
    @Override
    public void onMoreClick(View view) {

    }

    @Override
    public boolean isSelectMode() {
        return false;
    }

    @Override
    public void onItemLongClick(View view, FileInfo fileInfo) {

    }

    @Override
    public boolean isSearchMode() {
        return false;
    }

    @Override
    public void onSelectAll() {

    }

    @Override
    public void onClearSelection() {

    }

    @Override
    public void onRestore(List<FileInfo> list) {

    }

    @Override
    public void onHide(FileInfo file) {

    }

    @Override
    public void onSort() {

    }

    @Override
    public void onDeleteForever(List<FileInfo> list) {

    }

    @Override
    public void onRemoveFavorites(List<FileInfo> list) {

    }

    @Override
    public void onFinishActionMode() {

    }

    @Override
    public void onCleanerClick(CleanerObject cleanerObject) {
        // Only the cleaner field of the object is passed on to the launcher.
        CleanerLauncher.launch(mainActivity, cleanerObject.cleaner);
    }

    @Override
    public void onCategoryLoaded(HomeDataLoader.CategoryCount category) {
        switch (category.type) {
            case "image":
                imageCount.setText(String.valueOf(category.count));
                break;
            case "audio":
                audioCount.setText(String.valueOf(category.count));
                break;
            case "video":
                videoCount.setText(String.valueOf(category.count));
                break;
            case "document":
                documentCount.setText(String.valueOf(category.count));
                break;
            case "app":
                appCount.setText(String.valueOf(category.count));
                break;
            case "folder":
                // For "folder" the count is not shown; the loader's full file list is handed to
                // MainActivity as the root listing.
                mainActivity.showFileList(dataLoader.getFileList(), "folder", "root");
                break;
            case "file_download":
                downloadCount.setText(String.valueOf(category.count));
                break;
            case "recycler_bin":
                recycleBinCount.setText(String.valueOf(category.count));
                break;
            case "compress":
                compressCount.setText(String.valueOf(category.count));
                break;
            case "favorite":
                favoritesCount.setText(String.valueOf(category.count));
                break;
            case "file_recent":
                // Headers give the group order and children map each header to its files. For
                // example headers A and B produce two groups, A first, each with the list stored
                // under that key.
                List<String> headers = dataLoader.getRecentHeaders();
                HashMap<String, List<FileInfo>> children = dataLoader.getRecentChildren();
                List<GroupRecentFiles> group = new ArrayList<>();

                // If building groups throws, the error is logged and the groups built so far are
                // still shown.
                try {
                    for (int i = 0; i < headers.size(); i++) {
                        String key = headers.get(i);
                        group.add(new GroupRecentFiles(key, children.get(key)));
                    }
                } catch (Exception ex){
                    Logger.logException(ex);
                }
                showRecentFiles(group);
                break;
        }
    }
}

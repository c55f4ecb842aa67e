/*
 * Shows the file manager's property, destination-picker, confirmation and name-input dialogs, and
 * turns each confirmed choice into file work. Each show method stores its items, paths and a
 * pendingAction in shared fields. Its positive button either asks the presenter for SD card
 * permission or calls performPendingAction, which reads those fields and then starts
 * ActionWithFileService with a copy, move, delete, zip or extract request, creates a folder,
 * renames, or opens the text editor. The fields stay set after a permission request, and the most
 * recently stored values decide what performPendingAction does. The copy picker also receives
 * folder taps from FolderAdapter through setCurrentPath.
 */
package com.obralix.filemanager.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.green.filemanager.R;
import com.obralix.filemanager.activities.main.MainActivity;
import com.obralix.filemanager.activities.main.MainActivityPresenter;
import com.obralix.filemanager.adapters.FolderAdapter;
import com.obralix.filemanager.controller.storage.SdCardPermissionUtils;
import com.obralix.filemanager.filemanager.BaseApplication;
import com.obralix.filemanager.models.actionfile.FileCopyMove;
import com.obralix.filemanager.models.actionfile.FileDelete;
import com.obralix.filemanager.models.actionfile.FileExtract;
import com.obralix.filemanager.models.actionfile.FileInfo;
import com.obralix.filemanager.models.actionfile.FileZip;
import com.obralix.filemanager.recyclebin.RecycleBinManager;
import com.obralix.filemanager.services.ActionWithFileService;
import com.obralix.filemanager.utils.AppUtils;
import com.obralix.filemanager.utils.FileHelper;
import com.obralix.filemanager.utils.OperationResult;
import com.obralix.filemanager.utils.PathUtils;
import com.obralix.filemanager.utils.actions.FileActionType;
import com.obralix.filemanager.viewer.texteditor.TextEditorActivity;
import com.utility.Logger;
import com.utility.Prefs;
import com.utility.Toaster;

import media.image.loader.BitmapLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one set of shared state for all dialogs, so only one file action is pending at a time.
 * Implementing FolderAdapter.Listener lets the copy picker's list report the folder the user
 * opens.
 */
public class FileOperationDialogs implements FolderAdapter.Listener {

    /**
     * Used only to ask for SD card access when an action touches the SD card and permission is
     * missing. The action then waits in the fields below.
     */
    private final MainActivityPresenter presenter;

    /**
     * Folder the copy/move picker is showing, and the destination used by copyPendingFiles,
     * moveFiles and hasNameConflict. setActionPath resets it to "", and copyFiles sets it to its
     * target.
     */
    private String currentPath = "";
    /**
     * Read only by deleteFiles for its SD card permission check. It is stored through
     * setActionPath with DELETE.
     */
    private String deletePath = "";
    private String renamePath = "";
    /**
     * Folder the zip archive is written into. zipTargetPath is built from it, and it is also
     * passed to the service as the source folder.
     */
    private String zipSourcePath = "";
    /**
     * Archive to extract, stored through setActionPath with EXTRACT. extractFile writes the
     * extracted folder beside it.
     */
    private String extractPath = "";
    /**
     * Full path of the archive to create, built when OK is pressed in the zip dialog and read by
     * zipFiles.
     */
    private String zipTargetPath = "";
    /**
     * Parent folder for CREATE_FOLDER, stored by setActionPath and read by performPendingAction.
     */
    private String folderPath = "";
    /**
     * Parent folder for CREATE_FILE. setActionPath does not clear it; performPendingAction empties
     * it after launching the editor.
     */
    private String newFilePath = "";
    /**
     * Items of the current action. Each show method that takes a list clears it and copies the
     * caller's items in. The zip, delete and picker copy/move requests are given this same list
     * object.
     */
    private List<FileInfo> fileList = new ArrayList<FileInfo>();

    /**
     * Chooses the branch performPendingAction runs. It is null until a show method sets it, and
     * nothing here sets it back to null, so a repeated call repeats the last action.
     */
    private FileActionType pendingAction = null;

    /**
     * The dialog references are kept so that a show call made while the same dialog is still on
     * screen returns without opening a second one.
     */
    private MaterialDialog copyDialog;
    private MaterialDialog deleteDialog;
    private MaterialDialog renameDialog;
    /**
     * createDialog is shared by the create-file and create-folder dialogs, so neither opens while
     * the other is showing.
     */
    private MaterialDialog createDialog;
    private MaterialDialog zipDialog;
    private MaterialDialog extractDialog;
    private MaterialDialog extractNameDialog;

    /**
     * Names from the dialogs' inputs, trimmed, which performPendingAction and its helpers read
     * after OK is pressed. newFileName also carries the added ".txt".
     */
    public String zipName = "";
    public String renameName = "";
    public String extractName = "";
    public String newFolderName = "";
    public String newFileName = "";
    /**
     * Chooses between moveFiles and copyPendingFiles when pendingAction is COPY.
     */
    public boolean isMove = false;
    /**
     * True while the copy/move picker is open: set by showCopyMoveDialog and set back to false when
     * the picker is dismissed, so only a showCreateFolderDialog opened from the picker takes the
     * copy-picker branch (createFolderInPicker instead of queuing CREATE_FOLDER).
     */
    private boolean isCopy = false;
    /**
     * Backing list of folderAdapter. loadFolderList refills it in place, so the adapter keeps the
     * same list object.
     */
    private List<FileInfo> targetFiles = new ArrayList<FileInfo>();
    /**
     * True sends a DELETE through deleteFiles to the service; false moves fileList into the
     * recycle bin instead.
     */
    private boolean permanentDelete = false;

    /**
     * deleteMessage and recycleMessage are swapped into the recycle-bin delete dialog as its
     * checkbox changes.
     */
    private String deleteMessage = "";
    private String recycleMessage = "";
    /**
     * Passed to the zip, delete and picker copy/move requests. setActionPath sets it to null.
     */
    private String fileType;

    /**
     * Views of the copy/move picker, captured by showCopyMoveDialog and null until then.
     * loadFolderList and updateTargetVisibility check them for null before using them.
     */
    private RecyclerView folderRecyclerView;
    private FolderAdapter folderAdapter;
    /**
     * Both property dialogs are built on the first call, with that call's activity, and are then
     * reused; only their text is filled in again.
     */
    private Dialog filePropertiesDialog;
    private Dialog recycleBinPropertiesDialog;
    /**
     * Set by showCopyMoveDialog and showZipDialog. loadFolderList uses it to list folders and to
     * shorten the shown path.
     */
    private Context context;
    private TextView pathTextView, titleTextView;
    private View backButton, sdcardTargetView, internalTargetView, targetGroupView, copyInfoView;
    private ImageView addFolderButton;

    public FileOperationDialogs(MainActivityPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Fills the recycle-bin property dialog with the item's name, the pathOrigin it was deleted
     * from, its size at its current path, and its deleteTime.
     */
    public void showRecycleBinProperties(FileInfo file, Activity activity) {
        if (recycleBinPropertiesDialog == null) {
            LayoutInflater inflater = (LayoutInflater)
                    activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_propeties_recycle_bin, null);
            recycleBinPropertiesDialog = new MaterialDialog.Builder(activity)
                    .title(R.string.lbl_file_properties)
                    .customView(layout, true)
                    .positiveText(R.string.ok)
                    .build();
        }

        // The views are looked up on the dialog on every call, because the layout is inflated only
        // once, when the dialog is first built.
        TextView tvName = recycleBinPropertiesDialog.findViewById(R.id.tv_name_recycle_properties);
        TextView tvPath = recycleBinPropertiesDialog.findViewById(R.id.tv_original_path_properties);
        TextView tvSize = recycleBinPropertiesDialog.findViewById(R.id.tv_filesize_recycle_properties);
        TextView tvDeleteTime = recycleBinPropertiesDialog.findViewById(R.id.tv_date_delete_properties);

        tvName.setText(file.getName());
        tvPath.setText(file.pathOrigin);
        // The size is measured at getPath, where the item is now, not at pathOrigin.
        tvSize.setText(FileHelper.formatSize(SdCardPermissionUtils.getItemSize(file.getPath())));
        tvDeleteTime.setText(FileHelper.formatDate(activity, file.deleteTime));

        // Sizes the window to its content before it is shown.
        recycleBinPropertiesDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        recycleBinPropertiesDialog.show();
    }

    /**
     * Fills the file property dialog. The fileType parameter hides the field of the same name and
     * only chooses how a folder's size is measured.
     */
    public void showFileProperties(FileInfo file, String fileType, Activity activity) {
        File diskFile = new File(file.getPath());
        if (filePropertiesDialog == null) {
            LayoutInflater inflater = (LayoutInflater)
                    activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_propeties_file, null);
            filePropertiesDialog = new MaterialDialog.Builder(activity)
                    .title(R.string.lbl_file_properties)
                    .customView(layout, true)
                    .positiveText(R.string.ok)
                    .build();
        }

        TextView tvName = filePropertiesDialog.findViewById(R.id.tv_name_properties);
        TextView tvLocation = filePropertiesDialog.findViewById(R.id.tv_location_properties);
        TextView tvType = filePropertiesDialog.findViewById(R.id.tv_type_properties);
        TextView tvSize = filePropertiesDialog.findViewById(R.id.tv_filesize_properties);
        TextView tvDate = filePropertiesDialog.findViewById(R.id.tv_date_properties);

        tvName.setText(file.getName());
        tvLocation.setText(file.getPath());
        tvType.setText(FileHelper.getFileType(file, activity));

        // Folders shown with fileType "folder" get FileHelper.getFolderSize for the whole folder,
        // and other folders use the overload that also takes the activity and fileType. Anything
        // that is not a directory, including a path that does not exist, uses getFileSizeText.
        if (diskFile.isDirectory()) {
            if (fileType.equals("folder")) {
                tvSize.setText(FileHelper.formatSize(FileHelper.getFolderSize(diskFile)));
            } else
                tvSize.setText(FileHelper.formatSize(FileHelper.getFolderSize(activity, diskFile.getPath(), fileType)));
        } else
            tvSize.setText(FileHelper.getFileSizeText(file.getPath()));

        tvDate.setText(FileHelper.formatModifiedDate(file.getPath(),
                FileHelper.getDateFormat(activity)));

        filePropertiesDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        filePropertiesDialog.show();
    }

    /**
     * Opens the destination picker, which starts on the root chooser. Picking internal storage or
     * the SD card root lists that folder, tapping a folder goes through setCurrentPath, and back
     * climbs to the parent or, from a root, returns to the chooser. The positive button calls
     * performPendingAction, which copies or moves fileList into currentPath. Returns at once if
     * the picker is already showing or context is null.
     */
    public void showCopyMoveDialog(final Context context, List<FileInfo> files, boolean isMove, String fileType) {
        if (copyDialog != null && copyDialog.isShowing() || context == null) return;

        this.context = context;
        // COPY stands for both copy and move; isMove, stored below, decides which one runs.
        pendingAction = FileActionType.COPY;

        fileList.clear();
        fileList.addAll(files);
        this.isMove = isMove;
        this.fileType = fileType;
        isCopy = true;

        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_copy_file, null);

        backButton = layout.findViewById(R.id.iv_back_copy);
        titleTextView = layout.findViewById(R.id.tv_title_dialog);
        addFolderButton = layout.findViewById(R.id.iv_add_folder);
        sdcardTargetView = layout.findViewById(R.id.ll_target_sdcard);
        internalTargetView = layout.findViewById(R.id.ll_target_internal);
        targetGroupView = layout.findViewById(R.id.view_group_target);
        copyInfoView = layout.findViewById(R.id.fr_target_copy_information);
        folderRecyclerView = layout.findViewById(R.id.rv_folder_list);
        pathTextView = layout.findViewById(R.id.tv_target_copy);
        // Starts in the root-chooser state. copyDialog may still point to the previous dialog
        // here, so any button toggling affects that old one. The new dialog's button is disabled
        // once it is built.
        updateTargetVisibility(context);

        // A new adapter is created on every call, but it works over the same targetFiles list.
        folderAdapter = new FolderAdapter(context, targetFiles, this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        folderRecyclerView.setLayoutManager(layoutManager);
        folderRecyclerView.setItemAnimator(new DefaultItemAnimator());
        folderRecyclerView.setAdapter(folderAdapter);

        internalTargetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumping to a root also enables the positive button, through loadFolderList.
                currentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                loadFolderList(currentPath);
            }
        });
        sdcardTargetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentPath = SdCardPermissionUtils.getSdCardRootPath(context);
                loadFolderList(currentPath);
            }
        });
        addFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCopy is true at this point, so the create-folder dialog takes its picker
                // branch and the new folder is listed at once.
                showCreateFolderDialog(FileOperationDialogs.this.context, currentPath);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Away from both roots, goes up one folder, for example ".../A/B" to ".../A". At a
                // root, returns to the root chooser, which disables the positive button again.
                if (!currentPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath())
                        &&
                        !currentPath.equals(SdCardPermissionUtils.getSdCardRootPath(context))) {
                    File file = new File(currentPath);
                    // If the folder shown no longer exists and the picker is on screen, the picker
                    // is closed instead of moving to the parent.
                    if (!file.exists()) {
                        if (copyDialog != null && copyDialog.isShowing()) {
                            copyDialog.dismiss();
                            return;
                        }
                    }
                    currentPath = file.getParent();
                    loadFolderList(currentPath);
                } else {
                    updateTargetVisibility(context);
                }
            }
        });

        if (isMove) {
            titleTextView.setText(context.getString(R.string.lbl_move_to));
        } else {
            titleTextView.setText(context.getString(R.string.lbl_copy_to));
        }

        copyDialog = new MaterialDialog.Builder(context)
                .customView(layout, true)
                .negativeText(context.getString(R.string.cancel))
                .positiveText(context.getString(isMove ? R.string.lbl_move : R.string.lbl_copy))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // performPendingAction reads isMove and currentPath when the button is
                        // pressed, so the folder shown at that moment is the destination.
                        performPendingAction(context);
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        isCopy = false;
                    }
                })
                .build();
        copyDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Disabled until a folder is listed. loadFolderList enables it and updateTargetVisibility
        // disables it, so Copy or Move can only be pressed while a folder is the destination.
        copyDialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
        copyDialog.show();
    }

    @Override
    public void setCurrentPath(String path) {
        // FolderAdapter.Listener callback: the tapped folder becomes currentPath, the copy/move
        // destination, and is listed.
        currentPath = path;
        loadFolderList(path);
    }

    /**
     * Lists parentFolder through FileHelper.listFiles and switches the picker from the root
     * chooser to list mode, showing a shortened path.
     */
    private void loadFolderList(String parentFolder) {
        // Any listed folder is a valid destination, so the positive button is enabled first.
        if (copyDialog != null)
            copyDialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);

        targetFiles.clear();
        List<FileInfo> listFiles = FileHelper.listFiles(context, parentFolder);
        targetFiles.addAll(listFiles);
        if (folderAdapter != null)
            folderAdapter.notifyDataSetChanged();

        // targetFiles and the adapter are refreshed before this check, so they update even when
        // the picker views are missing.
        if (folderRecyclerView == null || targetGroupView == null || copyInfoView == null || pathTextView == null
                || parentFolder == null) {
            return;
        }

        targetGroupView.setVisibility(View.GONE);
        addFolderButton.setVisibility(View.VISIBLE);
        folderRecyclerView.setVisibility(View.VISIBLE);
        copyInfoView.setVisibility(View.VISIBLE);

        if (context != null) {
            if (SdCardPermissionUtils.isSdCardPath(context, parentFolder)) {
                // The SD card root is replaced by the word "sdcard", so a folder "Music" directly
                // under it shows as "sdcard/Music".
                pathTextView.setText(parentFolder.replace(SdCardPermissionUtils.getSdCardRootPath(context), "sdcard"));
            } else {
                if (Environment.getExternalStorageDirectory() == null ||
                        Environment.getExternalStorageDirectory().getAbsolutePath() == null) {
                    // Returns before setting the text, which leaves the previous path on screen
                    // and skips the focus and scroll steps.
                    return;
                }
                // If the storage root is "/storage/emulated/0", the folder
                // "/storage/emulated/0/Music" shows as "storage/Music".
                pathTextView.setText(parentFolder.replace(Environment
                        .getExternalStorageDirectory().getAbsolutePath(), "storage"));
            }
        } else {
            // Without a context, the full path is shown unchanged.
            pathTextView.setText(parentFolder);
        }
        pathTextView.requestFocus();
        folderRecyclerView.scrollTo(0, 0);
    }

    /**
     * Puts the picker into the root-chooser state. There is no destination, the positive button is
     * off, and only the internal target and, if present, the SD card target are visible.
     */
    private void updateTargetVisibility(Context context) {

        if (context == null || backButton == null || targetGroupView == null
                || folderRecyclerView == null || sdcardTargetView == null) {
            return;
        }

        if (copyDialog != null)
            copyDialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
        copyInfoView.setVisibility(View.GONE);
        addFolderButton.setVisibility(View.GONE);

        targetGroupView.setVisibility(View.VISIBLE);
        folderRecyclerView.setVisibility(View.GONE);
        // The SD card target appears only while FileHelper.hasSdCard reports a card.
        if (FileHelper.hasSdCard(context))
            sdcardTargetView.setVisibility(View.VISIBLE);
        else
            sdcardTargetView.setVisibility(View.GONE);
    }

    /**
     * Plain delete confirmation. More than one item gets the multi-file text, and one or zero
     * items get the single-file text.
     */
    public void showDeleteDialog(final Context context, List<FileInfo> files) {
        if (deleteDialog != null && deleteDialog.isShowing()) return;
        pendingAction = FileActionType.DELETE;

        fileList.clear();
        fileList.addAll(files);
        String txt = "";
        if (files.size() > 1) {
            txt = context.getString(R.string.txt_confirm_delete_mutil_file);
        } else {
            txt = context.getString(R.string.txt_confirm_delete_file);
        }
        deleteDialog = new MaterialDialog.Builder(context)
                .content(txt)
                .negativeText(context.getString(R.string.cancel))
                .positiveText(context.getString(R.string.ok))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Show permission dialog if selected path is external storage
                        if (containsExternalStorageFile(context, fileList) && !SdCardPermissionUtils.hasSdCardPermission(context)) {
                            // Asking for permission leaves pendingAction as DELETE and
                            // permanentDelete unchanged, so the deletion waits for a later call to
                            // performPendingAction.
                            presenter.requestSdCardPermission();
                        } else {
                            // Other wise, delete directly
                            permanentDelete = true;
                            // With permanentDelete forced to true, performPendingAction takes the
                            // deleteFiles branch instead of the recycle bin.
                            performPendingAction(context);
                        }
                    }
                })
                .build();
        deleteDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        deleteDialog.show();
    }


    /**
     * Delete dialog that offers the recycle bin. For fileType "recycler_bin" the items are deleted
     * permanently, with a fixed caption. For any other fileType, a "permanently delete" checkbox
     * chooses between deleteFiles and moving fileList into the recycle bin, and the text follows
     * the checkbox.
     */
    public void showRecycleBinDeleteDialog(final Context context
            , final List<FileInfo> files, final String fileType) {
        if (deleteDialog != null && deleteDialog.isShowing()) return;
        // The checkbox starts from the choice last confirmed on a non-recycle-bin delete. Toggling
        // it alone saves nothing; only pressing OK writes it back in onPositive.
        permanentDelete = Prefs.get(context, "RECYCLE_BIN", false);
        // Created when the dialog opens, and used by the positive button when it moves items into
        // the bin.
        final RecycleBinManager recycleBinManager = new RecycleBinManager(context);
        fileList.clear();
        fileList.addAll(files);
        pendingAction = FileActionType.DELETE;
        this.fileType = fileType;

        // More than one item gets the plural pair of messages; one or zero items get the
        // single-item pair.
        if (files.size() > 1) {
            deleteMessage = context.getString(R.string.txt_confirm_delete_mutil_file);
            recycleMessage = context.getString(R.string.txt_confirm_move_recycle_bin);
        } else {
            deleteMessage = context.getString(R.string.txt_confirm_delete_file);
            recycleMessage = context.getString(R.string.txt_confirm_move_at_file_recycle_bin);
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context).negativeText(context.getString(R.string.cancel))
                .positiveText(context.getString(R.string.ok))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        // Show permission dialog if selected path is external storage
                        if (containsExternalStorageFile(context, files) && !SdCardPermissionUtils.hasSdCardPermission(context)) {
                            presenter.requestSdCardPermission();
                        } else {

                            // fileType equal to "recycler_bin", ignoring case, means the
                            // files are already in the recycle bin.
                            if (!fileType.equalsIgnoreCase("recycler_bin")) {
                                Prefs.put(context, "RECYCLE_BIN", permanentDelete);
                            }
                            // The permanent branch runs through performPendingAction (DELETE, so
                            // deleteFiles) and then leaves selection mode on MainActivity. The
                            // recycle branch calls moveToRecycleBin on fileList directly and does
                            // not change selection mode.
                            if (permanentDelete) {
                                // Other wise, delete directly
                                performPendingAction(context);
                                if (context instanceof MainActivity) {
                                    ((MainActivity) context).setSelectionMode(false);
                                }
                            } else {
                                recycleBinManager.moveToRecycleBin(fileList);
                            }
                        }
                    }
                });

        // This must follow the Prefs read above and override it. Files already in the recycle bin
        // are always deleted permanently. Because onPositive skips the Prefs write for this case,
        // the forced true is never stored as the user's checkbox default.
        if (fileType.equalsIgnoreCase("recycler_bin")) {
            permanentDelete = true;
            // One item gets the single-item caption; any other count gets the plural one.
            String caption = (files.size() == 1) ? context.getString(R.string.message_delete_1_recyclebin) :
                    context.getString(R.string.message_delete_n_recyclebin);
            builder.content(caption);
        } else {
            // The checkbox is shown only for deletes from outside the recycle bin, ticked
            // according to the stored choice.
            builder.checkBoxPrompt(context.getString(R.string.lbl_permanently_delete)
                    , permanentDelete
                    , new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            permanentDelete = isChecked;
                            // deleteDialog is assigned by builder.build(), before the user can
                            // tick the box, so it is set when this runs.
                            deleteDialog.setContent(
                                    permanentDelete ? deleteMessage : recycleMessage
                            );
                        }
                    });
            builder.content(
                    permanentDelete ? deleteMessage : recycleMessage
            );
        }
        deleteDialog = builder.build();
        deleteDialog.setContent(permanentDelete ? deleteMessage : recycleMessage);
        deleteDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        deleteDialog.show();
    }


    /**
     * Confirms emptying the recycle bin. The state is set before the dialog opens, there is no
     * isShowing guard, and the dialog is not stored. Pressing OK deletes fileList permanently
     * through deleteFiles, using whatever the shared fields hold at that moment.
     */
    public void showEmptyRecycleBinDialog(final Context context, List<FileInfo> files) {
        // Copies the caller's items into fileList, so later changes to either list stay apart.
        fileList.clear();
        fileList.addAll(files);
        pendingAction = FileActionType.DELETE;
        permanentDelete = true;
        new MaterialDialog.Builder(context).negativeText(context.getString(R.string.cancel))
                .positiveText(context.getString(R.string.ok))
                .content(R.string.message_empty_recycle_bin)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        performPendingAction(context);
                    }
                })
                .show();
    }

    /**
     * Asks for an archive name. The input starts with defaultName without its extension, and that
     * name is selected when the dialog is shown. OK rejects empty names and names that fail
     * isValidName or contain "/", then builds zipTargetPath. It then asks for SD card permission,
     * refuses a name whose archive already exists, or runs performPendingAction, which calls
     * zipFiles.
     */
    public void showZipDialog(final Context context, List<FileInfo> files, final String defaultName, String srcPath) {
        if (zipDialog != null && zipDialog.isShowing() || context == null) return;
        this.context = context;
        fileList.clear();
        fileList.addAll(files);
        zipSourcePath = srcPath;
        pendingAction = FileActionType.ZIP;
        zipDialog = new MaterialDialog.Builder(context)
                .content(R.string.lbl_input_zip)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(context.getString(R.string.lbl_new_file_zip), PathUtils.getNameWithoutExtension(defaultName), new MaterialDialog.InputCallback() {
                    // Empty input callback; the text is read from the edit field when OK is
                    // pressed.
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                    }
                })
                .negativeText(context.getString(R.string.cancel))
                .positiveText(context.getString(R.string.lbl_compress))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        zipName = dialog.getInputEditText().getText().toString().trim();
                        if (zipName.isEmpty()) {
                            Toaster.show(context, context.getString(R.string.message_name_can_not_empty));
                            return;
                        }
                        if (!PathUtils.isValidName(zipName) || zipName.contains("/")) {
                            Toaster.show(context, context.getString(R.string.message_extract_failed) + " " + zipName);
                            return;
                        }
                        // For example, zipSourcePath "/s/Docs" and the name "report" give
                        // "/s/Docs/report.zip".
                        zipTargetPath = zipSourcePath + "/" + zipName + ".zip";
                        // Show permission dialog if selected path is external storage
                        if (containsExternalStorageFile(context, fileList) && !SdCardPermissionUtils.hasSdCardPermission(context)) {
                            presenter.requestSdCardPermission();
                        } else {
                            File file = new File(zipTargetPath);
                            // An archive that already exists blocks the zip, so nothing is
                            // overwritten here.
                            if (file.exists()) {
                                Toaster.show(context, context.getString(R.string.txt_file_exist));
                            } else {
                                performPendingAction(context);
                            }
                        }

                    }
                })
                .build();
        zipDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Selects the whole prefilled name so that typing replaces it. A name of length 0
                // gets no selection.
                int sizeFileName = PathUtils.getNameWithoutExtension(defaultName).length();
                if (sizeFileName > 0) {
                    zipDialog.getInputEditText().setSelection(0, sizeFileName);
                }
            }
        });
        zipDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        zipDialog.show();
    }

    /**
     * Asks for a new name for path. setActionPath stores renamePath and clears the other action
     * paths, currentPath and fileType. The input starts with the full name; for files, the part
     * before the last dot is selected when the dialog is shown. OK checks the name, then asks for
     * SD card permission or runs performPendingAction, whose RENAME branch may ask to confirm an
     * extension change first.
     */
    public void showRenameDialog(final Context context, final String path) {

        if (renameDialog != null && renameDialog.isShowing() || context == null) return;

        pendingAction = FileActionType.RENAME;
        setActionPath(path, FileActionType.RENAME);
        final File file = new File(path);
        renameDialog = new MaterialDialog.Builder(context)
                .content(R.string.lbl_input_new_name)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(context.getString(R.string.lbl_new_file_name), file.getName(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                    }
                })
                .negativeText(context.getString(R.string.cancel))
                .positiveText(context.getString(R.string.lbl_change))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        renameName = dialog.getInputEditText().getText().toString().trim();
                        if (renameName.isEmpty()) {
                            Toaster.show(context, context.getString(R.string.message_name_can_not_empty));
                            return;
                        }
                        // Names of up to 250 characters pass; names of 251 or more are refused.
                        if (renameName.length() > 250) {
                            Toaster.show(context, context.getString(R.string.message_filename_too_long));
                            return;
                        }

                        // An unchanged name does nothing: there is no rename and no message.
                        if (renameName.equals(file.getName())) return;

                        // Show permission dialog if selected path is external storage
                        if (SdCardPermissionUtils.isSdCardPath(context, path) && !SdCardPermissionUtils.hasSdCardPermission(context)) {
                            presenter.requestSdCardPermission();
                        } else {
                            performPendingAction(context);
                        }
                    }
                })
                .build();
        renameDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (file.isFile()) {
                    // For example, "song.mp3" has its last dot at index 4, so "song" is selected.
                    // ".hidden" has its dot at index 0, so nothing is selected.
                    int lastIndexOfDot = file.getName().lastIndexOf(".");
                    if (lastIndexOfDot > 0) {
                        renameDialog.getInputEditText().setSelection(0, lastIndexOfDot);
                    }
                }
            }
        });
        renameDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        renameDialog.show();
    }


    /**
     * Asks for the name of a new text file in parentFolder. OK adds ".txt" and refuses a file that
     * already exists. It then asks for SD card permission or runs performPendingAction, whose
     * CREATE_FILE branch opens the text editor on the new path; the file itself is not written
     * here.
     */
    public void showCreateFileDialog(final Context context, final String parentFolder) {
        if (createDialog != null && createDialog.isShowing() || context == null) return;
        pendingAction = FileActionType.CREATE_FILE;
        createDialog = new MaterialDialog.Builder(context)
                .content(R.string.lbl_create_new_file)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(context.getString(R.string.lbl_input_file_name), "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                    }
                })
                .negativeText(context.getString(R.string.cancel))
                .positiveText(context.getString(R.string.lbl_create))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        String name = "";
                        // A missing input field is treated as an empty name.
                        if (dialog.getInputEditText() == null)
                            name = "";
                        else
                            name = dialog.getInputEditText().getText().toString().trim();
                        if (name.isEmpty()) {
                            Toaster.show(context, context.getString(R.string.message_name_can_not_empty));
                            return;
                        }
                        // Stored only once the name is non-empty. This call also clears the other
                        // action paths and fileType.
                        setActionPath(parentFolder, FileActionType.CREATE_FILE);
                        // ".txt" is always added, so "notes" becomes "notes.txt" and "notes.txt"
                        // becomes "notes.txt.txt".
                        newFileName = name + ".txt";
                        File file = new File(parentFolder, newFileName);
                        if (file.exists()) {
                            Toaster.show(context, context.getString(R.string.txt_file_exist));
                        } else {
                            // Show permission dialog if selected path is external storage
                            if (SdCardPermissionUtils.isSdCardPath(context, parentFolder) &&
                                    !SdCardPermissionUtils.hasSdCardPermission(context)) {
                                presenter.requestSdCardPermission();
                            } else {
                                performPendingAction(context);
                            }
                        }
                    }
                })
                .build();
        createDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        createDialog.show();
    }

    /**
     * First step of extraction: a plain confirmation that sets no state. OK opens
     * showExtractNameDialog for the same path.
     */
    public void showExtractDialog(final Context context, final String path) {
        if (extractDialog != null && extractDialog.isShowing() || context == null) return;

        extractDialog = new MaterialDialog.Builder(context)
                .content(context.getString(R.string.btn_extract_file))
                .negativeText(context.getString(R.string.cancel))
                .positiveText(context.getString(R.string.btn_extract_file))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        showExtractNameDialog(context, path);
                    }
                })
                .build();
        extractDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        extractDialog.show();
    }

    /**
     * Asks for the name of the folder to extract into, prefilled with the archive name without its
     * extension. EXTRACT and extractPath are stored at once, so they stay set even if the user
     * cancels. OK rejects an empty name and ignores the archive's own full name. It then asks for
     * SD card permission or runs performPendingAction, which calls extractFile.
     */
    public void showExtractNameDialog(final Context context, final String path) {
        if (extractNameDialog != null && extractNameDialog.isShowing() || context == null) return;
        pendingAction = FileActionType.EXTRACT;
        final File file = new File(path);
        setActionPath(path, FileActionType.EXTRACT);
        extractNameDialog = new MaterialDialog.Builder(context)
                .content(R.string.input_file_extract)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(context.getString(R.string.lbl_new_file_extract), PathUtils.getNameWithoutExtension(file.getName()), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                    }
                })
                .negativeText(context.getString(R.string.cancel))
                .positiveText(context.getString(R.string.btn_extract_file))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        extractName = dialog.getInputEditText().getText().toString().trim();
                        if (extractName.isEmpty()) {
                            Toaster.show(context, context.getString(R.string.message_name_can_not_empty));
                            return;
                        }
                        // For "a.zip", typing "a.zip" does nothing, while the prefilled "a" goes
                        // ahead.
                        if (extractName.equals(file.getName())) return;

                        // Show permission dialog if selected path is external storage
                        if (SdCardPermissionUtils.isSdCardPath(context, path) && !SdCardPermissionUtils.hasSdCardPermission(context)) {
                            presenter.requestSdCardPermission();
                        } else {
                            performPendingAction(context);
                        }
                    }
                })
                .build();
        extractNameDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        extractNameDialog.show();
    }

    /**
     * Asks for a folder name. When opened from the copy picker (isCopy true), it keeps
     * pendingAction as COPY, so the picker's Copy or Move still works afterwards, and it creates
     * the folder directly through createFolderInPicker. Otherwise it queues CREATE_FOLDER for
     * performPendingAction.
     */
    public void showCreateFolderDialog(final Context context, final String parentFolder) {
        if (createDialog != null && createDialog.isShowing() || context == null) return;
        if (isCopy) {
            pendingAction = FileActionType.COPY;
        } else {
            pendingAction = FileActionType.CREATE_FOLDER;
        }
        createDialog = new MaterialDialog.Builder(context)
                .content(R.string.lbl_create_new_folder)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(context.getString(R.string.lbl_input_folder_name), "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                    }
                })
                .negativeText(context.getString(R.string.cancel))
                .positiveText(context.getString(R.string.lbl_create))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        newFolderName = dialog.getInputEditText().getText().toString().trim();
                        if (newFolderName.isEmpty()) {
                            Toaster.show(context, context.getString(R.string.message_name_can_not_empty));
                            return;
                        }

                        // Recorded before the permission check, so that performPendingAction
                        // creates the folder here once SD card access is granted.
                        if (!isCopy) {
                            setActionPath(parentFolder, FileActionType.CREATE_FOLDER);
                        }
                        // Show permission dialog if selected path is external storage
                        if (SdCardPermissionUtils.isSdCardPath(context, parentFolder) &&
                                !SdCardPermissionUtils.hasSdCardPermission(context)) {
                            presenter.requestSdCardPermission();
                        } else {
                            if (isCopy) {
                                // Uses the picker's stored context, because the new folder is then
                                // listed in the picker.
                                createFolderInPicker(FileOperationDialogs.this.context, parentFolder, newFolderName);
                            } else {
                                performPendingAction(context);
                            }
                        }
                    }
                })
                .build();
        createDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        createDialog.show();
    }

    /**
     * Creates folderName inside parentFolder and shows the result message. On success it
     * broadcasts "REFRESH_DATA_FRAGMENT" and lists parentFolder again, which also enables the
     * picker's positive button.
     */
    public void createFolderInPicker(Context context, String parentFolder, String folderName) {

        OperationResult result = SdCardPermissionUtils.createFolder(context, parentFolder, folderName);

        SdCardPermissionUtils.showMessage(context, result.getMessage());

        if (result.isSuccess()) {

            context.sendBroadcast(new Intent("REFRESH_DATA_FRAGMENT"));
            loadFolderList(parentFolder);
        }
    }

    /**
     * Runs the action recorded in pendingAction, using the shared fields. Each branch is a
     * separate if, but pendingAction holds one value, so at most one branch runs, and none when it
     * is null. Several branches check SD card permission again and may ask for it instead of
     * acting.
     */
    public void performPendingAction(final Context context) {
        if (pendingAction == null) return;

        if (pendingAction.equals(FileActionType.COPY)) {
            // isMove comes from the most recent showCopyMoveDialog call.
            if (isMove) {
                moveFiles(context);
            } else {
                copyPendingFiles(context);
            }
        }

        if (pendingAction.equals(FileActionType.DELETE)) {

            if (permanentDelete) {
                deleteFiles(context);
            } else {
                // A non-permanent DELETE moves fileList into the recycle bin without the service.
                RecycleBinManager recycleBinManager = new RecycleBinManager(context);
                recycleBinManager.moveToRecycleBin(fileList);
            }
        }

        if (pendingAction.equals(FileActionType.CREATE_FOLDER)) {

            // Uses the folderPath stored by setActionPath and the name typed in
            // showCreateFolderDialog.
            OperationResult result = SdCardPermissionUtils.createFolder(context, folderPath, newFolderName);

            SdCardPermissionUtils.showMessage(context, result.getMessage());

            if (result.isSuccess()) {
                context.sendBroadcast(new Intent("REFRESH_DATA_FRAGMENT"));
            }
        }

        if (pendingAction.equals(FileActionType.CREATE_FILE)) {
            Prefs.put(context, "KEY_APP_IS_UNLOCKED", true);
            Intent editorIntent = new Intent(context, TextEditorActivity.class);
            editorIntent.setAction("ACTION_NEW_LOCAL_FILE");
            String newPathFile;
            // Joins the folder and the name with exactly one slash: "/s/Docs/" or "/s/Docs" with
            // "a.txt" both give "/s/Docs/a.txt".
            if (newFilePath.endsWith("/"))
                newPathFile = newFilePath + newFileName;
            else
                newPathFile = newFilePath + "/" + newFileName;
            editorIntent.putExtra("PATH_TEXT", newPathFile);
            // An activity starts the editor for a result, with request code 1008; any other
            // context just starts it.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(editorIntent, 1008);
            } else {
                context.startActivity(editorIntent);
            }
            // Consumed once. A later CREATE_FILE needs setActionPath to store a new folder.
            newFilePath = "";

        }

        if (pendingAction.equals(FileActionType.ZIP)) {
            zipFiles(context);
        }

        if (pendingAction.equals(FileActionType.EXTRACT)) {
            extractFile(context);
        }

        if (pendingAction.equals(FileActionType.RENAME)) {
            Logger.d("action Rename");
            Logger.d("renamePath: " + renamePath);
            Logger.d("newName: " + renameName);
            // A file whose extension changes, ignoring case, needs confirmation first: "a.jpg" to
            // "a.png" asks, while "a.JPG" to "a.jpg" does not. Folders, and old names for which
            // getExtension returns null, are renamed directly.
            String previousExtension = PathUtils.getExtension(renamePath);
            String newExtension = PathUtils.getExtension(renameName);

            if (previousExtension != null && !previousExtension.equalsIgnoreCase(newExtension)
                    && !new File(renamePath).isDirectory()) {

                new AlertDialog.Builder(context)
                        .setMessage(R.string.message_change_extension)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int whichButton) {
                                renameFile(context);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int whichButton) {
                                // Cancel drops the rename by clearing renamePath.
                                renamePath = "";
                            }
                        })
                        .show();
            } else {
                renameFile(context);
            }
        }
    }

    /**
     * Renames renamePath to renameName in the same folder through SdCardPermissionUtils and shows
     * its message. On success it sets the new path's modified time to now, moves any file mark to
     * the new path, and broadcasts a refresh half a second later. renamePath is cleared at the
     * end, whether or not the rename worked.
     */
    private void renameFile(final Context context) {
        File file = new File(renamePath);
        String fileNamePath = file.getParent();
        OperationResult result = SdCardPermissionUtils.renameFile(
                context, renameName, renamePath);
        SdCardPermissionUtils.showMessage(context, result.getMessage());
        if (result.isSuccess()) {
            try {
                // The new path is the old parent plus the new name: parent "/s/Docs" and "b.txt"
                // give "/s/Docs/b.txt".
                String newName = fileNamePath + "/" + renameName;
                // The rename time becomes the modified time.
                new File(newName).setLastModified(System.currentTimeMillis());
                FileInfo newFileInfo = SdCardPermissionUtils.toFileInfo(new File(newName), context);

                // The file's mark moves to the new path.
                if (BaseApplication.getInstance().getFileMarkManager().isMarked(renamePath)) {
                    newFileInfo.idFileMark = BaseApplication.getInstance().getFileMarkManager().getMarkId(renamePath);
                    BaseApplication.getInstance().getFileMarkManager().updateFileMark(newFileInfo);
                }
            } catch (Exception ex) {
                // A failure here is only logged, since the rename itself has already succeeded.
                Logger.e(ex);
            }

            // new Handler() posts to the looper of the calling thread, so this must run on a
            // thread that has one, such as the main thread the dialog callbacks run on.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    context.sendBroadcast(new Intent("REFRESH_DATA_FRAGMENT"));
                }
            }, 500);
        }
        // A later rename needs setActionPath to store a new path.
        renamePath = "";
    }

    /**
     * Extracts extractPath into a folder named extractName beside the archive, after the same SD
     * card permission check.
     */
    private void extractFile(Context context) {

        if (SdCardPermissionUtils.isSdCardPath(context, extractPath)
                && !SdCardPermissionUtils.hasSdCardPermission(context)) {

            presenter.requestSdCardPermission();

        } else {

            FileExtract fileExtract = new FileExtract();
            fileExtract.pathExtractSource = extractPath;
            File fileExtractSource = new File(extractPath);
            // For example, the archive "/s/Dl/a.zip" and the name "a" give the target "/s/Dl/a".
            fileExtract.pathExtractTarget = fileExtractSource.getParentFile().getAbsolutePath() + "/" + extractName;
            Intent serviceIntent = new Intent(context, ActionWithFileService.class);
            serviceIntent.putExtra("FILE_EXTRACT", fileExtract);
            // The work runs in ActionWithFileService; the request travels in the "FILE_EXTRACT"
            // extra.
            context.startService(serviceIntent);
        }
    }

    /**
     * Sends fileList, the archive path and the source folder to the service under "FILE_ZIP",
     * unless an item is on the SD card and permission is missing.
     */
    public void zipFiles(Context context) {

        // Show permission dialog if selected path is external storage
        if (containsExternalStorageFile(context, fileList) && !SdCardPermissionUtils.hasSdCardPermission(context)) {

            presenter.requestSdCardPermission();

        } else {

            FileZip fileZip = new FileZip();
            fileZip.fileType = fileType;
            fileZip.pathZip = zipTargetPath;
            // The request holds fileList itself, not a copy.
            fileZip.listFiles = fileList;
            fileZip.pathSource = zipSourcePath;
            Intent serviceIntent = new Intent(context, ActionWithFileService.class);
            serviceIntent.putExtra("FILE_ZIP", fileZip);
            context.startService(serviceIntent);
        }
    }

    /**
     * Copies files into targetFolder without the picker. Only the target is checked for SD card
     * permission, there is no name-conflict check, and currentPath becomes targetFolder.
     * removeSubFolders changes the caller's list in place.
     */
    public void copyFiles(Context context, List<FileInfo> files, String targetFolder, String fileType) {

        if (SdCardPermissionUtils.isSdCardPath(context, targetFolder) &&
                !SdCardPermissionUtils.hasSdCardPermission(context)) {

            presenter.requestSdCardPermission();

        } else {

            FileCopyMove fileCopy = new FileCopyMove();
            fileCopy.fileType = fileType;
            fileCopy.to = targetFolder;
            fileCopy.isMoveFiles = false;
            currentPath = targetFolder;
            fileCopy.listFiles = removeSubFolders(files, currentPath);
            Intent serviceIntent = new Intent(context, ActionWithFileService.class);
            serviceIntent.putExtra("FILE_COPY", fileCopy);
            context.startService(serviceIntent);
        }
    }

    /**
     * Drops every item that is the destination or one of its parent folders, so a folder is never
     * copied into itself or into one of its own subfolders. Example: with destination "/s/A/B",
     * the items "/s/A" and "/s/A/B" are removed and "/s/C" stays; "/s/A" stays for destination
     * "/s/Ab". The list passed in is modified in place and returned.
     */
    private List<FileInfo> removeSubFolders(List<FileInfo> fileInfos, String destFolder) {

        // Runs backwards, so removing index i does not shift the items still to be checked.
        for (int i = fileInfos.size() - 1; i >= 0; i--) {
            String path = fileInfos.get(i).getPath();
            if (destFolder.equals(path) || destFolder.startsWith(path + "/")) {
                fileInfos.remove(i);
            }
        }
        return fileInfos;
    }

    /**
     * Copy branch of the picker. Only the destination, currentPath, is checked for SD card
     * permission. If any selected name already exists there, nothing is copied and one message is
     * shown; otherwise the request goes to the service as "FILE_COPY" with isMoveFiles false.
     */
    public void copyPendingFiles(Context context) {

        // Show permission dialog if selected path is external storage
        if (SdCardPermissionUtils.isSdCardPath(context, currentPath) &&
                !SdCardPermissionUtils.hasSdCardPermission(context)) {

            presenter.requestSdCardPermission();

        } else {
            if (hasNameConflict()) {
                Toaster.show(context, context.getString(R.string.txt_file_exist));
            } else {
                FileCopyMove fileCopy = buildCopyMove();
                fileCopy.isMoveFiles = false;
                Intent serviceIntent = new Intent(context, ActionWithFileService.class);
                serviceIntent.putExtra("FILE_COPY", fileCopy);
                context.startService(serviceIntent);
            }
        }
    }

    /**
     * True when any item's path is on the SD card; an empty list gives false. Every item is
     * checked, even after a match.
     */
    public boolean containsExternalStorageFile(Context context, List<FileInfo> files) {
        boolean hasExternalFile = false;
        for (int i = 0; i < files.size(); i++) {
            if (SdCardPermissionUtils.isSdCardPath(context, files.get(i).getPath())) {
                hasExternalFile = true;
            }
        }
        return hasExternalFile;
    }

    /**
     * Move branch of the picker. Permission is needed when either the destination or any source is
     * on the SD card, since a move changes both places. The same name check as for copying
     * applies, so moving items into the folder they already sit in is refused. The request uses
     * the same "FILE_COPY" extra with isMoveFiles true.
     */
    public void moveFiles(Context context) {
        // Show permission dialog if selected path is external storage
        if ((SdCardPermissionUtils.isSdCardPath(context, currentPath) // target destination path
                || containsExternalStorageFile(context, fileList)) // selected file path
                && !SdCardPermissionUtils.hasSdCardPermission(context)) {

            presenter.requestSdCardPermission();

        } else {
            if (hasNameConflict()) {
                Toaster.show(context, context.getString(R.string.txt_file_exist));
            } else {
                FileCopyMove fileCopy = buildCopyMove();
                fileCopy.isMoveFiles = true;
                Intent serviceIntent = new Intent(context, ActionWithFileService.class);
                serviceIntent.putExtra("FILE_COPY", fileCopy);
                context.startService(serviceIntent);
            }
        }
    }

    /**
     * Passes fileList itself, not a copy, after removeSubFolders has dropped the items that hold
     * the target folder.
     */
    private FileCopyMove buildCopyMove() {
        FileCopyMove fileCopy = new FileCopyMove();
        fileCopy.to = currentPath;
        fileCopy.fileType = fileType;
        fileCopy.listFiles = removeSubFolders(fileList, currentPath);
        return fileCopy;
    }

    /**
     * Checks whether currentPath already holds an entry with the name of any item in fileList,
     * stopping at the first match. Copying "a.txt" into a folder that holds "a.txt" gives true; an
     * empty fileList gives false.
     */
    private boolean hasNameConflict() {
        boolean hasConflict = false;
        for (int i = 0; i < fileList.size(); i++) {
            File sourceFile = new File(currentPath, fileList.get(i).getName());
            if (sourceFile.exists()) {
                hasConflict = true;
                break;
            }
        }
        return hasConflict;
    }

    /**
     * Sends fileList and fileType to the service under "FILE_DELETE". The SD card check looks only
     * at deletePath, the path last stored by setActionPath with DELETE; every other setActionPath
     * call clears it to "".
     */
    public void deleteFiles(Context context) {
        // Show permission dialog if selected path is external storage
        if (SdCardPermissionUtils.isSdCardPath(context, deletePath) &&
                !SdCardPermissionUtils.hasSdCardPermission(context)) {

            presenter.requestSdCardPermission();

        } else {

            FileDelete fileDelete = new FileDelete();
            fileDelete.fileType = fileType;
            fileDelete.listFileInfo = fileList;
            Intent serviceIntent = new Intent(context, ActionWithFileService.class);
            serviceIntent.putExtra("FILE_DELETE", fileDelete);
            context.startService(serviceIntent);
        }
    }

    /**
     * Resets the per-action path fields, currentPath and fileType, then stores path in the one
     * field its action reads. A null action only resets. newFilePath is not reset here, and COPY
     * and ZIP store nothing, so their fields keep their values. Calling this while the copy picker
     * is open clears the picker's destination.
     */
    public void setActionPath(String path, FileActionType action) {

        folderPath = "";
        currentPath = "";
        deletePath = "";
        renamePath = "";
        extractPath = "";
        fileType = null;
        if (action == null) return;
        if (action == FileActionType.CREATE_FOLDER) {
            folderPath = path;
        }
        if (action == FileActionType.CREATE_FILE) {
            newFilePath = path;
        }
        if (action == FileActionType.RENAME) {
            renamePath = path;
        }
        if (action == FileActionType.DELETE) {
            deletePath = path;
        }
        if (action == FileActionType.EXTRACT) {
            extractPath = path;
        }
    }

    /**
     * Sets an image file as the wallpaper, scaled to the screen's pixel size. Returns true once
     * setBitmap finishes, and false, after logging, if any step throws, including loading or
     * scaling.
     */
    public static boolean setAsWallpaper(Activity context, FileInfo file) {
        File imageFile = new File(file.getPath());
        WallpaperManager manager = WallpaperManager.getInstance(context);
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay()
                    .getMetrics(displayMetrics);

            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;

            BitmapLoader imageLoader = new BitmapLoader(context);
            Bitmap loadedImage = imageLoader.loadBitmap(imageFile);
            // scaleBitmap receives the height before the width.
            Bitmap scaledBitmap = FileHelper.scaleBitmap(loadedImage, height, width);

            manager.setWallpaperOffsetSteps(1, 1);
            manager.suggestDesiredDimensions(width, height);

            manager.setBitmap(scaledBitmap);
            return true;
        } catch (IOException ioe) {
            Logger.e(ioe);
            return false;
        } catch (Exception e) {
            Logger.e(e);
            return false;
        }
    }

    /**
     * Opens the file through AppUtils.openFile, with nothing else done here.
     */
    public void openPath(Context context, String pathToOpen) {
        AppUtils.openFile(context, pathToOpen);
    }

}

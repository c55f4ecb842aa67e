/*
 * Drives FileOperationDialogs against real files in the test storage. Each test opens a dialog on
 * FileInfo built from files, answers it as a user would, runs the services it starts and waits for
 * the disk to change. The fixture is storage/A/x.txt, storage/A/B/y.txt and storage/n.txt, with
 * the app started and its startup services discarded, so any later service came from a dialog. The
 * constructor's callback only records that SD-card access was asked for. The last test checks that
 * flag before it stores access and resumes the pending action.
 */
package com.obralix.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.green.filemanager.R;
import com.obralix.filemanager.controller.FileOperationDialogs;
import com.obralix.filemanager.controller.storage.SdCardPermissionUtils;
import com.obralix.filemanager.filemanager.BaseApplication;
import com.obralix.filemanager.models.actionfile.FileInfo;
import com.obralix.filemanager.recyclebin.RecycleBinManager;
import com.utility.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

public class FileOperationDialogsTest extends AppTestCase {
    private FileOperationDialogs dialogs;
    private File folderA;
    private File note;
    /**
     * Set by the dialogs' access callback when an action on the card needs folder access first.
     */
    private boolean accessAsked;

    @Before
    public void start() throws Exception {
        folderA = file("A/x.txt", "x").getParentFile();
        file("A/B/y.txt", "y");
        note = file("n.txt", "n");
        // Starting the app may start services; the empty loop that follows drains them, so later
        // checks see only services the dialogs start.
        startApp();
        while (shadowOf(app).getNextStartedService() != null) ;
        dialogs = new FileOperationDialogs(() -> accessAsked = true);
    }

    /**
     * Converts files the same way the app does, through SdCardPermissionUtils.toFileInfo with the
     * application context.
     */
    private List<FileInfo> infos(File... files) {
        List<FileInfo> list = new ArrayList<>();
        for (File file : files) list.add(SdCardPermissionUtils.toFileInfo(file, app));
        return list;
    }

    /**
     * Reads a TextView from the latest dialog, for properties dialogs whose fields are not read
     * through MaterialDialog.
     */
    private String shown(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void pickerChoosesARootBrowsesAddsAFolderAndCopies() throws Exception {
        // A copy (false) of n.txt. With no card added, the card target stays hidden, and the
        // positive button stays disabled until a folder is chosen.
        dialogs.showCopyMoveDialog(activity, infos(note), false, "file");
        MaterialDialog picker = dialog();
        View view = picker.getCustomView();
        TextView path = view.findViewById(R.id.tv_target_copy);
        assertEquals(View.GONE, view.findViewById(R.id.ll_target_sdcard).getVisibility());
        assertFalse(picker.getActionButton(DialogAction.POSITIVE).isEnabled());
        pick("A");
        assertEquals("storage/A", path.getText().toString());
        assertTrue(picker.getActionButton(DialogAction.POSITIVE).isEnabled());
        // 0.txt sorts before A by name, yet the first row after going back to the root still shows
        // A.
        file("0.txt", "0");
        RecyclerView list = pick();
        RecyclerView.ViewHolder first = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(first, 0);
        assertTrue(hasText(first.itemView, "A"));
        // Browses into A/B, then goes back once to A, and twice more to leave the folders and
        // return to the target chooser.
        pick("A", "B");
        view.findViewById(R.id.iv_back_copy).performClick();
        assertEquals("storage/A", path.getText().toString());
        view.findViewById(R.id.iv_back_copy).performClick();
        view.findViewById(R.id.iv_back_copy).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.view_group_target).getVisibility());

        // With A chosen, a folder made from the picker appears on disk and in the same list object
        // that pick returned.
        pick("A");
        view.findViewById(R.id.iv_add_folder).performClick();
        input("New");
        assertTrue(new File(folderA, "New").isDirectory());
        row(list, "New");
        // Copying runs in a started service, so that service must be run before n.txt appears in
        // A.
        picker.getActionButton(DialogAction.POSITIVE).performClick();
        runStartedServices();
        waitFor(() -> new File(folderA, "n.txt").exists());

        // The same file is moved (true) into A, which now holds n.txt, so a toast reports the
        // clash and no service starts.
        dialogs.showCopyMoveDialog(activity, infos(note), true, "file");
        pick("A");
        press(DialogAction.POSITIVE);
        assertEquals(string(R.string.txt_file_exist), toast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void pickerMovesFoldersWholeButNeverIntoThemselves() throws Exception {
        // Moving A and n.txt into A/B: n.txt arrives, and A is left out instead of being nested in
        // itself as A/B/A.
        dialogs.showCopyMoveDialog(activity, infos(folderA, note), false, "file");
        pick("A", "B");
        press(DialogAction.POSITIVE);
        runStartedServices();
        waitFor(() -> new File(folderA, "B/n.txt").exists());
        assertFalse(new File(folderA, "B/A").exists());

        // Moving B to the internal root leaves storage/B/y.txt and removes A/B, which shows that
        // true means move.
        dialogs.showCopyMoveDialog(activity, infos(new File(folderA, "B")), true, "file");
        pick();
        press(DialogAction.POSITIVE);
        runStartedServices();
        waitFor(() -> new File(storage, "B/y.txt").exists());
        assertFalse(new File(folderA, "B").exists());
    }

    @Test
    public void copyFilesCopiesIntoAFolderWhoseNameStartsLikeTheSource() throws Exception {
        // The target path storage/Ab begins with the source path storage/A but is not inside it,
        // and the copy still lands as Ab/A/x.txt.
        dialogs.copyFiles(activity, infos(folderA), new File(storage, "Ab").getPath(), "file");
        runStartedServices();
        waitFor(() -> new File(storage, "Ab/A/x.txt").exists());
    }

    @Test
    public void deleteDialogsDeleteForGoodAndEmptyTheBin() throws Exception {
        // The positive button starts a delete service, and n.txt is gone only after that service
        // runs.
        dialogs.showDeleteDialog(activity, infos(note));
        press(DialogAction.POSITIVE);
        runStartedServices();
        waitFor(() -> !note.exists());

        RecycleBinManager bin = new RecycleBinManager(app);
        // The bin entry keeps A's name and original path. Its size, 2 B, is x.txt plus y.txt at
        // one byte each, and the delete date is checked by its yyyy-MM-dd prefix.
        bin.moveToRecycleBin(infos(folderA));
        FileInfo binned = bin.getFiles().get(0);
        dialogs.showRecycleBinProperties(binned, activity);
        assertEquals("A", shown(R.id.tv_name_recycle_properties));
        assertEquals(folderA.getPath(), shown(R.id.tv_original_path_properties));
        assertEquals("2 B", shown(R.id.tv_filesize_recycle_properties));
        assertTrue(shown(R.id.tv_date_delete_properties).startsWith(new java.text.SimpleDateFormat("yyyy-MM-dd").format(binned.deleteTime)));

        // Deleting the listed bin entries for good empties the bin once the service runs.
        dialogs.showRecycleBinDeleteDialog(activity, bin.getFiles(), "recycler_bin");
        press(DialogAction.POSITIVE);
        runStartedServices();
        waitFor(() -> bin.getFiles().isEmpty());

        // Two more files go to the bin; the list handed to the empty-bin dialog is kept so it can
        // be checked afterwards.
        bin.moveToRecycleBin(infos(file("p.txt", "p"), file("q.txt", "q")));
        List<FileInfo> shownBin = bin.getFiles();
        dialogs.showEmptyRecycleBinDialog(activity, shownBin);
        press(DialogAction.POSITIVE);
        runStartedServices();
        waitFor(() -> bin.getFiles().isEmpty());
        // After the bin empties and a delete dialog opens on the storage root, the list handed to
        // the empty-bin dialog still has its two entries, so neither dialog clears the caller's
        // list.
        dialogs.showDeleteDialog(activity, infos(folderA.getParentFile()));
        assertEquals(2, shownBin.size());
    }

    @Test
    public void zipRefusesBadOrTakenNamesAndZipsIntoTheSourceFolder() throws Exception {
        // taken.zip makes the typed name taken clash, because the dialog adds .zip to what is
        // typed.
        file("taken.zip", "z");
        // Each pair is a typed name and the toast it must give: an empty name, a slash, a reserved
        // character and a taken name.
        String[][] refused = {{"", string(R.string.message_name_can_not_empty)},
                {"x/y", string(R.string.message_extract_failed) + " x/y"},
                {"a<b", string(R.string.message_extract_failed) + " a<b"}, {"taken", string(R.string.txt_file_exist)}};
        for (String[] name : refused) {
            dialogs.showZipDialog(activity, infos(folderA, note), "n.txt", storage.getPath());
            input(name[0]);
            assertEquals(name[1], toast());
        }
        // No refused name may start the zip service.
        assertNull(shadowOf(app).getNextStartedService());
        dialogs.showZipDialog(activity, infos(folderA, note), "n.txt", storage.getPath());
        // The input starts with the passed name, n.txt, shown without its extension.
        assertEquals("n", dialog().getInputEditText().getText().toString());
        input("out");
        runStartedServices();
        waitFor(() -> new File(storage, "out.zip").length() > 0);
        // The archive has length before the service finishes writing it, so the extra sleep lets
        // the writing end before the archive is read.
        Thread.sleep(100);
        try (ZipFile zip = new ZipFile(new File(storage, "out.zip"))) {
            // Three entries, A/x.txt, A/B/y.txt and n.txt, each keyed relative to the source
            // folder; there are only file entries and no separate folder entries.
            assertEquals(3, zip.size());
            assertTrue(zip.getEntry("A/B/y.txt") != null && zip.getEntry("n.txt") != null);
        }
    }

    @Test
    public void renameChecksTheNameAndAsksBeforeChangingTheExtension() throws Exception {
        // A mark row for n.txt, inserted directly into the database, lets the end of the test
        // check that the mark follows the rename.
        BaseApplication.getInstance().getDatabaseHelper().getWritableDatabase().execSQL("INSERT INTO file_mark (path) VALUES (?)", new Object[]{note.getPath()});
        String[][] refused = {{"", string(R.string.message_name_can_not_empty)},
                {new String(new char[251]).replace('\0', 'a'), string(R.string.message_filename_too_long)}};
        for (String[] name : refused) {
            dialogs.showRenameDialog(activity, note.getPath());
            input(name[0]);
            assertEquals(name[1], toast());
        }
        dialogs.showRenameDialog(activity, note.getPath());
        input("n.txt");
        assertEquals(refused[1][1], toast());

        dialogs.showRenameDialog(activity, note.getPath());
        // Changing .txt to .md asks first, and the negative button leaves n.txt where it is.
        input("m.md");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(note.exists());
        dialogs.showRenameDialog(activity, note.getPath());
        input("m.md");
        // Confirming renames the file to m.md, and its mark moves to the new path.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        File renamed = new File(storage, "m.md");
        assertTrue(renamed.exists() && !note.exists());
        assertTrue(BaseApplication.getInstance().getFileMarkManager().isMarked(renamed.getPath()));
    }

    @Test
    public void createFileOpensTheEditorThatSavesItAndCreateFolderMakesOne() throws Exception {
        // Typing notes targets notes.txt: the dialog adds .txt and passes the path to the editor
        // in PATH_TEXT.
        dialogs.showCreateFileDialog(activity, storage.getPath());
        input("notes");
        Intent editorIntent = lastStarted();
        assertEquals(new File(storage, "notes.txt").getPath(), editorIntent.getStringExtra("PATH_TEXT"));
        // launch builds the editor as the system would, so its save button writes the typed text
        // to that path.
        Activity editor = launch(editorIntent);
        ((EditText) editor.findViewById(R.id.et_text_editor)).setText("hello");
        editor.findViewById(R.id.btn_save_text).performClick();
        assertEquals("hello", new String(Files.readAllBytes(new File(storage, "notes.txt").toPath())));
        // A second notes now names an existing file and gets the exists toast.
        dialogs.showCreateFileDialog(activity, storage.getPath());
        input("notes");
        assertEquals(string(R.string.txt_file_exist), toast());

        dialogs.showCreateFolderDialog(activity, storage.getPath());
        input("F");
        assertTrue(new File(storage, "F").isDirectory());
    }

    @Test
    public void propertiesSizeAFolderByTypeAndOpenPathViewsAFile() throws Exception {
        // A now holds x.txt (1 B), B/y.txt (1 B) and p.jpg (4 B): the folder type counts all 6 B,
        // and the image type counts only p.jpg's 4 B.
        file("A/p.jpg", "jpg!");
        dialogs.showFileProperties(SdCardPermissionUtils.toFileInfo(folderA, app), "folder", activity);
        assertEquals("6 B", shown(R.id.tv_filesize_properties));
        assertEquals(string(R.string.lbl_folder), shown(R.id.tv_type_properties));
        dialogs.showFileProperties(SdCardPermissionUtils.toFileInfo(folderA, app), "image", activity);
        assertEquals("4 B", shown(R.id.tv_filesize_properties));

        // openPath starts a view intent with the file's URI and its MIME type, which is text/plain
        // for .txt.
        dialogs.openPath(activity, note.getPath());
        Intent view = lastStarted();
        assertEquals(Uri.fromFile(note), view.getData());
        assertEquals("text/plain", view.getType());
    }

    @Test
    public void sdCardActionWaitsForAccessToTheCardRoot() throws Exception {
        // The card root is named after volume ABCD-1234, so only a tree URI ending in ABCD-1234%3A
        // names it; %3A is an encoded colon.
        File card = addSdCard();
        File onCard = new File(card, "s.txt");
        onCard.createNewFile();
        // Renaming a file on the card asks for tree access first; the loop skips any other
        // activities started for a result until it reaches the document-tree request.
        home().onRename(SdCardPermissionUtils.toFileInfo(onCard, app));
        input("t.txt");
        ShadowActivity.IntentForResult request;
        do {
            request = shadowOf(activity).getNextStartedActivityForResult();
        } while (!Intent.ACTION_OPEN_DOCUMENT_TREE.equals(request.intent.getAction()));
        String tree = "content://com.android.externalstorage.documents/tree/";
        // A primary tree that arrives under code 1006 is not the card root, so a toast asks for
        // the card and the file keeps its name.
        home().onActivityResult(1006, Activity.RESULT_OK, new Intent().setData(Uri.parse(tree + "primary%3A")));
        assertEquals(string(R.string.txt_alert_choose_root_sdcard), toast());
        assertTrue(onCard.exists());
        // The right tree, returned through the activity for the recorded request, is saved under
        // TREE_URI, and the waiting rename then completes.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(tree + "ABCD-1234%3A")));
        assertEquals(tree + "ABCD-1234%3A", Prefs.getString(app, "TREE_URI", ""));
        assertTrue(new File(card, "t.txt").exists());
    }

    @Test
    public void createFolderAfterThePickerClosedWaitsForCardAccessAsItself() throws Exception {
        // A picker that was opened and then cancelled leaves nothing pending of its own; the card
        // folder creation is what waits for access.
        File card = addSdCard();
        dialogs.showCopyMoveDialog(activity, infos(note), false, "file");
        press(DialogAction.NEGATIVE);
        dialogs.showCreateFolderDialog(activity, card.getPath());
        input("F");
        assertTrue(accessAsked);
        // Storing the tree URI as a granted access would, and then resuming, creates F.
        Prefs.put(app, "TREE_URI", "content://com.android.externalstorage.documents/tree/ABCD-1234%3A");
        dialogs.performPendingAction(activity);
        assertTrue(new File(card, "F").isDirectory());
    }
}

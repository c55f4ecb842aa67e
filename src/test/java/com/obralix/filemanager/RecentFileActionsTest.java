/*
 * Robolectric tests of the popup menu and row taps on the home screen's recent-files list, each
 * checking the result on disk, in intents, toasts, dialogs or the home counters. The setup writes
 * three fixtures into storage before starting the app: an image, a zip holding one entry, and a
 * three-byte PDF under Docs. Work the app hands to services only happens after runStartedServices,
 * and list reloads arrive later, so the tests poll with waitFor rather than asserting at once. The
 * image field is shared so that tests can check the original file is gone or still there after
 * rename, delete, copy and wallpaper.
 */
package com.obralix.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.green.filemanager.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class RecentFileActionsTest extends AppTestCase {
    /**
     * Base64 of the bytes written into a.png so that the image actions have real image data to
     * work on; the wallpaper test later overwrites them with text to make decoding fail.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";
    private File image;

    @Before
    public void start() throws Exception {
        // Created empty through file() and then filled with the decoded bytes, since the content
        // is binary rather than text.
        image = file("a.png", "");
        java.nio.file.Files.write(image.toPath(), Base64.getDecoder().decode(PNG));
        // The try block closes the stream before the app starts, so the zip's central directory is
        // written and the archive can be read; its single entry in.txt holds one byte.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(storage, "e.zip")))) {
            zip.putNextEntry(new ZipEntry("in.txt"));
            zip.write('x');
        }
        // The three characters give a size of 3 bytes, which the details test expects as "3 B".
        file("Docs/d.pdf", "pdf");
        startApp();
    }

    /**
     * Shared tail of both extract paths: it answers the folder-name prompt with "e", runs the
     * extraction service, waits until the browsed folder's title is "e", and then requires in.txt
     * to be listed.
     */
    private void extractedFolderOpens() throws Exception {
        input("e");
        runStartedServices();
        waitFor(() -> title().equals("e"));
        row(shownList(), "in.txt");
    }

    @Test
    public void tappingARowOpensTheFileOrOffersToExtractTheArchive() throws Exception {
        row((RecyclerView) activity.findViewById(R.id.rv_recent_file), "a.png").performClick();
        Intent view = lastStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/png", view.getType());

        // A .rar is passed straight to the home handler through a FileInfo; after it is confirmed
        // and named "r", the service only toasts that zip is supported and creates no folder.
        home().onOpenArchive(row(file("r.rar", "rar")));
        press(DialogAction.POSITIVE);
        input("r");
        runStartedServices();
        waitFor(() -> string(R.string.msg_extract_zip_only).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(storage, "r").exists());

        // A zip row does not start a view intent like the image did; it asks whether to extract
        // first.
        row((RecyclerView) activity.findViewById(R.id.rv_recent_file), "e.zip").performClick();
        assertEquals(string(R.string.btn_extract_file), dialog().getContentView().getText().toString());
        press(DialogAction.POSITIVE);
        extractedFolderOpens();
    }

    @Test
    public void extractFromThePopup() throws Exception {
        popupAction("e.zip", R.id.action_extract);
        extractedFolderOpens();
    }

    @Test
    public void popupListsTheActionsThatFitAndAddsFavourites() {
        // Menu items depend on the file type: extract appears only for the archive and
        // set-wallpaper only for the image.
        Menu menu = popup("a.png").getMenu();
        assertFalse(menu.findItem(R.id.action_extract).isVisible());
        assertTrue(menu.findItem(R.id.action_set_wallpaper).isVisible());
        menu = popup("e.zip").getMenu();
        assertTrue(menu.findItem(R.id.action_extract).isVisible());
        assertFalse(menu.findItem(R.id.action_set_wallpaper).isVisible());

        popupAction("a.png", R.id.action_add_favorite);
        waitFor(() -> text(R.id.tv_count_favorites).equals("1"));
        // Once the file is a favourite, the add item is hidden for it.
        assertFalse(popup("a.png").getMenu().findItem(R.id.action_add_favorite).isVisible());
        activity.findViewById(R.id.btn_favorite_home).performClick();
        idle();
        row(shownList(), "a.png");
    }

    @Test
    public void openOpenWithAndShareStartTheirIntents() {
        popupAction("a.png", R.id.action_open);
        assertEquals(Intent.ACTION_VIEW, lastStarted().getAction());
        // Open-with and share both start a chooser that wraps the real intent in EXTRA_INTENT, and
        // share uses SEND_MULTIPLE even for one file.
        popupAction("a.png", R.id.action_open_with);
        Intent chooser = lastStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_VIEW, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        popupAction("a.png", R.id.action_share);
        chooser = lastStarted();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void openLocationBrowsesTheFolder() {
        popupAction("d.pdf", R.id.action_open_location);
        assertEquals("Docs", title());
        row(shownList(), "d.pdf");
    }

    @Test
    public void renameRenamesOnDiskAndReloads() {
        popupAction("a.png", R.id.action_rename);
        // The rename happens at once, before any service is run, so the disk checks follow
        // straight after the prompt.
        input("b.png");
        assertTrue(new File(storage, "b.png").exists());
        assertFalse(image.exists());
        // Advances the main looper's clock by 500 ms so that a delayed reload of the list can run;
        // waitFor then polls for the new row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> rowExists("b.png"));
    }

    /**
     * row throws AssertionError when no row has the name; turning that into false lets waitFor
     * poll until the reload shows it.
     */
    private boolean rowExists(String name) {
        try {
            row((RecyclerView) activity.findViewById(R.id.rv_recent_file), name);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    @Test
    public void deleteMovesToTheBinOrDeletesAndRemembersTheChoice() throws Exception {
        // With the box unticked, confirming moves the file to the recycle bin at once and the bin
        // counter goes to 1.
        popupAction("a.png", R.id.action_delete);
        assertFalse(dialog().isPromptCheckBoxChecked());
        press(DialogAction.POSITIVE);
        assertFalse(image.exists());
        waitFor(() -> text(R.id.tv_count_recyclebin).equals("1"));

        popupAction("d.pdf", R.id.action_delete);
        // Ticking the box makes the delete permanent: the file goes once the service runs, and the
        // bin counter stays at 1.
        dialog().setPromptCheckBoxChecked(true);
        assertEquals(string(R.string.txt_confirm_delete_file), dialog().getContentView().getText().toString());
        press(DialogAction.POSITIVE);
        runStartedServices();
        waitFor(() -> !new File(storage, "Docs/d.pdf").exists());
        assertEquals("1", text(R.id.tv_count_recyclebin));

        popupAction("e.zip", R.id.action_delete);
        // The next delete dialog starts ticked, so the last choice was stored.
        assertTrue(dialog().isPromptCheckBoxChecked());
    }

    @Test
    public void detailsShowNameLocationTypeSizeAndDate() {
        popupAction("d.pdf", R.id.action_details);
        // The expected values run in the same order as the ids; the date only has to start with
        // today's date, because the file was made during setup.
        String path = new File(storage, "Docs/d.pdf").getAbsolutePath();
        String[] expected = {"d.pdf", path, "application/pdf", "3 B"};
        int[] ids = {R.id.tv_name_properties, R.id.tv_location_properties, R.id.tv_type_properties, R.id.tv_filesize_properties};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], ((TextView) ShadowDialog.getLatestDialog().findViewById(ids[i])).getText().toString());
        }
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_date_properties)).getText().toString()
                .startsWith(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));
    }

    @Test
    public void compressZipsTheFileBesideIt() throws Exception {
        popupAction("d.pdf", R.id.action_compress);
        runStartedServices();
        File zip = new File(storage, "Docs/d.zip");
        waitFor(zip::exists);
        // The compress counter reaches 2: e.zip from setup plus the new d.zip.
        waitFor(() -> text(R.id.tv_count_compress).equals("2"));
        try (ZipFile zipFile = new ZipFile(zip)) {
            assertTrue(zipFile.getEntry("d.pdf") != null);
        }
        // The zip name is built from the base name, so compressing e.zip would target e.zip
        // itself, which already exists, and only a toast results.
        popupAction("e.zip", R.id.action_compress);
        assertEquals(string(R.string.txt_file_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyAndMoveThroughThePicker() throws Exception {
        popupAction("a.png", R.id.action_copy);
        pickDocs(R.string.lbl_copy_to);
        waitFor(() -> new File(storage, "Docs/a.png").exists());
        // Copy keeps the source, while move removes it.
        assertTrue(image.exists());

        popupAction("e.zip", R.id.action_move);
        pickDocs(R.string.lbl_move_to);
        waitFor(() -> new File(storage, "Docs/e.zip").exists());
        assertFalse(new File(storage, "e.zip").exists());
    }

    /**
     * Checks that the picker dialog shows the given title, chooses Docs, confirms, and runs the
     * service that does the transfer.
     */
    private void pickDocs(int title) throws Exception {
        assertTrue(hasText(dialog().getCustomView(), string(title)));
        pick("Docs");
        press(DialogAction.POSITIVE);
        runStartedServices();
    }

    /**
     * Native graphics are needed so that the bytes are really decoded into a bitmap for the
     * wallpaper.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void setAsWallpaperSetsImagesAndFailsOnOtherFiles() throws Exception {
        popupAction("a.png", R.id.action_set_wallpaper);
        waitFor(() -> string(R.string.lbl_set_wallpaper_successfully).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shadowOf(android.app.WallpaperManager.getInstance(app)).getBitmap(android.app.WallpaperManager.FLAG_SYSTEM) != null);

        java.nio.file.Files.write(image.toPath(), "no image".getBytes());
        // Invoked through the home handler directly, with the file now holding text, so decoding
        // fails and the failure toast shows.
        home().onSetWallpaper(row(image));
        waitFor(() -> string(R.string.lbl_set_wallpaper_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Builds a FileInfo from the path and the name, so the tests can call home-screen handlers
     * without going through the list; it overloads the list-based row lookup by parameter type.
     */
    private static com.obralix.filemanager.models.actionfile.FileInfo row(File file) {
        return new com.obralix.filemanager.models.actionfile.FileInfo(file.getPath(), file.getName());
    }
}

/*
 * Drives the home screen of MainActivity end to end: the counts, storage bar and recent files
 * after the first load, and the permission flow with its follow-up requests. It also covers each
 * tile and the screen or activity it opens, search, the warning menu item, refresh broadcasts, the
 * drawer and the cleaner link. Tests put files in storage before startApp so the first load sees
 * them. They read views by id, list rows through row(), and started intents through lastStarted or
 * the shadow's queues. Tile screens share the container, so each is closed with back before the
 * next tile is pressed.
 */
package com.obralix.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.green.filemanager.R;
import com.obralix.filemanager.activities.main.MainActivity;
import com.obralix.filemanager.activities.search.SearchActivity;
import com.obralix.filemanager.activities.setting.SettingActivity;
import com.obralix.filemanager.filemanager.BaseApplication;
import com.obralix.filemanager.models.api.CleanerObject;
import com.obralix.filemanager.sendanywhere.SendAnyWhereService;
import com.utility.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeScreenTest extends AppTestCase {

    @Test
    public void loadShowsCountsStorageAndRecentFilesByDay() throws Exception {
        file("a.jpg", "x");
        file("Download/f.apk", "x");
        // 30 × 24 × 3600 × 1000 is 2,592,000,000 ms, or thirty days, which overflows int; the L
        // keeps the product long.
        file("old.pdf", "x").setLastModified(System.currentTimeMillis() - 30L * 24 * 3600 * 1000);
        startApp();

        // One file each: a.jpg counts as an image, old.pdf as a document, and Download/f.apk as
        // both an app and a download.
        assertEquals("1", text(R.id.tv_count_image));
        assertEquals("1", text(R.id.tv_count_document));
        assertEquals("1", text(R.id.tv_count_app));
        assertEquals("1", text(R.id.tv_count_download));
        // Internal storage is shown as used/total, each in GB with two decimals.
        assertTrue(text(R.id.tv_internal_storage).matches("\\d+\\.\\d\\dGB/\\d+\\.\\d\\dGB"));
        // Used percentage of the temp folder's file system; a tolerance of 1 absorbs rounding and
        // small changes in free space.
        int used = 100 - (int) (storage.getFreeSpace() * 100.0 / storage.getTotalSpace());
        assertEquals(used, ((ProgressBar) activity.findViewById(R.id.progresbar_internal)).getProgress(), 1);
        // No card was added, so the card row stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_sdcard_home).getVisibility());
        RecyclerView recent = (RecyclerView) activity.findViewById(R.id.rv_recent_file);
        assertEquals(3, recent.getAdapter().getItemCount());
        assertEquals(0, recent.getAdapter().getItemViewType(0));

        // loadHomeData can run again and picks up the new c.jpg once its background work ends.
        file("c.jpg", "x");
        home().loadHomeData();
        waitFor(() -> text(R.id.tv_count_image).equals("2"));
    }

    @Test
    public void grantingStorageAsksForOverlayAndSdCardAndShowsTheCard() throws Exception {
        // A card holding a file is added before the activity starts, so the first load sees it.
        File sdCard = addSdCard();
        new File(sdCard, "s.txt").createNewFile();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Request codes are compared on their low 16 bits only.
        assertEquals(1003, shadowOf(activity).getLastRequestedPermission().requestCode & 0xffff);
        answerStorageRequest(true);

        List<String> asked = new ArrayList<>();
        ShadowActivity.IntentForResult request;
        // Drains every activity started for a result after Allow, recording code and action, so
        // the checks do not depend on their order.
        while ((request = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            asked.add((request.requestCode & 0xffff) + " " + request.intent.getAction());
        }
        // Granting storage asks for the overlay setting and, with a card present, for a document
        // tree.
        assertTrue(asked.contains("1002 " + Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
        assertTrue(asked.contains("1006 " + Intent.ACTION_OPEN_DOCUMENT_TREE));
        waitForHome();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_sdcard_home).getVisibility());
        // The card row opens the card's root, titled with the volume's description.
        activity.findViewById(R.id.ll_sdcard_home).performClick();
        idle();
        assertEquals("SD card", title());
        row(shownList(), "s.txt");
    }

    @Test
    public void denyingStorageOffersGrantAndExit() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // Denying shows a toast and a dialog whose positive button asks again, which shows up as a
        // new request object.
        answerStorageRequest(false);
        assertEquals(string(R.string.lbl_alert_storage_permission_denied), ShadowToast.getTextOfLatestToast());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());

        // A second denial, answered with the negative button, finishes the activity.
        answerStorageRequest(false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void activityResultsToastOrStartTheService() {
        startApp();
        // Code 1023 with OK shows the ringtone permission toast.
        home().onActivityResult(1023, Activity.RESULT_OK, null);
        assertEquals(string(R.string.msg_set_permission_ring_tone), ShadowToast.getTextOfLatestToast());

        while (shadowOf(app).getNextStartedService() != null) ;
        ShadowSettings.setCanDrawOverlays(true);
        // With overlays allowed, the overlay result starts SendAnyWhereService; the drain just
        // before makes it the only queued start.
        home().onActivityResult(1002, Activity.RESULT_OK, null);
        assertEquals(SendAnyWhereService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void tilesOpenTheirScreens() throws Exception {
        file("a.jpg", "x");
        file("e.zip", "x");
        file("Download/f.apk", "x");
        startApp();
        // Each row holds a tile id, the expected title, and a row that must appear, or null for an
        // empty list; e.zip shows under archives and recent files, and f.apk under apps and
        // downloads.
        Object[][] tiles = {{R.id.btn_image_home, "Images", "a.jpg"}, {R.id.btn_audio_home, "Audio", null},
                {R.id.btn_video_home, "Videos", null}, {R.id.btn_document_home, "Documents", null},
                {R.id.btn_app_home, "Apps", "f.apk"}, {R.id.btn_download_home, "Downloads", "f.apk"},
                {R.id.btn_compress_home, "Archives", "e.zip"}, {R.id.btn_favorite_home, "Favourites", null},
                {R.id.btn_recyclebin_home, "Recycle bin", null}, {R.id.ll_internal_home, "Internal storage", "Download"},
                {R.id.tv_view_all, "Recent files", "e.zip"}};
        for (Object[] tile : tiles) {
            activity.findViewById((Integer) tile[0]).performClick();
            idle();
            assertEquals(tile[1], title());
            if (tile[2] == null) assertEquals(0, shownList().getAdapter().getItemCount());
            else row(shownList(), (String) tile[2]);
            // Back returns to home, so the next tile is found in the home layout.
            activity.onBackPressed();
            idle();
        }
        // Browsing internal storage: Download opens as a folder titled with its name and lists
        // f.apk.
        activity.findViewById(R.id.ll_internal_home).performClick();
        idle();
        row(shownList(), "Download").performClick();
        idle();
        assertEquals("Download", title());
        row(shownList(), "f.apk");
    }

    @Test
    public void toolTilesOpenTheirActivities() {
        startApp();
        // Each row holds a tile, the title of the launched activity and the expected
        // KEY_APP_IS_UNLOCKED value afterwards; the flag is reset before every tap, Settings
        // leaves it false, and the others set it true.
        Object[][] tiles = {{R.id.ll_setting_home, "Settings", false}, {R.id.ll_store_home, "Store", true},
                {R.id.ll_clound_home, "Cloud", true}, {R.id.ll_pc_home, "PC", true}};
        for (Object[] tile : tiles) {
            Prefs.put(app, "KEY_APP_IS_UNLOCKED", false);
            activity.findViewById((Integer) tile[0]).performClick();
            assertEquals(tile[1], launch(lastStarted()).getTitle().toString());
            assertEquals(tile[2], Prefs.get(app, "KEY_APP_IS_UNLOCKED", false));
        }
        // Unlike the Settings tile, onOpenSettings sets the flag and opens SettingActivity.
        home().onOpenSettings();
        Activity settings = launch(lastStarted());
        assertTrue(settings instanceof SettingActivity);
        assertTrue(Prefs.get(app, "KEY_APP_IS_UNLOCKED", false));
        ((CheckBox) settings.findViewById(R.id.cb_permanent_delete)).performClick();
        assertTrue(Prefs.get(app, "RECYCLE_BIN", false));
    }

    @Test
    public void searchListsMatchingFilesUnderTheRoots() throws Exception {
        file("Music/song.mp3", "x");
        file("notes.txt", "x");
        startApp();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        Menu menu = toolbar.getMenu();
        // No warning is set, so the warning item is hidden.
        assertFalse(menu.findItem(R.id.menu_warning).isVisible());
        // The search item is chosen through the activity's menu handler, and SearchActivity is
        // built from the intent it started.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_search));
        SearchActivity search = (SearchActivity) launch(lastStarted());
        RecyclerView results = (RecyclerView) search.findViewById(R.id.rv_search);
        // Before any typing, the results include the root folder Music.
        row(results, "Music");
        ((EditText) search.findViewById(R.id.et_search)).setText("SON");
        assertEquals(1, results.getAdapter().getItemCount());
        row(results, "song.mp3");
    }

    @Test
    public void warningItemShowsOnlyWithAWarning() {
        // Set before startApp, so the menu is built with the warning already present.
        BaseApplication.getInstance().hasWarning = true;
        startApp();
        idle();
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_warning).isVisible());
    }

    @Test
    public void refreshBroadcastReloadsOrOpensTheExtractedFolder() throws Exception {
        startApp();
        file("n.jpg", "x");
        // A plain REFRESH_DATA_FRAGMENT broadcast reloads the counts.
        app.sendBroadcast(new Intent("REFRESH_DATA_FRAGMENT"));
        waitFor(() -> text(R.id.tv_count_image).equals("1"));
        File out = file("out/in.txt", "x").getParentFile();
        // With FILE_EXTRACT, the same broadcast opens that folder instead, titled with its name.
        app.sendBroadcast(new Intent("REFRESH_DATA_FRAGMENT").putExtra("FILE_EXTRACT", out.getPath()));
        idle();
        assertEquals("out", title());
        row(shownList(), "in.txt");
    }

    @Test
    public void drawerListsTheRootEntriesAndOpensOne() throws Exception {
        file("Music/song.mp3", "x");
        startApp();
        // The drawer lists root entries, and tapping Music opens that folder.
        row((RecyclerView) activity.findViewById(R.id.rv_drawer), "Music").performClick();
        idle();
        assertEquals("Music", title());
        row(shownList(), "song.mp3");
    }

    @Test
    public void cleanerOpensTheInstalledAppOrItsStorePage() {
        startApp();
        CleanerObject cleaner = new CleanerObject();
        cleaner.cleaner = "com.example.cleaner";
        home().onCleanerClick(cleaner);
        assertEquals(Uri.parse("market://details?id=com.example.cleaner"), lastStarted().getData());

        // Once a launcher activity resolves for the package, the click starts that activity
        // instead.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = cleaner.cleaner;
        info.activityInfo.name = "com.example.cleaner.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(cleaner.cleaner), info);
        home().onCleanerClick(cleaner);
        assertEquals("com.example.cleaner.Main", lastStarted().getComponent().getClassName());
    }
}

/*
 * Base for Robolectric tests that drive the real app. Each test gets a fresh temporary folder as
 * external storage, and helpers create files there, start MainActivity and answer its storage
 * permission. Other helpers reach views, dialogs, popups and list rows the way a user would.
 * Background work is awaited by idling the main looper in a polling loop. Started services and
 * activities are taken from the shadow application's queues and built by hand, since Robolectric
 * only records them. Helpers that read activity need startApp, or an assignment of activity,
 * first.
 */
package com.obralix.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.green.filemanager.R;
import com.obralix.filemanager.activities.main.MainActivity;
import com.obralix.filemanager.activities.main.home.HomeFragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Starts the app as a user does and waits for its background work. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected Application app;
    /**
     * Fresh for each test; file() resolves its relative paths against it.
     */
    protected File storage;
    protected MainActivity activity;

    @Before
    public void setUpStorage() throws IOException {
        app = RuntimeEnvironment.getApplication();
        storage = Files.createTempDirectory("storage").toFile();
        useStorage(storage);
    }

    /**
     * getAbsoluteFile makes the stored path independent of the working directory.
     */
    protected static void useStorage(File folder) {
        ShadowEnvironment.setExternalStorageDirectory(folder.getAbsoluteFile().toPath());
    }

    /**
     * Writes text as UTF-8 to a path relative to storage, creating missing parent folders and
     * overwriting any existing file; for example, file("A/x.txt", "x") makes storage/A/x.txt of
     * one byte.
     */
    protected File file(String path, String text) throws IOException {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Launches MainActivity, answers the storage request with Allow and waits for the counts. */
    protected MainActivity startApp() {
        // By the end of setup() the activity has already asked for storage permission, and the
        // next line answers that request.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        answerStorageRequest(true);
        waitForHome();
        return activity;
    }

    /**
     * Answers the activity's latest permission request as the system would. On Allow, the shadow
     * application is granted the permissions first, so later permission checks pass. The result
     * then reaches onRequestPermissionsResult with the request's own code and names, and idle()
     * runs whatever the activity posted in response.
     */
    protected void answerStorageRequest(boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (allow) shadowOf(app).grantPermissions(request.requestedPermissions);
        int result = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        idle();
    }

    /**
     * The image count text stays empty until the home load finishes, so a non-empty value marks
     * the counts as shown.
     */
    protected void waitForHome() {
        final TextView count = activity.findViewById(R.id.tv_count_image);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count.getText().length() > 0;
            }
        });
    }

    /**
     * Valid only while the home fragment is the one in the container; the cast fails once another
     * screen replaces it.
     */
    protected HomeFragment home() {
        return (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Runs every task queued on the main looper, including results that background threads posted
     * back.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, letting background threads finish. */
    protected static void waitFor(Callable<Boolean> condition) {
        try {
            // Up to 1000 rounds with 10 ms sleeps, so roughly ten seconds plus looper time before
            // it times out; the condition is checked after each idle, so results posted to the
            // main thread are visible.
            for (int i = 0; i < 1000; i++) {
                idle();
                if (condition.call()) return;
                Thread.sleep(10);
            }
        } catch (Exception ex) {
            throw new AssertionError(ex);
        }
        throw new AssertionError("timed out");
    }

    /** Runs the services the app started, as the system would. */
    protected void runStartedServices() throws ClassNotFoundException {
        Intent intent;
        // getNextStartedService consumes the intent it returns, so the loop ends once every queued
        // start has been handled, including starts made by the services it runs.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            // create() and then startCommand with flags 0 and startId 1 mirror a first start; the
            // intent's component must name a Service subclass or asSubclass throws.
            Robolectric.buildService(service.asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
        }
    }

    /** Adds a removable volume, as an SD card is, and returns its root. */
    protected File addSdCard() throws IOException {
        // The volume root sits in its own temp folder and is named after the volume id ABCD-1234,
        // which the tests' document-tree URIs also use.
        File root = new File(Files.createTempDirectory("volumes").toFile(), "ABCD-1234");
        root.mkdirs();
        // Registered as removable and mounted for the current user, so the app sees a card beside
        // internal storage.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "ABCD-1234", root, "SD card", Process.myUserHandle(), "mounted").setIsRemovable(true).build());
        return root;
    }

    protected String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    /** The list the shown screen holds. */
    protected RecyclerView shownList() {
        // Assumes the fragment shown in the container has a RecyclerView as its root view; the
        // cast fails otherwise.
        return (RecyclerView) activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    /** The row of the list that shows the text, bound by the list's own adapter. */
    protected static View row(RecyclerView list, String text) {
        // Binds a fresh holder for each position instead of reading laid-out children, so every
        // position is checked whether or not it is on screen. The returned view is not attached to
        // the list, but the click listeners set while binding still work.
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (hasText(holder.itemView, text)) return holder.itemView;
        }
        // Fails the test when no position shows exactly that text.
        throw new AssertionError("no row " + text);
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the string exactly; a
     * view that is not a group ends its branch.
     */
    protected static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (!(view instanceof ViewGroup)) return false;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Opens the popup of a recent file's more button. */
    protected PopupMenu popup(String name) {
        // Clicks the more button in the recent-files row that shows the name; ShadowPopupMenu then
        // holds the popup that this click opened.
        row((RecyclerView) activity.findViewById(R.id.rv_recent_file), name).findViewById(R.id.iv_popup_list_recent).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    protected void popupAction(String name, int actionId) {
        // Runs the menu item as a tap would, then idles so anything it posted, such as a dialog,
        // appears.
        popup(name).getMenu().performIdentifierAction(actionId, 0);
        idle();
    }

    /** In the shown copy/move picker: internal storage, then each folder by name. */
    protected static RecyclerView pick(String... folders) {
        // Starts from the internal-storage root; each later row click opens the named subfolder,
        // and the list is returned for further row lookups.
        dialog().getCustomView().findViewById(R.id.ll_target_internal).performClick();
        RecyclerView list = dialog().getCustomView().findViewById(R.id.rv_folder_list);
        for (String folder : folders) row(list, folder).performClick();
        return list;
    }

    /**
     * The latest dialog shown, cast to MaterialDialog; a ClassCastException follows if the latest
     * is another kind.
     */
    protected static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Types the text into the shown input dialog and presses its positive button. */
    protected static void input(String text) {
        // Idles first so the dialog opened by the previous action is showing and its input field
        // can be reached.
        idle();
        dialog().getInputEditText().setText(text);
        press(DialogAction.POSITIVE);
    }

    /**
     * Clicks the button and then idles so the action's posted work runs before the test checks
     * results.
     */
    protected static void press(DialogAction action) {
        dialog().getActionButton(action).performClick();
        idle();
    }

    /** The activity the app started last. */
    protected Intent lastStarted() {
        // getNextStartedActivity consumes the intent it returns, so a second call does not see the
        // same start again and gives null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    protected String string(int id) {
        return app.getString(id);
    }

    /** Starts the activity the intent names, as the system would. */
    protected static android.app.Activity launch(Intent intent) {
        try {
            Class<?> activityClass = Class.forName(intent.getComponent().getClassName());
            // setup() runs create, start and resume, so the returned activity already shows its
            // views; the intent's component must name an Activity class.
            return Robolectric.buildActivity(activityClass.asSubclass(android.app.Activity.class), intent).setup().get();
        } catch (ClassNotFoundException ex) {
            throw new AssertionError(ex);
        }
    }
}

/*
 * Robolectric tests of sending through Send Anywhere: the popup action starts SendAnyWhereService
 * with a "send_start" intent and the paths, and the test then builds and runs that service itself.
 * A "generating key" dialog is found by its message text, and the key dialog that follows is
 * driven through its buttons to copy or share the key. Other tests drive the same flow by
 * broadcasts, by sending a folder, and by deleting the file before the service runs. The setup
 * empties the queue of started services, so each test sees only the intents it triggers.
 */
package com.obralix.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.green.filemanager.R;
import com.obralix.filemanager.controller.storage.SdCardPermissionUtils;
import com.obralix.filemanager.sendanywhere.SendAnyWhereService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

public class SendAnywhereTest extends AppTestCase {
    private File sent;

    @Before
    public void start() throws Exception {
        sent = file("a.txt", "x");
        // startApp may queue services; the loop after it drains them so the intent checks in
        // runSend and the assertNull see only what the test started.
        startApp();
        while (shadowOf(app).getNextStartedService() != null) ;
    }

    /** Runs the service the app started; returns the "generating key" dialog, closed by the answer. */
    private AlertDialog runSend() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals("send_start", intent.getAction());
        assertEquals(Arrays.asList(sent.getPath()), intent.getStringArrayListExtra("send_paths"));
        // Calls onStartCommand with flags 0 and start id 1; the dialog is looked up again each
        // time it is polled, and the null check comes first because it may not be shown yet.
        Robolectric.buildService(SendAnyWhereService.class, intent).create().startCommand(0, 1);
        waitFor(() -> generating() != null && !generating().isShowing());
        return generating();
    }

    /**
     * Searches every dialog shown so far for the generating message and returns null when there is
     * none; the cast assumes that every shown dialog is an AlertDialog.
     */
    private AlertDialog generating() {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (message((AlertDialog) dialog).equals(string(R.string.message_generating_key))) return (AlertDialog) dialog;
        }
        return null;
    }

    private static String message(AlertDialog dialog) {
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void sendShowsTheKeyToShareOrCopy() {
        popupAction("a.txt", R.id.action_send_anywhere);
        runSend();
        AlertDialog keyDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = message(keyDialog);
        assertTrue(text.matches(string(R.string.message_sendanywhere_key) + "\\d{6}"));
        // The key is the last six characters, matched as six digits after the message prefix.
        String key = text.substring(text.length() - 6);

        keyDialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(key, app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(string(R.string.msg_clipboard), ShadowToast.getTextOfLatestToast());
        keyDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The shared text is the whole message, prefix included, not only the key.
        Intent share = lastStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backgroundClosesTheDialogAndAFailedSendCancelsIt() {
        // Sending the storage folder starts no service, since the stub server only accepts
        // readable files.
        home().onSendAnywhere(Arrays.asList(SdCardPermissionUtils.toFileInfo(storage, app)));
        assertNull(shadowOf(app).getNextStartedService());

        // A bare "send_start" broadcast shows the generating dialog, and its positive button
        // closes it.
        app.sendBroadcast(new Intent("send_start"));
        idle();
        generating().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(generating().isShowing());

        // The reset clears the shown dialogs, so generating() finds only the new one. Deleting the
        // file before the service runs makes the key request fail, so the generating dialog stays
        // the latest and no key dialog follows.
        ShadowDialog.reset();
        home().onSendAnywhere(Arrays.asList(SdCardPermissionUtils.toFileInfo(sent, app)));
        sent.delete();
        AlertDialog cancelled = runSend();
        assertTrue(ShadowDialog.getLatestDialog() == cancelled);
    }

    @Test
    public void receiveSuccessReloadsAndTheBackgroundServiceWaitsIdle() throws Exception {
        file("b.jpg", "x");
        app.sendBroadcast(new Intent("receive_success"));
        waitFor(() -> text(R.id.tv_count_image).equals("1"));

        activity.startBackgroundService();
        assertEquals(SendAnyWhereService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
        runStartedServices();
        // After a real pause and an idle, no dialog may be showing: the background service waits
        // without opening one.
        Thread.sleep(100);
        idle();
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }
}

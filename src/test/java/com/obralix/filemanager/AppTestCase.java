package com.obralix.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.green.filemanager.R;
import com.obralix.filemanager.activities.main.MainActivity;
import com.obralix.filemanager.activities.main.home.HomeFragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Starts the app as a user does and waits for its background work. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected Application app;
    protected File storage;
    protected MainActivity activity;

    @Before
    public void setUpStorage() throws IOException {
        app = RuntimeEnvironment.getApplication();
        storage = Files.createTempDirectory("storage").toFile();
        useStorage(storage);
    }

    protected static void useStorage(File folder) {
        ShadowEnvironment.setExternalStorageDirectory(folder.getAbsoluteFile().toPath());
    }

    protected File file(String path, String text) throws IOException {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Launches MainActivity, answers the storage request with Allow and waits for the counts. */
    protected MainActivity startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        answerStorageRequest(true);
        waitForHome();
        return activity;
    }

    protected void answerStorageRequest(boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (allow) shadowOf(app).grantPermissions(request.requestedPermissions);
        int result = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        idle();
    }

    protected void waitForHome() {
        final TextView count = (TextView) activity.findViewById(R.id.tv_count_image);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count.getText().length() > 0;
            }
        });
    }

    protected HomeFragment home() {
        return (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, letting background threads finish. */
    protected static void waitFor(Callable<Boolean> condition) {
        try {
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
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(service.asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
        }
    }
}

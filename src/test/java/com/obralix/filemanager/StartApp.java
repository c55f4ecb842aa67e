/*
 * Runs as a single test, with native graphics and a 411x1100 dp screen so that drawing produces
 * real pixels of a phone-sized layout. The storage folder is set before startApp, and the main
 * looper is advanced by 500 ms so that delayed loading finishes before the counters are read. The
 * counters are then printed from two parallel arrays, the recent list is walked recursively for
 * its texts, and the decor view is drawn into a bitmap and saved as PNG.
 */
package com.obralix.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.green.filemanager.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts the app on the folder given as -Dstorage, prints what the home screen shows and saves it
 * as target/home.png. Run by the README's start command, not with the tests.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1100dp")
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        // The "storage" default is relative to the working directory; it is made absolute so that
        // the printed path is complete.
        storage = new File(System.getProperty("storage", "storage")).getAbsoluteFile();
        useStorage(storage);
        startApp();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        System.out.println("Home screen of " + storage);
        // Names and ids must stay in the same order and have the same length, because one index
        // walks both.
        String[] names = {"image", "audio", "video", "document", "app", "download", "compress", "favorites", "recycle bin"};
        int[] ids = {R.id.tv_count_image, R.id.tv_count_audio, R.id.tv_count_video, R.id.tv_count_document,
                R.id.tv_count_app, R.id.tv_count_download, R.id.tv_count_compress, R.id.tv_count_favorites,
                R.id.tv_count_recyclebin};
        for (int i = 0; i < ids.length; i++) System.out.println("  " + names[i] + " " + text(ids[i]));
        System.out.println("  internal storage " + text(R.id.tv_internal_storage));
        System.out.println("  recent files:");
        printTexts(activity.findViewById(R.id.rv_recent_file));

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must already exist, or FileOutputStream throws FileNotFoundException.
        File png = new File("target/home.png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(png)) {
            // For PNG the quality value is ignored, since the format is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    /**
     * Walks the tree depth-first and prints every TextView in layout order, so each recent row's
     * texts come out together.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView) System.out.println("    " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}

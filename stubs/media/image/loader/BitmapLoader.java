// Stand-in for the image loader library, which no registry serves: decodes the file with BitmapFactory
// (null when it holds no image).
package media.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapLoader {

    public BitmapLoader(Context context) {
    }

    public Bitmap loadBitmap(File file) {
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}

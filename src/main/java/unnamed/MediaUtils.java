package unnamed;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Build;

import java.io.File;

public class MediaUtils {
    public static boolean useScopedStorage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

    /**
     * Asks the media scanner to add a file written outside the MediaStore.
     */
    public static void scanFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}

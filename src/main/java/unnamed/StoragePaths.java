package unnamed;

import android.graphics.Color;
import android.os.Environment;

/**
 * Where the camera writes from Q on, and the colours the screens tint their icons with.
 */
public class StoragePaths {
    public static String baseRelativePath = Environment.DIRECTORY_DCIM + "/Photo Editor/";
    public static int tintColor = Color.WHITE;
    public static int mainColor = Color.WHITE;
    public static int toolbarIconTarget = Color.WHITE;
}

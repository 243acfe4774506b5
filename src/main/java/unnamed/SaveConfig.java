package unnamed;

import android.os.Environment;

/**
 * MediaStore folder of the saved results, the same folder the public-directory save uses.
 */
public class SaveConfig {
    public static String relativePath = Environment.DIRECTORY_PICTURES + "/Photo Editor/";
}

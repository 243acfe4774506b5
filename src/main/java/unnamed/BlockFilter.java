package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Black and white blocks: every pixel becomes black or white by its mean brightness.
 */
public class BlockFilter {
    public static Bitmap apply(Bitmap bitmap) {
        int[] pixels = PixelFilter.pixels(bitmap);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int mean = (Color.red(c) + Color.green(c) + Color.blue(c)) / 3;
            pixels[i] = mean >= 100 ? Color.argb(Color.alpha(c), 255, 255, 255) : Color.argb(Color.alpha(c), 0, 0, 0);
        }
        return PixelFilter.bitmap(pixels, bitmap);
    }
}

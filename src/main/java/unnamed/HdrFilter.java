/*
 * Each channel becomes 2c − blur + 10, using a radius-4 box blur. For example, c 150 and blur 120
 * give 190; flat areas only gain 10.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * HDR glow: local contrast raised by pushing each pixel away from its blurred surroundings.
 */
public class HdrFilter {
    public static Bitmap apply(Bitmap bitmap) {
        int[] pixels = PixelFilter.pixels(bitmap);
        int[] blurred = PixelFilter.boxBlur(pixels, bitmap.getWidth(), bitmap.getHeight(), 4);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i], b = blurred[i];
            pixels[i] = Color.argb(Color.alpha(c), PixelFilter.clamp(2 * Color.red(c) - Color.red(b) + 10),
                    PixelFilter.clamp(2 * Color.green(c) - Color.green(b) + 10), PixelFilter.clamp(2 * Color.blue(c) - Color.blue(b) + 10));
        }
        return PixelFilter.bitmap(pixels, bitmap);
    }
}

/*
 * Contrast is stretched 1.3 times around 128, then scaled by a factor that falls linearly from 1
 * at radius to 0 at the corners.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Lomo look: stronger contrast and a vignette that darkens everything beyond radius pixels from
 * the centre, down to black at the corners.
 */
public class LomoFilter {
    public static Bitmap apply(Bitmap bitmap, double radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = PixelFilter.pixels(bitmap);
        double cornerDistance = Math.hypot(width / 2.0, height / 2.0);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                double distance = Math.hypot(x - width / 2.0, y - height / 2.0);
                // For a 200x100 image with radius 50, the corner distance is 111.8, so a pixel 80
                // away gets 1 − 30 / 61.8 ≈ 0.51. The Math.max(1, ...) term keeps the divisor
                // positive when the radius reaches the corners.
                double scale = distance <= radius ? 1 : Math.max(0, 1 - (distance - radius) / Math.max(1, cornerDistance - radius));
                int c = pixels[i];
                pixels[i] = Color.argb(Color.alpha(c), contrast(Color.red(c), scale), contrast(Color.green(c), scale), contrast(Color.blue(c), scale));
            }
        }
        return PixelFilter.bitmap(pixels, bitmap);
    }

    private static int contrast(int value, double scale) {
        // For example, 200 becomes 221.6, then the vignette factor multiplies it.
        return PixelFilter.clamp(((value - 128) * 1.3 + 128) * scale);
    }
}

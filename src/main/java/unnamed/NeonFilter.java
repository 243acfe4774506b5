/*
 * Computes Sobel edge strengths with PixelFilter.edges and scales the given colour by each pixel's
 * strength, keeping the source alpha.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Neon: the image's edges glow in the colour (red, green, blue) on black.
 */
public class NeonFilter {
    public static Bitmap apply(Bitmap bitmap, int red, int green, int blue) {
        int[] pixels = PixelFilter.pixels(bitmap);
        int[] edges = PixelFilter.edges(pixels, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            // An edge strength of 128 or more gives the full colour, and lower strengths scale it
            // linearly, e.g. strength 64 turns red 200 into 100.
            double strength = Math.min(1, edges[i] / 128.0);
            pixels[i] = Color.argb(Color.alpha(pixels[i]), PixelFilter.clamp(red * strength), PixelFilter.clamp(green * strength), PixelFilter.clamp(blue * strength));
        }
        return PixelFilter.bitmap(pixels, bitmap);
    }
}

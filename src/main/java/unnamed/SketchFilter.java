package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Line sketch: dark strokes where the grey image has edges, white paper elsewhere.
 */
public class SketchFilter {
    public static Bitmap apply(Bitmap bitmap) {
        int[] pixels = PixelFilter.pixels(bitmap);
        int[] edges = PixelFilter.edges(pixels, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            int value = 255 - edges[i];
            pixels[i] = Color.argb(Color.alpha(pixels[i]), value, value, value);
        }
        return PixelFilter.bitmap(pixels, bitmap);
    }
}

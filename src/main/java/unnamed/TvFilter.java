package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Old television: every third row dark as a scan line, the others slightly washed out.
 */
public class TvFilter {
    public static Bitmap apply(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int[] pixels = PixelFilter.pixels(bitmap);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            double scale = (i / width) % 3 == 0 ? 0.4 : 0.9;
            pixels[i] = Color.argb(Color.alpha(c), PixelFilter.clamp(Color.red(c) * scale + 20),
                    PixelFilter.clamp(Color.green(c) * scale + 20), PixelFilter.clamp(Color.blue(c) * scale + 20));
        }
        return PixelFilter.bitmap(pixels, bitmap);
    }
}

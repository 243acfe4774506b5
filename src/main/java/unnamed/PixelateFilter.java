/*
 * Walks the image in steps of blockSize, sums each block's four channels in long values, and
 * overwrites the block in place with the truncated mean before moving to the next block.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Pixelation: each blockSize x blockSize square takes its mean colour.
 */
public class PixelateFilter {
    public static Bitmap apply(Bitmap bitmap, int blockSize) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = PixelFilter.pixels(bitmap);
        for (int top = 0; top < height; top += blockSize) {
            for (int left = 0; left < width; left += blockSize) {
                // Blocks on the right and bottom edges are cut to the image, e.g. width 10 with
                // blockSize 4 gives blocks 4, 4 and 2 columns wide.
                int right = Math.min(width, left + blockSize), bottom = Math.min(height, top + blockSize);
                long a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        int c = pixels[y * width + x];
                        a += Color.alpha(c);
                        r += Color.red(c);
                        g += Color.green(c);
                        b += Color.blue(c);
                        n++;
                    }
                }
                // n is the clipped block area, so a partial block averages only its own pixels;
                // alpha is averaged like the colours.
                int mean = Color.argb((int) (a / n), (int) (r / n), (int) (g / n), (int) (b / n));
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        pixels[y * width + x] = mean;
                    }
                }
            }
        }
        return PixelFilter.bitmap(pixels, bitmap);
    }
}

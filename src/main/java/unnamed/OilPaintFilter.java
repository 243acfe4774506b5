/*
 * Bins every pixel of a square window by grey level, keeping a count and red, green and blue sums
 * for each level, then writes the mean colour of the fullest bin. The count and sums arrays are
 * shared by all pixels and cleared before each one.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Oil paint: each pixel takes the mean colour of the most frequent of 20 brightness levels
 * within radius pixels around it.
 */
public class OilPaintFilter {
    public static Bitmap apply(Bitmap bitmap, int radius) {
        final int levels = 20;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = PixelFilter.pixels(bitmap);
        int[] result = new int[pixels.length];
        int[] count = new int[levels];
        int[][] sums = new int[levels][3];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                java.util.Arrays.fill(count, 0);
                for (int[] sum : sums) {
                    java.util.Arrays.fill(sum, 0);
                }
                // The window is clipped at the image borders, so border pixels see fewer
                // neighbours; with a radius of 0 or more the pixel itself is always counted, so
                // count[best] is at least 1.
                for (int ny = Math.max(0, y - radius); ny <= Math.min(height - 1, y + radius); ny++) {
                    for (int nx = Math.max(0, x - radius); nx <= Math.min(width - 1, x + radius); nx++) {
                        int c = pixels[ny * width + nx];
                        // Maps grey 0..255 onto levels 0..19, e.g. grey 255 gives 255*19/255 = 19
                        // and grey 13 gives 247/255 = 0.
                        int level = PixelFilter.grey(c) * (levels - 1) / 255;
                        count[level]++;
                        sums[level][0] += Color.red(c);
                        sums[level][1] += Color.green(c);
                        sums[level][2] += Color.blue(c);
                    }
                }
                int best = 0;
                for (int level = 1; level < levels; level++) {
                    // Strict comparison keeps the lowest level when two bins tie.
                    if (count[level] > count[best]) {
                        best = level;
                    }
                }
                // Integer division truncates each channel mean; alpha comes from the centre pixel,
                // not the window.
                result[y * width + x] = Color.argb(Color.alpha(pixels[y * width + x]),
                        sums[best][0] / count[best], sums[best][1] / count[best], sums[best][2] / count[best]);
            }
        }
        return PixelFilter.bitmap(result, bitmap);
    }
}

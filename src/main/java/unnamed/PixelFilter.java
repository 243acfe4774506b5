/*
 * Converts bitmaps to and from row-major ARGB int arrays and supplies shared maths: channel
 * clamping, a weighted grey value, a separable box blur and Sobel edge strength. A filter calls
 * pixels, transforms the array, then calls bitmap with the input as the size template.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Pixel-array helpers shared by the filter classes: each filter reads the input's pixels and
 * returns a new ARGB_8888 bitmap of the same size.
 */
final class PixelFilter {
    private PixelFilter() {
    }

    static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    static Bitmap bitmap(int[] pixels, Bitmap like) {
        return Bitmap.createBitmap(pixels, like.getWidth(), like.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * Clamps first and then truncates toward zero, so 12.9 becomes 12, -3 becomes 0 and 300.5
     * becomes 255.
     */
    static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, value));
    }

    static int grey(int color) {
        // The weights 30, 59 and 11 add up to 100, so white gives exactly 255 and the result stays
        // in 0..255.
        return (Color.red(color) * 30 + Color.green(color) * 59 + Color.blue(color) * 11) / 100;
    }

    /**
     * Box blur of the given radius, one pass per direction.
     */
    static int[] boxBlur(int[] pixels, int width, int height, int radius) {
        int[] horizontal = new int[pixels.length];
        int[] result = new int[pixels.length];
        // The first pass runs along rows (samples 1 apart, rows width apart); the second reuses
        // pass along columns by swapping the length and line count and both steps.
        pass(pixels, horizontal, width, height, radius, 1, width);
        pass(horizontal, result, height, width, radius, width, 1);
        return result;
    }

    /**
     * For each line starting at line*lineStep, averages all four channels over up to 2*radius+1
     * samples spaced step apart, clipped at the line ends.
     */
    private static void pass(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = in[base + k * step];
                    a += Color.alpha(c);
                    r += Color.red(c);
                    g += Color.green(c);
                    b += Color.blue(c);
                    n++;
                }
                // n counts only the samples actually taken, so pixels near a line end average
                // fewer values; the division truncates.
                out[base + i * step] = Color.argb(a / n, r / n, g / n, b / n);
            }
        }
    }

    /**
     * Gradient strength of the grey image at each pixel (Sobel), 0..255.
     */
    static int[] edges(int[] pixels, int width, int height) {
        int[] grey = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            grey[i] = grey(pixels[i]);
        }
        int[] result = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Border pixels reuse themselves in place of the missing neighbour, so a flat
                // image gives gx = gy = 0 even at the edges.
                int xm = Math.max(0, x - 1), xp = Math.min(width - 1, x + 1);
                int ym = Math.max(0, y - 1), yp = Math.min(height - 1, y + 1);
                int gx = grey[ym * width + xp] + 2 * grey[y * width + xp] + grey[yp * width + xp]
                        - grey[ym * width + xm] - 2 * grey[y * width + xm] - grey[yp * width + xm];
                int gy = grey[yp * width + xm] + 2 * grey[yp * width + x] + grey[yp * width + xp]
                        - grey[ym * width + xm] - 2 * grey[ym * width + x] - grey[ym * width + xp];
                // The magnitude can reach about 1442 (1020 in each direction) and is clipped to
                // 255.
                result[y * width + x] = clamp(Math.sqrt(gx * gx + gy * gy));
            }
        }
        return result;
    }
}

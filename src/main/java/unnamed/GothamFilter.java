/*
 * Each channel is mixed 80 percent grey and 20 percent its own value, stretched 1.4 times around
 * 128 and shifted: red -10, blue +25. For example, grey 100 and red 200 give 106.8 before
 * clamping.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Gotham: mostly desaturated, high contrast and cold blue.
 */
public class GothamFilter {
    public static Bitmap apply(Bitmap bitmap) {
        int[] pixels = PixelFilter.pixels(bitmap);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int grey = PixelFilter.grey(c);
            pixels[i] = Color.argb(Color.alpha(c), tone(grey, Color.red(c), -10), tone(grey, Color.green(c), 0), tone(grey, Color.blue(c), 25));
        }
        return PixelFilter.bitmap(pixels, bitmap);
    }

    private static int tone(int grey, int value, int shift) {
        double mixed = grey * 0.8 + value * 0.2;
        return PixelFilter.clamp((mixed - 128) * 1.4 + 128 + shift);
    }
}

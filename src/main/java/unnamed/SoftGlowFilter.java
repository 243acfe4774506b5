/*
 * Blurs a copy of the pixels with PixelFilter.boxBlur at radius 6, then moves each channel of each
 * pixel toward the screen blend of itself and its blurred value. The source alpha is kept.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Soft glow: a blurred copy screened over the image, its strength given by brightness (0..1).
 */
public class SoftGlowFilter {
    public static Bitmap apply(Bitmap bitmap, double brightness) {
        int[] pixels = PixelFilter.pixels(bitmap);
        int[] blurred = PixelFilter.boxBlur(pixels, bitmap.getWidth(), bitmap.getHeight(), 6);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i], b = blurred[i];
            pixels[i] = Color.argb(Color.alpha(c), screen(Color.red(c), Color.red(b), brightness),
                    screen(Color.green(c), Color.green(b), brightness), screen(Color.blue(c), Color.blue(b), brightness));
        }
        return PixelFilter.bitmap(pixels, bitmap);
    }

    private static int screen(int base, int glow, double brightness) {
        // Screen never darkens: base 100 with glow 200 gives 255 - 155*55/255 ≈ 221.6, and
        // brightness 0.5 then yields 100 + 121.6*0.5 ≈ 160.8, truncated to 160.
        double screened = 255 - (255 - base) * (255 - glow) / 255.0;
        return PixelFilter.clamp(base + (screened - base) * brightness);
    }
}

package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers shared by the screens: saving to a file, scaling, blurring and the two sketch
 * effects, plus the release checks the screens read.
 */
public class SaveHelper {
    public static boolean isQOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    // file:// URIs may only leave the app before Nougat
    public static boolean useFileUri = Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    public static boolean useColorFilterInstance = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    // Resources.getDrawable(int, Theme) exists from Lollipop on
    public static boolean hasModernApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    /**
     * Scales the bitmap so that its longer side is size pixels.
     */
    public static Bitmap createThumbnail(Bitmap bitmap, int size) {
        return scaleBitmap(bitmap, size);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int maxSize) {
        float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Writes PNG for a ".png" name and JPEG otherwise. Returns false when the file can't be written.
     */
    public static boolean saveBitmap(File file, Bitmap bitmap) {
        Bitmap.CompressFormat format = file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, outputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Nearest-neighbour resize of a row-major pixel array from w1 x h1 to w2 x h2.
     */
    public static int[] resizePixels(int[] pixels, int w1, int h1, int w2, int h2) {
        int[] temp = new int[w2 * h2];
        for (int y = 0; y < h2; y++) {
            int sourceRow = (y * h1 / h2) * w1;
            for (int x = 0; x < w2; x++) {
                temp[y * w2 + x] = pixels[sourceRow + x * w1 / w2];
            }
        }
        return temp;
    }

    /**
     * Gaussian blur of in into out (same size) with RenderScript; the radius is kept in 1..25.
     */
    public static void blur(Bitmap in, Bitmap out, int radius, RenderScript renderScript) {
        Allocation input = Allocation.createFromBitmap(renderScript, in);
        Allocation output = Allocation.createFromBitmap(renderScript, out);
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        script.setRadius(Math.max(1, Math.min(25, radius)));
        script.setInput(input);
        script.forEach(output);
        output.copyTo(out);
    }

    public static void blurBitmap(Bitmap in, Bitmap out, int radius, RenderScript renderScript) {
        blur(in, out, radius, renderScript);
    }

    /**
     * Pencil sketch: the grey image colour-dodged with its blurred negative.
     */
    public static Bitmap sketch(Bitmap bitmap, Context context) {
        return dodgeSketch(bitmap, context, false);
    }

    /**
     * Coloured pencil sketch: the photo's colours dodged with the blurred grey negative.
     */
    public static Bitmap sketchVariant(Bitmap bitmap, Context context) {
        return dodgeSketch(bitmap, context, true);
    }

    private static Bitmap dodgeSketch(Bitmap bitmap, Context context, boolean keepColour) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] negative = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int grey = 255 - PixelFilter.grey(pixels[i]);
            negative[i] = Color.rgb(grey, grey, grey);
        }
        Bitmap inverted = Bitmap.createBitmap(negative, width, height, Bitmap.Config.ARGB_8888);
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blur(inverted, blurred, 10, RenderScript.create(context));
        int[] blurredPixels = new int[pixels.length];
        blurred.getPixels(blurredPixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int blend = Color.red(blurredPixels[i]);
            if (keepColour) {
                pixels[i] = Color.argb(Color.alpha(pixels[i]), FilterEngine.levelAdjust(Color.red(pixels[i]), blend),
                        FilterEngine.levelAdjust(Color.green(pixels[i]), blend), FilterEngine.levelAdjust(Color.blue(pixels[i]), blend));
            } else {
                int value = FilterEngine.levelAdjust(PixelFilter.grey(pixels[i]), blend);
                pixels[i] = Color.argb(Color.alpha(pixels[i]), value, value, value);
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}

package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.IOException;
import java.io.InputStream;

/**
 * Applies the curve files of res/raw. A file holds one line per channel, "r", "g" or "b",
 * followed by input,output control points in 0..255; between points the curve is linear.
 * applyCurves maps each channel through its curve; applyLookup builds the same table and then
 * the brightness and contrast set by setAdjustments. prepare and process do the same with the
 * colours reduced to setBitDepth bits per pixel. The adjustments serve the next table built only:
 * applyLookup and prepare set them back to neutral.
 */
public class LutProcessor {
    public Context context;
    public float brightness = 1f;
    public float contrast = 1f;
    public int bitDepth = 24;
    public int[][] preparedTables;

    public LutProcessor(Context context) {
        this.context = context;
    }

    public void setAdjustments(float brightness, float contrast) {
        this.brightness = brightness;
        this.contrast = contrast;
    }

    public void setBitDepth(int bitDepth) {
        this.bitDepth = bitDepth;
    }

    /**
     * Builds the tables process uses from the adjustments and the bit depth set last. Eight bits
     * keep 3 for red, 3 for green and 2 for blue.
     */
    public void prepare() {
        int[] bits = bitDepth >= 24 ? new int[]{8, 8, 8} : new int[]{(bitDepth + 1) / 3, (bitDepth + 1) / 3, bitDepth - 2 * ((bitDepth + 1) / 3)};
        preparedTables = new int[3][256];
        for (int channel = 0; channel < 3; channel++) {
            int levels = (1 << bits[channel]) - 1;
            for (int i = 0; i < 256; i++) {
                int adjusted = adjust(i);
                preparedTables[channel][i] = Math.round(Math.round(adjusted * levels / 255f) * 255f / levels);
            }
        }
        setAdjustments(1f, 1f);
    }

    public Bitmap process(Bitmap bitmap) {
        return map(bitmap, preparedTables);
    }

    public Bitmap applyCurves(Bitmap bitmap, int rawId) {
        return map(bitmap, readCurves(rawId));
    }

    public Bitmap applyLookup(Bitmap bitmap, int rawId) {
        int[][] tables = readCurves(rawId);
        for (int[] table : tables) {
            for (int i = 0; i < 256; i++) {
                table[i] = adjust(table[i]);
            }
        }
        setAdjustments(1f, 1f);
        return map(bitmap, tables);
    }

    /**
     * "r", "g" or "b" keeps only that channel, through its curve; "rr", "gg" or "bb" puts that
     * channel's curved value into all three channels.
     */
    public Bitmap applyChannelCurves(String channel, int rawId, Bitmap bitmap) {
        int index = "rgb".indexOf(channel.charAt(0));
        int[] table = readCurves(rawId)[index];
        boolean spread = channel.length() > 1;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int value = table[(pixels[i] >> (16 - 8 * index)) & 0xFF];
            int[] rgb = spread ? new int[]{value, value, value} : new int[3];
            rgb[index] = value;
            pixels[i] = Color.argb(Color.alpha(pixels[i]), rgb[0], rgb[1], rgb[2]);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    public final int adjust(int value) {
        int result = Math.round(((value - 127.5f) * contrast + 127.5f) * brightness);
        return Math.max(0, Math.min(255, result));
    }

    /**
     * Reads the three curves of a raw file into 256-entry tables; a channel the file leaves out
     * stays unchanged.
     */
    public int[][] readCurves(int rawId) {
        String text;
        try (InputStream inputStream = context.getResources().openRawResource(rawId)) {
            text = StreamUtils.readToString(inputStream);
        } catch (IOException e) {
            throw new IllegalStateException("Can't read curve file " + rawId, e);
        }
        int[][] tables = new int[3][];
        for (String line : text.split("\n")) {
            String[] parts = line.trim().split("\\s+");
            int channel = "rgb".indexOf(parts[0]);
            if (channel < 0 || parts[0].length() != 1) {
                continue;
            }
            int[] xs = new int[parts.length - 1];
            int[] ys = new int[parts.length - 1];
            for (int p = 1; p < parts.length; p++) {
                String[] point = parts[p].split(",");
                xs[p - 1] = Integer.parseInt(point[0]);
                ys[p - 1] = Integer.parseInt(point[1]);
            }
            tables[channel] = interpolate(xs, ys);
        }
        for (int channel = 0; channel < 3; channel++) {
            if (tables[channel] == null) {
                tables[channel] = interpolate(new int[]{0, 255}, new int[]{0, 255});
            }
        }
        return tables;
    }

    public static int[] interpolate(int[] xs, int[] ys) {
        int[] table = new int[256];
        int segment = 0;
        for (int i = 0; i < 256; i++) {
            while (segment < xs.length - 2 && i > xs[segment + 1]) {
                segment++;
            }
            if (xs.length == 1 || i <= xs[0]) {
                table[i] = ys[0];
            } else if (i >= xs[xs.length - 1]) {
                table[i] = ys[ys.length - 1];
            } else {
                float t = (i - xs[segment]) / (float) (xs[segment + 1] - xs[segment]);
                table[i] = Math.round(ys[segment] + t * (ys[segment + 1] - ys[segment]));
            }
        }
        return table;
    }

    private static Bitmap map(Bitmap bitmap, int[][] tables) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            pixels[i] = Color.argb(Color.alpha(color), tables[0][Color.red(color)], tables[1][Color.green(color)], tables[2][Color.blue(color)]);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}

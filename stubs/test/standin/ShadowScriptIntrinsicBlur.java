/*
 * Stand-in for the device's RenderScript runtime in the Robolectric runs: the intrinsic blur,
 * computed on the CPU as a separable Gaussian whose sigma follows the radius as the driver's does.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(ScriptIntrinsicBlur.class)
public class ShadowScriptIntrinsicBlur {
    private float radius = 5f;
    private Bitmap input;

    @Implementation
    protected static ScriptIntrinsicBlur create(RenderScript renderScript, Element element) {
        return Shadow.newInstanceOf(ScriptIntrinsicBlur.class);
    }

    @Implementation
    protected void setRadius(float radius) {
        // Any radius is kept, although ScriptIntrinsicBlur throws for one at or below zero or
        // above 25. Here a radius of zero leaves the image unchanged in forEach, and one of -1 or
        // less fails there when the kernel array is made.
        this.radius = radius;
    }

    @Implementation
    protected void setInput(Allocation allocation) {
        input = ((ShadowAllocation) Shadow.extract(allocation)).bitmap;
    }

    @Implementation
    protected void forEach(Allocation output) {
        Bitmap out = ((ShadowAllocation) Shadow.extract(output)).bitmap;
        int width = input.getWidth();
        int height = input.getHeight();
        int[] pixels = new int[width * height];
        input.getPixels(pixels, 0, width, 0, 0, width, height);
        int r = (int) Math.ceil(radius);
        double sigma = 0.4 * radius + 0.6;
        double[] kernel = new double[2 * r + 1];
        double sum = 0;
        for (int i = -r; i <= r; i++) {
            kernel[i + r] = Math.exp(-(i * i) / (2 * sigma * sigma));
            sum += kernel[i + r];
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        int[] horizontal = pass(pixels, width, height, kernel, true);
        out.setPixels(pass(horizontal, width, height, kernel, false), 0, width, 0, 0, width, height);
    }

    private static int[] pass(int[] in, int width, int height, double[] kernel, boolean horizontal) {
        int r = kernel.length / 2;
        int[] result = new int[in.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double a = 0, red = 0, green = 0, blue = 0;
                for (int k = -r; k <= r; k++) {
                    int sx = horizontal ? Math.max(0, Math.min(width - 1, x + k)) : x;
                    int sy = horizontal ? y : Math.max(0, Math.min(height - 1, y + k));
                    int c = in[sy * width + sx];
                    double w = kernel[k + r];
                    a += Color.alpha(c) * w;
                    red += Color.red(c) * w;
                    green += Color.green(c) * w;
                    blue += Color.blue(c) * w;
                }
                result[y * width + x] = Color.argb((int) Math.round(a), (int) Math.round(red), (int) Math.round(green), (int) Math.round(blue));
            }
        }
        return result;
    }
}

/*
 * Stand-in for GPUImage's pixelation filter, computed on the CPU: every block of pixel x pixel
 * takes the colour at its centre.
 */
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImagePixelationFilter extends GPUImageFilter {
    private float pixel = 1f;

    public void setPixel(float pixel) {
        this.pixel = pixel;
    }

    @Override
    public int[] apply(int[] pixels, int width, int height) {
        int block = Math.max(1, Math.round(pixel));
        int[] result = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            int sampleY = Math.min(height - 1, y / block * block + block / 2);
            for (int x = 0; x < width; x++) {
                int sampleX = Math.min(width - 1, x / block * block + block / 2);
                result[y * width + x] = pixels[sampleY * width + sampleX];
            }
        }
        return result;
    }
}

/*
 * Stand-in for GPUImage's base filter: the identity, computed on the CPU.
 */
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageFilter {
    public int[] apply(int[] pixels, int width, int height) {
        return pixels.clone();
    }
}

/*
 * Stand-in for GPUImage's swirl filter, computed on the CPU: within radius (a fraction of the
 * image) of the centre, each pixel is taken from a point turned about the centre by an angle that
 * grows towards the middle.
 */
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageSwirlFilter extends GPUImageFilter {
    private float angle = 1f;
    private float radius = 0.5f;

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    public int[] apply(int[] pixels, int width, int height) {
        int[] result = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double u = (x + 0.5) / width - 0.5;
                double v = (y + 0.5) / height - 0.5;
                double distance = Math.hypot(u, v);
                if (distance < radius) {
                    double percent = (radius - distance) / radius;
                    double theta = percent * percent * angle * 8.0;
                    double sin = Math.sin(theta), cos = Math.cos(theta);
                    double nu = u * cos - v * sin;
                    double nv = u * sin + v * cos;
                    u = nu;
                    v = nv;
                }
                int sx = (int) Math.max(0, Math.min(width - 1, (u + 0.5) * width));
                int sy = (int) Math.max(0, Math.min(height - 1, (v + 0.5) * height));
                result[y * width + x] = pixels[sy * width + sx];
            }
        }
        return result;
    }
}

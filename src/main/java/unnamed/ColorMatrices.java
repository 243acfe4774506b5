/*
 * Each call builds a new array, so a caller may change it without affecting later calls.
 */
package unnamed;

/**
 * 4x5 colour matrices in the row order android.graphics.ColorMatrix takes them: the R, G, B and A
 * coefficients of each output channel, then its offset in 0..255 units.
 */
public class ColorMatrices {
    /**
     * Each colour channel becomes 255 minus the weighted luminance, an inverted grey: white gives
     * 0 and black gives 255.
     */
    public static float[] xRay() {
        return new float[]{
                -0.3f, -0.59f, -0.11f, 0, 255,
                -0.3f, -0.59f, -0.11f, 0, 255,
                -0.3f, -0.59f, -0.11f, 0, 255,
                0, 0, 0, 1, 0};
    }

    /**
     * Red and blue trade places; green and alpha pass through unchanged.
     */
    public static float[] rgbToBgr() {
        return new float[]{
                0, 0, 1, 0, 0,
                0, 1, 0, 0, 0,
                1, 0, 0, 0, 0,
                0, 0, 0, 1, 0};
    }

    /**
     * Boosts each channel with rows summing to 1.4, then lowers it by the offset; mid grey 128
     * becomes about 155 in red and green.
     */
    public static float[] photoLumia() {
        return new float[]{
                1.3f, 0.05f, 0.05f, 0, -24,
                0.05f, 1.3f, 0.05f, 0, -24,
                0.05f, 0.05f, 1.2f, 0, -18,
                0, 0, 0, 1, 0};
    }

    public static float[] polaroid() {
        return new float[]{
                1.438f, -0.062f, -0.062f, 0, 0,
                -0.122f, 1.378f, -0.122f, 0, 0,
                -0.016f, -0.016f, 1.483f, 0, 0,
                0, 0, 0, 1, 0};
    }

    /**
     * The classic sepia weights: grey 100 becomes about 135, 120 and 94, warming and muting the
     * image.
     */
    public static float[] old() {
        return new float[]{
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0};
    }

    /**
     * Strong channel separation with per-channel shifts; green is pulled down by 70, which favours
     * reds and blues.
     */
    public static float[] technicolor() {
        return new float[]{
                1.91f, -0.85f, -0.09f, 0, 12,
                -0.31f, 1.77f, -0.11f, 0, -70,
                -0.23f, -0.75f, 1.85f, 0, 31,
                0, 0, 0, 1, 0};
    }

    public static float[] vintagePinhole() {
        return new float[]{
                0.63f, 0.32f, -0.04f, 0, 10,
                0.03f, 0.64f, 0.03f, 0, 7,
                0.05f, -0.09f, 0.52f, 0, 5,
                0, 0, 0, 1, 0};
    }

    public static float[] kodachrome() {
        return new float[]{
                1.13f, -0.4f, -0.04f, 0, 64,
                -0.16f, 1.08f, -0.05f, 0, 25,
                -0.17f, -0.56f, 1.6f, 0, 36,
                0, 0, 0, 1, 0};
    }
}

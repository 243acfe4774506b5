/*
 * Robolectric tests that build FilterEngine and LutProcessor on small synthetic bitmaps. They
 * check that filters return new bitmaps of the input size with changed pixels, and check exact
 * curve, adjustment, quantize and dodge values. They also check that running one filter does not
 * change the output of the lookup filters.
 */
package photo.effects.sketch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TreeSet;

import unnamed.FilterEngine;
import unnamed.LutProcessor;
import unnamed.SaveHelper;

@RunWith(RobolectricTestRunner.class)
public class FilterEngineTest {
    /**
     * LutProcessor reads the raw curve files through this context.
     */
    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns an engine ready to apply filters, with a 100-pixel preview of the original, e.g. 200
     * x 150 becomes 100 x 75.
     */
    FilterEngine engine(Bitmap original) {
        FilterEngine engine = new FilterEngine(context);
        engine.initFilters();
        engine.setOriginalBitmap(original);
        engine.setPreviewBitmap(SaveHelper.createThumbnail(original, 100));
        return engine;
    }

    /**
     * Walks a's dimensions only, so b must be at least as large.
     */
    static boolean samePixels(Bitmap a, Bitmap b) {
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Test
    public void everyFilterComputesANewBitmapOfTheSelectedSize() {
        Bitmap original = TestSupport.gradient(200, 150);
        FilterEngine engine = engine(original);
        // The first filter is expected to return the selected input bitmap itself, at preview and
        // at full size.
        assertTrue(engine.getFilters().size() > 100);
        assertSame(engine.previewBitmap, engine.getFilters().get(0).apply(true));
        assertSame(original, engine.getFilters().get(0).apply(false));
        for (boolean preview : new boolean[]{true, false}) {
            Bitmap input = engine.selectBitmap(preview);
            for (FilterEngine.Filter filter : engine.getFilters().subList(1, engine.getFilters().size())) {
                Bitmap result = filter.apply(preview);
                assertNotSame(filter.label, input, result);
                assertEquals(filter.label, input.getWidth(), result.getWidth());
                assertEquals(filter.label, input.getHeight(), result.getHeight());
                // Each later filter must give a new bitmap of the same size that differs from the
                // input in at least one pixel.
                assertFalse(filter.label + " left the image unchanged", samePixels(input, result));
            }
        }
        // Two lookup filters must not give the same image, which would happen if both read the
        // same curves.
        assertFalse(samePixels(filter(engine, "Color Boom").apply(true), filter(engine, "Nature").apply(true)));
    }

    @Test
    public void curvesAreReadPerChannelAndTheChannelSelectorsPickOne() {
        LutProcessor processor = new LutProcessor(context);
        int[][] none = processor.readCurves(R.raw.acvnone);
        int[][] boom = processor.readCurves(R.raw.color_boom);
        for (int i = 0; i < 256; i++) {
            // acvnone is expected to be the identity curve: every input maps to itself.
            assertEquals(i, none[0][i]);
        }
        // color_boom.txt: r 0,29 128,80 255,228
        assertEquals(29, boom[0][0]);
        assertEquals(80, boom[0][128]);
        assertEquals(228, boom[0][255]);
        // 64 lies halfway along the segment from 0 to 128, so t = 0.5 and 29 + 0.5*(80 - 29) =
        // 54.5, rounded to 55.
        assertEquals(55, boom[0][64]);
        assertEquals(17, boom[1][0]);

        Bitmap pixel = Bitmap.createBitmap(new int[]{Color.rgb(128, 0, 255)}, 1, 1, Bitmap.Config.ARGB_8888);
        // Red 128 goes through the r curve to 80; green 0 and blue 255 use the file's g and b
        // curves.
        assertEquals(Color.rgb(80, 17, 246), processor.applyCurves(pixel, R.raw.color_boom).getPixel(0, 0));
        // A one-letter selector keeps only that channel and zeroes the other two.
        assertEquals(Color.rgb(128, 0, 0), processor.applyChannelCurves("r", R.raw.acvnone, pixel).getPixel(0, 0));
        assertEquals(Color.rgb(0, 0, 255), processor.applyChannelCurves("b", R.raw.acvnone, pixel).getPixel(0, 0));
        // "gg" spreads green 0 into all three channels, giving black.
        assertEquals(Color.rgb(0, 0, 0), processor.applyChannelCurves("gg", R.raw.acvnone, pixel).getPixel(0, 0));
        // "rr" spreads the curved red, 80, into all three channels.
        assertEquals(Color.rgb(80, 80, 80), processor.applyChannelCurves("rr", R.raw.color_boom, pixel).getPixel(0, 0));
    }

    @Test
    public void lookupAddsTheAdjustmentsAndPrepareReducesTheBitDepth() {
        LutProcessor processor = new LutProcessor(context);
        Bitmap pixel = Bitmap.createBitmap(new int[]{Color.rgb(128, 0, 255)}, 1, 1, Bitmap.Config.ARGB_8888);
        // With neutral adjustments, a lookup through the identity curve leaves the pixel as it
        // was.
        assertEquals(Color.rgb(128, 0, 255), processor.applyLookup(pixel, R.raw.acvnone).getPixel(0, 0));
        processor.setAdjustments(0.8f, 1.3f);
        // (v - 127.5) * 1.3 + 127.5, then * 0.8, kept in 0..255
        assertEquals(Color.rgb(103, 0, 235), processor.applyLookup(pixel, R.raw.acvnone).getPixel(0, 0));
        // applyCurves never applies the adjustments, so it still gives the result checked earlier.
        assertEquals(Color.rgb(80, 17, 246), processor.applyCurves(pixel, R.raw.color_boom).getPixel(0, 0));
        processor.setBitDepth(8);
        // Eight bits split as 3, 3 and 2, so red can take at most 2^3 = 8 distinct values and blue
        // at most 4.
        processor.prepare();
        TreeSet<Integer> reds = new TreeSet<>();
        TreeSet<Integer> blues = new TreeSet<>();
        for (int v = 0; v < 256; v++) {
            reds.add(processor.preparedTables[0][v]);
            blues.add(processor.preparedTables[2][v]);
        }
        assertTrue(reds.size() <= 8);
        assertTrue(blues.size() <= 4);
    }

    @Test
    public void colorBoomAndCoffeeDoNotDependOnTheFilterRunBefore() {
        FilterEngine engine = engine(TestSupport.gradient(200, 150));
        FilterEngine.Filter[] lookups = {filter(engine, "Color Boom"), filter(engine, "Coffee")};
        Bitmap[] before = {lookups[0].apply(true), lookups[1].apply(true)};
        // Runs "Julia" and then "8 BIT" between repeats of the two lookups; each repeat must match
        // its first result.
        for (String previous : new String[]{"Julia", "8 BIT"}) {
            filter(engine, previous).apply(true);
            for (int i = 0; i < lookups.length; i++) {
                assertTrue(previous + " changed " + lookups[i].label, samePixels(before[i], lookups[i].apply(true)));
            }
        }
    }

    /**
     * Finds a filter by its label; a missing label fails the test with that label as the message.
     */
    static FilterEngine.Filter filter(FilterEngine engine, String label) {
        for (FilterEngine.Filter filter : engine.getFilters()) {
            if (filter.label.equals(label)) {
                return filter;
            }
        }
        throw new AssertionError(label);
    }

    @Test
    public void quantizeRoundsToStepsAndLevelAdjustDodges() {
        Bitmap original = Bitmap.createBitmap(new int[]{Color.rgb(100, 10, 255), Color.rgb(0, 40, 200)}, 2, 1, Bitmap.Config.ARGB_8888);
        FilterEngine engine = new FilterEngine(context);
        engine.setOriginalBitmap(original);
        Bitmap quantized = engine.quantize(32, false);
        assertEquals(Color.rgb(95, 0, 255), quantized.getPixel(0, 0));
        assertEquals(Color.rgb(0, 31, 191), quantized.getPixel(1, 0));

        // The expected values fit a colour dodge, e.g. 64*255/(255 - 127) = 127.5, rounded to 128.
        assertEquals(128, FilterEngine.levelAdjust(64, 127));
        // 100*255/(255 - 155) = 255, the top of the range.
        assertEquals(255, FilterEngine.levelAdjust(100, 155));
        // A blend of 255 must give white even for a value of 0.
        assertEquals(255, FilterEngine.levelAdjust(0, 255));
        assertEquals(0, FilterEngine.levelAdjust(0, 0));
    }

    @Test
    public void eightBitFallsBackToTheOriginalBelow95Pixels() {
        // A 90 x 60 image is below the 95-pixel limit, so "8 BIT" is expected to return its input
        // bitmap itself.
        Bitmap small = TestSupport.gradient(90, 60);
        FilterEngine engine = new FilterEngine(context);
        engine.initFilters();
        engine.setOriginalBitmap(small);
        engine.setPreviewBitmap(small);
        FilterEngine.Filter eightBit = filter(engine, "8 BIT");
        assertSame(small, eightBit.apply(true));
        engine.setOriginalBitmap(TestSupport.gradient(190, 140));
        Bitmap blocks = eightBit.apply(false);
        assertNotEquals(engine.originalBitmap, blocks);
        // 190 / 95 gives cells of 2 pixels, so neighbours in a cell are equal
        assertEquals(blocks.getPixel(0, 0), blocks.getPixel(1, 1));
        // The block image must keep the original's 190 x 140 size.
        assertArrayEquals(new int[]{190, 140}, new int[]{blocks.getWidth(), blocks.getHeight()});
    }
}

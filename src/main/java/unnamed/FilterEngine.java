/*
 * Keeps an ordered list of named image effects and renders any of them from one of two source
 * bitmaps, a preview and a full-size original. A caller sets both through setPreviewBitmap and
 * setOriginalBitmap, which also cache their sizes, then calls initFilters to append the color,
 * sketch and glitch groups after the entry the constructor adds. Each effect's apply takes a
 * preview flag and uses selectBitmap, selectWidth and selectHeight to read the matching bitmap and
 * size. It builds its result by a per-pixel loop, a ColorMatrix drawn through a Paint, a static
 * helper class or the single LutProcessor. That processor is shared by every effect that uses it,
 * so any setting one effect places on it is still there for the next call.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.renderscript.RenderScript;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import photo.effects.sketch.R;

public class FilterEngine {
    /**
     * Group codes stored in Filter.type: -1 for the untouched entry and 0, 1 and 2 for the color,
     * sketch and glitch groups. They are static but not final, so assigning one changes only the
     * type of filters created after the assignment.
     */
    public static int originalType = -1;
    public static int colorType = 0;
    public static int sketchType = 1;
    public static int glitchType = 2;

    /**
     * Held weakly so the engine does not keep the Context alive. get() returns null once the
     * Context has been collected, and Sketch 4, Sketch 6 and sketch pass that result on as is.
     */
    public WeakReference<Context> contextRef;
    /**
     * Built once in the constructor and shared by every lookup, curve and channel effect and by 8
     * BIT, so adjustments set by one call can reach the next.
     */
    public LutProcessor processor;
    /**
     * The two sources every apply chooses between. Effects other than Original read from the
     * chosen one and its cached size, so both need setting before those effects run on them.
     */
    public Bitmap originalBitmap;
    public Bitmap previewBitmap;
    /**
     * Cached by the setters and read through selectWidth and selectHeight. Assigning a bitmap
     * field directly leaves these at the old image's size, and every getPixels call then uses
     * those bounds.
     */
    public int originalWidth;
    public int originalHeight;
    public int previewWidth;
    public int previewHeight;
    /**
     * Filled in insertion order: Original sits at index 0 after construction, and the color,
     * sketch and glitch entries follow when initFilters runs. Nothing removes entries, so a second
     * initFilters call appends every group again.
     */
    public List<Filter> filters;

    /**
     * A named effect of the filter list that renders either the preview or the full-size bitmap.
     */
    public abstract class Filter {
        /**
         * Returned by toString, so converting a Filter to a string yields this text. Labels are
         * not unique, since Nature appears twice.
         */
        public String label;
        /**
         * One of the group codes above, copied at construction; later changes to the static codes
         * do not alter it.
         */
        public int type;
        /**
         * Stored for callers. In this class it is false only for the second Nature, Test, curve_1
         * to curve_5 and Neon.
         */
        public boolean previewable;

        public Filter(String filterLabel, int filterType, boolean isPreviewable) {
            label = filterLabel;
            type = filterType;
            previewable = isPreviewable;
        }

        @Override
        @NonNull
        public String toString() {
            return label;
        }

        /**
         * The default result is null, and every entry added in this class overrides it. Only Soft
         * Glow, Oil Paint and Neon read optionalArgs; the rest ignore them.
         */
        public Bitmap apply(boolean preview, Object... optionalArgs) {
            return null;
        }
    }

    /**
     * The context goes to LutProcessor directly but is kept here only through contextRef. After
     * construction the list holds just Original until initFilters runs.
     */
    public FilterEngine(Context context) {
        contextRef = new WeakReference<>(context);
        processor = new LutProcessor(context);
        filters = new ArrayList<>();

        //add tag for the original image to the filter list
        filters.add(new Filter("Original", originalType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                // Returns the stored bitmap itself rather than a new one, so a change to the
                // result's pixels is a change to the engine's source image.
                if (preview) {
                    return previewBitmap;
                }
                return originalBitmap;
            }
        });
    }

    /**
     * Caches the size along with the bitmap. A null argument throws NullPointerException at
     * getWidth before the size fields change, but only after previewBitmap has already been set to
     * null.
     */
    public void setPreviewBitmap(Bitmap original) {
        previewBitmap = original;
        previewWidth = previewBitmap.getWidth();
        previewHeight = previewBitmap.getHeight();
    }

    public void setOriginalBitmap(Bitmap original) {
        originalBitmap = original;
        originalWidth = originalBitmap.getWidth();
        originalHeight = originalBitmap.getHeight();
    }

    /**
     * Appends the three groups in this order, which fixes their positions in the list after
     * Original.
     */
    public void initFilters() {
        addColorFilters();
        addSketchFilters();
        addGlitchFilters();
    }

    public void addColorFilters() {

        filters.add(new Filter("Gray", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                // Saturation 0 maps every pixel to grey through a ColorMatrix drawn onto a new
                // ARGB_8888 bitmap.
                final Bitmap original = selectBitmap(preview);
                return ColorEffects.adjustSaturationCopy(original, selectWidth(preview), selectHeight(preview), 0);
            }
        });

        filters.add(new Filter("Block", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                final Bitmap original = selectBitmap(preview);
                return BlockFilter.apply(original);
            }
        });

        filters.add(new Filter("Bright", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                final Bitmap original = selectBitmap(preview);
                // Adds a fixed 50 to each color channel of the chosen source and caps it at 255
                // (see ColorEffects.brighten).
                return ColorEffects.brightenCopy(original, selectWidth(preview), selectHeight(preview));
            }
        });

        filters.add(new Filter("Sepia", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                final Bitmap original = selectBitmap(preview);
                // Replaces each pixel with its channel average plus a warm offset on red and green
                // (see ColorEffects.sepia).
                return ColorEffects.sepiaCopy(original, selectWidth(preview), selectHeight(preview));
            }
        });

        // Lomo
        filters.add(new Filter("Lomo", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                final Bitmap original = selectBitmap(preview);
                // The radius is half the width scaled to 95 percent. The cast to double comes
                // first, so no integer truncation occurs. Example: width 1000 gives 500 × 95 / 100
                // = 475, and width 1001 gives 475.475.
                return LomoFilter.apply(original, (double) selectWidth(preview) / 2 * 95 / 100);
            }
        });

        filters.add(new Filter("Kodachrome", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                // The matrix effects that follow each build a ColorMatrix from ColorMatrices and
                // draw the chosen source through it.
                return kodachrome(preview);
            }
        });

        filters.add(new Filter("Technicolor", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                return technicolor(preview);
            }
        });

        filters.add(new Filter("Vintage Pinhole", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                return vintagePinhole(preview);
            }
        });

        filters.add(new Filter("RGB to BGR", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                return rgbToBgr(preview);
            }
        });

        filters.add(new Filter("Metropolis", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                return metropolis(preview);
            }
        });

        filters.add(new Filter("Polaroid", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                return polaroid(preview);
            }
        });

        filters.add(new Filter("Old", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                return old(preview);
            }
        });

        filters.add(new Filter("Photo Lumia", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                return photoLumia(preview);
            }
        });


        filters.add(new Filter("Julia", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                // These values serve this lookup only; the shared processor is neutral after it.
                processor.setAdjustments(0.8f, 1.3f);
                return processor.applyLookup(selectBitmap(preview), R.raw.all172);
            }
        });

        filters.add(new Filter("Color Boom", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optional) {
                // Lookup entries pass a raw resource id to applyLookup, and curve entries below
                // pass one to applyCurves. Each entry only chooses the resource id and the source
                // bitmap; all further processing happens inside the processor.
                return processor.applyLookup(selectBitmap(preview), R.raw.color_boom);
            }
        });

        filters.add(new Filter("Nature", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                return processor.applyCurves(selectBitmap(preview), R.raw.nature);
            }
        });

        filters.add(new Filter("Cold", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optional) {
                return processor.applyCurves(selectBitmap(preview), R.raw.mothernature);
            }
        });

        filters.add(new Filter("Sky", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optional) {
                return processor.applyCurves(selectBitmap(preview), R.raw.sky);
            }
        });

        filters.add(new Filter("Blue Hue", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                return processor.applyCurves(selectBitmap(preview), R.raw.blue_hue);
            }
        });

        filters.add(new Filter("Trains", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                return processor.applyCurves(selectBitmap(preview), R.raw.trains);
            }
        });

        filters.add(new Filter("Fair", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optional) {
                return processor.applyCurves(selectBitmap(preview), R.raw.myfair);
            }
        });

        filters.add(new Filter("Old May", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optional) {
                return processor.applyCurves(selectBitmap(preview), R.raw.old_school_may);
            }
        });

        filters.add(new Filter("Pure Blue", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optional) {
                return processor.applyCurves(selectBitmap(preview), R.raw.new_2_fresh_blue);
            }
        });


        filters.add(new Filter("Fresh Blue", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optional) {
                return processor.applyCurves(selectBitmap(preview), R.raw.fresh_blue);
            }
        });

        filters.add(new Filter("Fogy Blue", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optional) {
                return processor.applyCurves(selectBitmap(preview), R.raw.fogy_blue);
            }
        });

        filters.add(new Filter("Old Blue", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                return processor.applyCurves(selectBitmap(preview), R.raw.oldhue);
            }
        });

        filters.add(new Filter("Country", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                return processor.applyCurves(selectBitmap(preview), R.raw.country);
            }
        });

        filters.add(new Filter("Cloud", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                return processor.applyCurves(selectBitmap(preview), R.raw.cloudnine);
            }
        });

        // HDR Glow
        filters.add(new Filter("HDR", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                final Bitmap original = selectBitmap(preview);
                return HdrFilter.apply(original);
            }
        });

        // Soft Glow

        filters.add(new Filter("Soft Glow", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                // The default strength used when no argument is given.
                final double brightness = 0.6;
                if (optionalArgs.length < 1) {
                    return SoftGlowFilter.apply(selectBitmap(preview), brightness);
                }
                // Casting an Object to double needs a boxed Double. An Integer passed here throws
                // ClassCastException.
                return SoftGlowFilter.apply(selectBitmap(preview), (double) optionalArgs[0]);
            }
        });

        filters.add(new Filter("TV", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                final Bitmap original = selectBitmap(preview);
                return TvFilter.apply(original);
            }
        });

        filters.add(new Filter("Gotham", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                final Bitmap source = selectBitmap(preview);
                return GothamFilter.apply(source);
            }
        });

        filters.add(new Filter("Coffee", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                final Bitmap source = selectBitmap(preview);
                return processor.applyLookup(source, R.raw.coffee);
            }
        });

        filters.add(new Filter("Pure Moon", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                final Bitmap source = selectBitmap(preview);
                return processor.applyCurves(source, R.raw.curves01);
            }
        });

        filters.add(new Filter("Midnight", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                final Bitmap source = selectBitmap(preview);
                return processor.applyCurves(source, R.raw.curves02);
            }
        });

        filters.add(new Filter("Full Moon", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                final Bitmap source = selectBitmap(preview);
                return processor.applyCurves(source, R.raw.curves03);
            }
        });

        filters.add(new Filter("Breeze", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                final Bitmap source = selectBitmap(preview);
                return processor.applyCurves(source, R.raw.breeze);
            }
        });

        filters.add(new Filter("Frozen", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                final Bitmap source = selectBitmap(preview);
                return processor.applyCurves(source, R.raw.frozen);
            }
        });

        filters.add(new Filter("Golder Hour", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                final Bitmap source = selectBitmap(preview);
                return processor.applyCurves(source, R.raw.goldenhour);
            }
        });

        filters.add(new Filter("Greenery", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                final Bitmap source = selectBitmap(preview);
                return processor.applyCurves(source, R.raw.greenery);
            }
        });

        filters.add(new Filter("Retro", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                final Bitmap source = selectBitmap(preview);
                return processor.applyCurves(source, R.raw.retro);
            }
        });

        filters.add(new Filter("Purple Haze", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                final Bitmap source = selectBitmap(preview);
                return processor.applyCurves(source, R.raw.purplehaze);
            }
        });

        filters.add(new Filter("Raging Mist", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                final Bitmap source = selectBitmap(preview);
                return processor.applyCurves(source, R.raw.ragingmist);
            }
        });

        filters.add(new Filter("Safari", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                final Bitmap source = selectBitmap(preview);
                return processor.applyCurves(source, R.raw.safari);
            }
        });

        filters.add(new Filter("Yellow Mist", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                final Bitmap source = selectBitmap(preview);
                return processor.applyCurves(source, R.raw.yellow);
            }
        });


        filters.add(new Filter("Underwater", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                final Bitmap source = selectBitmap(preview);
                return processor.applyCurves(source, R.raw.underwater);
            }
        });

        // Warm Embrace
        filters.add(new Filter("Warm Embrace", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                final Bitmap source = selectBitmap(preview);
                return processor.applyCurves(source, R.raw.warmembrace);
            }
        });

        filters.add(new Filter("Warm Kiss", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                final Bitmap source = selectBitmap(preview);
                return processor.applyCurves(source, R.raw.warmkiss);
            }
        });

        // Sunflower
        filters.add(new Filter("Sunflower", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                final Bitmap source = selectBitmap(preview);
                return processor.applyCurves(source, R.raw.sunflower);
            }
        });

        // Sunset
        filters.add(new Filter("Sunset", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                final Bitmap source = selectBitmap(preview);
                return processor.applyCurves(source, R.raw.sunset);
            }
        });

        filters.add(new Filter("Sunny", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                final Bitmap source = selectBitmap(preview);
                return processor.applyCurves(source, R.raw.sunny);
            }
        });

        filters.add(new Filter("Fall", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                final Bitmap source = selectBitmap(preview);
                return processor.applyCurves(source, R.raw.fall);
            }
        });

        filters.add(new Filter("Johnny", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                final Bitmap source = selectBitmap(preview);
                return processor.applyCurves(source, R.raw.johnny);
            }
        });

        // Uses the same label and resource as the earlier Nature entry; only previewable differs.
        // The two can be told apart by list position or by that flag, but not by label.
        filters.add(new Filter("Nature", colorType, false) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                final Bitmap source = selectBitmap(preview);
                return processor.applyCurves(source, R.raw.nature);
            }
        });

        filters.add(new Filter("Test", colorType, false) {
            @Override
            public Bitmap apply(boolean preview, Object... optional) {
                return processor.applyCurves(selectBitmap(preview), R.raw.test);
            }
        });

        filters.add(new Filter("curve_1", colorType, false) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                final Bitmap source = selectBitmap(preview);
                return processor.applyCurves(source, R.raw.curve_1);
            }
        });


        filters.add(new Filter("curve_2", colorType, false) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                final Bitmap source = selectBitmap(preview);
                return processor.applyCurves(source, R.raw.curve_2);
            }
        });

        filters.add(new Filter("curve_3", colorType, false) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                final Bitmap source = selectBitmap(preview);
                return processor.applyCurves(source, R.raw.curve_3);
            }
        });

        filters.add(new Filter("curve_4", colorType, false) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                final Bitmap source = selectBitmap(preview);
                return processor.applyCurves(source, R.raw.curve_4);
            }
        });

        filters.add(new Filter("curve_5", colorType, false) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                final Bitmap source = selectBitmap(preview);
                return processor.applyCurves(source, R.raw.curve_5);
            }
        });

        // Neon
        filters.add(new Filter("Neon", colorType, false) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                final Bitmap source = selectBitmap(preview);
                // With fewer than three arguments it falls back to 200, 50 and 100. With three or
                // more, the first three are cast to int, so each must be a boxed Integer or the
                // cast throws ClassCastException.
                if (optionalArgs.length < 3) {
                    return NeonFilter.apply(source, 200, 50, 100);
                }
                return NeonFilter.apply(source, (int) optionalArgs[0], (int) optionalArgs[1], (int) optionalArgs[2]);
            }
        });

        filters.add(new Filter("Pixels", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                final Bitmap source = selectBitmap(preview);
                // Block size passed to PixelateFilter; Pixels 2 uses 20.
                final int blockSize = 13;
                return PixelateFilter.apply(source, blockSize);
            }
        });

        filters.add(new Filter("Pixels 2", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                final Bitmap source = selectBitmap(preview);
                final int blockSize = 20;
                return PixelateFilter.apply(source, blockSize);
            }
        });


        //Add Color 8 BIT
        filters.add(new Filter("8 BIT", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optional) {
                try {
                    // The output is ARGB_8888 at the selected size, whatever the source's config.
                    Bitmap finalBitmap = Bitmap.createBitmap(selectWidth(preview), selectHeight(preview), Bitmap.Config.ARGB_8888);
                    // These setters change the single processor shared by every filter. prepare
                    // sets the adjustments back to neutral once its tables are built.
                    processor.setAdjustments(1.25f, 1.3f);
                    processor.setBitDepth(8);
                    processor.prepare();

                    // The source is first cut to 32 levels per channel by quantize and then passed
                    // through the processor prepared just above. Example: a channel of 200 becomes
                    // 191 before the processor sees it.
                    Bitmap focus = processor.process(quantize(32, preview));

                    // The width is split into 95 columns of cellSize pixels. Dividing the height
                    // by that size keeps the cells square.
                    // Example for 1900×1400: the cell is 20, giving 70 rows. The image is reduced
                    // to 95×70, enlarged ×10 to 950×700, then resized back to 1900×1400.
                    int cellSize = selectWidth(preview) / 95;
                    // A width below 95 makes cellSize 0, and this division throws
                    // ArithmeticException. A height below the cell size makes rowsNeeded 0, and
                    // createBitmap throws. Both cases end in the catch below.
                    int rowsNeeded = selectHeight(preview) / cellSize;

                    int[] srcColors = createPixelBuffer(preview);
                    // focus is read at the selected size, so it must be at least that large or
                    // getPixels throws, which the catch turns into the fallback.
                    focus.getPixels(srcColors, 0, selectWidth(preview), 0, 0, selectWidth(preview), selectHeight(preview));

                    // Shrinks the image to 95 columns by rowsNeeded rows, one pixel per cell.
                    int[] srcReduced = SaveHelper.resizePixels(srcColors, selectWidth(preview), selectHeight(preview), 95, rowsNeeded);

                    Bitmap src = Bitmap.createBitmap(95, rowsNeeded, focus.getConfig());
                    src.setPixels(srcReduced, 0, 95, 0, 0, 95, rowsNeeded);

                    // Filtering is off, so each reduced pixel becomes a hard-edged 10×10 block
                    // instead of being smoothed into its neighbours.
                    Bitmap scaled = Bitmap.createScaledBitmap(src, 95 * 10, rowsNeeded * 10, false);
                    int[] srcEnlarged = new int[scaled.getWidth() * scaled.getHeight()];
                    scaled.getPixels(srcEnlarged, 0, scaled.getWidth(), 0, 0, scaled.getWidth(), scaled.getHeight());
                    // Brings the block image back to the selected size. In the 1900×1400 example
                    // this stretches 950×700 by 2 in each direction.
                    srcEnlarged = SaveHelper.resizePixels(srcEnlarged, scaled.getWidth(), scaled.getHeight(), selectWidth(preview), selectHeight(preview));

                    finalBitmap.setPixels(srcEnlarged, 0, selectWidth(preview), 0, 0, selectWidth(preview), selectHeight(preview));
                    return finalBitmap;
                } catch (Exception e) {
                    // Any exception, including the zero-size cases above, gives back the full-size
                    // original even when preview was requested, so the caller may get a bitmap of
                    // the other size.
                    return originalBitmap;
                }

            }
        });

        // XRay
        filters.add(new Filter("X-Ray", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                return xRay(preview);
            }
        });

        // XRay Red
        filters.add(new Filter("X-Ray Red", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                // The zero factors clear green and blue, leaving only the scaled red channel;
                // alpha is kept.
                return scaleChannels(255, 0, 0, preview);
            }
        });

        // XRay Green
        filters.add(new Filter("X-Ray Green", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                return scaleChannels(0, 255, 0, preview);
            }
        });

        // XRay Blue
        filters.add(new Filter("X-Ray Blue", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                return scaleChannels(0, 0, 255, preview);
            }
        });

        // Sepia Green
        filters.add(new Filter("Sepia Green", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                // Each channel becomes the pixel's luminance plus 10 times that channel's factor.
                // Example: luminance 100 gives red (int) 108.8 = 108, green (int) 124.5 = 124 and
                // blue (int) 114.3 = 114.
                return offsetLuminance(10, .88, 2.45, 1.43, preview);
            }
        });

        // Sepia Blue
        filters.add(new Filter("Sepia Blue", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                // The same recipe with blue favoured: luminance 100 gives 112, 108 and 121.
                return offsetLuminance(10, 1.2, 0.87, 2.1, preview);
            }
        });

        // Red
        filters.add(new Filter("Red", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                // Offset 5 times factor 8 adds 40 to red only, so a luminance of 100 gives (140,
                // 100, 100).
                return sepiaTone(preview, 5, 8.0, 0.0, 0.0);
            }
        });

        // Green
        filters.add(new Filter("Green", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                // Red and green each gain 25 over the luminance while blue stays at it.
                return sepiaTone(preview, 5, 5.0, 5.0, 0.0);
            }
        });

        // Purple
        filters.add(new Filter("Purple", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                // Red and blue each gain 25 over the luminance while green stays at it.
                return sepiaTone(preview, 5, 5.0, 0.0, 5.0);
            }
        });

        // Purple2
        filters.add(new Filter("Purple 2", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                // Offset 10 doubles the shift to 50 on red and blue: luminance 100 gives (150,
                // 100, 150).
                return sepiaTone(preview, 10, 5.0, 0.0, 5.0);
            }
        });

        filters.add(new Filter("Tint 60", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                // Rotates each pixel's chroma by 60 degrees. Greys are left unchanged at any angle
                // (see hueRotate).
                return hueRotate(60, preview);
            }
        });

        filters.add(new Filter("Tint 120", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                return hueRotate(120, preview);
            }
        });

        filters.add(new Filter("Tint 180", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                return hueRotate(180, preview);
            }
        });

        filters.add(new Filter("Tint 240", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                return hueRotate(240, preview);
            }
        });

        filters.add(new Filter("Sheding Cyan", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                final Bitmap source = selectBitmap(preview);
                // ANDing with this mask clears the red bits and keeps alpha, green and blue.
                // Example: 0xFF336699 becomes 0xFF006699.
                return ColorEffects.applyMaskCopy(source, selectWidth(preview), selectHeight(preview), 0xFF00FFFF);
            }
        });

        filters.add(new Filter("Sheding Yellow", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                final Bitmap source = selectBitmap(preview);
                // Clears the blue bits, keeping alpha, red and green.
                return ColorEffects.applyMaskCopy(source, selectWidth(preview), selectHeight(preview), 0xFFFFFF00);
            }
        });

        filters.add(new Filter("Sheding Green", colorType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                final Bitmap source = selectBitmap(preview);
                // Keeps alpha and green only.
                return ColorEffects.applyMaskCopy(source, selectWidth(preview), selectHeight(preview), 0xFF00FF00);
            }
        });
    }

    /**
     * The sketch group holds three radius steps of the local sketch pipeline, two SaveHelper
     * variants, a SketchFilter entry, oil paint and four quantize depths.
     */
    public void addSketchFilters() {

        // Sketch
        filters.add(new Filter("Sketch 1", sketchType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                float radius = 5f;
                return sketch(radius, preview);
            }
        });

        // More Sketchy
        filters.add(new Filter("Sketch 2", sketchType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                float radius = 15f;
                return sketch(radius, preview);
            }
        });

        // Even More Sketchy
        filters.add(new Filter("Sketch 3", sketchType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                float radius = 25f;
                return sketch(radius, preview);
            }
        });

        filters.add(new Filter("Sketch 4", sketchType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                // Passes contextRef.get() as is, which is null once the Context has been
                // collected.
                return SaveHelper.sketch(selectBitmap(preview), contextRef.get());
            }
        });

        filters.add(new Filter("Sketch 5", sketchType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                return SketchFilter.apply(selectBitmap(preview));
            }
        });

        filters.add(new Filter("Sketch 6", sketchType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                return SaveHelper.sketchVariant(selectBitmap(preview), contextRef.get());
            }
        });

        filters.add(new Filter("Oil Paint", sketchType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                // The default radius when no argument is passed. A supplied one must be a boxed
                // Integer for the int cast to succeed.
                final int radius = 5;
                if (optionalArgs.length < 1) {
                    return OilPaintFilter.apply(selectBitmap(preview), radius);
                }
                return OilPaintFilter.apply(selectBitmap(preview), (int) optionalArgs[0]);
            }
        });

        filters.add(new Filter("Color Depth 8", sketchType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                // Quantizes each channel in steps of 8, giving the levels 0, 7, 15 and so on up to
                // 255.
                return quantize(8, preview);
            }
        });

        filters.add(new Filter("Color Depth 16", sketchType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                // Step 16 gives the levels 0, 15, 31 and so on up to 255.
                return quantize(16, preview);
            }
        });

        filters.add(new Filter("Color Depth 32", sketchType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                return quantize(32, preview);
            }
        });

        filters.add(new Filter("Color Depth 64", sketchType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optionalArgs) {
                // Step 64 leaves five levels: 0, 63, 127, 191 and 255.
                return quantize(64, preview);
            }
        });
    }


    /**
     * Thirty entries, one for each pairing of five curve resources with the channel codes "r",
     * "g", "b", "rr", "gg" and "bb". applyChannelCurves takes the code, the resource id and the
     * selected bitmap, in that order, unlike applyCurves.
     */
    public void addGlitchFilters() {

        //Add Channel Glitch Red
        filters.add(new Filter("Glitch 1", glitchType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optional) {
                return processor.applyChannelCurves("r", R.raw.acvnone, selectBitmap(preview));
            }
        });

        //Add Channel Glitch Green
        filters.add(new Filter("Glitch 2", glitchType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optional) {
                return processor.applyChannelCurves("g", R.raw.acvnone, selectBitmap(preview));
            }
        });

        //Add Channel Glitch Blue
        filters.add(new Filter("Glitch 3", glitchType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optional) {
                return processor.applyChannelCurves("b", R.raw.acvnone, selectBitmap(preview));
            }
        });

        //Add Channel Glitch rr
        filters.add(new Filter("Glitch 4", glitchType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optional) {
                return processor.applyChannelCurves("rr", R.raw.acvnone, selectBitmap(preview));
            }
        });

        //Add Channel Glitch gg
        filters.add(new Filter("Glitch 5", glitchType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optional) {
                return processor.applyChannelCurves("gg", R.raw.acvnone, selectBitmap(preview));
            }
        });

        //Add Channel Glitch bb
        filters.add(new Filter("Glitch 6", glitchType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optional) {
                return processor.applyChannelCurves("bb", R.raw.acvnone, selectBitmap(preview));
            }
        });

        //Add Channel Glitch Moth Red
        filters.add(new Filter("Glitch 7", glitchType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optional) {
                return processor.applyChannelCurves("r", R.raw.acvmoth, selectBitmap(preview));
            }
        });

        //Add Channel Glitch Moth Green
        filters.add(new Filter("Glitch 8", glitchType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optional) {
                return processor.applyChannelCurves("g", R.raw.acvmoth, selectBitmap(preview));
            }
        });

        //Add Channel Glitch Moth Blue
        filters.add(new Filter("Glitch 9", glitchType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optional) {
                return processor.applyChannelCurves("b", R.raw.acvmoth, selectBitmap(preview));
            }
        });

        //Add Channel Glitch Moth rr
        filters.add(new Filter("Glitch 10", glitchType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optional) {
                return processor.applyChannelCurves("rr", R.raw.acvmoth, selectBitmap(preview));
            }
        });

        //Add Channel Glitch Moth gg
        filters.add(new Filter("Glitch 11", glitchType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optional) {
                return processor.applyChannelCurves("gg", R.raw.acvmoth, selectBitmap(preview));
            }
        });

        //Add Channel Glitch Moth bb
        filters.add(new Filter("Glitch 12", glitchType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optional) {
                return processor.applyChannelCurves("bb", R.raw.acvmoth, selectBitmap(preview));
            }
        });

        //Add Channel Glitch Cold Red
        filters.add(new Filter("Glitch 13", glitchType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optional) {
                return processor.applyChannelCurves("r", R.raw.acvcold, selectBitmap(preview));
            }
        });

        //Add Channel Glitch Cold Green
        filters.add(new Filter("Glitch 14", glitchType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optional) {
                return processor.applyChannelCurves("g", R.raw.acvcold, selectBitmap(preview));
            }
        });

        //Add Channel Glitch Cold Blue
        filters.add(new Filter("Glitch 15", glitchType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optional) {
                return processor.applyChannelCurves("b", R.raw.acvcold, selectBitmap(preview));
            }
        });

        //Add Channel Glitch Cold rr
        filters.add(new Filter("Glitch 16", glitchType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optional) {
                return processor.applyChannelCurves("rr", R.raw.acvcold, selectBitmap(preview));
            }
        });

        //Add Channel Glitch Cold gg
        filters.add(new Filter("Glitch 17", glitchType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optional) {
                return processor.applyChannelCurves("gg", R.raw.acvcold, selectBitmap(preview));
            }
        });

        //Add Channel Glitch Cold bb
        filters.add(new Filter("Glitch 18", glitchType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optional) {
                return processor.applyChannelCurves("bb", R.raw.acvcold, selectBitmap(preview));
            }
        });


        //Add Channel Glitch Vintage Red
        filters.add(new Filter("Glitch 19", glitchType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optional) {
                return processor.applyChannelCurves("r", R.raw.acvvintage, selectBitmap(preview));
            }
        });

        //Add Channel Glitch Vintage Green
        filters.add(new Filter("Glitch 20", glitchType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optional) {
                return processor.applyChannelCurves("g", R.raw.acvvintage, selectBitmap(preview));
            }
        });

        //Add Channel Glitch Vintage Blue
        filters.add(new Filter("Glitch 21", glitchType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optional) {
                return processor.applyChannelCurves("b", R.raw.acvvintage, selectBitmap(preview));
            }
        });

        //Add Channel Glitch Vintage rr
        filters.add(new Filter("Glitch 22", glitchType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optional) {
                return processor.applyChannelCurves("rr", R.raw.acvvintage, selectBitmap(preview));
            }
        });

        //Add Channel Glitch Vintage gg
        filters.add(new Filter("Glitch 23", glitchType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optional) {
                return processor.applyChannelCurves("gg", R.raw.acvvintage, selectBitmap(preview));
            }
        });

        //Add Channel Glitch Vintage bb
        filters.add(new Filter("Glitch 24", glitchType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optional) {
                return processor.applyChannelCurves("bb", R.raw.acvvintage, selectBitmap(preview));
            }
        });

        //Add Channel Glitch Aurora Red
        filters.add(new Filter("Glitch 25", glitchType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optional) {
                return processor.applyChannelCurves("r", R.raw.acvaurora, selectBitmap(preview));
            }
        });

        //Add Channel Glitch Aurora Green
        filters.add(new Filter("Glitch 26", glitchType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optional) {
                return processor.applyChannelCurves("g", R.raw.acvaurora, selectBitmap(preview));
            }
        });

        //Add Channel Glitch Aurora Blue
        filters.add(new Filter("Glitch 27", glitchType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optional) {
                return processor.applyChannelCurves("b", R.raw.acvaurora, selectBitmap(preview));
            }
        });

        //Add Channel Glitch Aurora rr
        filters.add(new Filter("Glitch 28", glitchType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optional) {
                return processor.applyChannelCurves("rr", R.raw.acvaurora, selectBitmap(preview));
            }
        });

        //Add Channel Glitch Aurora gg
        filters.add(new Filter("Glitch 29", glitchType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optional) {
                return processor.applyChannelCurves("gg", R.raw.acvaurora, selectBitmap(preview));
            }
        });

        //Add Channel Glitch Aurora bb
        filters.add(new Filter("Glitch 30", glitchType, true) {
            @Override
            public Bitmap apply(boolean preview, Object... optional) {
                return processor.applyChannelCurves("bb", R.raw.acvaurora, selectBitmap(preview));
            }
        });
    }

    /**
     * Works with selectBitmap: the flag picks the preview or the original fields, and these
     * methods return cached values rather than asking the bitmap.
     */
    public final int selectHeight(boolean preview) {
        return preview ? previewHeight : originalHeight;
    }

    public final int selectWidth(boolean preview) {
        return preview ? previewWidth : originalWidth;
    }

    /**
     * Returns the live list, so a caller that adds or removes entries changes what the engine
     * holds.
     */
    public List<Filter> getFilters() {
        return filters;
    }

    /**
     * Returns null for whichever source has not been set yet, and the pixel methods then fail at
     * their first use of the bitmap.
     */
    public final Bitmap selectBitmap(boolean preview) {
        return preview ? previewBitmap : originalBitmap;
    }

    /**
     * An empty bitmap matching the chosen source's config and cached size, used as the target of
     * the per-pixel and color-matrix methods.
     */
    public final Bitmap createBlankBitmap(boolean preview) {
        Bitmap bitmap = selectBitmap(preview);
        // The config is read from the chosen source; only the size comes from the cached fields.
        Bitmap.Config bitmapConfig = bitmap.getConfig();
        return Bitmap.createBitmap(selectWidth(preview), selectHeight(preview), bitmapConfig);
    }

    /**
     * One int per pixel of the selected size, in the row-major order that getPixels fills when the
     * stride equals the width.
     */
    public final int[] createPixelBuffer(boolean preview) {
        return new int[selectWidth(preview) * selectHeight(preview)];
    }

    /**
     * Draws the chosen source at the origin through a Paint carrying the filter, so every pixel
     * passes through the matrix once. The result has the source's config and the cached size.
     */
    public final Bitmap applyColorFilter(ColorFilter filter, boolean preview) {
        // Create a new bitmap with the same settings as the original
        Bitmap manipulatedBitmap = createBlankBitmap(preview);

        // Create a new Canvas and Paint
        Canvas canvas = new Canvas(manipulatedBitmap);
        Paint paint = new Paint();

        // Apply the ColorFilter to the Paint
        paint.setColorFilter(filter);

        // Draw the original image onto the canvas using the Paint
        canvas.drawBitmap(selectBitmap(preview), 0f, 0f, paint);

        return manipulatedBitmap;
    }

    /**
     * Inverts the colors of the image.
     *
     * @return The inverted image.
     */
    public final Bitmap invert(Bitmap bitmap) {

        // Maps each of red, green and blue to 255 minus itself and keeps alpha; a channel of 200
        // becomes 55.
        ColorMatrix colorMatrix_Inverted =
                new ColorMatrix(new float[]{
                        -1, 0, 0, 0, 255,
                        0, -1, 0, 0, 255,
                        0, 0, -1, 0, 255,
                        0, 0, 0, 1, 0});

        ColorFilter invertFilter = new ColorMatrixColorFilter(colorMatrix_Inverted);

        // Always ARGB_8888, so the RGB_565 result of toGrayscale comes back in the same format as
        // the blur target.
        Bitmap bitmap_Inverted = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas_Inverted = new Canvas(bitmap_Inverted);
        Paint paint = new Paint();

        paint.setColorFilter(invertFilter);
        canvas_Inverted.drawBitmap(bitmap, 0, 0, paint);
        return bitmap_Inverted;
    }

    public final Bitmap xRay(boolean preview) {
        // Built fresh on each call from the array ColorMatrices supplies and drawn through
        // applyColorFilter. The same pattern serves the other matrix effects below.
        ColorFilter xRayFilter = new ColorMatrixColorFilter(new ColorMatrix(ColorMatrices.xRay()));
        return applyColorFilter(xRayFilter, preview);
    }

    public final Bitmap rgbToBgr(boolean preview) {
        ColorFilter rgbToBgrFilter = new ColorMatrixColorFilter(new ColorMatrix(ColorMatrices.rgbToBgr()));
        return applyColorFilter(rgbToBgrFilter, preview);
    }

    public final Bitmap metropolis(boolean preview) {
        // Unlike applyColorFilter, the target is always ARGB_8888.
        Bitmap metropolisBitmap = Bitmap.createBitmap(selectWidth(preview), selectHeight(preview), Bitmap.Config.ARGB_8888);
        ColorMatrix colorMatrix = new ColorMatrix(ColorMatrices.photoLumia());
        colorMatrix.setSaturation(0);
        float[] values = colorMatrix.getArray();
        // Raise the contrast of the RGB rows and shift their offsets down
        for (int row = 0; row < 3; row++) {
            int start = row * 5;
            for (int column = start; column < start + 3; column++) {
                values[column] *= 1.7f;
            }
            values[start + 4] += -19.250008f;
        }
        colorMatrix.set(values);
        ColorFilter metropolisFilter = new ColorMatrixColorFilter(colorMatrix);
        Canvas canvas = new Canvas(metropolisBitmap);
        Paint paint = new Paint();
        paint.setColorFilter(metropolisFilter);
        canvas.drawBitmap(selectBitmap(preview), 0f, 0f, paint);
        return metropolisBitmap;
    }

    public final Bitmap polaroid(boolean preview) {
        ColorFilter polaroidFilter = new ColorMatrixColorFilter(new ColorMatrix(ColorMatrices.polaroid()));
        return applyColorFilter(polaroidFilter, preview);
    }

    public final Bitmap old(boolean preview) {
        ColorFilter oldFilter = new ColorMatrixColorFilter(new ColorMatrix(ColorMatrices.old()));
        return applyColorFilter(oldFilter, preview);
    }

    public final Bitmap photoLumia(boolean preview) {
        ColorFilter photoLumiaFilter = new ColorMatrixColorFilter(new ColorMatrix(ColorMatrices.photoLumia()));
        return applyColorFilter(photoLumiaFilter, preview);
    }

    /**
     * Splits each pixel into a luma term and two chroma terms with integer weights and rotates the
     * chroma pair by degree in fixed point scaled by 256. It then rebuilds red, green and blue and
     * clamps each one.
     */
    public final Bitmap hueRotate(int degree, boolean preview) {

        int[] array = createPixelBuffer(preview);
        Bitmap displayBm = selectBitmap(preview);
        displayBm.getPixels(array, 0, selectWidth(preview), 0, 0, selectWidth(preview), selectHeight(preview));

        // Converts degrees to radians with pi rounded to 3.14159; sine and cosine are then scaled
        // by 256 and truncated. For 60 degrees this gives 221 and 128, and for 180 degrees it
        // gives 0 and -255.
        double valueH = (double) degree * 3.14159 / 180.0d;
        int sinVal = (int) (Math.sin(valueH) * 256.0d);
        int cosVal = (int) (Math.cos(valueH) * 256.0d);

        // Row-major walk. selectWidth and selectHeight are read again at each step but return the
        // same cached values throughout.
        for (int y = 0; y < selectHeight(preview); y++) {
            for (int x = 0; x < selectWidth(preview); x++) {
                int loc = selectWidth(preview) * y + x;
                int red = (array[loc] >> 16) & 0xFF;
                int green = (array[loc] >> 8) & 0xFF;
                int blue = array[loc] & 0xFF;
                // For a grey pixel both chroma terms are 0 and ltmp equals the grey level. (100,
                // 100, 100) gives 0, 0 and 100, so greys pass through unchanged at any angle.
                int htmp = (red * 70 - green * 59 - blue * 11) / 100;
                int stmp = (red * -30 - green * 59 + blue * 89) / 100;
                int ltmp = (red * 30 + green * 59 + blue * 11) / 100;

                // Rotate the chroma components by the given angle
                int htmp2 = (sinVal * stmp + cosVal * htmp) / 256;
                // Dividing by 256 removes the fixed-point scale after the rotation.
                int stmp2 = (stmp * cosVal - htmp * sinVal) / 256;
                // Green is rebuilt from both rotated chroma terms, since only red and blue have a
                // term of their own.
                int mixed = (htmp2 * -51 - stmp2 * 19) / 100;

                red = htmp2 + ltmp;
                green = mixed + ltmp;
                blue = ltmp + stmp2;
                // Clamping keeps each channel in 0 to 255 before packing, so no channel spills
                // into its neighbour's byte.
                red = (red < 0) ? 0 : ((red > 255) ? 255 : red);
                green = (green < 0) ? 0 : ((green > 255) ? 255 : green);
                blue = (blue < 0) ? 0 : ((blue > 255) ? 255 : blue);

                // Alpha is forced to 255, so transparent areas of the source become opaque.
                array[loc] = blue | (0xFF000000 | red << 16 | green << 8);

            }
        }

        // The output comes from createBlankBitmap, so it keeps the source's config.
        Bitmap bitmap = createBlankBitmap(preview);
        bitmap.setPixels(array, 0, selectWidth(preview), 0, 0, selectWidth(preview), selectHeight(preview));
        return bitmap;
    }

    public final Bitmap technicolor(boolean preview) {
        ColorFilter technicolorFilter = new ColorMatrixColorFilter(new ColorMatrix(ColorMatrices.technicolor()));
        return applyColorFilter(technicolorFilter, preview);
    }

    public final Bitmap vintagePinhole(boolean preview) {
        ColorFilter vintagePinholeFilter = new ColorMatrixColorFilter(new ColorMatrix(ColorMatrices.vintagePinhole()));
        return applyColorFilter(vintagePinholeFilter, preview);
    }


    public final Bitmap kodachrome(boolean preview) {
        ColorFilter kodachromeFilter = new ColorMatrixColorFilter(new ColorMatrix(ColorMatrices.kodachrome()));
        return applyColorFilter(kodachromeFilter, preview);
    }

    /**
     * Multiplies each channel by its factor, truncates the product to int and keeps alpha. The
     * result has the source's config.
     */
    public final Bitmap scaleChannels(double redScale, double greenScale, double blueScale, boolean preview) {
        Bitmap scaledBitmap = createBlankBitmap(preview);
        int[] pixelArray = createPixelBuffer(preview);

        Bitmap selectedBitmap = selectBitmap(preview);
        selectedBitmap.getPixels(pixelArray, 0, selectWidth(preview), 0, 0, selectWidth(preview), selectHeight(preview));

        // Column-major walk. index is still y × width + x, so each pixel is visited exactly once
        // whatever the loop order.
        for (int x = 0; x < selectWidth(preview); x++) {
            for (int y = 0; y < selectHeight(preview); y++) {
                int index = y * selectWidth(preview) + x;

                int pixelColor = pixelArray[index];
                int alpha = Color.alpha(pixelColor);
                double red = Color.red(pixelColor);
                double green = Color.green(pixelColor);
                double blue = Color.blue(pixelColor);

                red *= redScale;
                green *= greenScale;
                blue *= blueScale;
                // Color.argb packs the four values into one int; the casts drop fractions toward
                // zero.
                pixelArray[index] = Color.argb(alpha, (int) red, (int) green, (int) blue);
            }
        }

        scaledBitmap.setPixels(pixelArray, 0, selectWidth(preview), 0, 0, selectWidth(preview), selectHeight(preview));
        return scaledBitmap;
    }

    /**
     * Each channel becomes the pixel's luminance plus offset times that channel's factor. Only the
     * upper bound is clamped, so the offset and factors are meant to be non-negative, and every
     * caller in this class passes such values.
     */
    public final Bitmap offsetLuminance(int offset, double redFactor, double greenFactor, double blueFactor, boolean preview) {
        // Create a new Bitmap for the modified image
        Bitmap modifiedBitmap = createBlankBitmap(preview);

        // Get an array of pixel colors from the input Bitmap
        int[] pixels = createPixelBuffer(preview);
        // Copies the chosen source into the row-major buffer, with a stride equal to the width.
        selectBitmap(preview).getPixels(pixels, 0, selectWidth(preview), 0, 0, selectWidth(preview), selectHeight(preview));

        // Process each pixel in the image
        for (int x = 0; x < selectWidth(preview); x++) {
            for (int y = 0; y < selectHeight(preview); y++) {
                int index = y * selectWidth(preview) + x;

                // Extract the color component values for the pixel
                int pixelColor = pixels[index];
                int alpha = Color.alpha(pixelColor);
                int red = Color.red(pixelColor);
                int green = Color.green(pixelColor);
                int blue = Color.blue(pixelColor);

                // Calculate the luminance value for the pixel
                int luminance = (int) (red * 0.3 + green * 0.59 + blue * 0.11);

                // Add the luminance offset to the color component values
                red = (int) (luminance + offset * redFactor);
                // Values above 255 are capped so the packed int keeps each channel within its own
                // byte.
                if (red > 255) {
                    red = 255;
                }

                green = (int) (luminance + offset * greenFactor);
                if (green > 255) {
                    green = 255;
                }

                blue = (int) (luminance + offset * blueFactor);
                if (blue > 255) {
                    blue = 255;
                }

                // Update the pixel color in the pixels array
                pixels[index] = Color.argb(alpha, red, green, blue);
            }
        }

        // Set the modified pixel colors to the output Bitmap
        modifiedBitmap.setPixels(pixels, 0, selectWidth(preview), 0, 0, selectWidth(preview), selectHeight(preview));

        // Return the modified Bitmap
        return modifiedBitmap;
    }

    /**
     * Gives the same per-pixel result as offsetLuminance by handing the chosen bitmap and cached
     * size to mixLuminance.
     */
    public final Bitmap sepiaTone(boolean preview, int offset, double redFactor, double greenFactor, double blueFactor) {
        return mixLuminance(selectBitmap(preview), selectWidth(preview), selectHeight(preview), offset, redFactor, greenFactor, blueFactor);
    }

    /**
     * The step must be positive, since 0 divides by zero. A power
     * of two no larger than 256, such as the callers' 8, 16, 32 and 64, keeps the top result at
     * 255. A larger step leaves fewer distinct values.
     */
    public final Bitmap quantize(int step, boolean preview) {
        Bitmap outputBitmap = createBlankBitmap(preview);

        int[] pixels = createPixelBuffer(preview);
        // A separate output array leaves the read buffer as it was while the loop runs.
        int[] outPixels = createPixelBuffer(preview);
        // Read from the chosen source at its cached size.
        selectBitmap(preview).getPixels(pixels, 0, selectWidth(preview), 0, 0, selectWidth(preview), selectHeight(preview));

        // Process each pixel in the image
        for (int x = 0; x < selectWidth(preview); x++) {
            for (int y = 0; y < selectHeight(preview); y++) {

                int index = y * selectWidth(preview) + x;

                // Extract the color component values for the pixel
                int pixelColor = pixels[index];
                int alpha = Color.alpha(pixelColor);
                int red = Color.red(pixelColor);
                int green = Color.green(pixelColor);
                int blue = Color.blue(pixelColor);

                // Round each component to a multiple of step, minus one
                red = (red + (step / 2)) - (red + (step / 2)) % step - 1;
                // Only inputs below step / 2 reach −1 here, and clamping sends them to 0.
                if (red < 0) {
                    red = 0;
                }
                green = (green + (step / 2)) - (green + (step / 2)) % step - 1;
                if (green < 0) {
                    green = 0;
                }

                blue = (blue + (step / 2)) - (blue + (step / 2)) % step - 1;
                if (blue < 0) {
                    blue = 0;
                }

                // Store the pixel color in the output array
                outPixels[index] = Color.argb(alpha, red, green, blue);
            }
        }

        // Set the modified pixel colors to the output Bitmap
        outputBitmap.setPixels(outPixels, 0, selectWidth(preview), 0, 0, selectWidth(preview), selectHeight(preview));

        // Return the modified Bitmap
        return outputBitmap;
    }

    /**
     * Computes the same thing as offsetLuminance but on a bitmap and size the caller supplies.
     * width and height must fit inside sourceBitmap or getPixels throws IllegalArgumentException;
     * the output takes the source's config.
     */
    public final Bitmap mixLuminance(Bitmap sourceBitmap, int width, int height, int offset, double redFactor, double greenFactor, double blueFactor) {
        // Create a new Bitmap for the modified image
        Bitmap modifiedBitmap = Bitmap.createBitmap(width, height, sourceBitmap.getConfig());

        // Get an array of pixel colors from the input Bitmap
        int[] pixels = new int[width * height];
        // The stride equals width, so index y × width + x addresses the pixel at (x, y).
        sourceBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int red, green, blue;

        // Process each pixel in the image
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {

                int index = y * width + x;

                // Extract the color component values for the pixel
                int pixelColor = pixels[index];
                int alpha = Color.alpha(pixelColor);
                red = Color.red(pixelColor);
                green = Color.green(pixelColor);
                blue = Color.blue(pixelColor);

                // Calculate the luminance value for the pixel
                int luminance = (int) (red * 0.3 + green * 0.59 + blue * 0.11);

                // Add the luminance offset to the color component values
                red = (int) (luminance + offset * redFactor);

                if (red > 255) {
                    red = 255;
                }

                green = (int) (luminance + offset * greenFactor);

                if (green > 255) {
                    green = 255;
                }

                blue = (int) (luminance + offset * blueFactor);

                if (blue > 255) {
                    blue = 255;
                }

                // Update the pixel color in the pixels array
                pixels[index] = Color.argb(alpha, red, green, blue);
            }
        }

        // Set the modified pixel colors to the output Bitmap
        modifiedBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        // Return the modified Bitmap
        return modifiedBitmap;
    }

    /**
     * Returns a grey copy of the chosen source at its cached size, drawn through a saturation-0
     * matrix.
     */
    public Bitmap toGrayscale(boolean preview) {
        // RGB_565 drops alpha and keeps fewer bits per channel. The grey result is only an
        // intermediate that invert converts back to ARGB_8888.
        Bitmap grayscaleBitmap = Bitmap.createBitmap(selectWidth(preview), selectHeight(preview), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(grayscaleBitmap);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        ColorFilter f = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(f);
        // Draws at the origin; with saturation 0 the matrix turns each pixel's color into a
        // weighted luminance.
        canvas.drawBitmap(selectBitmap(preview), 0, 0, paint);
        return grayscaleBitmap;
    }

    /**
     * Sketch pipeline: grayscale, invert, blur, colour-dodge over the unmodified colour bitmap,
     * then reduce to luminance. The blur radius is truncated to int; Sketch 1 to 3 pass 5, 15 and
     * 25.
     */
    public final Bitmap sketch(float radius, boolean preview) {
        // Convert the original bitmap to grayscale
        Bitmap grayscale = toGrayscale(preview);

        // Invert the colors of the grayscale bitmap
        Bitmap inverted = invert(grayscale);

        // Blur the inverted bitmap using RenderScript
        Bitmap blurred = Bitmap.createBitmap(selectWidth(preview), selectHeight(preview), Bitmap.Config.ARGB_8888);
        // contextRef.get() goes to RenderScript.create as is, and a new RenderScript context is
        // created on every call.
        SaveHelper.blur(inverted, blurred, (int) radius, RenderScript.create(contextRef.get()));

        // Blend the blurred bitmap with the original bitmap using Color Dodge blend mode
        Bitmap blended = colorDodge(blurred, selectBitmap(preview));
        // With all factors 0 the offset adds nothing, so each channel equals the luminance and the
        // sketch comes out grey.
        return mixLuminance(blended, selectWidth(preview), selectHeight(preview), 5, 0, 0, 0);
    }

    /**
     * Pairs the pixels of two bitmaps in order and dodges each channel of targetBitmap by the
     * matching channel of blendBitmap through levelAdjust. The result is written into a mutable
     * copy of blendBitmap, which is returned.
     */
    public final Bitmap colorDodge(Bitmap blendBitmap, Bitmap targetBitmap) {

        // The first copy is mutable because its pixels are overwritten at the end; the second copy
        // is only read.
        Bitmap base = blendBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap blend = targetBitmap.copy(Bitmap.Config.ARGB_8888, false);

        // The buffers are sized from base, so target pixels past that count are never read.
        IntBuffer buffBase = IntBuffer.allocate(base.getWidth() * base.getHeight());
        base.copyPixelsToBuffer(buffBase);
        // rewind sets the position back to 0 after the copy advanced it, so the loop reads from
        // the first pixel.
        buffBase.rewind();

        IntBuffer buffBlend = IntBuffer.allocate(blend.getWidth() * blend.getHeight());
        blend.copyPixelsToBuffer(buffBlend);
        buffBlend.rewind();

        // The output buffer has the same length as base, so copyPixelsFromBuffer at the end fills
        // base exactly.
        IntBuffer buffOut = IntBuffer.allocate(base.getWidth() * base.getHeight());
        buffOut.rewind();

        // Runs once per base pixel. targetBitmap must have at least as many pixels, or
        // buffBlend.get throws BufferUnderflowException.
        while (buffOut.position() < buffOut.limit()) {

            // Both buffers advance one element per pass, keeping pixel i of one paired with pixel
            // i of the other.
            int filterInt = buffBlend.get();
            int srcInt = buffBase.get();

            int redValueFilter = Color.red(filterInt);
            int greenValueFilter = Color.green(filterInt);
            int blueValueFilter = Color.blue(filterInt);

            int redValueSrc = Color.red(srcInt);
            int greenValueSrc = Color.green(srcInt);
            int blueValueSrc = Color.blue(srcInt);

            // targetBitmap's channel is passed as filterColor and blendBitmap's as srcColor, so a
            // light base pixel brightens the target most.
            int redValueFinal = levelAdjust(redValueFilter, redValueSrc);
            int greenValueFinal = levelAdjust(greenValueFilter, greenValueSrc);
            int blueValueFinal = levelAdjust(blueValueFilter, blueValueSrc);

            // The output alpha is always 255, whatever either input held.
            int pixel = Color.argb(255, redValueFinal, greenValueFinal, blueValueFinal);

            buffOut.put(pixel);

        }

        // A rewind is needed before copyPixelsFromBuffer, which reads from the current position.
        buffOut.rewind();

        // Overwrites base's pixels in place, which is why base was created mutable.
        base.copyPixelsFromBuffer(buffOut);
        // Frees only the internal copy of targetBitmap; the caller's bitmaps are left as they
        // were.
        blend.recycle();

        return base;
    }

    /**
     * Color dodge for one channel. A srcColor of 255 gives 255; otherwise the result is
     * filterColor × 256 / (255 − srcColor), capped at 255. Examples: (100, 55) gives 25600 / 200 =
     * 128, (100, 155) gives 256, capped to 255, and (50, 0) gives 50.196, truncated to 50.
     */
    public static int levelAdjust(int filterColor, int srcColor) {
        float srcDec = srcColor;
        // The shift multiplies by 256, and dividing by the float srcDec makes the division
        // floating point; the cast in the return then truncates.
        float outColor = ((srcDec == 255) ? srcDec : (Math.min(255, (((long) filterColor << 8) / (255 - srcDec)))));
        return (int) outColor;
    }

    /**
     * Static helpers with no engine state. Each takes the bitmap and the size to read from it, and
     * each returns a newly created bitmap.
     */
    public static class ColorEffects {
        /**
         * Delegates to {@link #applyMask(Bitmap, int, int, int)}.
         */
        public static Bitmap applyMaskCopy(final Bitmap original, final int width, final int height, final int mask) {
            return applyMask(original, width, height, mask);
        }

        public static Bitmap brightenCopy(Bitmap bitmap, int width, int height) {
            return brighten(bitmap, width, height);
        }

        public static Bitmap sepiaCopy(Bitmap bitmap, int width, int height) {
            return sepia(bitmap, width, height);
        }

        public static Bitmap adjustSaturationCopy(Bitmap bitmap, int width, int height, float saturation) {
            return adjustSaturation(bitmap, width, height, saturation);
        }

        /**
         * Keeps only the ARGB bits of each pixel that are set in the mask.
         */
        public static Bitmap applyMask(Bitmap original, final int width, final int height, final int mask) {
            // Get the pixel data of the original image
            int[] pixels = new int[width * height];
            // width and height must fit inside the source, or getPixels throws
            // IllegalArgumentException.
            original.getPixels(pixels, 0, width, 0, 0, width, height);

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int index = y * width + x;
                    // AND keeps a bit only where both the pixel and the mask have it set.
                    pixels[index] = pixels[index] & mask;
                }
            }

            // Create a new bitmap using the modified pixel data
            Bitmap masked = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            masked.setPixels(pixels, 0, width, 0, 0, width, height);
            return masked;
        }

        /**
         * Brightens the red, green and blue values of the pixels by a fixed amount.
         */
        public static Bitmap brighten(Bitmap original, int width, int height) {
            // Adds 50 to each of red, green and blue, caps each at 255 and keeps alpha. Example:
            // (230, 100, 10) becomes (255, 150, 60).
            int R, G, B;
            final int increase = 50;
            // Read the pixels of the original image
            int[] pixels = new int[width * height];
            original.getPixels(pixels, 0, width, 0, 0, width, height);

            // Loop through all pixels
            for (int x = 0; x < pixels.length; ++x) {
                int color = pixels[x];
                R = (color >> 16) & 255;
                G = (color >> 8) & 255;
                B = color & 255;

                // Example: a channel of 230 reaches 280 and is capped to 255.
                R += increase;

                // The lower clamp only matters if increase is made negative.
                if (R > 255) {
                    R = 255;
                } else if (R < 0) {
                    R = 0;
                }
                G += increase;
                if (G > 255) {
                    G = 255;
                } else if (G < 0) {
                    G = 0;
                }
                B += increase;
                if (B > 255) {
                    B = 255;
                } else if (B < 0) {
                    B = 0;
                }

                // Keep the alpha and replace the color channels
                pixels[x] = (R << 16) & 0xFF0000 | pixels[x] & ~0xFFFFFF
                        | (G << 8) & 0xFF00 | B & 0xFF;
            }
            // The result keeps the source's config.
            final Bitmap bitmap = Bitmap.createBitmap(width, height, original.getConfig());
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        }

        /**
         * Gives the image a warm monochrome tone.
         *
         * @return tinted grey image.
         */
        public static Bitmap sepia(Bitmap original, int width, int height) {
            int intensity;
            int A, R, G, B;

            Bitmap bmOut;

            Bitmap finalBitmap;
            finalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(finalBitmap);

            Paint paint = new Paint();
            ColorMatrix colorMatrix = new ColorMatrix();

            // Scale the color channels down to 30%
            colorMatrix.setScale(.30f, .30f, .30f, 1.0f);

            // Create a new ColorMatrixColorFilter with the color matrix
            ColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);

            // Set the color filter for the Paint
            paint.setColorFilter(colorFilter);

            // Draw the original bitmap onto the canvas
            canvas.drawBitmap(original, 0, 0, paint);

            int[] pixels = new int[width * height];
            int[] outPixels = new int[width * height];
            // The output pixels go to a separate array, and the source bitmap is never written.
            original.getPixels(pixels, 0, width, 0, 0, width, height);

            for (int x = 0; x < width; ++x) {
                for (int y = 0; y < height; ++y) {
                    // get pixel color
                    int index = y * width + x;
                    int color = pixels[index];
                    A = Color.alpha(color);
                    R = Color.red(color);
                    G = Color.green(color);
                    B = Color.blue(color);
                    // create a unique color from lightness by averaging the RGB value
                    intensity = (R + G + B) / 3;

                    R = intensity + 40;
                    G = intensity + 20;
                    B = intensity;

                    // Blue is the average itself and can never exceed 255, so only red and green
                    // need the cap.
                    if (R > 255) {
                        R = 255;
                    }
                    if (G > 255)
                        G = 255;

                    outPixels[index] = Color.argb(A, R, G, B);
                }
            }

            // Create a new bitmap using the modified pixel data
            bmOut = Bitmap.createBitmap(width, height, original.getConfig());

            // Set pixels of bitmap
            bmOut.setPixels(outPixels, 0, width, 0, 0, width, height);

            //Recycle
            finalBitmap.recycle();

            return bmOut;
        }

        /**
         * Draws the source through a saturation matrix onto a new ARGB_8888 bitmap. A saturation
         * of 0 gives grey, as Gray uses, and 1 leaves the colors as they were.
         */
        public static Bitmap adjustSaturation(Bitmap bitmap, int width, int height, float saturation) {
            final Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            final Canvas canvas = new Canvas(result);
            final Paint paint = new Paint();

            final ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(saturation);

            final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);

            paint.setColorFilter(filter);

            canvas.drawBitmap(bitmap, 0, 0, paint);

            return result;
        }
    }
}

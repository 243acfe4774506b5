/*
 * Builds fixed, ordered lists of integers for a picker: one list of six drawable resource ids, and
 * one list of 238 ARGB colors that starts with opaque black and then resolves color resources
 * through a Context. getMaterialColors is the entry point for colors. It checks the running SDK
 * level and hands off to one of two builders, which list the same resources in the same order but
 * resolve them with different lookup calls. No state is kept between calls: each method builds and
 * returns a new ArrayList, so callers may change a result freely, and each color call repeats
 * every resource lookup. A position in the color list names the same resource on any API level
 * only as long as the two builders are kept in step, entry for entry.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.ArrayList;

import photo.effects.sketch.R;

/**
 * Holds only static factory methods and no fields, so nothing has to be created, initialized or
 * called in any order before use. The implicit public constructor makes an instance with no state
 * and no behavior of its own.
 */
public class ColorPalette {
    /**
     * Returns drawable resource ids, not loaded Drawables or resolved colors, so each caller loads
     * an id itself through its own Context or Resources. It touches no Context, so it can run
     * before one is available. The result always has six entries, at positions 0 to 5, in the
     * order of the adds below.
     */
    public static ArrayList<Integer> getBackgroundIds() {
        // A new list is made on every call, so adding, removing or reordering items in one
        // returned list never changes what later calls return.
        ArrayList<Integer> backgrounds = new ArrayList<>();
        // Position 0 holds R.drawable.ic_stop, whose name follows a different pattern from the
        // five background_ entries after it. A caller that turns a selected position into a
        // background has to treat slot 0 as that id, and slots 1 to 5 as the background_ drawables
        // in the listed order.
        backgrounds.add(R.drawable.ic_stop);
        backgrounds.add(R.drawable.background_hearts);
        backgrounds.add(R.drawable.background_sunrise);
        backgrounds.add(R.drawable.background_flowers);
        backgrounds.add(R.drawable.background_woodenflor);
        backgrounds.add(R.drawable.background_christmasballs);
        // The order of the adds is the order of the list, so moving or inserting an entry shifts
        // the position of every entry after it. Any stored or compared positions would then point
        // at a different drawable.
        return backgrounds;
    }

    /**
     * Resolves every palette color with Context.getColor, which takes the context's theme into
     * account. The annotation is a lint hint only and adds no runtime check: called directly on a
     * device below API 23, the call to Context.getColor has no method to bind to and fails with a
     * missing-method error. getMaterialColors is the guarded way in, since it only takes this path
     * when SDK_INT is at least 23.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static ArrayList<Integer> getMaterialColorsApi23(@NonNull Context context) {
        // A fresh list per call. Its final size is 238: 1 fixed black, 2 grey extremes, 16 hues of
        // 13 shades (208), and 3 hues of 9 shades (27), which is 1 + 2 + 208 + 27.
        ArrayList<Integer> materialColors = new ArrayList<Integer>();
        // Position 0 is the framework constant for opaque black. It is added as a value with no
        // resource lookup, so it stays fixed whatever the app's color resources define.
        materialColors.add(Color.BLACK);
        // Context.getColor throws Resources.NotFoundException if the id has no value, and nothing
        // here catches it, so one missing color aborts the whole list. A null context fails at
        // this first lookup with a NullPointerException, after black has already gone into a list
        // that is then thrown away.
        materialColors.add(context.getColor(R.color.grey_0));
        // Positions 1 and 2 hold grey_0 and grey_1000. They sit apart from the grey_100 to
        // grey_900 run near the end, which takes positions 220 to 228.
        materialColors.add(context.getColor(R.color.grey_1000));
        // From here, each of sixteen hues takes 13 slots in a row: shades 100 to 900, then a100,
        // a200, a400 and a700. Hue number k, counting red as 0, starts at position 3 + 13k. So red
        // spans positions 3 to 15, red_500 is position 7, and red_a700 is position 15.
        materialColors.add(context.getColor(R.color.red_100));
        materialColors.add(context.getColor(R.color.red_200));
        materialColors.add(context.getColor(R.color.red_300));
        materialColors.add(context.getColor(R.color.red_400));
        materialColors.add(context.getColor(R.color.red_500));
        materialColors.add(context.getColor(R.color.red_600));
        materialColors.add(context.getColor(R.color.red_700));
        materialColors.add(context.getColor(R.color.red_800));
        materialColors.add(context.getColor(R.color.red_900));
        materialColors.add(context.getColor(R.color.red_a100));
        materialColors.add(context.getColor(R.color.red_a200));
        materialColors.add(context.getColor(R.color.red_a400));
        materialColors.add(context.getColor(R.color.red_a700));
        // Pink is hue 1: 3 + 13 × 1 = 16. So pink_100 is position 16, pink_900 is 24 and pink_a700
        // is 28.
        materialColors.add(context.getColor(R.color.pink_100));
        materialColors.add(context.getColor(R.color.pink_200));
        materialColors.add(context.getColor(R.color.pink_300));
        materialColors.add(context.getColor(R.color.pink_400));
        materialColors.add(context.getColor(R.color.pink_500));
        materialColors.add(context.getColor(R.color.pink_600));
        materialColors.add(context.getColor(R.color.pink_700));
        materialColors.add(context.getColor(R.color.pink_800));
        materialColors.add(context.getColor(R.color.pink_900));
        materialColors.add(context.getColor(R.color.pink_a100));
        materialColors.add(context.getColor(R.color.pink_a200));
        materialColors.add(context.getColor(R.color.pink_a400));
        materialColors.add(context.getColor(R.color.pink_a700));
        // Purple is hue 2 and starts at 3 + 26 = 29. Its thirteen entries fill positions 29 to 41.
        materialColors.add(context.getColor(R.color.purple_100));
        materialColors.add(context.getColor(R.color.purple_200));
        materialColors.add(context.getColor(R.color.purple_300));
        materialColors.add(context.getColor(R.color.purple_400));
        materialColors.add(context.getColor(R.color.purple_500));
        materialColors.add(context.getColor(R.color.purple_600));
        materialColors.add(context.getColor(R.color.purple_700));
        materialColors.add(context.getColor(R.color.purple_800));
        materialColors.add(context.getColor(R.color.purple_900));
        materialColors.add(context.getColor(R.color.purple_a100));
        materialColors.add(context.getColor(R.color.purple_a200));
        materialColors.add(context.getColor(R.color.purple_a400));
        materialColors.add(context.getColor(R.color.purple_a700));
        // Deep purple is hue 3 and starts at 3 + 39 = 42. It ends with deep_purple_a700 at
        // position 54.
        materialColors.add(context.getColor(R.color.deep_purple_100));
        materialColors.add(context.getColor(R.color.deep_purple_200));
        materialColors.add(context.getColor(R.color.deep_purple_300));
        materialColors.add(context.getColor(R.color.deep_purple_400));
        materialColors.add(context.getColor(R.color.deep_purple_500));
        materialColors.add(context.getColor(R.color.deep_purple_600));
        materialColors.add(context.getColor(R.color.deep_purple_700));
        materialColors.add(context.getColor(R.color.deep_purple_800));
        materialColors.add(context.getColor(R.color.deep_purple_900));
        materialColors.add(context.getColor(R.color.deep_purple_a100));
        materialColors.add(context.getColor(R.color.deep_purple_a200));
        materialColors.add(context.getColor(R.color.deep_purple_a400));
        materialColors.add(context.getColor(R.color.deep_purple_a700));
        // Indigo is hue 4 and fills positions 55 to 67. indigo_500 is position 59.
        materialColors.add(context.getColor(R.color.indigo_100));
        materialColors.add(context.getColor(R.color.indigo_200));
        materialColors.add(context.getColor(R.color.indigo_300));
        materialColors.add(context.getColor(R.color.indigo_400));
        materialColors.add(context.getColor(R.color.indigo_500));
        materialColors.add(context.getColor(R.color.indigo_600));
        materialColors.add(context.getColor(R.color.indigo_700));
        materialColors.add(context.getColor(R.color.indigo_800));
        materialColors.add(context.getColor(R.color.indigo_900));
        materialColors.add(context.getColor(R.color.indigo_a100));
        materialColors.add(context.getColor(R.color.indigo_a200));
        materialColors.add(context.getColor(R.color.indigo_a400));
        materialColors.add(context.getColor(R.color.indigo_a700));
        // Blue is hue 5: 3 + 65 = 68. So blue_100 is position 68 and blue_a700 is position 80.
        materialColors.add(context.getColor(R.color.blue_100));
        materialColors.add(context.getColor(R.color.blue_200));
        materialColors.add(context.getColor(R.color.blue_300));
        materialColors.add(context.getColor(R.color.blue_400));
        materialColors.add(context.getColor(R.color.blue_500));
        materialColors.add(context.getColor(R.color.blue_600));
        materialColors.add(context.getColor(R.color.blue_700));
        materialColors.add(context.getColor(R.color.blue_800));
        materialColors.add(context.getColor(R.color.blue_900));
        materialColors.add(context.getColor(R.color.blue_a100));
        materialColors.add(context.getColor(R.color.blue_a200));
        materialColors.add(context.getColor(R.color.blue_a400));
        materialColors.add(context.getColor(R.color.blue_a700));
        // Light blue is hue 6 and fills positions 81 to 93. Its name differs from blue, so the two
        // are separate 13-slot blocks.
        materialColors.add(context.getColor(R.color.light_blue_100));
        materialColors.add(context.getColor(R.color.light_blue_200));
        materialColors.add(context.getColor(R.color.light_blue_300));
        materialColors.add(context.getColor(R.color.light_blue_400));
        materialColors.add(context.getColor(R.color.light_blue_500));
        materialColors.add(context.getColor(R.color.light_blue_600));
        materialColors.add(context.getColor(R.color.light_blue_700));
        materialColors.add(context.getColor(R.color.light_blue_800));
        materialColors.add(context.getColor(R.color.light_blue_900));
        materialColors.add(context.getColor(R.color.light_blue_a100));
        materialColors.add(context.getColor(R.color.light_blue_a200));
        materialColors.add(context.getColor(R.color.light_blue_a400));
        materialColors.add(context.getColor(R.color.light_blue_a700));
        // Cyan is hue 7: 3 + 91 = 94. It runs to cyan_a700 at position 106.
        materialColors.add(context.getColor(R.color.cyan_100));
        materialColors.add(context.getColor(R.color.cyan_200));
        materialColors.add(context.getColor(R.color.cyan_300));
        materialColors.add(context.getColor(R.color.cyan_400));
        materialColors.add(context.getColor(R.color.cyan_500));
        materialColors.add(context.getColor(R.color.cyan_600));
        materialColors.add(context.getColor(R.color.cyan_700));
        materialColors.add(context.getColor(R.color.cyan_800));
        materialColors.add(context.getColor(R.color.cyan_900));
        materialColors.add(context.getColor(R.color.cyan_a100));
        materialColors.add(context.getColor(R.color.cyan_a200));
        materialColors.add(context.getColor(R.color.cyan_a400));
        materialColors.add(context.getColor(R.color.cyan_a700));
        // Teal is hue 8 and fills positions 107 to 119.
        materialColors.add(context.getColor(R.color.teal_100));
        materialColors.add(context.getColor(R.color.teal_200));
        materialColors.add(context.getColor(R.color.teal_300));
        materialColors.add(context.getColor(R.color.teal_400));
        materialColors.add(context.getColor(R.color.teal_500));
        materialColors.add(context.getColor(R.color.teal_600));
        materialColors.add(context.getColor(R.color.teal_700));
        materialColors.add(context.getColor(R.color.teal_800));
        materialColors.add(context.getColor(R.color.teal_900));
        materialColors.add(context.getColor(R.color.teal_a100));
        materialColors.add(context.getColor(R.color.teal_a200));
        materialColors.add(context.getColor(R.color.teal_a400));
        materialColors.add(context.getColor(R.color.teal_a700));
        // Green is hue 9: 3 + 117 = 120. green_100 is position 120 and green_a700 is position 132.
        materialColors.add(context.getColor(R.color.green_100));
        materialColors.add(context.getColor(R.color.green_200));
        materialColors.add(context.getColor(R.color.green_300));
        materialColors.add(context.getColor(R.color.green_400));
        materialColors.add(context.getColor(R.color.green_500));
        materialColors.add(context.getColor(R.color.green_600));
        materialColors.add(context.getColor(R.color.green_700));
        materialColors.add(context.getColor(R.color.green_800));
        materialColors.add(context.getColor(R.color.green_900));
        materialColors.add(context.getColor(R.color.green_a100));
        materialColors.add(context.getColor(R.color.green_a200));
        materialColors.add(context.getColor(R.color.green_a400));
        materialColors.add(context.getColor(R.color.green_a700));
        // Light green is hue 10 and fills positions 133 to 145, separate from the green block just
        // before it.
        materialColors.add(context.getColor(R.color.light_green_100));
        materialColors.add(context.getColor(R.color.light_green_200));
        materialColors.add(context.getColor(R.color.light_green_300));
        materialColors.add(context.getColor(R.color.light_green_400));
        materialColors.add(context.getColor(R.color.light_green_500));
        materialColors.add(context.getColor(R.color.light_green_600));
        materialColors.add(context.getColor(R.color.light_green_700));
        materialColors.add(context.getColor(R.color.light_green_800));
        materialColors.add(context.getColor(R.color.light_green_900));
        materialColors.add(context.getColor(R.color.light_green_a100));
        materialColors.add(context.getColor(R.color.light_green_a200));
        materialColors.add(context.getColor(R.color.light_green_a400));
        materialColors.add(context.getColor(R.color.light_green_a700));
        // Lime is hue 11 and fills positions 146 to 158.
        materialColors.add(context.getColor(R.color.lime_100));
        materialColors.add(context.getColor(R.color.lime_200));
        materialColors.add(context.getColor(R.color.lime_300));
        materialColors.add(context.getColor(R.color.lime_400));
        materialColors.add(context.getColor(R.color.lime_500));
        materialColors.add(context.getColor(R.color.lime_600));
        materialColors.add(context.getColor(R.color.lime_700));
        materialColors.add(context.getColor(R.color.lime_800));
        materialColors.add(context.getColor(R.color.lime_900));
        materialColors.add(context.getColor(R.color.lime_a100));
        materialColors.add(context.getColor(R.color.lime_a200));
        materialColors.add(context.getColor(R.color.lime_a400));
        materialColors.add(context.getColor(R.color.lime_a700));
        // Yellow is hue 12: 3 + 156 = 159. It runs to yellow_a700 at position 171.
        materialColors.add(context.getColor(R.color.yellow_100));
        materialColors.add(context.getColor(R.color.yellow_200));
        materialColors.add(context.getColor(R.color.yellow_300));
        materialColors.add(context.getColor(R.color.yellow_400));
        materialColors.add(context.getColor(R.color.yellow_500));
        materialColors.add(context.getColor(R.color.yellow_600));
        materialColors.add(context.getColor(R.color.yellow_700));
        materialColors.add(context.getColor(R.color.yellow_800));
        materialColors.add(context.getColor(R.color.yellow_900));
        materialColors.add(context.getColor(R.color.yellow_a100));
        materialColors.add(context.getColor(R.color.yellow_a200));
        materialColors.add(context.getColor(R.color.yellow_a400));
        materialColors.add(context.getColor(R.color.yellow_a700));
        // Amber is hue 13 and fills positions 172 to 184.
        materialColors.add(context.getColor(R.color.amber_100));
        materialColors.add(context.getColor(R.color.amber_200));
        materialColors.add(context.getColor(R.color.amber_300));
        materialColors.add(context.getColor(R.color.amber_400));
        materialColors.add(context.getColor(R.color.amber_500));
        materialColors.add(context.getColor(R.color.amber_600));
        materialColors.add(context.getColor(R.color.amber_700));
        materialColors.add(context.getColor(R.color.amber_800));
        materialColors.add(context.getColor(R.color.amber_900));
        materialColors.add(context.getColor(R.color.amber_a100));
        materialColors.add(context.getColor(R.color.amber_a200));
        materialColors.add(context.getColor(R.color.amber_a400));
        materialColors.add(context.getColor(R.color.amber_a700));
        // Orange is hue 14: 3 + 182 = 185. It runs to orange_a700 at position 197.
        materialColors.add(context.getColor(R.color.orange_100));
        materialColors.add(context.getColor(R.color.orange_200));
        materialColors.add(context.getColor(R.color.orange_300));
        materialColors.add(context.getColor(R.color.orange_400));
        materialColors.add(context.getColor(R.color.orange_500));
        materialColors.add(context.getColor(R.color.orange_600));
        materialColors.add(context.getColor(R.color.orange_700));
        materialColors.add(context.getColor(R.color.orange_800));
        materialColors.add(context.getColor(R.color.orange_900));
        materialColors.add(context.getColor(R.color.orange_a100));
        materialColors.add(context.getColor(R.color.orange_a200));
        materialColors.add(context.getColor(R.color.orange_a400));
        materialColors.add(context.getColor(R.color.orange_a700));
        // Deep orange is hue 15, the last 13-slot hue, and fills positions 198 to 210. After it,
        // the 3 + 13k formula no longer applies.
        materialColors.add(context.getColor(R.color.deep_orange_100));
        materialColors.add(context.getColor(R.color.deep_orange_200));
        materialColors.add(context.getColor(R.color.deep_orange_300));
        materialColors.add(context.getColor(R.color.deep_orange_400));
        materialColors.add(context.getColor(R.color.deep_orange_500));
        materialColors.add(context.getColor(R.color.deep_orange_600));
        materialColors.add(context.getColor(R.color.deep_orange_700));
        materialColors.add(context.getColor(R.color.deep_orange_800));
        materialColors.add(context.getColor(R.color.deep_orange_900));
        materialColors.add(context.getColor(R.color.deep_orange_a100));
        materialColors.add(context.getColor(R.color.deep_orange_a200));
        materialColors.add(context.getColor(R.color.deep_orange_a400));
        materialColors.add(context.getColor(R.color.deep_orange_a700));
        // From here, each hue has only the nine shades 100 to 900 and no a-shades, so each block
        // is 9 slots long. Brown starts right after deep_orange_a700, at position 211, and ends at
        // 219.
        materialColors.add(context.getColor(R.color.brown_100));
        materialColors.add(context.getColor(R.color.brown_200));
        materialColors.add(context.getColor(R.color.brown_300));
        materialColors.add(context.getColor(R.color.brown_400));
        materialColors.add(context.getColor(R.color.brown_500));
        materialColors.add(context.getColor(R.color.brown_600));
        materialColors.add(context.getColor(R.color.brown_700));
        materialColors.add(context.getColor(R.color.brown_800));
        materialColors.add(context.getColor(R.color.brown_900));
        // The middle grey shades fill positions 220 to 228. They are separate from grey_0 and
        // grey_1000 at positions 1 and 2, so the greys are not one run in this list.
        materialColors.add(context.getColor(R.color.grey_100));
        materialColors.add(context.getColor(R.color.grey_200));
        materialColors.add(context.getColor(R.color.grey_300));
        materialColors.add(context.getColor(R.color.grey_400));
        materialColors.add(context.getColor(R.color.grey_500));
        materialColors.add(context.getColor(R.color.grey_600));
        materialColors.add(context.getColor(R.color.grey_700));
        materialColors.add(context.getColor(R.color.grey_800));
        materialColors.add(context.getColor(R.color.grey_900));
        // Blue grey fills positions 229 to 237 and closes the list. blue_grey_900 is the last
        // entry, at index 237, since the size is 238.
        materialColors.add(context.getColor(R.color.blue_grey_100));
        materialColors.add(context.getColor(R.color.blue_grey_200));
        materialColors.add(context.getColor(R.color.blue_grey_300));
        materialColors.add(context.getColor(R.color.blue_grey_400));
        materialColors.add(context.getColor(R.color.blue_grey_500));
        materialColors.add(context.getColor(R.color.blue_grey_600));
        materialColors.add(context.getColor(R.color.blue_grey_700));
        materialColors.add(context.getColor(R.color.blue_grey_800));
        materialColors.add(context.getColor(R.color.blue_grey_900));

        // The caller receives the list directly. Each element is an autoboxed ARGB int, not a
        // resource id, which is unlike the Integer values returned by getBackgroundIds.
        return materialColors;
    }

    /**
     * Builds the same 238-entry palette as getMaterialColorsApi23, but resolves each color through
     * Resources.getColor(int), which takes no theme and so resolves the resource without the
     * context's theme. getMaterialColors uses it below API 23. It is public and carries no level
     * restriction, so it can also be called directly on newer devices, where it still returns
     * colors in the same order.
     */
    public static ArrayList<Integer> getMaterialColorsLegacy(@NonNull Context context) {
        // A fresh list per call. It must end at the same size, 238, and in the same order as the
        // API 23 builder, so that a stored position picks the same color resource whichever
        // builder ran.
        ArrayList<Integer> materialColors = new ArrayList<>();

        // Position 0 is the same opaque black constant as in the API 23 list, added with no
        // lookup.
        materialColors.add(Color.BLACK);
        // Each lookup first fetches the context's Resources and then the color. A missing resource
        // throws Resources.NotFoundException and stops the build. A null context throws
        // NullPointerException here, on the first lookup.
        materialColors.add(context.getResources().getColor(R.color.grey_0));
        materialColors.add(context.getResources().getColor(R.color.grey_1000));
        // The same layout follows as in the API 23 builder: hue k of sixteen starts at 3 + 13k,
        // with shades 100 to 900 and then a100, a200, a400 and a700. For example, red_a100 is 3 +
        // 9 = position 12. Any entry added, removed or moved here needs the same change in the
        // other builder, or positions will map to different colors on different API levels.
        materialColors.add(context.getResources().getColor(R.color.red_100));
        materialColors.add(context.getResources().getColor(R.color.red_200));
        materialColors.add(context.getResources().getColor(R.color.red_300));
        materialColors.add(context.getResources().getColor(R.color.red_400));
        materialColors.add(context.getResources().getColor(R.color.red_500));
        materialColors.add(context.getResources().getColor(R.color.red_600));
        materialColors.add(context.getResources().getColor(R.color.red_700));
        materialColors.add(context.getResources().getColor(R.color.red_800));
        materialColors.add(context.getResources().getColor(R.color.red_900));
        materialColors.add(context.getResources().getColor(R.color.red_a100));
        materialColors.add(context.getResources().getColor(R.color.red_a200));
        materialColors.add(context.getResources().getColor(R.color.red_a400));
        materialColors.add(context.getResources().getColor(R.color.red_a700));
        materialColors.add(context.getResources().getColor(R.color.pink_100));
        materialColors.add(context.getResources().getColor(R.color.pink_200));
        materialColors.add(context.getResources().getColor(R.color.pink_300));
        materialColors.add(context.getResources().getColor(R.color.pink_400));
        materialColors.add(context.getResources().getColor(R.color.pink_500));
        materialColors.add(context.getResources().getColor(R.color.pink_600));
        materialColors.add(context.getResources().getColor(R.color.pink_700));
        materialColors.add(context.getResources().getColor(R.color.pink_800));
        materialColors.add(context.getResources().getColor(R.color.pink_900));
        materialColors.add(context.getResources().getColor(R.color.pink_a100));
        materialColors.add(context.getResources().getColor(R.color.pink_a200));
        materialColors.add(context.getResources().getColor(R.color.pink_a400));
        materialColors.add(context.getResources().getColor(R.color.pink_a700));
        materialColors.add(context.getResources().getColor(R.color.purple_100));
        materialColors.add(context.getResources().getColor(R.color.purple_200));
        materialColors.add(context.getResources().getColor(R.color.purple_300));
        materialColors.add(context.getResources().getColor(R.color.purple_400));
        materialColors.add(context.getResources().getColor(R.color.purple_500));
        materialColors.add(context.getResources().getColor(R.color.purple_600));
        materialColors.add(context.getResources().getColor(R.color.purple_700));
        materialColors.add(context.getResources().getColor(R.color.purple_800));
        materialColors.add(context.getResources().getColor(R.color.purple_900));
        materialColors.add(context.getResources().getColor(R.color.purple_a100));
        materialColors.add(context.getResources().getColor(R.color.purple_a200));
        materialColors.add(context.getResources().getColor(R.color.purple_a400));
        materialColors.add(context.getResources().getColor(R.color.purple_a700));
        materialColors.add(context.getResources().getColor(R.color.deep_purple_100));
        materialColors.add(context.getResources().getColor(R.color.deep_purple_200));
        materialColors.add(context.getResources().getColor(R.color.deep_purple_300));
        materialColors.add(context.getResources().getColor(R.color.deep_purple_400));
        materialColors.add(context.getResources().getColor(R.color.deep_purple_500));
        materialColors.add(context.getResources().getColor(R.color.deep_purple_600));
        materialColors.add(context.getResources().getColor(R.color.deep_purple_700));
        materialColors.add(context.getResources().getColor(R.color.deep_purple_800));
        materialColors.add(context.getResources().getColor(R.color.deep_purple_900));
        materialColors.add(context.getResources().getColor(R.color.deep_purple_a100));
        materialColors.add(context.getResources().getColor(R.color.deep_purple_a200));
        materialColors.add(context.getResources().getColor(R.color.deep_purple_a400));
        materialColors.add(context.getResources().getColor(R.color.deep_purple_a700));
        // Indigo is hue 4 here as well, so it fills positions 55 to 67, matching the API 23 list.
        materialColors.add(context.getResources().getColor(R.color.indigo_100));
        materialColors.add(context.getResources().getColor(R.color.indigo_200));
        materialColors.add(context.getResources().getColor(R.color.indigo_300));
        materialColors.add(context.getResources().getColor(R.color.indigo_400));
        materialColors.add(context.getResources().getColor(R.color.indigo_500));
        materialColors.add(context.getResources().getColor(R.color.indigo_600));
        materialColors.add(context.getResources().getColor(R.color.indigo_700));
        materialColors.add(context.getResources().getColor(R.color.indigo_800));
        materialColors.add(context.getResources().getColor(R.color.indigo_900));
        materialColors.add(context.getResources().getColor(R.color.indigo_a100));
        materialColors.add(context.getResources().getColor(R.color.indigo_a200));
        materialColors.add(context.getResources().getColor(R.color.indigo_a400));
        materialColors.add(context.getResources().getColor(R.color.indigo_a700));
        materialColors.add(context.getResources().getColor(R.color.blue_100));
        materialColors.add(context.getResources().getColor(R.color.blue_200));
        materialColors.add(context.getResources().getColor(R.color.blue_300));
        materialColors.add(context.getResources().getColor(R.color.blue_400));
        materialColors.add(context.getResources().getColor(R.color.blue_500));
        materialColors.add(context.getResources().getColor(R.color.blue_600));
        materialColors.add(context.getResources().getColor(R.color.blue_700));
        materialColors.add(context.getResources().getColor(R.color.blue_800));
        materialColors.add(context.getResources().getColor(R.color.blue_900));
        materialColors.add(context.getResources().getColor(R.color.blue_a100));
        materialColors.add(context.getResources().getColor(R.color.blue_a200));
        materialColors.add(context.getResources().getColor(R.color.blue_a400));
        materialColors.add(context.getResources().getColor(R.color.blue_a700));
        materialColors.add(context.getResources().getColor(R.color.light_blue_100));
        materialColors.add(context.getResources().getColor(R.color.light_blue_200));
        materialColors.add(context.getResources().getColor(R.color.light_blue_300));
        materialColors.add(context.getResources().getColor(R.color.light_blue_400));
        materialColors.add(context.getResources().getColor(R.color.light_blue_500));
        materialColors.add(context.getResources().getColor(R.color.light_blue_600));
        materialColors.add(context.getResources().getColor(R.color.light_blue_700));
        materialColors.add(context.getResources().getColor(R.color.light_blue_800));
        materialColors.add(context.getResources().getColor(R.color.light_blue_900));
        materialColors.add(context.getResources().getColor(R.color.light_blue_a100));
        materialColors.add(context.getResources().getColor(R.color.light_blue_a200));
        materialColors.add(context.getResources().getColor(R.color.light_blue_a400));
        materialColors.add(context.getResources().getColor(R.color.light_blue_a700));
        materialColors.add(context.getResources().getColor(R.color.cyan_100));
        materialColors.add(context.getResources().getColor(R.color.cyan_200));
        materialColors.add(context.getResources().getColor(R.color.cyan_300));
        materialColors.add(context.getResources().getColor(R.color.cyan_400));
        materialColors.add(context.getResources().getColor(R.color.cyan_500));
        materialColors.add(context.getResources().getColor(R.color.cyan_600));
        materialColors.add(context.getResources().getColor(R.color.cyan_700));
        materialColors.add(context.getResources().getColor(R.color.cyan_800));
        materialColors.add(context.getResources().getColor(R.color.cyan_900));
        materialColors.add(context.getResources().getColor(R.color.cyan_a100));
        materialColors.add(context.getResources().getColor(R.color.cyan_a200));
        materialColors.add(context.getResources().getColor(R.color.cyan_a400));
        materialColors.add(context.getResources().getColor(R.color.cyan_a700));
        materialColors.add(context.getResources().getColor(R.color.teal_100));
        materialColors.add(context.getResources().getColor(R.color.teal_200));
        materialColors.add(context.getResources().getColor(R.color.teal_300));
        materialColors.add(context.getResources().getColor(R.color.teal_400));
        materialColors.add(context.getResources().getColor(R.color.teal_500));
        materialColors.add(context.getResources().getColor(R.color.teal_600));
        materialColors.add(context.getResources().getColor(R.color.teal_700));
        materialColors.add(context.getResources().getColor(R.color.teal_800));
        materialColors.add(context.getResources().getColor(R.color.teal_900));
        materialColors.add(context.getResources().getColor(R.color.teal_a100));
        materialColors.add(context.getResources().getColor(R.color.teal_a200));
        materialColors.add(context.getResources().getColor(R.color.teal_a400));
        materialColors.add(context.getResources().getColor(R.color.teal_a700));
        // Green is hue 9, at positions 120 to 132, as in the other builder.
        materialColors.add(context.getResources().getColor(R.color.green_100));
        materialColors.add(context.getResources().getColor(R.color.green_200));
        materialColors.add(context.getResources().getColor(R.color.green_300));
        materialColors.add(context.getResources().getColor(R.color.green_400));
        materialColors.add(context.getResources().getColor(R.color.green_500));
        materialColors.add(context.getResources().getColor(R.color.green_600));
        materialColors.add(context.getResources().getColor(R.color.green_700));
        materialColors.add(context.getResources().getColor(R.color.green_800));
        materialColors.add(context.getResources().getColor(R.color.green_900));
        materialColors.add(context.getResources().getColor(R.color.green_a100));
        materialColors.add(context.getResources().getColor(R.color.green_a200));
        materialColors.add(context.getResources().getColor(R.color.green_a400));
        materialColors.add(context.getResources().getColor(R.color.green_a700));
        materialColors.add(context.getResources().getColor(R.color.light_green_100));
        materialColors.add(context.getResources().getColor(R.color.light_green_200));
        materialColors.add(context.getResources().getColor(R.color.light_green_300));
        materialColors.add(context.getResources().getColor(R.color.light_green_400));
        materialColors.add(context.getResources().getColor(R.color.light_green_500));
        materialColors.add(context.getResources().getColor(R.color.light_green_600));
        materialColors.add(context.getResources().getColor(R.color.light_green_700));
        materialColors.add(context.getResources().getColor(R.color.light_green_800));
        materialColors.add(context.getResources().getColor(R.color.light_green_900));
        materialColors.add(context.getResources().getColor(R.color.light_green_a100));
        materialColors.add(context.getResources().getColor(R.color.light_green_a200));
        materialColors.add(context.getResources().getColor(R.color.light_green_a400));
        materialColors.add(context.getResources().getColor(R.color.light_green_a700));
        materialColors.add(context.getResources().getColor(R.color.lime_100));
        materialColors.add(context.getResources().getColor(R.color.lime_200));
        materialColors.add(context.getResources().getColor(R.color.lime_300));
        materialColors.add(context.getResources().getColor(R.color.lime_400));
        materialColors.add(context.getResources().getColor(R.color.lime_500));
        materialColors.add(context.getResources().getColor(R.color.lime_600));
        materialColors.add(context.getResources().getColor(R.color.lime_700));
        materialColors.add(context.getResources().getColor(R.color.lime_800));
        materialColors.add(context.getResources().getColor(R.color.lime_900));
        materialColors.add(context.getResources().getColor(R.color.lime_a100));
        materialColors.add(context.getResources().getColor(R.color.lime_a200));
        materialColors.add(context.getResources().getColor(R.color.lime_a400));
        materialColors.add(context.getResources().getColor(R.color.lime_a700));
        materialColors.add(context.getResources().getColor(R.color.yellow_100));
        materialColors.add(context.getResources().getColor(R.color.yellow_200));
        materialColors.add(context.getResources().getColor(R.color.yellow_300));
        materialColors.add(context.getResources().getColor(R.color.yellow_400));
        materialColors.add(context.getResources().getColor(R.color.yellow_500));
        materialColors.add(context.getResources().getColor(R.color.yellow_600));
        materialColors.add(context.getResources().getColor(R.color.yellow_700));
        materialColors.add(context.getResources().getColor(R.color.yellow_800));
        materialColors.add(context.getResources().getColor(R.color.yellow_900));
        materialColors.add(context.getResources().getColor(R.color.yellow_a100));
        materialColors.add(context.getResources().getColor(R.color.yellow_a200));
        materialColors.add(context.getResources().getColor(R.color.yellow_a400));
        materialColors.add(context.getResources().getColor(R.color.yellow_a700));
        materialColors.add(context.getResources().getColor(R.color.amber_100));
        materialColors.add(context.getResources().getColor(R.color.amber_200));
        materialColors.add(context.getResources().getColor(R.color.amber_300));
        materialColors.add(context.getResources().getColor(R.color.amber_400));
        materialColors.add(context.getResources().getColor(R.color.amber_500));
        materialColors.add(context.getResources().getColor(R.color.amber_600));
        materialColors.add(context.getResources().getColor(R.color.amber_700));
        materialColors.add(context.getResources().getColor(R.color.amber_800));
        materialColors.add(context.getResources().getColor(R.color.amber_900));
        materialColors.add(context.getResources().getColor(R.color.amber_a100));
        materialColors.add(context.getResources().getColor(R.color.amber_a200));
        materialColors.add(context.getResources().getColor(R.color.amber_a400));
        materialColors.add(context.getResources().getColor(R.color.amber_a700));
        // Orange is hue 14, at positions 185 to 197. Deep orange follows at 198 to 210, closing
        // the 13-slot hues.
        materialColors.add(context.getResources().getColor(R.color.orange_100));
        materialColors.add(context.getResources().getColor(R.color.orange_200));
        materialColors.add(context.getResources().getColor(R.color.orange_300));
        materialColors.add(context.getResources().getColor(R.color.orange_400));
        materialColors.add(context.getResources().getColor(R.color.orange_500));
        materialColors.add(context.getResources().getColor(R.color.orange_600));
        materialColors.add(context.getResources().getColor(R.color.orange_700));
        materialColors.add(context.getResources().getColor(R.color.orange_800));
        materialColors.add(context.getResources().getColor(R.color.orange_900));
        materialColors.add(context.getResources().getColor(R.color.orange_a100));
        materialColors.add(context.getResources().getColor(R.color.orange_a200));
        materialColors.add(context.getResources().getColor(R.color.orange_a400));
        materialColors.add(context.getResources().getColor(R.color.orange_a700));
        materialColors.add(context.getResources().getColor(R.color.deep_orange_100));
        materialColors.add(context.getResources().getColor(R.color.deep_orange_200));
        materialColors.add(context.getResources().getColor(R.color.deep_orange_300));
        materialColors.add(context.getResources().getColor(R.color.deep_orange_400));
        materialColors.add(context.getResources().getColor(R.color.deep_orange_500));
        materialColors.add(context.getResources().getColor(R.color.deep_orange_600));
        materialColors.add(context.getResources().getColor(R.color.deep_orange_700));
        materialColors.add(context.getResources().getColor(R.color.deep_orange_800));
        materialColors.add(context.getResources().getColor(R.color.deep_orange_900));
        materialColors.add(context.getResources().getColor(R.color.deep_orange_a100));
        materialColors.add(context.getResources().getColor(R.color.deep_orange_a200));
        materialColors.add(context.getResources().getColor(R.color.deep_orange_a400));
        materialColors.add(context.getResources().getColor(R.color.deep_orange_a700));
        // As in the other builder, brown, grey and blue grey have only the nine shades 100 to 900.
        // They fill positions 211 to 219, 220 to 228 and 229 to 237.
        materialColors.add(context.getResources().getColor(R.color.brown_100));
        materialColors.add(context.getResources().getColor(R.color.brown_200));
        materialColors.add(context.getResources().getColor(R.color.brown_300));
        materialColors.add(context.getResources().getColor(R.color.brown_400));
        materialColors.add(context.getResources().getColor(R.color.brown_500));
        materialColors.add(context.getResources().getColor(R.color.brown_600));
        materialColors.add(context.getResources().getColor(R.color.brown_700));
        materialColors.add(context.getResources().getColor(R.color.brown_800));
        materialColors.add(context.getResources().getColor(R.color.brown_900));
        materialColors.add(context.getResources().getColor(R.color.grey_100));
        materialColors.add(context.getResources().getColor(R.color.grey_200));
        materialColors.add(context.getResources().getColor(R.color.grey_300));
        materialColors.add(context.getResources().getColor(R.color.grey_400));
        materialColors.add(context.getResources().getColor(R.color.grey_500));
        materialColors.add(context.getResources().getColor(R.color.grey_600));
        materialColors.add(context.getResources().getColor(R.color.grey_700));
        materialColors.add(context.getResources().getColor(R.color.grey_800));
        materialColors.add(context.getResources().getColor(R.color.grey_900));
        materialColors.add(context.getResources().getColor(R.color.blue_grey_100));
        materialColors.add(context.getResources().getColor(R.color.blue_grey_200));
        materialColors.add(context.getResources().getColor(R.color.blue_grey_300));
        materialColors.add(context.getResources().getColor(R.color.blue_grey_400));
        materialColors.add(context.getResources().getColor(R.color.blue_grey_500));
        materialColors.add(context.getResources().getColor(R.color.blue_grey_600));
        materialColors.add(context.getResources().getColor(R.color.blue_grey_700));
        materialColors.add(context.getResources().getColor(R.color.blue_grey_800));
        materialColors.add(context.getResources().getColor(R.color.blue_grey_900));

        // Returns the list directly. The values can still differ from the API 23 list, because
        // this path resolves colors without a theme. Only the set of resource ids and their
        // positions are the same.
        return materialColors;
    }

    public static ArrayList<Integer> getMaterialColors(Context context) {
        // Build.VERSION_CODES.M is API level 23, the level checked by the annotation on the themed
        // builder, so this test is what makes that call valid. The check runs on every call. For
        // example, SDK_INT 22 fails the test and takes the legacy path, while 23 or anything
        // higher takes the Context.getColor path. Both return 238 entries in the same order.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? getMaterialColorsApi23(context) : getMaterialColorsLegacy(context);
    }
}

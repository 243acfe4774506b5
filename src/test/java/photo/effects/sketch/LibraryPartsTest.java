/*
 * Tests library pieces the app ships: CdsManualLoader, which installs the bundled content pack
 * into a content database; NonSwipeableViewPager's swipe switch; and the ArrayUtils helpers.
 * contentDatabase creates the three tables the loader writes (packs, content rows and items), so
 * tests can start from an empty schema, drop a table, or reopen the file read-only to force a
 * failure. The loader tests check the rows written, the icon copied to disk, URL normalisation,
 * and that a failed pack leaves no partial rows. The pager tests build a three-page pager inside
 * an activity window and drive a synthetic left swipe through onTouchEvent.
 */
package photo.effects.sketch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.NonSwipeableViewPager;
import androidx.viewpager.widget.PagerAdapter;

import com.adobe.creativesdk.aviary.internal.cds.CdsManualLoader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;

import unnamed.ArrayUtils;
import unnamed.StreamUtils;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    /**
     * Robolectric's application context, shared by the loaders and by the pager built without
     * attributes.
     */
    final Context context = RuntimeEnvironment.getApplication();

    /** The content manager's part: the tables it owns and loads the bundled pack into. */
    static SQLiteDatabase contentDatabase(File file) {
        // CREATE TABLE has no IF NOT EXISTS, so calling this twice on one file throws. Each call
        // site therefore uses its own file name.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE packs_table (pack_id INTEGER PRIMARY KEY, pack_identifier TEXT, pack_type TEXT,"
                + " pack_versionKey TEXT, pack_visible INTEGER, pack_previouslyInstalled INTEGER, pack_displayOrder INTEGER)");
        db.execSQL("CREATE TABLE content_table (content_id INTEGER PRIMARY KEY, content_packId INTEGER, content_displayName TEXT,"
                + " content_displayDescription TEXT, content_contentURL TEXT, content_contentVersion TEXT, content_iconUrl TEXT,"
                + " content_iconVersion TEXT, content_isFree INTEGER, content_shopBackgroundColor TEXT, content_author TEXT,"
                + " content_authorHyperlink TEXT, content_socialMediaString TEXT, content_numItems INTEGER,"
                + " content_featureImageURL TEXT, content_featureImageVersion TEXT, content_previewURL TEXT,"
                + " content_previewVersion TEXT, content_detailImageURL TEXT, content_detailImageVersion TEXT,"
                + " content_purchased INTEGER, content_iconPath TEXT, content_iconNeedDownload INTEGER,"
                + " content_contentPath TEXT, content_installDate TEXT)");
        db.execSQL("CREATE TABLE items_table (item_id INTEGER PRIMARY KEY, item_packId INTEGER, item_identifier TEXT,"
                + " item_displayName TEXT, item_options TEXT)");
        return db;
    }

    @Test
    public void loadsTheBundledPackWithItsItemsAndIcon() throws Exception {
        // an earlier install left its icon behind
        assertTrue(new CdsManualLoader(context).loadDefaultContent(contentDatabase(new File(context.getFilesDir(), "earlier.db"))));
        // A second load into a new database still succeeds, even though the icon file from the
        // first load is already on disk.
        SQLiteDatabase db = contentDatabase(new File(context.getFilesDir(), "cds.db"));
        assertTrue(new CdsManualLoader(context).loadDefaultContent(db));
        try (Cursor pack = db.rawQuery("SELECT pack_id, pack_identifier, pack_visible, pack_previouslyInstalled, pack_displayOrder FROM packs_table", null)) {
            // Exactly one pack row is written: identifier starburst, visible, marked previously
            // installed, display order 0.
            assertEquals(1, pack.getCount());
            pack.moveToFirst();
            assertEquals("starburst", pack.getString(1));
            assertEquals(1, pack.getInt(2));
            assertEquals(1, pack.getInt(3));
            assertEquals(0, pack.getInt(4));
        }
        try (Cursor content = db.rawQuery("SELECT content_contentURL, content_previewURL, content_detailImageURL, content_isFree,"
                + " content_numItems, content_iconPath, content_iconNeedDownload, content_purchased FROM content_table", null)) {
            content.moveToFirst();
            // The content URL points at the zip inside the app's assets. The preview URL is in the
            // absolute form that normalizeUrlForDatabase produces, and the detail image column
            // holds an empty string rather than null.
            assertEquals("file:///android_asset/aviary/cdsv2/starburst.zip", content.getString(0));
            assertEquals("http://assets.example/packs/starburst/preview.png", content.getString(1));
            assertEquals("", content.getString(2));
            assertEquals(1, content.getInt(3));
            // The pack is stored as free, with two items.
            assertEquals(2, content.getInt(4));
            // The icon path names a file whose bytes equal the bundled icon asset. That is why
            // iconNeedDownload is 0, while purchased stays null.
            File icon = new File(content.getString(5));
            try (InputStream asset = context.getAssets().open("aviary/cdsv2/starburst_icon.png")) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                StreamUtils.copy(asset, bytes);
                assertArrayEquals(bytes.toByteArray(), Files.readAllBytes(icon.toPath()));
            }
            assertEquals(0, content.getInt(6));
            assertTrue(content.isNull(7));
        }
        // Ordered by identifier, the first item carries the options JSON {"width":1} and the
        // second, starburst_02, has null options.
        try (Cursor items = db.rawQuery("SELECT item_identifier, item_options FROM items_table ORDER BY item_identifier", null)) {
            items.moveToFirst();
            assertEquals("{\"width\":1}", items.getString(1));
            items.moveToNext();
            assertEquals("starburst_02", items.getString(0));
            assertTrue(items.isNull(1));
        }
    }

    @Test
    public void readOnlyMissingAssetAndBrokenPacks() throws Exception {
        File file = new File(context.getFilesDir(), "ro.db");
        contentDatabase(file).close();
        // Inserts fail on a read-only handle, so the loader returns false and packs_table stays
        // empty.
        SQLiteDatabase readOnly = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertFalse(new CdsManualLoader(context).loadDefaultContent(readOnly));
        assertEquals(0, DatabaseUtils.queryNumEntries(readOnly, "packs_table"));

        // resources without the app's assets: the pack is missing, the load rolls back and still succeeds
        final android.content.res.Resources noAssets = new android.content.res.Resources(new android.content.res.AssetManager(),
                context.getResources().getDisplayMetrics(), context.getResources().getConfiguration());
        // Only getResources is replaced, with resources built on an empty AssetManager, so the
        // bundled pack cannot be found.
        Context withoutAssets = new android.content.ContextWrapper(context) {
            @Override
            public android.content.res.Resources getResources() {
                return noAssets;
            }
        };
        SQLiteDatabase db = contentDatabase(new File(context.getFilesDir(), "rollback.db"));
        // A row that existed before the load. After the rollback it is the only row left (count
        // 1), so the rollback removes only what this load wrote.
        db.execSQL("INSERT INTO packs_table (pack_identifier) VALUES ('earlier')");
        assertTrue(new CdsManualLoader(withoutAssets).loadDefaultContent(db));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "packs_table"));

        // any failure other than reading, here a missing table, reports false
        SQLiteDatabase noContentTable = SQLiteDatabase.create(null);
        // This in-memory database has packs_table alone, so writing the content row fails.
        noContentTable.execSQL("CREATE TABLE packs_table (pack_id INTEGER PRIMARY KEY, pack_identifier TEXT, pack_type TEXT,"
                + " pack_versionKey TEXT, pack_visible INTEGER, pack_previouslyInstalled INTEGER, pack_displayOrder INTEGER)");
        assertFalse(new CdsManualLoader(context).loadDefaultContent(noContentTable));
        // an item that can't be stored keeps the whole pack out
        SQLiteDatabase noItemsTable = contentDatabase(new File(context.getFilesDir(), "noitems.db"));
        // With items_table gone, the pack row written before the items is rolled back as well,
        // leaving packs_table empty.
        noItemsTable.execSQL("DROP TABLE items_table");
        assertFalse(new CdsManualLoader(context).loadDefaultContent(noItemsTable));
        assertEquals(0, DatabaseUtils.queryNumEntries(noItemsTable, "packs_table"));

        // The private loadPackContent is reached by reflection. A pack JSON holding only packType
        // "frame" makes it throw an AssertionError, which Method.invoke wraps in
        // InvocationTargetException.
        Method load = CdsManualLoader.class.getDeclaredMethod("loadPackContent", SQLiteDatabase.class, JSONObject.class, boolean.class);
        load.setAccessible(true);
        InvocationTargetException broken = assertThrows(InvocationTargetException.class,
                () -> load.invoke(new CdsManualLoader(context), db, new JSONObject("{\"packType\":\"frame\"}"), false));
        assertTrue(broken.getCause() instanceof AssertionError);
    }

    @Test
    public void urlsAreNormalisedAndPathsUpdatedForEveryRowOfThePack() {
        // Null and empty both become "", and absolute https URLs pass through unchanged. Relative
        // paths, with or without a leading slash, get the same http base prepended, so both
        // spellings map to one URL.
        assertEquals("", CdsManualLoader.normalizeUrlForDatabase(null));
        assertEquals("", CdsManualLoader.normalizeUrlForDatabase(""));
        assertEquals("https://cdn/x.zip", CdsManualLoader.normalizeUrlForDatabase("https://cdn/x.zip"));
        assertEquals("http://assets.example/packs/a.zip", CdsManualLoader.normalizeUrlForDatabase("packs/a.zip"));
        assertEquals("http://assets.example/packs/a.zip", CdsManualLoader.normalizeUrlForDatabase("/packs/a.zip"));

        SQLiteDatabase db = contentDatabase(new File(context.getFilesDir(), "paths.db"));
        // Three rows: two for pack 5 and one for pack 6.
        db.execSQL("INSERT INTO content_table (content_packId) VALUES (5), (5), (6)");
        CdsManualLoader loader = new CdsManualLoader(context);
        // Each update returns the number of rows changed, here 2, touching only pack 5.
        assertEquals(2, loader.updateIconPath(db, 5, "/icons/a.png", 1));
        assertEquals(2, loader.updateContentPath(db, 5, "/content/a"));
        try (Cursor rows = db.rawQuery("SELECT content_iconPath, content_iconNeedDownload, content_contentPath, content_installDate"
                + " FROM content_table WHERE content_packId = 5", null)) {
            while (rows.moveToNext()) {
                assertEquals("/icons/a.png", rows.getString(0));
                assertEquals(1, rows.getInt(1));
                assertEquals("/content/a", rows.getString(2));
                // Setting the content path also stamps installDate in yyyy-MM-dd HH:mm:ss form, 19
                // characters long.
                assertTrue(rows.getString(3).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
            }
        }
        // The pack 6 row is untouched, so its icon path is still null.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "content_table", "content_iconPath IS NULL"));
    }

    static NonSwipeableViewPager pager(String swipe) {
        // the layout's part: the pager lives in a window, where it fills its pages
        android.app.Activity context = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        Robolectric.AttributeSetBuilder attrs = Robolectric.buildAttributeSet();
        // With null, the attribute is left out entirely, which tests the default.
        if (swipe != null) {
            attrs.addAttribute(com.adobe.android.ui.R.attr.adobe_swipeEnabled, swipe);
        }
        NonSwipeableViewPager pager = new NonSwipeableViewPager(context, attrs.build());
        // Three plain pages. instantiateItem returns the page view itself, so isViewFromObject is
        // an identity check.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
        });
        context.setContentView(pager);
        // An exact 300 by 200 measure followed by layout gives the pages a width, so the swipe
        // distance can be judged against it.
        pager.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 300, 200);
        return pager;
    }

    /**
     * Down at x 250, then eleven moves from 230 to 30 in steps of 20 (event times t+20 to t+220),
     * then up at t+300. That is 220 pixels of travel on a 300-pixel page. Only the DOWN result is
     * returned, because that is where a disabled pager answers false.
     */
    static boolean swipeLeft(NonSwipeableViewPager pager) {
        long t = SystemClock.uptimeMillis();
        boolean handled = pager.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 100, 0));
        for (int x = 230; x >= 30; x -= 20) {
            pager.onTouchEvent(MotionEvent.obtain(t, t + (250 - x), MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        pager.onTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 30, 100, 0));
        return handled;
    }

    @Test
    public void viewPagerSwipesOnlyWhenEnabled() {
        NonSwipeableViewPager enabled = pager("true");
        assertTrue(swipeLeft(enabled));
        assertEquals(1, enabled.getCurrentItem());

        // Three disabled cases: the attribute set to "false", the attribute absent, and a pager
        // built from a bare context. The bare pager has no adapter, so only the intercept check
        // runs for it.
        for (NonSwipeableViewPager off : new NonSwipeableViewPager[]{pager("false"), pager(null), new NonSwipeableViewPager(context)}) {
            long t = SystemClock.uptimeMillis();
            assertFalse(off.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 100, 0)));
            if (off.getAdapter() != null) {
                assertFalse(swipeLeft(off));
                assertEquals(0, off.getCurrentItem());
            }
        }
        NonSwipeableViewPager switched = pager("false");
        // setSwipeEnabled at runtime overrides the "false" given in the attributes.
        switched.setSwipeEnabled(true);
        assertTrue(swipeLeft(switched));
        assertEquals(1, switched.getCurrentItem());
        assertFalse(switched.shouldDelayChildPressedState());
    }

    @Test
    public void arrayUtilsCopyConcatAppendGrowAndInsert() {
        int[] one = {1, 2};
        // clone maps null to null; otherwise it returns a new array with equal contents.
        assertNull(ArrayUtils.clone(null));
        assertNotSame(one, ArrayUtils.clone(one));
        assertArrayEquals(one, ArrayUtils.clone(one));

        // concat returns null only when both inputs are null. With one array it still returns a
        // new copy, not the same object.
        assertNull(ArrayUtils.concat(null, (int[]) null));
        assertArrayEquals(new int[]{3}, ArrayUtils.concat(null, 3));
        assertArrayEquals(one, ArrayUtils.concat(one, (int[]) null));
        assertNotSame(one, ArrayUtils.concat(one, (int[]) null));
        assertArrayEquals(new int[]{1, 2, 3}, ArrayUtils.concat(one, 3));

        assertArrayEquals(new int[]{5}, ArrayUtils.append(null, 5));
        assertArrayEquals(new int[]{1, 2, 5}, ArrayUtils.append(one, 5));
        // grow on null makes a one-slot array of the given type. On a String[] it keeps String as
        // the element type, despite Integer.class being passed, and adds one null slot.
        assertEquals(1, ((long[]) ArrayUtils.grow(null, long.class)).length);
        assertArrayEquals(new String[]{"a", null}, (String[]) ArrayUtils.grow(new String[]{"a"}, Integer.class));

        // Valid insert indices run from 0 to length inclusive. A null source allows only 0, and
        // {1, 2} accepts 0, 1 and 2 but rejects 3 and −1.
        assertArrayEquals(new int[]{7}, (int[]) ArrayUtils.insert(null, 0, 7, int.class));
        assertThrows(IndexOutOfBoundsException.class, () -> ArrayUtils.insert(null, 1, 7, int.class));
        assertArrayEquals(new int[]{0, 1, 2}, ArrayUtils.insert(one, 0, 0));
        assertArrayEquals(new int[]{1, 9, 2}, ArrayUtils.insert(one, 1, 9));
        assertArrayEquals(new int[]{1, 2, 9}, ArrayUtils.insert(one, 2, 9));
        assertThrows(IndexOutOfBoundsException.class, () -> ArrayUtils.insert(one, 3, 9));
        assertThrows(IndexOutOfBoundsException.class, () -> ArrayUtils.insert(one, -1, 9));
        assertArrayEquals(new Object[]{"x", "a"}, (Object[]) ArrayUtils.insert(new String[]{"a"}, 0, "x", Object.class));
    }
}

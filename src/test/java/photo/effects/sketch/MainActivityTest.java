/*
 * Tests MainActivity's launcher screen: the six tiles, the task-root check, the two-step storage
 * permission requests, the share and rate tiles, and the one-second guard against repeated taps.
 * start launches from the package's launcher intent, passes the click guard and discards the first
 * started intent, the permission request, so each test's getNextStartedActivity sees only what a
 * tile click started. collectTexts walks the view tree depth-first and gathers each TextView's
 * text in child order with " | " separators. The first test also draws the decor view into a PNG
 * file.
 */
package photo.effects.sketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Pre-order recursion: a view's own text is added before its children's. The text order
     * therefore follows the view tree, which the tile check relies on.
     */
    static void collectTexts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static Intent launcher() {
        // Resolved from the app's manifest; it would be null if no launcher activity were
        // declared.
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("photo.effects.sketch");
    }

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
        TestSupport.passClickGuard();
        // the storage permission request is the first intent the screen starts
        shadowOf(activity).getNextStartedActivity();
        return activity;
    }

    /** The start: launcher intent, the six tiles; prints the screen and writes target/main-screen.png. */
    @Test
    public void startsFromLauncherWithSixTiles() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
        assertTrue(activity.getApplication() instanceof MyApplication);
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Main screen: " + texts);
        // Only visibility is checked here, so this array's order does not matter.
        for (View tile : new View[]{activity.GalleryLayout, activity.CameraLayout, activity.SquareLayout,
                activity.ShareLayout, activity.RateLayout, activity.CollageLayout}) {
            assertEquals(View.VISIBLE, tile.getVisibility());
        }
        // The substring depends on tree order, where Collage comes before Share and Rate, unlike
        // the field order above.
        assertTrue(texts.toString().contains("Gallery | Camera | Square | Collage | Share | Rate"));
        // The bitmap matches the decor view's laid-out size. The relative target directory must
        // already exist, or FileOutputStream throws FileNotFoundException.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void secondLaunchThatIsNotTaskRootFinishes() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher());
        // Set before create so that onCreate sees a non-root task. The activity then finishes
        // before binding its views, which leaves GalleryLayout null.
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.create();
        assertTrue(controller.get().isFinishing());
        assertNull(controller.get().GalleryLayout);
    }

    @Test
    public void storagePermissionsAskReadThenWriteAndExplainDenials() {
        MainActivity activity = start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 11 is used for read storage and 22 for write storage.
        assertEquals(11, request.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        activity.onRequestPermissionsResult(11, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Photo Editor needs READ_EXTERNAL_STORAGE permission", ShadowToast.getTextOfLatestToast());
        // An empty result for request 11 also shows a toast, making two toasts in all.
        activity.onRequestPermissionsResult(11, new String[0], new int[0]);
        assertEquals(1 + 1, ShadowToast.shownToastCount());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Once read is granted, a granted result for 11 moves on to the write request with code
        // 22.
        activity.onRequestPermissionsResult(11, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(22, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(22, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Photo Editor needs WRITE_EXTERNAL_STORAGE permission", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareTileSendsTheAppTextThroughAChooser() {
        MainActivity activity = start();
        activity.ShareLayout.performClick();
        // The share tile starts a chooser wrapping a plain-text ACTION_SEND. Its text is "Photo
        // Editor, ", then the description, then " URL: " and the app URL string.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Photo Editor", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Photo Editor, " + activity.getString(R.string.description) + " URL: " + activity.getString(R.string.app_url),
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(activity.ShareLayout.isEnabled());
    }

    @Test
    public void rateTileOpensThePlayStoreAppOrElseTheWebPage() {
        MainActivity activity = start();
        activity.RateLayout.performClick();
        // With nothing resolving the market intent, the click falls back to the web details page
        // as the intent data.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=photo.effects.sketch"), web.getData());

        // Registering a store activity lets the market intent resolve. The next click then targets
        // that store package explicitly.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.name = "StoreActivity";
        store.activityInfo.applicationInfo = new ApplicationInfo();
        store.activityInfo.applicationInfo.packageName = "com.android.vending";
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=photo.effects.sketch"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
        // The first rate click was under a second ago, so the guard has to be passed first.
        TestSupport.passClickGuard();
        activity.RateLayout.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(market.getData(), opened.getData());
        assertEquals("com.android.vending", opened.getComponent().getPackageName());
        assertTrue(activity.RateLayout.isEnabled());
    }

    @Test
    public void aSecondTapWithinOneSecondDoesNothing() {
        MainActivity activity = start();
        // Share and Rate are tapped back to back. Only Share's intent starts, while Rate's tap is
        // dropped although the view stays enabled. After the guard is passed, Rate works.
        activity.ShareLayout.performClick();
        activity.RateLayout.performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity() != null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.RateLayout.isEnabled());
        TestSupport.passClickGuard();
        activity.RateLayout.performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity() != null);
    }
}

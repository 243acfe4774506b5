/*
 * Tests ImageCollageActivity under Robolectric by building it from an intent whose IMAGE_URI extra
 * holds a list of image source strings, then driving it through views, menu items and activity
 * results and checking the collage view cv, its row layouts and the activity's fields. setUp
 * installs MediaStoreProvider and builds four sources: three image files and one content Uri
 * string. The mix lets tests show that file paths and content Uris both load. The helpers
 * controller, open, row and tap are shared by every test, and open calls
 * TestSupport.passClickGuard once after setup, so tests call it again before a second menu click.
 */
package photo.effects.sketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.yanzhenjie.album.AlbumActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import standin.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class ImageCollageActivityTest {
    /**
     * JUnit makes a new test instance for each test method, so this list starts empty in every
     * setUp and holds exactly four entries when a test begins.
     */
    final ArrayList<String> images = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        MediaStoreProvider.install();
        for (int i = 0; i < 3; i++) {
            // The names run c0.jpg to c2.jpg and the widths 60, 61 and 62, all 40 high, so the
            // three files differ in name and size.
            images.add(TestSupport.imageFile(RuntimeEnvironment.getApplication(), "c" + i + ".jpg", 60 + i, 40).getAbsolutePath());
        }
        // The fourth entry is a content Uri string rather than a file path, so index 3 of the list
        // exercises the Uri route.
        images.add(TestSupport.mediaImage(RuntimeEnvironment.getApplication(), "c3.jpg", "Camera", "image/jpeg").toString());
    }

    /**
     * Only builds the controller without running the lifecycle, so a test can choose setup, setup
     * with a Bundle, or save and destroy steps itself.
     */
    ActivityController<ImageCollageActivity> controller(ArrayList<String> list) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageCollageActivity.class).putExtra("IMAGE_URI", list);
        return Robolectric.buildActivity(ImageCollageActivity.class, intent);
    }

    /**
     * setup runs the activity through create, start, resume and visible before the helper returns
     * it.
     */
    ImageCollageActivity open(ArrayList<String> list) {
        ImageCollageActivity activity = controller(list).setup().get();
        TestSupport.passClickGuard();
        return activity;
    }

    /**
     * The cast relies on every child of cv being one LinearLayout per row, with the photos of that
     * row as its children.
     */
    static LinearLayout row(ImageCollageActivity activity, int index) {
        return (LinearLayout) activity.cv.getChildAt(index);
    }

    /**
     * The RecyclerView has no item views until it is measured and laid out; the exact 4000 by 200
     * size gives room for every item, so child index equals adapter position here.
     */
    static void tap(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 200);
        list.getChildAt(position).performClick();
    }

    @Test
    public void laysThePhotosOutInRowsOfPerLine() {
        ImageCollageActivity activity = open(images);
        // Four photos at the default of two per row give two rows of two.
        assertEquals(2, activity.cv.getChildCount());
        assertEquals(2, row(activity, 0).getChildCount());
        View photo = row(activity, 0).getChildAt(0);
        // photos are half as high as wide; the square form is the header's, which is off
        assertEquals(activity.cv.collageWidth / 2, photo.getLayoutParams().width);
        assertEquals(photo.getLayoutParams().width / 2, photo.getLayoutParams().height);
        // Row 1, child 1 is list position 3, the content Uri entry, so a non-null drawable shows
        // that the Uri was loaded.
        assertNotNull(((android.widget.ImageView) row(activity, 1).getChildAt(1)).getDrawable());
        final int[] clicked = {-1};
        activity.cv.setOnPhotoClickListener(position -> clicked[0] = position);
        // The listener is set after setup, so the rows are rebuilt and fetched again through row
        // before the click.
        activity.cv.relayout();
        row(activity, 1).getChildAt(1).performClick();
        // Row 1, child 1 with two per row is position 1 * 2 + 1 = 3.
        assertEquals(3, clicked[0]);
    }

    @Test
    public void aLongTapPicksAPhotoUpAndATapSwapsItInsideItsFrame() throws Exception {
        // Four solid colours let the pixel checks tell which image ended up in which frame of the
        // saved collage.
        ArrayList<String> solid = new ArrayList<>();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int color : colors) {
            Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "solid" + solid.size() + ".png");
            TestSupport.write(bitmap, new FileOutputStream(file), file.getName());
            solid.add(file.getAbsolutePath());
        }
        ImageCollageActivity activity = open(new ArrayList<>(solid));
        // A padding of 10 makes the band checked three pixels below a frame's top fall inside the
        // padding.
        activity.sbPadding.setProgress(10);
        assertTrue(row(activity, 0).getChildAt(0).performLongClick());
        // The long click on position 0 picks that photo up and the click on row 1, child 0 drops
        // it on position 2, so entries 0 and 2 of imagesList trade places.
        row(activity, 1).getChildAt(0).performClick();
        assertEquals(solid.get(2), activity.imagesList.get(0));
        assertEquals(solid.get(0), activity.imagesList.get(2));
        // Work posted to the main looper by the swap has to run before the collage is saved, or
        // the saved bitmap could miss the new order.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // Saving starts the next activity with the collage's content Uri as a string in PATH,
        // which the test decodes through the content resolver.
        Uri saved = Uri.parse(shadowOf(activity).getNextStartedActivity().getStringExtra("PATH"));
        Bitmap collage = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(saved));
        View first = row(activity, 0).getChildAt(0), third = row(activity, 1).getChildAt(0);
        // The centre column of the first photo in collage coordinates is the row's left plus the
        // photo's left plus half its width.
        int x = row(activity, 0).getLeft() + first.getLeft() + first.getWidth() / 2;
        int top = row(activity, 0).getTop() + first.getTop(), thirdTop = row(activity, 1).getTop() + third.getTop();
        // After the swap, position 0 holds blue (the old third image) and position 2 holds red
        // (the old first one).
        assertTrue(TestSupport.near(Color.BLUE, collage.getPixel(x, top + first.getHeight() / 2)));
        assertTrue(TestSupport.near(Color.RED, collage.getPixel(x, thirdTop + third.getHeight() / 2)));
        // the padding band inside the frame keeps the frame colour
        assertTrue(TestSupport.near(activity.cv.frameColor, collage.getPixel(x, top + 3)));
    }

    @Test
    public void optionsSetPerLineMarginAndBackground() {
        ImageCollageActivity activity = open(new ArrayList<>(images.subList(0, 2)));
        // Two photos give one per-line option and four give two, so the option list depends on how
        // many images there are.
        assertEquals(1, activity.adapterPerline.getItemCount());
        activity.imagesList.addAll(images.subList(2, 4));
        activity.setupPerLineRecycler();
        assertEquals(2, activity.adapterPerline.getItemCount());
        // Choosing option 1 sets perLine to 3, so the first row now holds three photos.
        tap(activity.recyclerViewPerline, 1);
        assertEquals(3, activity.perLine);
        assertEquals(3, row(activity, 0).getChildCount());

        // Opening the margin tab shows the seek bar, hides the per-line list and marks only the
        // margin label with highlightColor.
        activity.findViewById(R.id.layMargin).performClick();
        assertEquals(View.VISIBLE, activity.sbPadding.getVisibility());
        assertEquals(View.GONE, activity.recyclerViewPerline.getVisibility());
        assertEquals(activity.highlightColor, activity.textMenuMargin.getCurrentTextColor());
        assertEquals(unnamed.StoragePaths.mainColor, activity.textViewPerline.getCurrentTextColor());
        activity.sbPadding.setProgress(12);
        // The seek bar value goes straight into cv's padding: progress 12 gives 12 pixels.
        assertEquals(12, activity.cv.getPaddingLeft());

        activity.findViewById(R.id.layBackground).performClick();
        assertEquals(View.VISIBLE, activity.recyclerViewColor.getVisibility());
        assertEquals(View.GONE, activity.sbPadding.getVisibility());
        // The expected colour is read through currentBackgroundColor, so the check holds whatever
        // list entry the tap at position 5 selected.
        tap(activity.recyclerViewColor, 5);
        assertEquals(activity.colorsList.get(activity.currentBackgroundColor).intValue(),
                ((ColorDrawable) activity.cv.getBackground()).getColor());
    }

    @Test
    public void addPhotoAndCameraAppendAnImage() throws Exception {
        // Three photos give rows of 2 and 1; after one more is added, row 1 holds 2 photos and the
        // per-line options grow from 1 to 2.
        ImageCollageActivity activity = open(new ArrayList<>(images.subList(0, 3)));
        shadowOf(activity).clickMenuItem(R.id.action_add_photo);
        // The picker is built from the intent the collage started, and its cell click is what
        // hands the choice back.
        AlbumActivity picker = Robolectric.buildActivity(AlbumActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        picker.onCellClick(picker.albumFiles.get(0));
        assertEquals(4, activity.imagesList.size());
        assertEquals(2, activity.adapterPerline.getItemCount());
        assertEquals(2, row(activity, 1).getChildCount());

        // Cleared again because the previous menu click came just before.
        TestSupport.passClickGuard();
        shadowOf(activity).clickMenuItem(R.id.action_add_photo_from_camera);
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The result carries no data, so the new entry comes from the activity's own getImagePath.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(5, activity.imagesList.size());
        assertEquals(activity.getImagePath(), activity.imagesList.get(4));
        assertEquals(3, activity.adapterPerline.getItemCount());
    }

    @Test
    public void aPhotoPickedAfterDestructionIsAddedOnRecreation() {
        // The controller is kept so the activity can be saved and destroyed while the picker is
        // still open.
        ActivityController<ImageCollageActivity> controller = controller(new ArrayList<>(images.subList(0, 2))).setup();
        ImageCollageActivity activity = controller.get();
        TestSupport.passClickGuard();
        shadowOf(activity).clickMenuItem(R.id.action_add_photo);
        AlbumActivity picker = Robolectric.buildActivity(AlbumActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Bundle state = new Bundle();
        activity.sbPadding.setProgress(7);
        // The collage is destroyed before the picker returns, so the pick can reach the recreated
        // activity only through state restored from this Bundle, along with padding 7.
        controller.saveInstanceState(state).pause().stop().destroy();
        picker.onCellClick(picker.albumFiles.get(0));
        ImageCollageActivity restored = controller(new ArrayList<>(images.subList(0, 2))).setup(state).get();
        assertEquals(3, restored.imagesList.size());
        assertEquals(picker.albumFiles.get(0).getPath(), restored.imagesList.get(2));
        assertEquals(7, restored.paddingPixel);
        assertEquals(7, restored.cv.getPaddingLeft());

        // started with no photos and nothing to restore, it just leaves
        assertTrue(Robolectric.buildActivity(ImageCollageActivity.class).setup().get().isFinishing());
    }

    @Test
    public void saveSharesTheCollageAndBackAsks() {
        // Opening for the first time shows the tooltips and stores false under tooltips in the
        // activity's preferences.
        ImageCollageActivity activity = open(images);
        assertFalse(activity.getPreferences(0).getBoolean("tooltips", true));
        shadowOf(activity).clickMenuItem(R.id.action_help);
        assertNotNull(activity.tooltips);
        TestSupport.passClickGuard();
        shadowOf(activity).clickMenuItem(R.id.action_save);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(SharePhotoActivity.class.getName(), share.getComponent().getClassName());
        // Only the file name part, from the last slash on, is compared, since PATH and
        // getSavedPath need not share a prefix.
        assertTrue(share.getStringExtra("PATH").endsWith(activity.getSavedPath().substring(activity.getSavedPath().lastIndexOf('/'))));
        // A RESULT_OK from the share screen finishes the collage with RESULT_OK of its own.
        shadowOf(activity).receiveResult(share, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        ImageCollageActivity second = open(images);
        // Registering RefusingProvider for the MediaStore authority makes the next save's insert
        // fail, which shows the error toast.
        Robolectric.setupContentProvider(RefusingProvider.class, MediaStore.AUTHORITY);
        shadowOf(second).clickMenuItem(R.id.action_save);
        assertEquals("Error saving image", ShadowToast.getTextOfLatestToast());
        // Back shows a confirmation dialog, and its positive button finishes the activity.
        second.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(second::isFinishing);
    }

    /**
     * Returns null from every insert so that saving into MediaStore fails.
     */
    public static class RefusingProvider extends MediaStoreProvider {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }
    }
}

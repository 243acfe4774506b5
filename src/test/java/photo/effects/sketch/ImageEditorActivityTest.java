/*
 * Tests ImageEditorActivity under Robolectric, opening it from a single IMAGE_URI string or from
 * ACTION_SEND and ACTION_EDIT intents, then checking loading, filter tool lists, preview workers,
 * touch handling, rotate and flip, handoffs to ImageSquareActivity and the AdobeImageIntent
 * editor, gallery and camera picks, back handling and state restoring. Tests do not assume an
 * image is ready after setup: loaded and many tests wait on a condition before asserting. setUp
 * installs MediaStoreProvider and writes a fresh 160 by 120 photo. clickTool lays a tool list out
 * before clicking, and TestSupport.passClickGuard is called before menu clicks that follow others.
 */
package photo.effects.sketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.adobe.creativesdk.aviary.AdobeImageIntent;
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
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;

import photo.effects.sketch.workers.BasePreviewWorker;
import photo.effects.sketch.workers.EffectPreviewWorker;
import photo.effects.sketch.workers.GlitchPreviewWorker;
import photo.effects.sketch.workers.SketchPreviewWorker;
import standin.MediaStoreProvider;
import unnamed.PreviewItem;

@RunWith(RobolectricTestRunner.class)
public class ImageEditorActivityTest {
    /**
     * Recreated in every setUp as a 160 by 120 image file, so rotate and thumbnail sizes can be
     * checked against these numbers.
     */
    File photo;

    @Before
    public void setUp() throws Exception {
        MediaStoreProvider.install();
        photo = TestSupport.imageFile(RuntimeEnvironment.getApplication(), "photo.jpg", 160, 120);
    }

    /**
     * Unlike the collage test, the extra here is one String, not a list.
     */
    static Intent withImage(String source) {
        return new Intent(RuntimeEnvironment.getApplication(), ImageEditorActivity.class).putExtra("IMAGE_URI", source);
    }

    /**
     * Waiting for either a bitmap or finishing lets the same helper open an unreadable source,
     * which ends the activity instead of loading.
     */
    static ImageEditorActivity loaded(ActivityController<ImageEditorActivity> controller) {
        final ImageEditorActivity activity = controller.setup().get();
        TestSupport.waitFor(() -> activity.originalBitmap != null || activity.isFinishing());
        TestSupport.passClickGuard();
        return activity;
    }

    static ImageEditorActivity open(Intent intent) {
        return loaded(Robolectric.buildActivity(ImageEditorActivity.class, intent));
    }

    /**
     * The cast assumes touchImageView shows a BitmapDrawable, which holds once an image has been
     * loaded.
     */
    static Bitmap shown(ImageEditorActivity activity) {
        return ((BitmapDrawable) activity.touchImageView.getDrawable()).getBitmap();
    }

    /**
     * Zero measure specs are UNSPECIFIED; the layout pass creates view holders, and without it
     * findViewHolderForAdapterPosition returns null.
     */
    static void clickTool(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void opensEverySourceTheAppSendsAndRefusesAnUnreadableOne() throws Exception {
        Uri content = TestSupport.mediaImage(RuntimeEnvironment.getApplication(), "shared.jpg", "Camera", "image/jpeg");
        // Five routes in: plain path, file Uri, content Uri string, a shared stream and an edit
        // request with data and type.
        Intent[] intents = {
                withImage(photo.getAbsolutePath()),
                withImage(Uri.fromFile(photo).toString()),
                withImage(content.toString()),
                new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, content),
                new Intent(Intent.ACTION_EDIT).setDataAndType(content, "image/jpeg")};
        for (Intent intent : intents) {
            ImageEditorActivity activity = open(intent);
            // The intent's text is the failure message, so a failing route is named.
            assertNotNull(intent.toString(), activity.originalBitmap);
            assertSame(activity.originalBitmap, shown(activity));
            assertTrue(activity.galleryItem.isVisible());
            assertFalse(activity.saveItem.isVisible());
        }

        ImageEditorActivity fromSquare = open(withImage(Uri.fromFile(photo).toString()).putExtra("FROM_SQUARE_ACTIVITY", "true"));
        assertTrue(fromSquare.fromSquare);
        assertFalse(fromSquare.galleryItem.isVisible());
        assertFalse(fromSquare.cameraItem.isVisible());
        assertTrue(fromSquare.saveItem.isVisible());
        // Coming from the square screen the editor offers 4 tools instead of 5 and swaps the
        // gallery and camera items for save.
        assertEquals(4, fromSquare.toolsListView.getAdapter().getItemCount());
        // Saving here returns RESULT_OK to the calling screen.
        shadowOf(fromSquare).clickMenuItem(R.id.action_save);
        assertEquals(Activity.RESULT_OK, shadowOf(fromSquare).getResultCode());

        // A path to a file that does not exist shows the cant_open_photo toast and finishes with
        // RESULT_CANCELED.
        ImageEditorActivity broken = open(withImage(new File(photo.getParent(), "missing.jpg").getAbsolutePath()));
        assertEquals(broken.getString(R.string.cant_open_photo), ShadowToast.getTextOfLatestToast());
        assertTrue(broken.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(broken).getResultCode());
    }

    @Test
    public void filterToolsShowTheirOwnListAndHideTheBar() {
        ImageEditorActivity activity = open(withImage(photo.getAbsolutePath()));
        assertEquals(5, activity.toolsListView.getAdapter().getItemCount());
        RecyclerView[] lists = {activity.effectsRecyclerView, activity.sketchRecyclerView, activity.glitchRecyclerView};
        // Tools 0 to 2 open the effects, sketch and glitch lists; only the chosen list is VISIBLE,
        // the other two and the bottom bar are INVISIBLE.
        for (int tool = 0; tool < 3; tool++) {
            clickTool(activity.toolsListView, tool);
            for (int list = 0; list < 3; list++) {
                assertEquals(list == tool ? View.VISIBLE : View.INVISIBLE, lists[list].getVisibility());
            }
            assertEquals(View.INVISIBLE, activity.bottomBarLayout.getVisibility());
        }
    }

    @Test
    public void previewWorkersFillEveryListAndClearTheSharedData() {
        ImageEditorActivity activity = open(withImage(photo.getAbsolutePath()));
        // The workers share static fields; once the effects worker has cleared its adapter and
        // previews have started, all shared adapters, the bitmap and filterEngine are expected to
        // be null.
        TestSupport.waitFor(() -> EffectPreviewWorker.adapter == null && activity.previewsStarted);
        assertNull(SketchPreviewWorker.adapter);
        assertNull(GlitchPreviewWorker.adapter);
        assertNull(BasePreviewWorker.bitmap);
        assertNull(BasePreviewWorker.filterEngine);
        for (unnamed.FilterAdapter adapter : new unnamed.FilterAdapter[]{activity.effectsAdapter, activity.sketchAdapter, activity.glitchAdapter}) {
            // Item 0 of each list is the unfiltered thumbnail itself, the same object.
            assertSame(activity.thumbnailBitmap, adapter.items.get(0).bitmap);
            // Every later item needs a previewable filter and its own rendered bitmap, not one of
            // the placeholder icons, at the thumbnail's width; the label is the failure message.
            for (PreviewItem item : adapter.items.subList(1, adapter.items.size())) {
                assertTrue(item.filter.previewable);
                assertNotSame(item.filter.label, activity.effectsIcon, item.bitmap);
                assertNotSame(item.filter.label, activity.sketchIcon, item.bitmap);
                assertNotSame(item.filter.label, activity.triangleIcon, item.bitmap);
                assertEquals(activity.thumbnailBitmap.getWidth(), item.bitmap.getWidth());
            }
        }
        // For the 160 by 120 photo the longer side, the width, is scaled to 150.
        assertEquals(150, Math.max(activity.thumbnailBitmap.getWidth(), activity.thumbnailBitmap.getHeight()));
    }

    @Test
    public void choosingAFilterShowsItUntilDoneAndLongPressShowsTheOriginal() {
        ImageEditorActivity activity = open(withImage(photo.getAbsolutePath()));
        clickTool(activity.toolsListView, 0);
        // Effect 3 is applied, and the wait lasts until currentBitmap is no longer the original.
        clickTool(activity.effectsRecyclerView, 3);
        TestSupport.waitFor(() -> activity.currentBitmap != activity.originalBitmap);
        assertSame(activity.currentBitmap, shown(activity));
        assertEquals(3, activity.currentIndexFilter);
        assertTrue(activity.doneItem.isVisible());
        assertFalse(activity.saveItem.isVisible());

        // Holding ACTION_DOWN while the shadow clock moves one second on counts as a long press
        // and shows the original; ACTION_UP brings the filtered bitmap back.
        long now = SystemClock.uptimeMillis();
        activity.touchImageView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        TestSupport.waitFor(() -> activity.showingOriginal);
        assertSame(activity.originalBitmap, shown(activity));
        activity.touchImageView.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 50, 50, 0));
        assertFalse(activity.showingOriginal);
        assertSame(activity.currentBitmap, shown(activity));
        // A drag from (50, 50) to (80, 60) pans the image by its delta, 30 across and 10 down.
        activity.touchImageView.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_DOWN, 50, 50, 0));
        activity.touchImageView.dispatchTouchEvent(MotionEvent.obtain(now, now + 2010, MotionEvent.ACTION_MOVE, 80, 60, 0));
        activity.touchImageView.dispatchTouchEvent(MotionEvent.obtain(now, now + 2020, MotionEvent.ACTION_UP, 80, 60, 0));
        assertEquals(30f, activity.touchImageView.offsetX, 0.01f);
        assertEquals(10f, activity.touchImageView.offsetY, 0.01f);

        // Done commits the filter: the done item hides, save shows, the list closes and the bottom
        // bar returns.
        shadowOf(activity).clickMenuItem(R.id.action_done);
        assertFalse(activity.doneItem.isVisible());
        assertTrue(activity.saveItem.isVisible());
        assertEquals(View.INVISIBLE, activity.effectsRecyclerView.getVisibility());
        assertEquals(View.VISIBLE, activity.bottomBarLayout.getVisibility());
    }

    @Test
    public void rotateAndFlipTurnBothBitmapsAndWaitForAnImage() {
        // Only created, so no image is loaded yet; rotate and flip at this point leave
        // currentBitmap null.
        ActivityController<ImageEditorActivity> controller = Robolectric.buildActivity(ImageEditorActivity.class, withImage(photo.getAbsolutePath()));
        ImageEditorActivity activity = controller.create().get();
        activity.rotateImage();
        activity.flipImage(true);
        assertNull(activity.currentBitmap);
        controller.start().resume().visible();
        TestSupport.waitFor(() -> activity.originalBitmap != null);

        // Setting currentBitmap to a filtered copy lets the test check that rotating turns this
        // bitmap as well as the original.
        activity.currentBitmap = activity.filterManager.getFilters().get(1).apply(false);
        int corner = activity.originalBitmap.getPixel(0, 0);
        // Rotating the 160 by 120 original gives a width of 120, and the old top-left pixel lands
        // at (119, 0), the top-right corner, which is a clockwise turn.
        shadowOf(activity).clickMenuItem(R.id.action_rotate);
        assertEquals(120, activity.originalBitmap.getWidth());
        assertEquals(120, activity.currentBitmap.getWidth());
        assertEquals(corner, activity.originalBitmap.getPixel(119, 0));
        // A horizontal flip brings that pixel back to (0, 0); a vertical flip on the now 160 high
        // image moves it to (0, 159).
        shadowOf(activity).clickMenuItem(R.id.action_flip_horizontally);
        assertEquals(corner, activity.originalBitmap.getPixel(0, 0));
        shadowOf(activity).clickMenuItem(R.id.action_flip_vertically);
        assertEquals(corner, activity.originalBitmap.getPixel(0, 159));
        assertSame(activity.currentBitmap, shown(activity));
        // filterManager is expected to hold the same turned original object, not a copy made
        // before the turn.
        assertSame(activity.originalBitmap, activity.filterManager.originalBitmap);
    }

    @Test
    public void squareAndEditorToolsHandTheImageOnAndLoadWhatComesBack() {
        ImageEditorActivity activity = open(withImage(photo.getAbsolutePath()));
        // Tool 3 writes the current image to tempFile and passes its file Uri with
        // FROM_EDITOR_ACTIVITY set to the string true.
        clickTool(activity.toolsListView, 3);
        Intent square = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageSquareActivity.class.getName(), square.getComponent().getClassName());
        assertEquals("true", square.getStringExtra("FROM_EDITOR_ACTIVITY"));
        assertEquals(Uri.fromFile(activity.tempFile).toString(), square.getStringExtra("IMAGE_URI"));
        assertTrue(activity.tempFile.length() > 0);
        Bitmap before = activity.originalBitmap;
        // RESULT_OK makes the editor reload from tempFile, set imageUri to its Uri and show save.
        shadowOf(activity).receiveResult(square, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> activity.originalBitmap != before);
        assertEquals(Uri.fromFile(activity.tempFile), activity.imageUri);
        assertTrue(activity.saveItem.isVisible());

        // Tool 4 sends the tempFile Uri as data of an AdobeImageIntent.ACTION_EDIT request.
        clickTool(activity.toolsListView, 4);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdobeImageIntent.ACTION_EDIT, editor.getAction());
        assertEquals(Uri.fromFile(activity.tempFile), editor.getData());
        Bitmap beforeEditor = activity.originalBitmap;
        // A result whose saved extra is true reloads the image from tempFile, stores its path in
        // imagePath and clears fromAnotherActivity.
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("saved", true));
        TestSupport.waitFor(() -> activity.originalBitmap != beforeEditor);
        assertEquals(activity.tempFile.getAbsolutePath(), activity.imagePath);
        assertFalse(activity.fromAnotherActivity);
    }

    @Test
    public void aFailedReturnWithNothingLoadedReloadsTheLastSource() {
        // Only created, so nothing has loaded; a cancelled result for request code 202 with
        // fromAnotherActivity set clears the flag and reloads the intent's source.
        ActivityController<ImageEditorActivity> controller = Robolectric.buildActivity(ImageEditorActivity.class, withImage(photo.getAbsolutePath()));
        ImageEditorActivity activity = controller.create().get();
        activity.fromAnotherActivity = true;
        activity.onActivityResult(202, Activity.RESULT_CANCELED, null);
        assertFalse(activity.fromAnotherActivity);
        TestSupport.waitFor(() -> activity.originalBitmap != null);
    }

    @Test
    public void saveAfterAToolCameBackWithoutAResultStillSavesAndShares() {
        ActivityController<ImageEditorActivity> controller = Robolectric.buildActivity(ImageEditorActivity.class, withImage(photo.getAbsolutePath()));
        ImageEditorActivity activity = loaded(controller);
        clickTool(activity.toolsListView, 0);
        clickTool(activity.effectsRecyclerView, 3);
        TestSupport.waitFor(() -> activity.currentBitmap != activity.originalBitmap);
        shadowOf(activity).clickMenuItem(R.id.action_done);
        Bitmap edited = activity.currentBitmap;
        // Tool 3 hands the committed image to the square screen, which here comes back with
        // RESULT_CANCELED while the editor is stopped.
        clickTool(activity.toolsListView, 3);
        Intent square = shadowOf(activity).getNextStartedActivity();
        // Pausing and stopping before the result mirrors the editor being behind the square screen
        // when the result arrives.
        controller.pause().stop();
        shadowOf(activity).receiveResult(square, Activity.RESULT_CANCELED, null);
        controller.restart().resume();
        // The cancelled return keeps the committed filtered bitmap instead of reloading the
        // source.
        assertSame(edited, activity.currentBitmap);
        TestSupport.passClickGuard();
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // Save starts the share screen with the saved path and leaves the editor open.
        assertFalse(activity.isFinishing());
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(SharePhotoActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(activity.getSavedPath(), share.getStringExtra("PATH"));
    }

    @Test
    public void galleryAndCameraItemsLoadTheChosenImage() throws Exception {
        Uri picked = TestSupport.mediaImage(RuntimeEnvironment.getApplication(), "picked.png", "Pictures", "image/png");
        ImageEditorActivity activity = open(withImage(photo.getAbsolutePath()));
        shadowOf(activity).clickMenuItem(R.id.action_gallery);
        Intent pickerIntent = shadowOf(activity).getNextStartedActivity();
        AlbumActivity picker = Robolectric.buildActivity(AlbumActivity.class, pickerIntent).setup().get();
        // The picker's cell click sets imagePath to the picked content Uri, and the test then
        // waits for a bitmap 64 wide to replace the photo.
        picker.onCellClick(picker.albumFiles.get(0));
        assertEquals(picked.toString(), activity.imagePath);
        TestSupport.waitFor(() -> activity.originalBitmap.getWidth() == 64);

        TestSupport.passClickGuard();
        shadowOf(activity).clickMenuItem(R.id.action_add_photo_from_camera);
        Intent capture = shadowOf(activity).getNextStartedActivity();
        // The capture intent names its output Uri; the test writes a 30 by 20 image there as a
        // camera would, then returns RESULT_OK with no data.
        Uri output = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        TestSupport.write(TestSupport.gradient(30, 20), activity.getContentResolver().openOutputStream(output), "c.jpg");
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        // The image is read from the output Uri, which becomes imageUri, so the bitmap width
        // becomes 30.
        assertEquals(output, activity.imageUri);
        TestSupport.waitFor(() -> activity.originalBitmap.getWidth() == 30);
    }

    @Test
    public void backClosesTheListThenDiscardsThenAsksBeforeLeaving() {
        ImageEditorActivity activity = open(withImage(photo.getAbsolutePath()));
        // Sketch filter 2 is applied; back then closes the list and discards the filter, resetting
        // currentBitmap to the original and both selected indices to 0.
        clickTool(activity.toolsListView, 1);
        clickTool(activity.sketchRecyclerView, 2);
        TestSupport.waitFor(() -> activity.currentBitmap != activity.originalBitmap);
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, activity.sketchRecyclerView.getVisibility());
        assertSame(activity.originalBitmap, activity.currentBitmap);
        assertEquals(0, activity.sketchAdapter.selectedIndex);
        assertEquals(0, activity.currentIndexFilter);
        assertTrue(activity.saveItem.isVisible());

        // A temp file is written so the test can see it deleted when the activity leaves.
        File temp = activity.createTempFile();
        unnamed.SaveHelper.saveBitmap(temp, activity.currentBitmap);
        // A second back asks before leaving; confirming finishes with RESULT_CANCELED, deletes the
        // temp file and nulls tempFile.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(activity::isFinishing);
        assertNull(activity.tempFile);
        assertFalse(temp.exists());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void firstRunAndHelpShowTheTourAndStateSurvivesRecreation() {
        // state is saved while the first image still loads
        Robolectric.buildActivity(ImageEditorActivity.class, withImage(photo.getAbsolutePath())).create().saveInstanceState(new Bundle());
        // First run shows the tour and stores false under tooltips, so showTooltips is false
        // afterwards.
        ActivityController<ImageEditorActivity> controller = Robolectric.buildActivity(ImageEditorActivity.class, withImage(photo.getAbsolutePath()));
        ImageEditorActivity activity = loaded(controller);
        TestSupport.waitFor(() -> activity.previewsStarted);
        assertFalse(activity.showTooltips);
        assertFalse(activity.getPreferences(0).getBoolean("tooltips", true));
        // Help builds a new tooltip queue.
        shadowOf(activity).clickMenuItem(R.id.action_help);
        assertNotNull(activity.tooltipQueue);

        // Glitch filter 4 is chosen and a temp file made before state is saved and the activity
        // destroyed.
        clickTool(activity.toolsListView, 2);
        clickTool(activity.glitchRecyclerView, 4);
        TestSupport.waitFor(() -> activity.currentIndexFilter == 4);
        activity.createTempFile();
        Bundle state = new Bundle();
        controller.saveInstanceState(state).pause().stop().destroy();
        // The restored activity keeps the glitch list as lastLayout, filter index 4 and the temp
        // file name, then reloads the image and reapplies the filter.
        ImageEditorActivity restored = Robolectric.buildActivity(ImageEditorActivity.class, withImage(photo.getAbsolutePath()))
                .setup(state).get();
        assertEquals(R.string.glitch, restored.lastLayout);
        assertEquals(4, restored.currentIndexFilter);
        assertEquals(activity.tempFile.getName(), restored.tempFile.getName());
        TestSupport.waitFor(() -> restored.glitchAdapter != null && restored.glitchAdapter.selectedIndex == 4
                && restored.currentBitmap != restored.originalBitmap);
        assertNotEquals(0, restored.currentIndexFilter);
    }
}

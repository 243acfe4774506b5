/*
 * Drives ImageSquareActivity under Robolectric through its whole life: opening a photo from an
 * intent, switching tools that rework the blurred background and the frame, saving, handing the
 * foreground to the editor and back, and restoring saved state. Before each test, setUp installs
 * MediaStoreProvider and creates a JPEG whose content URI goes into the "IMAGE_URI" extra built by
 * fromMenu. Every test goes through open or loaded, which hold off until the activity has either
 * decoded its original bitmap or begun finishing, then pass the click guard so later clicks
 * register. The helpers read the bitmap a view shows, pick tools by index through the adapter, and
 * lay out recycler strips so their children exist to be clicked.
 */
package photo.effects.sketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.MediaStoreProvider;
import unnamed.ToolListAdapter;

@RunWith(RobolectricTestRunner.class)
public class ImageSquareActivityTest {
    /**
     * Content URI of the test JPEG, created again in setUp for each test.
     */
    Uri photo;

    @Before
    public void setUp() throws Exception {
        // Installed before the image is created, because the URI that comes back is a media
        // content URI that the activity later resolves through the content resolver.
        MediaStoreProvider.install();
        photo = TestSupport.mediaImage(RuntimeEnvironment.getApplication(), "square.jpg", "Camera", "image/jpeg");
    }

    /**
     * Builds the launch intent a menu entry would send, with the source as a plain string. Callers
     * pass either a media content URI or a file URI string.
     */
    static Intent fromMenu(String source) {
        return new Intent(RuntimeEnvironment.getApplication(), ImageSquareActivity.class).putExtra("IMAGE_URI", source);
    }

    /**
     * setup() runs create, start and resume, and loaded then waits for the asynchronous decode.
     */
    static ImageSquareActivity open(ActivityController<ImageSquareActivity> controller) {
        return loaded(controller.setup().get());
    }

    static ImageSquareActivity loaded(ImageSquareActivity activity) {
        // The wait ends on either outcome. An unreadable source, like the broken URI in the first
        // test, therefore returns a finishing activity instead of waiting for a bitmap that never
        // comes.
        TestSupport.waitFor(() -> activity.originalBitmap != null || activity.isFinishing());
        TestSupport.passClickGuard();
        return activity;
    }

    /**
     * Assumes the view holds a BitmapDrawable; any other drawable throws ClassCastException here.
     */
    static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * The indices used below are 0 blur, 1 pixel, 2 swirl, 3 size, 4 ratio, 5 background colour, 6
     * texture and 7 editor, as the assertions after each select show.
     */
    static void select(ImageSquareActivity activity, int tool) {
        ((ToolListAdapter) activity.toolsRecycler.getAdapter()).selectItem(tool);
    }

    static void tap(RecyclerView list, int position) {
        // the colour strip refreshes itself from its scroll callback, so children are taken as laid out
        layout(list);
        // The position is a child index, not an adapter position. It matches the item only because
        // the wide layout puts the first items on screen in order.
        list.getChildAt(position).performClick();
    }

    static void layout(RecyclerView list) {
        // Measure must come before layout, or the children keep zero bounds. The exact 4000 by 200
        // spec leaves room for the low indices the tests tap.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 200);
    }

    static boolean samePixels(Bitmap a, Bitmap b) {
        // sameAs itself compares dimensions, config and pixels; the width check only
        // short-circuits first.
        return a.getWidth() == b.getWidth() && a.sameAs(b);
    }

    @Test
    public void opensThePhotoOverABlurredCopy() {
        ImageSquareActivity activity = open(Robolectric.buildActivity(ImageSquareActivity.class, fromMenu(photo.toString())));
        // The front view shows the decoded original and the back view the working copy. The two
        // differ because the working copy is blurred.
        assertSame(activity.originalBitmap, shown(activity.imageMainView));
        assertSame(activity.workingBitmap, shown(activity.imageBackView));
        assertFalse(samePixels(activity.originalBitmap, activity.workingBitmap));
        // A fresh launch starts at ratio 0, texture 0 and tool 0, with eight tools and the blur
        // slider showing.
        assertEquals(0, activity.ratioIndex);
        assertEquals(0, activity.texturePosition);
        assertEquals(0, ((ToolListAdapter) activity.toolsRecycler.getAdapter()).getSelectedPosition());
        assertEquals(8, activity.toolsRecycler.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.blurSeekBar.getVisibility());

        // No image is registered under id 99, so the load fails. The activity shows the can't-open
        // toast, finishes, and reports RESULT_CANCELED.
        ImageSquareActivity broken = open(Robolectric.buildActivity(ImageSquareActivity.class, fromMenu("content://media/external/images/media/99")));
        assertEquals(broken.getString(R.string.cant_open_photo), ShadowToast.getTextOfLatestToast());
        assertTrue(broken.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(broken).getResultCode());
    }

    @Test
    public void toolsChangeTheBackgroundAndTheFrame() {
        ImageSquareActivity activity = open(Robolectric.buildActivity(ImageSquareActivity.class, fromMenu(photo.toString())));
        // An immutable snapshot, because the activity redraws into workingBitmap when the slider
        // moves.
        Bitmap blurred = activity.workingBitmap.copy(Bitmap.Config.ARGB_8888, false);
        activity.blurSeekBar.setProgress(25);
        assertFalse(samePixels(blurred, activity.workingBitmap));

        select(activity, 1);
        assertEquals(View.VISIBLE, activity.pixelSeekBar.getVisibility());
        assertEquals(View.GONE, activity.blurSeekBar.getVisibility());
        // At progress 100, pixels (0,0) and (9,9) must fall in one block and match. The back view
        // still shows the same bitmap object, so pixelation keeps the working bitmap.
        activity.pixelSeekBar.setProgress(100);
        assertEquals(activity.workingBitmap.getPixel(0, 0), activity.workingBitmap.getPixel(9, 9));
        assertSame(activity.workingBitmap, shown(activity.imageBackView));

        select(activity, 2);
        // Unlike pixelation, the swirl replaces workingBitmap with a new object and records
        // effectType 2.
        Bitmap pixelated = activity.workingBitmap;
        activity.swirlSeekBar.setProgress(80);
        assertNotSame(pixelated, activity.workingBitmap);
        assertEquals(2, activity.effectType);

        select(activity, 3);
        activity.sizeSeekBar.setProgress(50);
        // The size slider resizes the zoom container to the activity's squareSize.
        assertEquals(activity.squareSize, activity.zoomLayout.getLayoutParams().width);

        select(activity, 4);
        assertEquals(View.VISIBLE, activity.ratioRecycler.getVisibility());
        assertEquals(11, activity.ratioAdapter.getItemCount());
        // Ratio 1 makes the back view's width half its height, so a 1000-pixel-tall frame would be
        // 500 wide.
        tap(activity.ratioRecycler, 1);
        assertEquals(1, activity.ratioIndex);
        assertEquals(activity.imageBackView.getLayoutParams().height / 2, activity.imageBackView.getLayoutParams().width);

        select(activity, 5);
        assertEquals(View.VISIBLE, activity.backgroundRecycler.getVisibility());
        tap(activity.backgroundRecycler, 5);
        // Tapping colour 5 fills the background, so an interior pixel equals entry 5 of colorList.
        assertEquals(activity.colorList.get(5).intValue(), activity.workingBitmap.getPixel(3, 3));

        select(activity, 6);
        tap(activity.textureRecycler, 1);
        assertEquals(1, activity.texturePosition);
        // Texture 1 gives an 800-pixel-wide working bitmap and leaves blurProgress at 4, although
        // the blur slider was set to 25 earlier.
        assertEquals(800, activity.workingBitmap.getWidth());
        assertEquals(4, activity.blurProgress);
    }

    @Test
    @Config(qualifiers = "w360dp-h600dp-hdpi")
    public void photoSitsCentredAndASquareFrameIsSavedSquare() throws Exception {
        ImageSquareActivity activity = open(Robolectric.buildActivity(ImageSquareActivity.class, fromMenu(photo.toString())));
        select(activity, 4);
        // Idling the main looper runs the layout pass posted after the ratio change, before any
        // positions are read.
        tap(activity.ratioRecycler, 3);
        shadowOf(Looper.getMainLooper()).idle();
        // Centred means the left edge is (parent width − child width) / 2 in integer pixels, and
        // the same holds vertically.
        assertEquals((activity.saveLayout.getWidth() - activity.imageMainView.getWidth()) / 2, activity.imageMainView.getLeft());
        assertEquals((activity.saveLayout.getHeight() - activity.imageMainView.getHeight()) / 2, activity.imageMainView.getTop());

        // Back to ratio 0, with colour 5 filling the background, so the pixel scan below has a
        // plain colour to tell the photo apart from.
        tap(activity.ratioRecycler, 0);
        select(activity, 5);
        tap(activity.backgroundRecycler, 5);
        shadowOf(Looper.getMainLooper()).idle();
        // Saving from the menu starts the next screen, whose "PATH" extra holds the saved content
        // URI.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Uri saved = Uri.parse(shadowOf(activity).getNextStartedActivity().getStringExtra("PATH"));
        Bitmap square = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(saved));
        assertEquals(540, square.getWidth());
        assertEquals(540, square.getHeight());
        // the photo's box, told from the plain background colour, has equal margins on both sides
        int left = 540, top = 540, right = 0, bottom = 0;
        for (int y = 0; y < 540; y++) {
            for (int x = 0; x < 540; x++) {
                if (!TestSupport.near(square.getPixel(0, 0), square.getPixel(x, y))) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // The left margin is left and the right margin is 539 − right. A box spanning 40..499
        // gives 40 and 40. The 2-pixel tolerance absorbs rounding.
        assertEquals(left, 539 - right, 2);
        assertEquals(top, 539 - bottom, 2);
    }

    @Test
    public void editorToolHandsTheForegroundOnAndTakesItBack() {
        ImageSquareActivity activity = open(Robolectric.buildActivity(ImageSquareActivity.class, fromMenu(photo.toString())));
        // Tool 7 starts ImageEditorActivity straight away. The intent carries
        // "FROM_SQUARE_ACTIVITY" as the string "true" and the temp file's file URI as its source.
        select(activity, 7);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("true", editor.getStringExtra("FROM_SQUARE_ACTIVITY"));
        assertEquals(Uri.fromFile(activity.tempFile).toString(), editor.getStringExtra("IMAGE_URI"));
        // Writes a 40 by 40 image into the temp file, as the editor would, before the result comes
        // back.
        unnamed.SaveHelper.saveBitmap(activity.tempFile, TestSupport.gradient(40, 40));
        Bitmap before = activity.previewBitmap;
        // RESULT_OK makes the activity reload the temp file in the background. The wait compares
        // against the old previewBitmap reference to know when the reload has landed.
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> activity.previewBitmap != before);
        assertEquals(40, activity.previewBitmap.getWidth());
        assertSame(activity.previewBitmap, shown(activity.imageMainView));
    }

    @Test
    public void saveFromTheMenuSharesAndFromTheEditorReturns() {
        ImageSquareActivity activity = open(Robolectric.buildActivity(ImageSquareActivity.class, fromMenu(photo.toString())));
        // A normal launch saves to the media store, then opens SharePhotoActivity with that URI,
        // which getSavedPath also returns.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(SharePhotoActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getStringExtra("PATH").startsWith("content://media/"));
        assertEquals(share.getStringExtra("PATH"), activity.getSavedPath());
        // RESULT_OK from the share screen finishes this activity with RESULT_OK.
        shadowOf(activity).receiveResult(share, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // The second launch plays the editor's caller: a file URI source plus
        // "FROM_EDITOR_ACTIVITY" set to "true".
        File temp = new File(RuntimeEnvironment.getApplication().getFilesDir(), "frame.jpg");
        unnamed.SaveHelper.saveBitmap(temp, TestSupport.gradient(50, 50));
        ImageSquareActivity fromEditor = open(Robolectric.buildActivity(ImageSquareActivity.class,
                fromMenu(Uri.fromFile(temp).toString()).putExtra("FROM_EDITOR_ACTIVITY", "true")));
        // In that mode the camera menu item is hidden and the tool list has seven entries, one
        // fewer than the eight of a normal launch.
        assertFalse(fromEditor.cameraItem.isVisible());
        assertEquals(7, fromEditor.toolsRecycler.getAdapter().getItemCount());
        // Save here finishes at once with RESULT_OK, with no wait, and leaves a non-empty tempFile
        // behind.
        shadowOf(fromEditor).clickMenuItem(R.id.action_save);
        assertTrue(fromEditor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(fromEditor).getResultCode());
        assertTrue(fromEditor.tempFile.length() > 0);
    }

    @Test
    public void backClosesAPickerThenAsksAndStateSurvivesRecreation() {
        ActivityController<ImageSquareActivity> controller = Robolectric.buildActivity(ImageSquareActivity.class, fromMenu(photo.toString()));
        ImageSquareActivity activity = open(controller);
        assertNotNull(activity.tooltipQueue);
        // Ratio 2 and colour 7 are picked, and the pixel tool is left selected, so all three are
        // in the bundle saved next.
        select(activity, 4);
        tap(activity.ratioRecycler, 2);
        select(activity, 5);
        tap(activity.backgroundRecycler, 7);
        select(activity, 1);
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // A separate instance is created from the saved bundle; loaded waits for its decode as on
        // a fresh launch.
        ImageSquareActivity restored = loaded(Robolectric.buildActivity(ImageSquareActivity.class, fromMenu(photo.toString())).setup(state).get());
        assertEquals(2, restored.ratioIndex);
        // selectedColor comes back as the tapped index 7, not as a colour value.
        assertEquals(7, restored.selectedColor);
        assertEquals(1, restored.effectType);
        // selectedLayout holds the selected tool's caption string, here the pixel caption.
        assertEquals(restored.getString(R.string.pixel), restored.selectedLayout);
        assertEquals(View.VISIBLE, restored.pixelSeekBar.getVisibility());
        // a tool list rebuilt from the saved state marks the saved tool as soon as it binds
        ToolListAdapter tools = ToolListAdapter.restoreState(restored, state, entry -> { });
        restored.toolsRecycler.setAdapter(tools);
        layout(restored.toolsRecycler);
        // Once laid out, the caption at position 1 (the pixel tool) takes the adapter's
        // selectedColor.
        assertEquals(tools.selectedColor, ((ToolListAdapter.ToolViewHolder) restored.toolsRecycler.findViewHolderForAdapterPosition(1)).caption.getCurrentTextColor());
        // Work continues on the first activity, which saveInstanceState did not destroy.
        select(activity, 0);
        activity.blurSeekBar.setProgress(9);
        Bundle blurState = new Bundle();
        controller.saveInstanceState(blurState);
        // A blur progress of 9 survives recreation through its own bundle.
        ImageSquareActivity blurRestored = loaded(Robolectric.buildActivity(ImageSquareActivity.class, fromMenu(photo.toString())).setup(blurState).get());
        assertEquals(9, blurRestored.blurProgress);

        select(activity, 6);
        // With the texture picker open, the first back press only hides the picker.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.textureRecycler.getVisibility());
        assertFalse(activity.isFinishing());
        // The second back press shows a confirmation dialog. Its positive button finishes the
        // activity, recycles originalBitmap and leaves RESULT_CANCELED.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(activity::isFinishing);
        assertTrue(activity.originalBitmap.isRecycled());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // The restored instance is separate; tearing down the first activity leaves its ratioIndex
        // at the restored value.
        assertNotEquals(0, restored.ratioIndex);
    }
}

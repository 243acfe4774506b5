package photo.effects.sketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.yanzhenjie.album.AlbumActivity;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.AlbumFolder;
import com.yanzhenjie.album.Filter;
import com.yanzhenjie.album.app.album.data.MediaReaderFactory;
import com.yanzhenjie.album.app.album.data.MediaReaderQ;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.MediaStoreProvider;
import unnamed.SaveHelper;

@RunWith(RobolectricTestRunner.class)
public class PickingTest {
    MainActivity main;
    /**
     * Uris of the images setUp inserts: a JPEG and a GIF under Pictures/Holiday/, and a PNG under
     * Pictures/Screenshots/.
     */
    Uri first, second, gif;

    @Before
    public void setUp() throws Exception {
        MediaStoreProvider.install();
        // Each insert writes a 64 by 48 gradient in the named format, so Holiday ends up with two
        // images and Screenshots with one.
        first = TestSupport.mediaImage(RuntimeEnvironment.getApplication(), "a.jpg", "Holiday", "image/jpeg");
        second = TestSupport.mediaImage(RuntimeEnvironment.getApplication(), "b.png", "Screenshots", "image/png");
        gif = TestSupport.mediaImage(RuntimeEnvironment.getApplication(), "c.gif", "Holiday", "image/gif");
        main = MainActivityTest.start();
    }

    /** Opens the picker the tile started, as the user sees it. */
    AlbumActivity picker() {
        // getNextStartedActivity removes the intent from the queue, so each call of picker needs a
        // tile click of its own first.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), intent.getComponent().getClassName());
        AlbumActivity picker = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        // Measuring and laying out the grid at 480 by 800 gives it cell views for getChildAt to
        // return.
        picker.grid.measure(0, 0);
        picker.grid.layout(0, 0, 480, 800);
        return picker;
    }

    /**
     * The first test compares these paths with a content URI string, the form that mediaImage
     * returns.
     */
    List<String> paths(AlbumActivity picker) {
        List<String> paths = new ArrayList<>();
        for (AlbumFile file : picker.albumFiles) {
            paths.add(file.getPath());
        }
        return paths;
    }

    @Test
    public void galleryTilePicksOneImageForTheEditorWithGifsHidden() {
        main.GalleryLayout.performClick();
        AlbumActivity picker = picker();
        // The GIF is hidden, so of the three images only the JPEG and the PNG are listed.
        assertFalse(paths(picker).contains(gif.toString()));
        assertEquals(2, picker.albumFiles.size());
        // In this single-pick mode a click sends the path on at once: the editor starts with it as
        // IMAGE_URI and the picker finishes.
        picker.grid.getChildAt(0).performClick();
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(picker.albumFiles.get(0).getPath(), editor.getStringExtra("IMAGE_URI"));
        assertTrue(picker.isFinishing());

        // Moves the clock three seconds on, past the one-second click guard; otherwise the second
        // tile click would be ignored.
        TestSupport.passClickGuard();
        main.GalleryLayout.performClick();
        picker().onBackPressed();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void squareTilePicksOneImageForTheSquareScreen() {
        main.SquareLayout.performClick();
        AlbumActivity picker = picker();
        // The second cell is clicked, so the check shows that the chosen file is the one passed
        // on, not simply the first.
        picker.grid.getChildAt(1).performClick();
        Intent square = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageSquareActivity.class.getName(), square.getComponent().getClassName());
        assertEquals(picker.albumFiles.get(1).getPath(), square.getStringExtra("IMAGE_URI"));
    }

    @Test
    public void collageTileNeedsTwoToSixImages() throws Exception {
        // With these the store holds eight images, so more than six are listed even with the GIF
        // hidden.
        for (int i = 0; i < 5; i++) {
            TestSupport.mediaImage(RuntimeEnvironment.getApplication(), "more" + i + ".jpg", "More", "image/jpeg");
        }
        main.CollageLayout.performClick();
        AlbumActivity picker = picker();
        assertEquals(6, picker.choice.selectCount);
        picker.onCellClick(picker.albumFiles.get(0));
        // With only one image checked, delivery shows the toast and starts nothing.
        picker.deliver(new ArrayList<>(picker.checked));
        assertEquals(main.getString(R.string.select_more_than_one_image), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main.getApplication()).getNextStartedActivity());

        TestSupport.passClickGuard();
        main.CollageLayout.performClick();
        picker = picker();
        // Clicking every cell checks only the first six, because the cap refuses the rest.
        for (AlbumFile file : picker.albumFiles) {
            picker.onCellClick(file);
        }
        assertEquals(6, picker.checked.size());
        // A second click unchecks a cell. Six are checked at indexes 0 to 5, so removing 0 and 1
        // leaves four, led by index 2, and the extra keeps that order.
        picker.onCellClick(picker.albumFiles.get(0));
        picker.onCellClick(picker.albumFiles.get(1));
        picker.deliver(new ArrayList<>(picker.checked));
        Intent collage = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(ImageCollageActivity.class.getName(), collage.getComponent().getClassName());
        ArrayList<String> chosen = collage.getStringArrayListExtra("IMAGE_URI");
        assertEquals(4, chosen.size());
        assertEquals(picker.albumFiles.get(2).getPath(), chosen.get(0));
    }

    @Test
    public void resultsOfOtherPickersOpenCollageOrSquare() {
        Intent clip = new Intent();
        clip.setClipData(ClipData.newRawUri("", first));
        // Request code 400 is a result from a multi-image picker, and one clip item is too few for
        // a collage.
        main.onActivityResult(400, MainActivity.RESULT_OK, clip);
        assertEquals(main.getString(R.string.select_more_than_one_image), ShadowToast.getTextOfLatestToast());
        // A second item in the same clip makes two, enough to start the collage with both URIs.
        clip.getClipData().addItem(new ClipData.Item(second));
        main.onActivityResult(400, MainActivity.RESULT_OK, clip);
        Intent collage = shadowOf(main).getNextStartedActivity();
        assertEquals(2, collage.getStringArrayListExtra("IMAGE_URI").size());
        // An intent with neither clip nor data has no images, while a lone data URI counts as one
        // image and is too few.
        main.onActivityResult(400, MainActivity.RESULT_OK, new Intent());
        assertEquals(main.getString(R.string.no_images), ShadowToast.getTextOfLatestToast());
        main.onActivityResult(400, MainActivity.RESULT_OK, new Intent().setData(first));
        assertEquals(main.getString(R.string.select_more_than_one_image), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Request code 300 passes its single data URI to the square screen as a string.
        main.onActivityResult(300, MainActivity.RESULT_OK, new Intent().setData(second));
        Intent square = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageSquareActivity.class.getName(), square.getComponent().getClassName());
        assertEquals(second.toString(), square.getStringExtra("IMAGE_URI"));
    }

    @Test
    public void cameraTileCapturesIntoTheMediaStoreAndOpensTheEditor() {
        main.CameraLayout.performClick();
        Intent capture = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertTrue((capture.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output row already exists before the capture: it is filed under DCIM/Photo
        // Editor/Camera/ with is_pending 0.
        try (Cursor row = main.getContentResolver().query(output, new String[]{"relative_path", "is_pending"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("DCIM/Photo Editor/Camera/", row.getString(0));
            assertEquals(0, row.getInt(1));
        }
        // The result carries no data, so the editor gets the output URI that the activity kept
        // from the capture request.
        main.onActivityResult(200, MainActivity.RESULT_OK, null);
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(output.toString(), editor.getStringExtra("IMAGE_URI"));
    }

    @Test
    public void cameraBeforeQWritesUnderDcimThroughTheFileProvider() throws Exception {
        // Places external storage where the public folders lie and clears FileProvider's cached
        // roots, so the URI below is built from this layout.
        TestSupport.deviceStorageLayout();
        // isQOrLater is static, so the finally block restores it for later tests; only the click
        // needs the pre-Q path.
        SaveHelper.isQOrLater = false;
        try {
            main.CameraLayout.performClick();
        } finally {
            SaveHelper.isQOrLater = true;
        }
        Intent capture = shadowOf(main).getNextStartedActivity();
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Before Q the camera writes to a file shared through the app's FileProvider authority
        // instead of a MediaStore row.
        assertEquals("photo.effects.sketch.provider", output.getAuthority());
        File file = new File(main.getImagePath());
        assertTrue(file.getParentFile().getPath().endsWith("DCIM/Photo Editor"));
        assertEquals(FileProvider.getUriForFile(main, "photo.effects.sketch.provider", file), output);
    }

    @Test
    public void mediaReaderQFoldersAndFilters() {
        // filter returns true for the MIME types to exclude, here only GIF.
        Filter<String> noGif = new Filter<String>() {
            @Override
            public boolean filter(String mime) {
                return mime.equals("image/gif");
            }
        };
        assertTrue(MediaReaderFactory.create(main, null, noGif, null, true) instanceof MediaReaderQ);
        // With the last argument true, filtered files stay listed but disabled; no size filter is
        // given.
        List<AlbumFolder> folders = new MediaReaderQ(main, null, noGif, null, true).getAllImage();
        // Folder 0 is the checked all-images folder with all 3 files, followed by one folder per
        // relative path: Holiday with 2 and Screenshots with 1.
        AlbumFolder all = folders.get(0);
        assertTrue(all.isChecked());
        assertEquals(main.getString(com.yanzhenjie.album.R.string.album_all_images), all.getName());
        assertEquals(3, all.getAlbumFiles().size());
        assertEquals(3, folders.size());
        for (AlbumFile file : all.getAlbumFiles()) {
            assertEquals(file.getMimeType().equals("image/gif"), file.isDisable());
        }
        for (AlbumFolder folder : folders.subList(1, 3)) {
            assertFalse(folder.isChecked());
            assertEquals(folder.getName().equals("Holiday") ? 2 : 1, folder.getAlbumFiles().size());
        }

        Filter<Long> bigFiles = new Filter<Long>() {
            @Override
            public boolean filter(Long size) {
                return size > 1000;
            }
        };
        // With the last argument false, files that a filter matches are dropped rather than
        // disabled, so only small non-GIF files remain.
        List<AlbumFolder> small = new MediaReaderQ(main, bigFiles, noGif, null, false).getAllImage();
        for (AlbumFile file : small.get(0).getAlbumFiles()) {
            assertTrue(file.getSize() <= 1000);
            assertFalse(file.getMimeType().equals("image/gif"));
            assertNotNull(file.getPath());
        }
    }
}

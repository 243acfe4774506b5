package photo.effects.sketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;

import standin.MediaStoreProvider;
import unnamed.MediaUtils;
import unnamed.SaveHelper;

@RunWith(RobolectricTestRunner.class)
public class SaveAndShareTest {
    /**
     * An 80 by 60 JPEG gradient in the app's files folder, used as the editor's source.
     */
    File photo;

    @Before
    public void setUp() throws Exception {
        MediaStoreProvider.install();
        photo = TestSupport.imageFile(RuntimeEnvironment.getApplication(), "edit.jpg", 80, 60);
    }

    ImageEditorActivity editor(String source) {
        return ImageEditorActivityTest.open(ImageEditorActivityTest.withImage(source));
    }

    /**
     * A null path leaves PATH out of the intent, which the share screen treats as a failure.
     */
    SharePhotoActivity share(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharePhotoActivity.class);
        if (path != null) {
            intent.putExtra("PATH", path);
        }
        return Robolectric.buildActivity(SharePhotoActivity.class, intent).setup().get();
    }

    public static class PendingCheckingProvider extends MediaStoreProvider {
        /**
         * The row's is_pending value at the moment its file was opened; it stays -1 if openFile is
         * never called. It is static so the test can read it through the class after the save.
         */
        static int pendingWhileWritten = -1;

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Reads the row's own flag before handing out the descriptor, so the value recorded is
            // the one in effect while the bytes are written.
            try (Cursor row = query(uri, new String[]{"is_pending"}, null, null, null)) {
                row.moveToFirst();
                pendingWhileWritten = row.getInt(0);
            }
            return super.openFile(uri, mode);
        }
    }

    public static class FailingWriteProvider extends MediaStoreProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every open fails, so an insert can succeed while the write still does not.
            throw new FileNotFoundException("storage full");
        }
    }

    @Test
    public void saveWritesAPendingMediaStoreRowFromQOnAndAPublicFileBefore() throws Exception {
        Robolectric.setupContentProvider(PendingCheckingProvider.class, MediaStore.AUTHORITY);
        ImageEditorActivity activity = editor(photo.getAbsolutePath());
        shadowOf(activity).clickMenuItem(R.id.action_save);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(SharePhotoActivity.class.getName(), share.getComponent().getClassName());
        Uri saved = Uri.parse(activity.getSavedPath());
        assertEquals(activity.getSavedPath(), share.getStringExtra("PATH"));
        // A value of 1 while the file is written, and 0 afterwards, shows that the row is
        // published only once the bytes are in.
        assertEquals(1, PendingCheckingProvider.pendingWhileWritten);
        try (Cursor row = activity.getContentResolver().query(saved, new String[]{"_display_name", "relative_path", "mime_type", "is_pending", "_size"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            // The display name is IMG_ followed by an eight-digit group, a six-digit group and the
            // format's extension.
            assertTrue(row.getString(0).matches("IMG_\\d{8}_\\d{6}\\.jpg"));
            assertEquals("Pictures/Photo Editor/", row.getString(1));
            assertEquals("image/jpeg", row.getString(2));
            assertEquals(0, row.getInt(3));
            assertTrue(row.getLong(4) > 0);
            // The toast names the relative path and the file name, not the content URI.
            assertEquals(activity.getString(R.string.photo_saved_to) + " Pictures/Photo Editor/" + row.getString(0), ShadowToast.getTextOfLatestToast());
        }
        // An OK result from the share screen makes the editor finish as well.
        shadowOf(activity).receiveResult(share, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());

        ImageEditorActivity png = editor(TestSupport.imageFile(RuntimeEnvironment.getApplication(), "p.png", 20, 20).getAbsolutePath());
        // A PNG source is saved as PNG, with a .png name and the image/png type.
        assertTrue(png.saveBitmap(png.currentBitmap));
        try (Cursor row = png.getContentResolver().query(Uri.parse(png.getSavedPath()), new String[]{"_display_name", "mime_type"}, null, null, null)) {
            row.moveToFirst();
            assertTrue(row.getString(0).endsWith(".png"));
            assertEquals("image/png", row.getString(1));
        }

        // useScopedStorage is static, so finally restores it. With it off, the same bitmap forced
        // to JPEG goes to a file under public Pictures/Photo Editor, and that path reaches the
        // media scanner.
        MediaUtils.useScopedStorage = false;
        try {
            assertTrue(png.saveBitmap(png.currentBitmap, Bitmap.CompressFormat.JPEG));
        } finally {
            MediaUtils.useScopedStorage = true;
        }
        File file = new File(png.getSavedPath());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Photo Editor"), file.getParentFile());
        assertTrue(file.length() > 0);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
    }

    @Test
    public void aRefusedInsertOrAFailedWriteIsNoSave() {
        ImageEditorActivity activity = editor(photo.getAbsolutePath());
        // The providers are swapped after the editor opened, and the results change, so the save
        // uses whatever provider is registered when it runs.
        Robolectric.setupContentProvider(ImageCollageActivityTest.RefusingProvider.class, MediaStore.AUTHORITY);
        assertFalse(activity.saveBitmap(activity.currentBitmap));
        // Here the insert works but opening the file fails; saveBitmap still returns false and
        // keeps no saved path.
        Robolectric.setupContentProvider(FailingWriteProvider.class, MediaStore.AUTHORITY);
        assertFalse(activity.saveBitmap(activity.currentBitmap));
        assertNull(activity.getSavedPath());
        // A failed save from the menu starts no share screen.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareScreenShowsThePhotoOrLeaves() throws Exception {
        Uri saved = TestSupport.mediaImage(RuntimeEnvironment.getApplication(), "saved.jpg", "Photo Editor", "image/jpeg");
        // The screen decodes the 64 by 48 image that mediaImage wrote, so its drawable is 64 wide
        // and shown centre-cropped.
        SharePhotoActivity activity = share(saved.toString());
        assertFalse(activity.isFinishing());
        assertTrue(activity.photoImageView.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        assertEquals(64, activity.photoImageView.getDrawable().getIntrinsicWidth());
        assertEquals(android.widget.ImageView.ScaleType.CENTER_CROP, activity.photoImageView.getScaleType());

        SharePhotoActivity noPath = share(null);
        assertEquals(noPath.getString(R.string.try_again), ShadowToast.getTextOfLatestToast());
        assertTrue(noPath.isFinishing());

        // A media URI with no row behind it cannot be opened, so the screen shows an error and
        // closes.
        SharePhotoActivity broken = share("content://media/external/images/media/404");
        assertEquals(broken.getString(R.string.cant_open_photo), ShadowToast.getTextOfLatestToast());
        assertTrue(broken.isFinishing());
    }

    @Test
    public void shareButtonsSendTheImageWithTheText() throws Exception {
        Uri saved = TestSupport.mediaImage(RuntimeEnvironment.getApplication(), "shared.jpg", "Photo Editor", "image/jpeg");
        SharePhotoActivity activity = share(saved.toString());
        assertTrue(activity.shareText.contains(activity.getString(R.string.created_by) + " Photo Editor."));
        assertTrue(activity.shareText.endsWith("https://play.google.com/store/apps/details?id=photo.effects.sketch"));

        // Email goes through a chooser, and its wrapped intent carries the share text and the
        // saved content URI.
        activity.emailLayout.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Send mail...", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.shareText, mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(saved, mail.getParcelableExtra(Intent.EXTRA_STREAM));

        // When no activity resolves that app's send intent, the button shows a toast and starts
        // nothing.
        activity.facebookLayout.performClick();
        assertEquals("Cannot share this image to selected app", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Registering an activity for a send intent limited to this package and image/jpeg makes
        // the app resolvable, so the button sends it the stream.
        Intent twitter = new Intent(Intent.ACTION_SEND).setPackage("com.twitter.android").setType("image/jpeg");
        ResolveInfo composer = new ResolveInfo();
        composer.activityInfo = new ActivityInfo();
        composer.activityInfo.packageName = "com.twitter.android";
        composer.activityInfo.name = "Composer";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(twitter, composer);
        activity.twitterLayout.performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(twitter.getPackage(), sent.getPackage());
        assertEquals(saved, sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // With checking on, starting an intent that nothing resolves fails, and the button shows
        // the not-installed toast instead; checking is turned off again for the rest of the test.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.whatsappLayout.performClick();
        assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast());
        shadowOf(activity.getApplication()).checkActivities(false);

        activity.moreLayout.performClick();
        assertEquals("Share Image", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TITLE));

        // Before Q a public file path is shared through its FileProvider URI; the storage layout
        // and cleared cache make that URI comparable.
        TestSupport.deviceStorageLayout();
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "IMG_1.jpg");
        file.getParentFile().mkdirs();
        SaveHelper.saveBitmap(file, TestSupport.gradient(10, 10));
        SaveHelper.isQOrLater = false;
        try {
            SharePhotoActivity beforeQ = share(file.getAbsolutePath());
            assertEquals(FileProvider.getUriForFile(beforeQ, "photo.effects.sketch.provider", file), beforeQ.getShareUri());
        } finally {
            SaveHelper.isQOrLater = true;
        }
    }

    @Test
    public void doneReturnsOkWhileBackAndUpCancelAndHelpShowsTheTour() throws Exception {
        Uri saved = TestSupport.mediaImage(RuntimeEnvironment.getApplication(), "tour.jpg", "Photo Editor", "image/jpeg");
        SharePhotoActivity activity = share(saved.toString());
        // Opening the screen has already set tooltips to false, yet Help still shows the tour.
        assertFalse(activity.getPreferences(0).getBoolean("tooltips", true));
        shadowOf(activity).clickMenuItem(R.id.action_help);
        assertNotNull(activity.tooltips);
        // Done finishes with RESULT_OK, while back and up below both finish with RESULT_CANCELED.
        shadowOf(activity).clickMenuItem(R.id.action_done);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        SharePhotoActivity back = share(saved.toString());
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        SharePhotoActivity up = share(saved.toString());
        // onSupportNavigateUp reports that it handled the up press.
        assertTrue(up.onSupportNavigateUp());
        assertTrue(up.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(up).getResultCode());
    }
}

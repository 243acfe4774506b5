package photo.effects.sketch;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** Images the tests make, and waiting for the app's background work. */
final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until the condition holds, while background tasks and workers finish. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached");
    }

    /** Moves the clock past the one-second click guards. */
    static void passClickGuard() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
    }

    /**
     * As on a device, the public folders lie in the external storage folder. FileProvider keeps
     * the roots it read in a static cache, which would still hold an earlier test's folders.
     */
    static void deviceStorageLayout() throws ReflectiveOperationException {
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A colour gradient: red across, green down, blue fixed. */
    static Bitmap gradient(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                bitmap.setPixel(x, y, Color.rgb(x * 255 / width, y * 255 / height, 90));
            }
        }
        return bitmap;
    }

    /** Whether two colours differ by less than 12 in each channel, as after JPEG compression. */
    static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 12 && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12;
    }

    static void write(Bitmap bitmap, OutputStream out, String name) throws IOException {
        bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
    }

    static File imageFile(Context context, String name, int width, int height) throws IOException {
        File file = new File(context.getFilesDir(), name);
        write(gradient(width, height), new FileOutputStream(file), name);
        return file;
    }

    /** Puts an image into the MediaStore stand-in, as the camera or another app would. */
    static Uri mediaImage(Context context, String name, String folder, String mime) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, mime);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/" + folder + "/");
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        write(gradient(64, 48), context.getContentResolver().openOutputStream(uri), name);
        return uri;
    }
}

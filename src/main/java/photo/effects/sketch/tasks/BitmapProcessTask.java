package photo.effects.sketch.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Decodes the image source off the main thread and hands the bitmap, or null when the source
 * can't be read, to the listener on the main thread. The Uri wins over the path; a path may also
 * be a URI string, and a URI with no scheme is a file path. With neither the bitmap given is
 * handed back. The result is mutable ARGB_8888, scaled down to at most 1280 pixels a side when
 * scale is set.
 */
public class BitmapProcessTask extends AsyncTask<Void, Void, Bitmap> {
    public interface OnProcessedListener {
        void onProcessed(Bitmap bitmap);
    }

    public static final int WORKING_SIZE = 1280;

    public WeakReference<Context> contextRef;
    public Bitmap bitmap;
    public String imagePath;
    public Uri imageUri;
    public boolean scale;
    public OnProcessedListener listener;

    public BitmapProcessTask(Context context, Bitmap bitmap, String imagePath, Uri imageUri, boolean scale, OnProcessedListener listener) {
        this.contextRef = new WeakReference<>(context);
        this.bitmap = bitmap;
        this.imagePath = imagePath;
        this.imageUri = imageUri;
        this.scale = scale;
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        if (imageUri == null && imagePath == null) {
            return bitmap;
        }
        return decode(contextRef.get(), imageUri != null ? imageUri : Uri.parse(imagePath), scale);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        listener.onProcessed(result);
    }

    public static Bitmap decode(Context context, Uri uri, boolean scale) {
        if (context == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(context, uri, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inMutable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = 1;
        while (scale && Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= WORKING_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = decode(context, uri, options);
        if (decoded == null || !scale || Math.max(decoded.getWidth(), decoded.getHeight()) <= WORKING_SIZE) {
            return decoded;
        }
        float factor = (float) WORKING_SIZE / Math.max(decoded.getWidth(), decoded.getHeight());
        return Bitmap.createScaledBitmap(decoded, Math.round(decoded.getWidth() * factor), Math.round(decoded.getHeight() * factor), true);
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) {
        if (uri.getScheme() == null) {
            return BitmapFactory.decodeFile(uri.getPath(), options);
        }
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(inputStream, null, options);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}

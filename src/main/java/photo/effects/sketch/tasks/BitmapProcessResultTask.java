/*
 * Runs the shared BitmapProcessTask.decode with scaling on, so the image arrives at most 1280
 * pixels a side. The listener then receives it on the main thread, or null when it can't be read.
 */
package photo.effects.sketch.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * Decodes an image another screen returned, off the main thread, at the working size.
 */
public class BitmapProcessResultTask extends AsyncTask<Void, Void, Bitmap> {
    public interface OnResultListener {
        void onResult(Bitmap bitmap);
    }

    /**
     * Held weakly; once the context is gone, decode returns null and the listener gets null.
     */
    public WeakReference<Context> contextRef;
    public Uri imageUri;
    public OnResultListener listener;

    public BitmapProcessResultTask(Context context, Uri imageUri, OnResultListener listener) {
        this.contextRef = new WeakReference<>(context);
        this.imageUri = imageUri;
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        return BitmapProcessTask.decode(contextRef.get(), imageUri, true);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        listener.onResult(bitmap);
    }
}

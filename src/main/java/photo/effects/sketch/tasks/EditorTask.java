package photo.effects.sketch.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import unnamed.FilterEngine;

/**
 * Applies a filter to the full-size image off the main thread. A filter that yields nothing
 * leaves the original.
 */
public class EditorTask extends AsyncTask<FilterEngine.Filter, Void, Bitmap> {
    public interface Callback {
        void onTaskStarted();

        void onTaskFinished(Bitmap processedBitmap);
    }

    public Bitmap original;
    public Callback callback;

    public EditorTask(Bitmap original, Callback callback) {
        this.original = original;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onTaskStarted();
    }

    @Override
    protected Bitmap doInBackground(FilterEngine.Filter... filters) {
        Bitmap result = filters[0].apply(false);
        return result != null ? result : original;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        callback.onTaskFinished(bitmap);
    }
}

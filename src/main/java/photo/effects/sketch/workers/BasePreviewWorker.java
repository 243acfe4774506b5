package photo.effects.sketch.workers;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import unnamed.FilterAdapter;
import unnamed.FilterEngine;
import unnamed.PreviewItem;

/**
 * Computes the previews of one filter list on the shared thumbnail and puts each into its item on
 * the main thread. Item 0 already shows the plain thumbnail. Fails when the list, the thumbnail or
 * the engine has been cleared.
 */
public abstract class BasePreviewWorker extends Worker {
    public static Bitmap bitmap;
    public static FilterEngine filterEngine;

    public static void setBitmap(Bitmap thumbnail) {
        bitmap = thumbnail;
    }

    public static void setFilterEngine(FilterEngine engine) {
        filterEngine = engine;
    }

    public BasePreviewWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public abstract FilterAdapter getAdapter();

    @NonNull
    @Override
    public Result doWork() {
        final FilterAdapter adapter = getAdapter();
        FilterEngine engine = filterEngine;
        if (adapter == null || engine == null || bitmap == null) {
            return Result.failure();
        }
        Handler mainHandler = new Handler(Looper.getMainLooper());
        int count = 0;
        for (int i = 1; i < adapter.items.size() && !isStopped(); i++) {
            final PreviewItem item = adapter.items.get(i);
            final Bitmap preview = item.filter.apply(true);
            final int position = i;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    item.bitmap = preview;
                    adapter.notifyItemChanged(position);
                }
            });
            count++;
        }
        return Result.success(new Data.Builder().putInt(getClass().getSimpleName(), count).build());
    }
}

/*
 * Sums every value in the input data, each cast to Integer, then logs the total and returns it
 * under the key "previews". BasePreviewWorker reports under its class's simple name, so each
 * preview worker keeps its own key.
 */
package photo.effects.sketch.workers;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Runs after the three preview workers and adds up the previews they report.
 */
public class CollectAllPreviewWorker extends Worker {
    public CollectAllPreviewWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        int total = 0;
        for (Object count : getInputData().getKeyValueMap().values()) {
            total += (Integer) count;
        }
        Log.i("PhotoEditor", "previews computed: " + total);
        return Result.success(new Data.Builder().putInt("previews", total).build());
    }
}

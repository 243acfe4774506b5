/*
 * Gives BasePreviewWorker its own static adapter. If that adapter is not set before the work runs,
 * it fails; its count is reported under "EffectPreviewWorker".
 */
package photo.effects.sketch.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import unnamed.FilterAdapter;

public class EffectPreviewWorker extends BasePreviewWorker {
    public static FilterAdapter adapter;

    public EffectPreviewWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public FilterAdapter getAdapter() {
        return adapter;
    }
}

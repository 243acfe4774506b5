package unnamed;

import android.graphics.Bitmap;

/**
 * One entry of a filter list: the filter and the bitmap its cell shows, first the type icon and
 * then the filter's preview once a worker has computed it.
 */
public class PreviewItem {
    public FilterEngine.Filter filter;
    public Bitmap bitmap;

    public PreviewItem(FilterEngine.Filter filter, Bitmap bitmap) {
        this.filter = filter;
        this.bitmap = bitmap;
    }
}

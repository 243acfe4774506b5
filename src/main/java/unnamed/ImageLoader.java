package unnamed;

import android.content.Context;

/**
 * Entry point of image loading: with(context).load(path or Uri) gives a request to fill in.
 */
public class ImageLoader {
    public Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    /**
     * The source is a file path, a URI string or a Uri (content:// or file://).
     */
    public ImageRequest load(Object source) {
        return new ImageRequest(context, source);
    }
}

package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import photo.effects.sketch.tasks.BitmapProcessTask;

/**
 * Decodes one image (a path, a URI string or a Uri) at the working size into an ImageView. The
 * placeholder shows while it loads; a source that can't be decoded leaves the error drawable and
 * throws IllegalStateException.
 */
public class ImageRequest {
    public Context context;
    public Object source;
    public int placeholderId;
    public int errorId;
    public boolean centerCrop;

    public ImageRequest(Context context, Object source) {
        this.context = context;
        this.source = source;
    }

    public ImageRequest placeholder(int drawableId) {
        placeholderId = drawableId;
        return this;
    }

    public ImageRequest error(int drawableId) {
        errorId = drawableId;
        return this;
    }

    public ImageRequest centerCrop() {
        centerCrop = true;
        return this;
    }

    public void into(ImageView imageView) {
        if (placeholderId != 0) {
            imageView.setImageResource(placeholderId);
        }
        if (centerCrop) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        Bitmap bitmap = decode();
        if (bitmap == null) {
            if (errorId != 0) {
                imageView.setImageResource(errorId);
            }
            throw new IllegalStateException("Can't load image " + source);
        }
        imageView.setImageBitmap(bitmap);
    }

    public Bitmap decode() {
        Uri uri = source instanceof Uri ? (Uri) source : Uri.parse(String.valueOf(source));
        return BitmapProcessTask.decode(context, uri, true);
    }
}

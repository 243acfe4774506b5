package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes one image, scaled down to at most 1024 pixels a side, into an ImageView. The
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
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1024) {
            options.inSampleSize *= 2;
        }
        return decode(options);
    }

    private Bitmap decode(BitmapFactory.Options options) {
        if (source instanceof Uri) {
            try (InputStream inputStream = context.getContentResolver().openInputStream((Uri) source)) {
                return BitmapFactory.decodeStream(inputStream, null, options);
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }
        return BitmapFactory.decodeFile(String.valueOf(source), options);
    }
}

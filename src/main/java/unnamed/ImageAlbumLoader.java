package unnamed;

import android.widget.ImageView;

import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.AlbumLoader;

/**
 * Shows the album's thumbnails through ImageLoader. Album paths are content URIs from Q on and
 * file paths before.
 */
public class ImageAlbumLoader implements AlbumLoader {
    @Override
    public void load(ImageView imageView, AlbumFile albumFile) {
        try {
            ImageLoader.with(imageView.getContext())
                    .load(albumFile.getPath())
                    .placeholder(photo.effects.sketch.R.drawable.placeholder)
                    .error(photo.effects.sketch.R.drawable.placeholder)
                    .centerCrop()
                    .into(imageView);
        } catch (IllegalStateException e) {
            // the error drawable stays in the cell
        }
    }
}

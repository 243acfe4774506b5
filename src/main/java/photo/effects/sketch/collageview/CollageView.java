/*
 * Builds the grid from scratch on each relayout: the old rows are dropped, the image list is
 * walked once, and each row gets a photo count and one square size before createPhoto makes, loads
 * and wires each cell. The setters only store fields, so nothing on screen changes until setImages
 * or relayout runs. A long tap stores the picked index in pickedPosition; a later tap swaps the
 * two entries in the kept list, and the relayout that follows clears the pick.
 */
package photo.effects.sketch.collageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import photo.effects.sketch.R;
import unnamed.ImageLoader;

/**
 * Lays photos out in rows of perLine within the given width; the last row takes the rest. Each
 * row is a horizontal LinearLayout of ImageViews. The setters return the view so they can be
 * chained; setImages loads the photos and lays them out, relayout lays them out again after a
 * setting changed. A long tap picks a photo up; the next tap on a photo swaps the two in the list.
 */
public class CollageView extends LinearLayout {
    public interface OnPhotoClickListener {
        void onPhotoClick(int position);
    }

    public enum ImageForm {
        IMAGE_FORM_SQUARE, IMAGE_FORM_HALF_HEIGHT
    }

    public int photoMargin;
    public int photoPadding;
    public int backgroundColor;
    public int frameColor;
    public boolean firstAsHeader;
    public int perLine = 2;
    public boolean useCards;
    public int collageWidth;
    public ImageForm headerForm = ImageForm.IMAGE_FORM_SQUARE;
    public ImageForm photoForm = ImageForm.IMAGE_FORM_SQUARE;
    public List<String> images = new ArrayList<>();
    public OnPhotoClickListener photoClickListener;
    /**
     * -1 means no photo is picked, so a tap goes to photoClickListener instead of swapping.
     */
    public int pickedPosition = -1;

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        photoClickListener = listener;
    }

    public CollageView setCollageBackground(int color) {
        backgroundColor = color;
        return this;
    }

    public CollageView setFrameColor(int color) {
        frameColor = color;
        return this;
    }

    public CollageView setPhotoMargin(int margin) {
        photoMargin = margin;
        return this;
    }

    public CollageView setPhotoPadding(int padding) {
        photoPadding = padding;
        return this;
    }

    public CollageView setFirstAsHeader(boolean header) {
        firstAsHeader = header;
        return this;
    }

    public CollageView setUseCards(boolean cards) {
        useCards = cards;
        return this;
    }

    public CollageView setPerLine(int count) {
        perLine = count;
        return this;
    }

    public CollageView setCollageWidth(int width) {
        collageWidth = width;
        return this;
    }

    public CollageView setHeaderForm(ImageForm form) {
        headerForm = form;
        return this;
    }

    public CollageView setPhotoForm(ImageForm form) {
        photoForm = form;
        return this;
    }

    public CollageView setImages(List<String> imagePaths) {
        // The list is kept, not copied, so the swaps done by taps also reorder the caller's list.
        images = imagePaths;
        relayout();
        return this;
    }

    public void relayout() {
        // The pick is dropped because the rebuilt cells no longer show the half-transparent picked
        // photo.
        pickedPosition = -1;
        removeAllViews();
        setBackgroundColor(backgroundColor);
        setPadding(photoPadding, photoPadding, photoPadding, photoPadding);
        // Width left for the photos inside the view's own padding; for example, collageWidth 1080
        // with photoPadding 10 gives 1060.
        int inner = collageWidth - 2 * photoPadding;
        int position = 0;
        while (position < images.size()) {
            boolean header = firstAsHeader && position == 0;
            // A header row holds one photo, and the last row holds whatever is left. With 5 images
            // and perLine 2, the rows get 2, 2 and 1.
            int count = header ? 1 : Math.min(perLine, images.size() - position);
            // The cell width is the row's share minus both side margins, so a row never exceeds
            // inner. For example, 1060 / 3 - 2 * 5 = 343, and a single-photo row gives 1050. The
            // value never drops below 1.
            int size = Math.max(1, inner / count - 2 * photoMargin);
            ImageForm form = header ? headerForm : photoForm;
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            for (int i = 0; i < count; i++, position++) {
                // A half-height form keeps the width and halves the height, so 343 becomes 171.
                row.addView(createPhoto(position, size, form == ImageForm.IMAGE_FORM_SQUARE ? size : size / 2));
            }
            addView(row);
        }
    }

    private ImageView createPhoto(final int position, int width, int height) {
        ImageView photo = new ImageView(getContext());
        LayoutParams params = new LayoutParams(width, height);
        params.setMargins(photoMargin, photoMargin, photoMargin, photoMargin);
        photo.setLayoutParams(params);
        photo.setBackgroundColor(frameColor);
        photo.setPadding(photoPadding, photoPadding, photoPadding, photoPadding);
        photo.setCropToPadding(true);
        if (useCards) {
            // Turns 4 dp into pixels, so the card shadow looks the same on every screen density.
            photo.setElevation(4 * getResources().getDisplayMetrics().density);
        }
        String path = images.get(position);
        // ImageRequest.into decodes on the calling thread, sets the error drawable and then throws
        // IllegalStateException when decoding fails. Catching it lets the remaining cells still be
        // built.
        try {
            ImageLoader.with(getContext()).load(path)
                    .error(R.drawable.placeholder).centerCrop().into(photo);
        } catch (IllegalStateException e) {
            // an unreadable photo keeps the placeholder in its frame
        }
        photo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the picked photo itself swaps it with itself, and the relayout then
                // simply clears the pick.
                if (pickedPosition >= 0) {
                    Collections.swap(images, pickedPosition, position);
                    relayout();
                } else if (photoClickListener != null) {
                    photoClickListener.onPhotoClick(position);
                }
            }
        });
        photo.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The pick lasts until the next tap or relayout. Returning true consumes the long
                // tap, so no click follows it.
                pickedPosition = position;
                v.setAlpha(0.5f);
                return true;
            }
        });
        return photo;
    }
}

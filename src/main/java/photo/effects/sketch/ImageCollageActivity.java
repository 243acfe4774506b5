/*
 * Shows a list of image paths as a collage in a CollageView and lets the user change the images
 * per row, the spacing and the background color through three bottom tabs, each of which shows one
 * control. Each control writes its field (perLine, paddingPixel, currentBackgroundColor) and then
 * pushes it to the view through an apply method. Images come from the IMAGE_URI extra, the gallery
 * picker or the camera, and every addition rebuilds the per-row options before resetting the
 * images. State goes into a nested bundle that onCreate reads back before it builds the color list
 * and configures the view. Saving renders the view to a JPEG and opens the share screen, whose OK
 * result closes this screen with OK too.
 */
package photo.effects.sketch;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.Filter;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.ArrayList;
import java.util.Objects;

import photo.effects.sketch.collageview.CollageView;

import unnamed.OptionAdapter;
import unnamed.ColorPalette;
import unnamed.StoragePaths;

/**
 * Acts as the click listener for the three tab layouts, which are told apart by view id in
 * onClick.
 */
public class ImageCollageActivity extends BaseActivityWithSave implements View.OnClickListener {

    public CollageView cv;
    /**
     * Image paths in collage order, shared by the intent, the picker, the camera result and state
     * restore; it is appended to and never reordered.
     */
    public ArrayList<String> imagesList;
    /**
     * Palette used for both the background and the frame; currentBackgroundColor is an index into
     * it.
     */
    public ArrayList<Integer> colorsList;

    public ArrayList<String> perLineList = new ArrayList<>();

    /**
     * Images per row; the per-row adapter position is perLine - 2, so 3 maps to position 1,
     * labelled "3/3".
     */
    public int perLine = 2;
    /**
     * One value drives both photo margin and photo padding.
     */
    public int paddingPixel = 0;
    public int currentBackgroundColor = 0;
    /**
     * Request code matched in onActivityResult; 99 is used for the share screen.
     */
    final int CameraImageIdentifier = 200;

    public SeekBar sbPadding;

    public OptionAdapter adapterColor;
    public OptionAdapter adapterPerline;

    public RecyclerView recyclerViewColor;
    public RecyclerView recyclerViewPerline;

    /**
     * Saved scroll state of the color list, held from restore until setupColorRecycler applies it
     * and sets it back to null.
     */
    public Parcelable recyclerViewBackgroundColor = null;

    public View cameraButton;
    public View addPhotoButton;
    public View saveButton;

    /**
     * Queue of pending tooltips, shown one at a time from the head; null once the queue is used
     * up.
     */
    public ArrayList<Tooltip.TooltipView> tooltips;

    public MenuItem cameraItem;
    public MenuItem addPhotoItem;
    public MenuItem saveItem;

    public ImageView imageViewPerline;
    public TextView textViewPerline;

    public ImageView imageMenuMargin;
    public TextView textMenuMargin;

    public ImageView imageMenuBackground;
    public TextView textMenuBackground;
    public final int highlightColor = Color.parseColor("#F44336");

    /**
     * elapsedRealtime of the last accepted menu click, used for the two-second debounce.
     */
    public long mLastClickTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_image_collage);

        Bundle bundle = getIntent().getExtras();
        // When there are no extras, imagesList stays null here and is only set from saved state
        // further down.
        if (bundle != null)
            imagesList = bundle.getStringArrayList("IMAGE_URI");
        else {
            // With neither extras nor saved state there are no images to show, so the activity
            // closes, and the return skips view setup that reads imagesList.
            if (savedInstanceState == null) {
                finish();
                return;
            }
        }

        sbPadding = findViewById(R.id.seekBarPadding);
        // Reacts to every progress change, not just drags, by storing the value and relaying out
        // the collage at once.
        sbPadding.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                paddingPixel = progress;
                applyPadding();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Must be loaded before setupColorRecycler and the view configuration, since both index
        // into this list.
        colorsList = ColorPalette.getMaterialColors(this);
        setTitle(R.string.collage);
        setSupportActionBar(findViewById(R.id.my_toolbar));
        // Throws if the toolbar did not become the action bar, so the calls below can use it
        // directly.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        recyclerViewPerline = findViewById(R.id.recycler_view_perline);
        // The per-row tab starts open, which matches the highlightMenuItem call below.
        recyclerViewPerline.setVisibility(View.VISIBLE);

        recyclerViewColor = findViewById(R.id.recycler_view_color);
        recyclerViewColor.setVisibility(View.GONE);


        imageViewPerline = findViewById(R.id.imageViewPerLine);
        textViewPerline = findViewById(R.id.textViewPerLine);


        imageMenuMargin = findViewById(R.id.imageMenuMargin);
        textMenuMargin = findViewById(R.id.textMenuMargin);


        imageMenuBackground = findViewById(R.id.imageMenuBackground);
        textMenuBackground = findViewById(R.id.textMenuBackground);

        findViewById(R.id.layPerLine).setOnClickListener(this);

        findViewById(R.id.layMargin).setOnClickListener(this);

        findViewById(R.id.layBackground).setOnClickListener(this);


        // Saved values replace the intent's image list; their defaults (2, 0, 0) match the field
        // initializers.
        if (savedInstanceState != null) {
            final Bundle collageState = savedInstanceState.getBundle("ImageCollageActivity");

            if (collageState != null) {
                imagesList = collageState.getStringArrayList("imagesList");
                perLine = collageState.getInt("currentPerline", 2);
                paddingPixel = collageState.getInt("current_padding", 0);
                currentBackgroundColor = collageState.getInt("currentBackgroundColor", 0);
                recyclerViewBackgroundColor = collageState.getParcelable("recyclerViewBackgroundColor");

                // A photo picked while the activity was destroyed is kept in the preferences
                String lastAbsolutePath = getPreferences(MODE_PRIVATE).getString("imageAbsolutePath", null);

                // The pending path goes at the end of the list and is removed from preferences at
                // once, so a later restore does not add it twice.
                if (lastAbsolutePath != null) {
                    imagesList.add(lastAbsolutePath);
                    getPreferences(MODE_PRIVATE).edit().remove("imageAbsolutePath").apply();
                }
            }
        }

        cv = findViewById(R.id.collageView);
        cv.setOnPhotoClickListener(new CollageView.OnPhotoClickListener() {
            @Override
            public void onPhotoClick(int position) {
                Log.d("PhotoEditor", "click " + position);
            }
        });

        // Runs before the view is configured and consumes recyclerViewBackgroundColor when a
        // restore left one.
        setupColorRecycler();

        highlightMenuItem(imageViewPerline, textViewPerline);

        // Reads imagesList.size(), so it needs the list set by the intent or by restore.
        setupPerLineRecycler();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // The screen width becomes the collage width, and background and frame use the same
        // palette entry.
        cv
                .setPhotoMargin(paddingPixel)
                .setPhotoPadding(paddingPixel)
                .setCollageBackground(colorsList.get(currentBackgroundColor))
                .setFrameColor(colorsList.get(currentBackgroundColor))
                .setFirstAsHeader(false)
                .setPerLine(perLine)
                .setUseCards(false)
                .setCollageWidth(displaymetrics.widthPixels)
                .setHeaderForm(CollageView.ImageForm.IMAGE_FORM_SQUARE)
                .setPhotoForm(CollageView.ImageForm.IMAGE_FORM_HALF_HEIGHT)
                .setImages(imagesList);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_menu, menu);

        saveItem = menu.findItem(R.id.action_save);
        saveItem.setVisible(true);

        addPhotoItem = menu.findItem(R.id.action_add_photo);
        addPhotoItem.setVisible(true);

        cameraItem = menu.findItem(R.id.action_add_photo_from_camera);
        cameraItem.setVisible(true);

        menu.findItem(R.id.action_done).setVisible(false);
        menu.findItem(R.id.action_gallery).setVisible(false);


        // The action views are looked up once the menu has been laid out
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Found by their menu item ids after the menu has been laid out.
                cameraButton = findViewById(R.id.action_add_photo_from_camera);
                addPhotoButton = findViewById(R.id.action_add_photo);
                saveButton = findViewById(R.id.action_save);

                // The preference defaults to true, so tooltips show automatically once and the
                // flag is then stored as false; the help item still calls showTooltips directly.
                if (getPreferences(MODE_PRIVATE).getBoolean("tooltips", true)) {
                    showTooltips();

                    getPreferences(MODE_PRIVATE).edit().putBoolean("tooltips", false).apply();
                }
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Rebuilds the queue in screen order (add photo, camera, save, first photo, per-row list,
     * margin tab, background tab), adding each entry only when its anchor exists and, where
     * checked, is visible. It then shows the first one, and any earlier queue is replaced.
     */
    public final void showTooltips() {

        tooltips = new ArrayList<>();

        if (addPhotoItem != null && addPhotoButton != null && addPhotoItem.isVisible())
            tooltips.add(createTooltip(addPhotoButton, Tooltip.Gravity.BOTTOM, R.string.add_photo));

        if (cameraItem != null && cameraButton != null && cameraItem.isVisible())
            tooltips.add(createTooltip(cameraButton, Tooltip.Gravity.BOTTOM, R.string.add_photo_camera));

        if (saveItem != null && saveButton != null && saveItem.isVisible())
            tooltips.add(createTooltip(saveButton, Tooltip.Gravity.BOTTOM, R.string.save));


        // The collage's first child is cast to LinearLayout, and its first child is the anchor for
        // the long-tap hint.
        if (cv.getChildCount() > 0) {
            LinearLayout linearLayout = (LinearLayout) cv.getChildAt(0);
            tooltips.add(createTooltip(linearLayout.getChildAt(0), Tooltip.Gravity.CENTER, R.string.long_tap_to_move));
        }

        if (recyclerViewPerline != null) {
            tooltips.add(createTooltip(recyclerViewPerline.getChildAt(0), Tooltip.Gravity.TOP, R.string.customize_perline_collage));
        }

        if (imageMenuMargin != null && imageMenuMargin.getVisibility() == View.VISIBLE) {
            tooltips.add(createTooltip(imageMenuMargin, Tooltip.Gravity.TOP, R.string.customize_margin_collage));
        }

        if (imageMenuBackground != null && imageMenuBackground.getVisibility() == View.VISIBLE) {
            tooltips.add(createTooltip(imageMenuBackground, Tooltip.Gravity.TOP, R.string.customize_background_collage));
        }

        showNextTooltip();

    }

    /**
     * Pops and shows the head of the queue; the tooltip callbacks call this again on close or
     * failure, so tooltips appear one after another.
     */
    public final void showNextTooltip() {
        if (tooltips != null && tooltips.size() > 0) {
            Tooltip.TooltipView view = tooltips.remove(0);
            view.show();
        } else {
            tooltips = null;
        }
    }

    /**
     * Builds a tooltip without showing it; a touch anywhere closes it and is consumed, and its
     * width is capped at the screen width.
     */
    public final Tooltip.TooltipView createTooltip(@NonNull View anchorView, Tooltip.Gravity gravity, @StringRes int text) {
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        return Tooltip.make(this,
                new Tooltip.Builder()
                        .anchor(anchorView, gravity)
                        .text(getString(text))
                        .withArrow(true)
                        .withOverlay(true)
                        .maxWidth(displaymetrics.widthPixels)
                        .closePolicy(Tooltip.ClosePolicy.TOUCH_ANYWHERE_CONSUME, 0)
                        .withStyleId(R.style.SharePhotoTooltip)
                        .fitToScreen(true)
                        .withCallback(new Tooltip.Callback() {
                            @Override
                            public void onTooltipHidden(Tooltip.TooltipView tooltipView) {
                            }

                            @Override
                            public void onTooltipFailed(Tooltip.TooltipView view) {
                                // A tooltip that cannot be shown still advances the queue, so one
                                // bad anchor does not stop the rest.
                                showNextTooltip();
                            }

                            @Override
                            public void onTooltipShown(Tooltip.TooltipView tv) {

                            }

                            @Override
                            public void onTooltipClose(Tooltip.TooltipView tv, boolean fromUser, boolean containsTouch) {
                                showNextTooltip();
                            }
                        }));
    }


    /**
     * Renders the collage at its measured size into an ARGB_8888 bitmap, with the background
     * drawable first and the view on top. It saves that as JPEG through saveBitmap, and on success
     * opens the share screen with the saved path under request code 99.
     */
    public final void saveCollage() {
        // Lays the view out at its measured size so the draw covers the whole collage and not only
        // the part on screen.
        cv.layout(0, 0, cv.getMeasuredWidth(), cv.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(cv.getMeasuredWidth(), cv.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Drawable background = cv.getBackground();
        if (background != null) {
            background.draw(c);
        }
        cv.draw(c);

        if (saveBitmap(b, Bitmap.CompressFormat.JPEG)) {
            Intent intent = new Intent(this, SharePhotoActivity.class);
            intent.putExtra("PATH", getSavedPath());
            startActivityForResult(intent, 99);
        } else
            Toast.makeText(this, "Error saving image", Toast.LENGTH_LONG).show();

        // Recycled whether or not saving worked; the bitmap must not be used after this.
        b.recycle();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each action first passes isClickAllowed, which disables its item; the item is re-enabled
        // right after the action starts, so only the two-second window blocks repeats.
        switch (item.getItemId()) {
            case R.id.action_save:
                if (isClickAllowed(saveItem)) {
                    saveCollage();
                    saveItem.setEnabled(true);
                }
                return true;

            case R.id.action_add_photo_from_camera:
                if (isClickAllowed(cameraItem)) {
                    takePicture();
                    cameraItem.setEnabled(true);
                }
                return true;

            case R.id.action_add_photo:
                if (isClickAllowed(addPhotoItem)) {
                    // Single-choice picker; the filter matches only image/gif, and
                    // afterFilterVisibility(false) hides the files it matches.
                    Album.image(this)
                            .singleChoice()
                            .columnCount(2)
                            .filterMimeType(new Filter<String>() {
                                @Override
                                public boolean filter(String attributes) {
                                    return attributes.equals("image/gif");
                                }
                            })
                            .afterFilterVisibility(false)
                            .onResult(new Action<ArrayList<AlbumFile>>() {
                                @Override
                                public void onAction(@NonNull ArrayList<AlbumFile> result) {
                                    if (result.size() > 0) {
                                        // If the activity was destroyed while the picker was open,
                                        // the path is parked in preferences for onCreate to append
                                        // on restore.
                                        if (isDestroyed()) {
                                            getPreferences(MODE_PRIVATE).edit().putString("imageAbsolutePath", result.get(0).getPath()).apply();
                                        } else {

                                            // A larger image count can unlock more per-row
                                            // options, so the options are rebuilt before the view
                                            // gets the new list.
                                            imagesList.add(result.get(0).getPath());
                                            setupPerLineRecycler();

                                            cv.setImages(imagesList);
                                        }
                                    }
                                }
                            })
                            .start();

                    addPhotoItem.setEnabled(true);
                }
                return true;

            case R.id.action_help:
                showTooltips();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Asks for confirmation first; only the positive button finishes, and the negative one just
     * dismisses the dialog.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.exit))
                .setMessage(R.string.confirm_exit)

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })

                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Key names here must match the ones read in onCreate, and the bundle is nested under
        // "ImageCollageActivity".
        Bundle collageState = new Bundle();
        collageState.putStringArrayList("imagesList", imagesList);
        collageState.putInt("currentBackgroundColor", currentBackgroundColor);
        collageState.putInt("currentPerline", perLine);
        collageState.putInt("current_padding", paddingPixel);

        // Stores the color list's scroll position so restore can scroll back to the same colors.
        collageState.putParcelable("recyclerViewBackgroundColor", Objects.requireNonNull(recyclerViewColor.getLayoutManager()).onSaveInstanceState());

        outState.putBundle("ImageCollageActivity", collageState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled, so a cancelled camera capture leaves the list unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case CameraImageIdentifier: {
                    // Appends the path from getImagePath, then refreshes options and images the
                    // same way as the gallery path does.
                    imagesList.add(getImagePath());
                    setupPerLineRecycler();

                    cv.setImages(imagesList);
                    break;
                }
                // An OK result from the share screen is passed up and this screen closes.
                case 99: {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }
    }

    /**
     * For example, with a last click at 10000 ms, a click at 11500 gives a difference of 1500 and
     * is refused, while one at 12100 is accepted, stores the new time and disables the item.
     */
    public boolean isClickAllowed(MenuItem item) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
            return false;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        item.setEnabled(false);
        return true;
    }

    /**
     * Set after restore so the first scroll event keeps the restored color instead of taking the
     * middle visible one.
     */
    public boolean skipScrollUpdate = false;

    public final void setupColorRecycler() {

        recyclerViewColor.setHasFixedSize(true);
        recyclerViewColor.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapterColor = new OptionAdapter(this, 0, new OptionAdapter.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position) {
                currentBackgroundColor = position;
                applyBackgroundColor();
            }
        });

        // Restores the scroll position and selection, then clears the saved state so it is applied
        // only once.
        if (recyclerViewBackgroundColor != null) {
            Objects.requireNonNull(recyclerViewColor.getLayoutManager()).onRestoreInstanceState(recyclerViewBackgroundColor);
            adapterColor.selectItem(currentBackgroundColor);
            recyclerViewBackgroundColor = null;
            skipScrollUpdate = true;
        }

        adapterColor.setColors(colorsList);
        recyclerViewColor.setAdapter(adapterColor);

        recyclerViewColor.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    // The color in the middle of the visible range becomes the current one
                    int nearestIndex = layoutManager.findFirstVisibleItemPosition();
                    int distance = (layoutManager.findLastVisibleItemPosition() - nearestIndex) / 2;
                    if (!skipScrollUpdate)
                        currentBackgroundColor = nearestIndex + distance;
                    else
                        skipScrollUpdate = false;

                    // Selects and applies the color on each scroll event, then redraws the whole
                    // list so the selection marker moves.
                    adapterColor.selectItem(currentBackgroundColor);

                    applyBackgroundColor();

                    adapterColor.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Offers one option per row width the image count allows: "2/2" always, "3/3" above three
     * images, "4/4" above four and "5/5" above five, so five images give three options. Picking
     * position p sets perLine to p + 2.
     */
    public final void setupPerLineRecycler() {
        perLineList = new ArrayList<>();

        perLineList.add("2/2");
        if (imagesList.size() > 3) perLineList.add("3/3");
        if (imagesList.size() > 4) perLineList.add("4/4");
        if (imagesList.size() > 5) perLineList.add("5/5");


        recyclerViewPerline.setHasFixedSize(true);
        recyclerViewPerline.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapterPerline = new OptionAdapter(this, 1, new OptionAdapter.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position) {
                perLine = position + 2;
                applyPerLine();
            }
        });

        // The current row width is selected before the labels and adapter are attached, so it
        // shows selected at once.
        adapterPerline.selectItem(perLine - 2);
        adapterPerline.setLabels(perLineList);
        recyclerViewPerline.setAdapter(adapterPerline);
        // The default position 0 needs no refresh; any other selected position is redrawn.
        if (perLine > 2)
            adapterPerline.notifyItemChanged(perLine - 2);
    }


    /**
     * Changing the row width resets the images instead of only relaying out, since rows are formed
     * again.
     */
    public void applyPerLine() {
        cv
                .setPerLine(perLine)
                .setImages(imagesList);
        System.gc();
    }

    /**
     * Margin and padding are both set from the one seek bar value, then only a relayout is needed.
     */
    public void applyPadding() {
        cv
                .setPhotoMargin(paddingPixel)
                .setPhotoPadding(paddingPixel)
                .relayout();
        System.gc();
    }

    /**
     * The null check matters because the color list's scroll listener can call this at any time.
     */
    public void applyBackgroundColor() {
        if (colorsList != null) {
            cv
                    .setCollageBackground(colorsList.get(currentBackgroundColor))
                    .setFrameColor(colorsList.get(currentBackgroundColor))
                    .relayout();

            System.gc();
        }
    }

    /**
     * All three tab icons and labels are reset to the main color first, so only the chosen tab
     * ends up in highlightColor.
     */
    public final void highlightMenuItem(ImageView image, TextView text) {
        setImageViewColorFilter(imageViewPerline, StoragePaths.mainColor);
        textViewPerline.setTextColor(StoragePaths.mainColor);
        setImageViewColorFilter(imageMenuMargin, StoragePaths.mainColor);
        textMenuMargin.setTextColor(StoragePaths.mainColor);
        setImageViewColorFilter(imageMenuBackground, StoragePaths.mainColor);
        textMenuBackground.setTextColor(StoragePaths.mainColor);
        // Applied after the reset, so the chosen pair keeps the highlight even when it is the
        // per-row pair reset just above.
        setImageViewColorFilter(image, highlightColor);
        text.setTextColor(highlightColor);

    }

    /**
     * Only changes which control is visible and which tab is highlighted; each tab shows its own
     * control and hides the other two.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layPerLine:
                highlightMenuItem(imageViewPerline, textViewPerline);
                sbPadding.setVisibility(View.GONE);
                recyclerViewColor.setVisibility(View.GONE);
                recyclerViewPerline.setVisibility(View.VISIBLE);
                break;
            case R.id.layMargin:
                highlightMenuItem(imageMenuMargin, textMenuMargin);
                recyclerViewPerline.setVisibility(View.GONE);
                recyclerViewColor.setVisibility(View.GONE);
                sbPadding.setVisibility(View.VISIBLE);

                break;
            case R.id.layBackground:

                highlightMenuItem(imageMenuBackground, textMenuBackground);
                sbPadding.setVisibility(View.GONE);
                recyclerViewPerline.setVisibility(View.GONE);
                recyclerViewColor.setVisibility(View.VISIBLE);

                break;

        }
    }
}

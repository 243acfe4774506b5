/*
 * Base class for the photo editor screens. It tracks the current image source, which is either a
 * content Uri or a file path, plus a working temp file in app-private storage, the action bar
 * items, a progress dialog and a guided tooltip tour. onCreate restores the source and launch
 * flags from the saved bundle, or from a path left in the activity preferences, and then binds the
 * views; onSaveInstanceState writes the same keys back. Menu clicks are debounced by
 * shouldHandleItemClick and passed to the subclass hooks loadImage, applyEdit and saveEditedImage.
 * Tooltips are queued and shown one after another, each close or failure opening the next.
 */
package photo.effects.sketch;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.Filter;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public abstract class EditorBaseActivity extends BaseActivityWithSave {
    private static final String TAG = "PhotoEditor";
    public ImageView mainImageView;
    public DisplayMetrics displayMetrics;
    public View addPhotoCameraView;
    public View galleryButtonView;
    public MenuItem galleryItem;
    public MenuItem cameraItem;
    public View saveButtonView;
    public MenuItem saveItem;
    public View doneButtonView;
    public MenuItem doneItem;
    public View rotateButtonView;
    public MenuItem rotateItem;
    public Dialog progressDialog;
    public AlertDialog.Builder progressDialogBuilder;
    public boolean fromAnotherActivity = false;
    public boolean fromGallery = false;
    /**
     * Read by the runnable posted in onCreateOptionsMenu, which makes the done and save items
     * visible once the menu exists; neither flag hides an item.
     */
    public boolean showDoneItem = false;
    public boolean showSaveItem = false;
    public CoordinatorLayout bottomBarEditorLayout;
    public LinearLayout bottomLayout;
    public Toolbar toolbar;
    /**
     * Pending tooltips of the current tour, in display order; showNextTooltip sets this to null
     * once it has drained the list.
     */
    public ArrayList<Tooltip.TooltipView> tooltipQueue;
    public boolean launchedDirectly = false;
    /**
     * Lives in getFilesDir(); only its name is saved in the state bundle, and onCreate rebuilds it
     * against getFilesDir() on restore.
     */
    public File tempFile;
    public ImageView mainEditorImageView;
    public SeekBar filterSeekBar;
    /**
     * Holds the time of the last accepted click only, so the debounce window is measured from that
     * click and not from rejected ones.
     */
    public long lastClickTime = 0;
    public MenuItem lastMenuItem;
    public Uri imageUri;
    public String imagePath;

    /**
     * Rejects a click on the same item that comes less than 1000 ms after the previously accepted
     * click; a different item always passes and becomes lastMenuItem. Example: save accepted at
     * 5000 ms, tapped at 5600 (600 < 1000, rejected), tapped at 6200 (1200, accepted).
     */
    public boolean shouldHandleItemClick(MenuItem item) {
        if (lastMenuItem != item) {
            lastMenuItem = item;
        } else {
            // If it's the same item as last time, check time since last click
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return false;
            }
        }
        lastClickTime = SystemClock.elapsedRealtime();
        // Disabled on acceptance; each caller in onOptionsItemSelected re-enables the item as soon
        // as its action call returns.
        item.setEnabled(false);
        return true;
    }

    /**
     * Non-cancelable, so back or outside touches cannot dismiss it; the dialog is built once and
     * reused by showProgressDialog.
     */
    public void createProgressDialog() {
        progressDialogBuilder = new AlertDialog.Builder(this);
        progressDialogBuilder.setCancelable(false);
        progressDialogBuilder.setView(R.layout.progress);
        progressDialog = progressDialogBuilder.create();
    }

    public File createTempFile() {
        Log.i(TAG, "createTempFile");
        // The name is fixed as "temp" plus the format extension, so every call for the same format
        // points at the same file.
        tempFile = new File(this.getFilesDir(), "temp" + getTempFileExtension());
        return tempFile;
    }

    /**
     * Returns false only when the file exists and delete() fails, and the field is kept in that
     * case; a null field or a missing file counts as success.
     */
    public boolean deleteTempFile() {
        Log.i(TAG, "deleteTempFile");
        if (tempFile != null) {
            if (tempFile.exists()) {
                if (!tempFile.delete()) {
                    Log.i(TAG, "Can't delete temp file");
                    return false;
                } else {
                    tempFile = null;
                }
            }
        }
        return true;
    }

    /**
     * Does nothing when the dialog was never created or is not showing.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * This and getTempFileExtension both follow isPng, so the temp file's extension matches the
     * bytes it is compressed to.
     */
    public final Bitmap.CompressFormat getCompressFormat() {
        return isPng() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
    }

    public String getTempFileExtension() {
        return isPng() ? ".png" : ".jpg";
    }

    /**
     * The Uri takes precedence over imagePath. The suffix check is case-sensitive, so "photo.PNG"
     * is treated as JPEG.
     */
    public boolean isPng() {
        return imageUri != null ? imageUri.toString().endsWith(".png") : imagePath.endsWith(".png");
    }

    /**
     * Receives the path of the file chosen in the gallery picker.
     */
    public abstract void loadImage(String path);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below can find anything.
        setContentView(R.layout.activity_editor_base);
        if (savedInstanceState != null) {
            Bundle bundle = savedInstanceState.getBundle("EditorBaseActivity");
            if (bundle != null) {
                // A path stored in activity preferences overrides the bundle. It is removed right
                // after being read, so it is used once, and it marks the source as a gallery file
                // with no Uri.
                String imagePathFromSharedPrefs = getPreferences(Context.MODE_PRIVATE).getString("imageAbsolutePath", null);
                if (imagePathFromSharedPrefs == null) {
                    String imgUriString = bundle.getString("imgUri", null);
                    if (imgUriString != null) {
                        imageUri = Uri.parse(imgUriString);
                    }
                    imagePath = bundle.getString("imageAbsolutePath", null);
                    fromAnotherActivity = bundle.getBoolean("from_another_activity", false);
                    fromGallery = bundle.getBoolean("from_gallery", false);
                    String tempFileName = bundle.getString("temp_file", null);
                    if (tempFileName != null) {
                        Log.i(TAG, "Read tempfile from savedInstance as " + tempFileName);
                        tempFile = new File(this.getFilesDir(), tempFileName);
                    }
                } else {
                    getPreferences(Context.MODE_PRIVATE)
                            .edit()
                            .remove("imageAbsolutePath")
                            .apply();
                    imageUri = null;
                    imagePath = imagePathFromSharedPrefs;
                    fromGallery = true;
                }
                // True only when neither flag is set. It is computed only when the nested bundle
                // exists, so a fresh start, or a saved state without that bundle, leaves it false.
                launchedDirectly = !fromAnotherActivity && !fromGallery;
            }
        } else {
            launchedDirectly = false;
        }
        // Used by showItemTooltip to cap tooltip width at the screen width.
        displayMetrics = getResources().getDisplayMetrics();
        filterSeekBar = findViewById(R.id.seekBarFilter);
        filterSeekBar.setVisibility(View.GONE);
        toolbar = findViewById(R.id.my_toolbar);
        bottomBarEditorLayout = findViewById(R.id.bottomBarEditorLayout);
        bottomLayout = findViewById(R.id.bottomLayout);
        mainEditorImageView = findViewById(R.id.imageViewMainEditor);
        mainImageView = findViewById(R.id.imageViewMainImage);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so a null action bar here throws
        // NullPointerException.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_menu, menu);
        saveItem = menu.findItem(R.id.action_save);
        doneItem = menu.findItem(R.id.action_done);
        galleryItem = menu.findItem(R.id.action_gallery);
        cameraItem = menu.findItem(R.id.action_add_photo_from_camera);
        MenuItem helpItem = menu.findItem(R.id.action_help);
        rotateItem = menu.findItem(R.id.action_rotate);
        MenuItem flipHorizontallyItem = menu.findItem(R.id.action_flip_horizontally);
        MenuItem flipVerticallyItem = menu.findItem(R.id.action_flip_vertically);
        // The plain add-photo item is always hidden; rotate and flip are shown only for
        // ImageEditorActivity.
        menu.findItem(R.id.action_add_photo).setVisible(false);
        if (this instanceof ImageEditorActivity) {
            menu.findItem(R.id.action_rotate).setVisible(true);
            menu.findItem(R.id.action_flip_horizontally).setVisible(true);
            menu.findItem(R.id.action_flip_vertically).setVisible(true);
        } else {
            menu.findItem(R.id.action_rotate).setVisible(false);
            menu.findItem(R.id.action_flip_horizontally).setVisible(false);
            menu.findItem(R.id.action_flip_vertically).setVisible(false);
        }
        // Action views do not exist until the toolbar lays out the inflated menu, so the lookups
        // wait for a later turn of the message loop. An item not shown as an action button has no
        // view, so these fields can still be null, and showEditorTooltips checks for that.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                rotateButtonView = findViewById(R.id.action_rotate);
                galleryButtonView = findViewById(R.id.action_gallery);
                addPhotoCameraView = findViewById(R.id.action_add_photo_from_camera);
                saveButtonView = findViewById(R.id.action_save);
                doneButtonView = findViewById(R.id.action_done);
                if (showDoneItem) {
                    doneItem.setVisible(true);
                }
                if (showSaveItem) {
                    saveItem.setVisible(true);
                }
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    public abstract void saveEditedImage();

    public abstract void applyEdit();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Done, save, camera and gallery return true even when a click is debounced; help breaks
        // out so super still receives it.
        switch (item.getItemId()) {
            case R.id.action_done:
                if (shouldHandleItemClick(doneItem)) {
                    applyEdit();
                    // Re-enabled as soon as applyEdit returns, so the disabled state covers only
                    // the synchronous part of that call.
                    doneItem.setEnabled(true);
                }
                return true;
            case R.id.action_save:
                if (shouldHandleItemClick(saveItem)) {
                    saveEditedImage();
                    saveItem.setEnabled(true);
                }
                return true;
            case R.id.action_add_photo_from_camera:
                if (shouldHandleItemClick(cameraItem)) {
                    takePicture();
                    cameraItem.setEnabled(true);
                }
                return true;
            case R.id.action_gallery:
                if (shouldHandleItemClick(galleryItem)) {
                    // Single-choice picker with two columns. The filter returns true for
                    // "image/gif", and afterFilterVisibility(false) keeps those filtered files out
                    // of the list. An empty result is ignored; otherwise the first file's path
                    // goes to loadImage.
                    Album.image(EditorBaseActivity.this) // An image.
                            .singleChoice()
                            .columnCount(2)
                            .filterMimeType(new Filter<String>() {
                                @Override
                                public boolean filter(String attributes) {
                                    return attributes.equals("image/gif"); // not select gif.
                                }
                            })
                            .afterFilterVisibility(false)
                            .onResult(new Action<ArrayList<AlbumFile>>() {
                                @Override
                                public void onAction(@NonNull ArrayList<AlbumFile> result) {
                                    if (result.size() > 0) {
                                        AlbumFile albumFile = result.get(0);
                                        String path = albumFile.getPath();
                                        loadImage(path);
                                    }
                                }
                            })
                            .start();
                    // Re-enabled right after start(), before the user picks anything, so only the
                    // 1000 ms debounce guards against a second picker.
                    galleryItem.setEnabled(true);
                }
                return true;
            case R.id.action_help:
                showEditorTooltips();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The nested bundle's keys must match the ones onCreate reads back.
        super.onSaveInstanceState(outState);
        Bundle bundle = new Bundle();
        if (imageUri != null) {
            bundle.putString("imgUri", imageUri.toString());
        }
        // Written even when null, in which case onCreate restores null.
        bundle.putString("imageAbsolutePath", imagePath);
        bundle.putBoolean("from_another_activity", fromAnotherActivity);
        bundle.putBoolean("from_gallery", fromGallery);
        if (tempFile != null) {
            // Only the file name is stored; onCreate resolves it under getFilesDir().
            bundle.putString("temp_file", tempFile.getName());
            Log.i(TAG, "Save tempfile as " + tempFile.getName());
        }

        outState.putBundle("EditorBaseActivity", bundle);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow behave like the back button.
        onBackPressed();
        return true;
    }

    /**
     * Empty hook that subclasses may override.
     */
    public void onImageReady() {
    }

    /**
     * Builds the dialog lazily on first use, then shows the same instance each time.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            createProgressDialog();
        }
        progressDialog.show();
    }

    /**
     * Shows the head of the queue and removes it from the list. It is called from createTooltip's
     * close and failure callbacks, so each dismissal opens the next tooltip until the queue is
     * empty.
     */
    public final void showNextTooltip() {
        if (tooltipQueue != null && tooltipQueue.size() > 0) {
            Tooltip.TooltipView tv = tooltipQueue.remove(0);
            tv.show();
        } else {
            tooltipQueue = null;
        }
    }

    /**
     * Builds the tour queue in this order: gallery, camera, save, done, the bottom bars, then
     * rotate and a zoom hint depending on the subclass. A toolbar entry is added only when its
     * item is visible and shown as an action button; isActionButton is restricted API, hence the
     * SuppressLint. Example: save is an action button, done is hidden and bottomBarEditorLayout is
     * visible, so the queue is [save, bottom bar] and the bottom bar appears after save closes.
     */
    @SuppressLint("RestrictedApi")
    public void showEditorTooltips() {
        // Fills in views that the posted lookup in onCreateOptionsMenu may have missed because
        // they did not exist yet.
        if (doneButtonView == null) {
            if (doneItem != null) {
                doneButtonView = findViewById(doneItem.getItemId());
            }
        }
        if (saveButtonView == null) {
            if (saveItem != null) {
                saveButtonView = findViewById(saveItem.getItemId());
            }
        }
        if (rotateButtonView == null) {
            if (rotateItem != null) {
                rotateButtonView = findViewById(rotateItem.getItemId());
            }
        }
        // A new list replaces any tour still in progress.
        tooltipQueue = new ArrayList<>();
        if (galleryItem != null && galleryItem.isVisible()) {
            if (galleryButtonView != null && ((MenuItemImpl) galleryItem).isActionButton()) {
                tooltipQueue.add(createTooltip(galleryButtonView, Tooltip.Gravity.BOTTOM, R.string.choose_another_image_from_gallery));
            }
        }

        // The camera entry checks the view's visibility rather than the menu item's.
        if (addPhotoCameraView != null && addPhotoCameraView.getVisibility() == View.VISIBLE) {
            if (((MenuItemImpl) cameraItem).isActionButton()) {
                tooltipQueue.add(createTooltip(addPhotoCameraView, Tooltip.Gravity.BOTTOM, R.string.add_photo_camera));
            }
        }

        if (saveItem != null && saveItem.isVisible()) {
            if (saveButtonView != null && ((MenuItemImpl) saveItem).isActionButton()) {
                tooltipQueue.add(createTooltip(saveButtonView, Tooltip.Gravity.BOTTOM, R.string.save));
            }
        }
        if (doneItem != null && doneItem.isVisible()) {
            if (doneButtonView != null && ((MenuItemImpl) doneItem).isActionButton()) {
                tooltipQueue.add(createTooltip(doneButtonView, Tooltip.Gravity.BOTTOM, R.string.apply_filter));
            }
        }

        if (bottomBarEditorLayout != null && bottomBarEditorLayout.getVisibility() == View.VISIBLE) {
            tooltipQueue.add(createTooltip(bottomBarEditorLayout, Tooltip.Gravity.TOP, R.string.edit_your_image_here));
        }
        if (bottomLayout != null && bottomLayout.getVisibility() == View.VISIBLE) {
            // Visibility is tested on bottomLayout, but the tooltip anchors to the bottomBarLayout
            // view.
            tooltipQueue.add(createTooltip(findViewById(R.id.bottomBarLayout), Tooltip.Gravity.TOP, R.string.edit_your_image_here));
        }

        if (this instanceof ImageEditorActivity) {
            if (rotateItem != null && rotateItem.isVisible()) {
                if (rotateButtonView != null && ((MenuItemImpl) rotateItem).isActionButton()) {
                    tooltipQueue.add(createTooltip(rotateButtonView, Tooltip.Gravity.BOTTOM, R.string.rotate));
                }
            }
            if (mainEditorImageView != null && mainEditorImageView.getVisibility() == View.VISIBLE) {
                tooltipQueue.add(createTooltip(mainEditorImageView, Tooltip.Gravity.CENTER, R.string.drag_image_for_zoom));
            }
        } else if (this instanceof ImageSquareActivity) {
            if (mainImageView != null && mainImageView.getVisibility() == View.VISIBLE) {
                tooltipQueue.add(createTooltip(mainImageView, Tooltip.Gravity.CENTER, R.string.drag_image_for_zoom));
            }
        }
        // Starts the chain; an empty queue only resets the field to null.
        showNextTooltip();
    }


    /**
     * Reads one key, "IMAGE_URI": on Android Q and later it is parsed into imageUri, and on
     * earlier versions it is stored as imagePath.
     */
    public void restoreImageSource(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            imageUri = Uri.parse(savedInstanceState.getString("IMAGE_URI"));
        } else {
            imagePath = savedInstanceState.getString("IMAGE_URI");
        }
    }

    /**
     * Uses the format chosen by isPng.
     */
    public boolean saveBitmap(@NonNull Bitmap bitmap) {
        return saveBitmap(bitmap, getCompressFormat());
    }

    /**
     * A standalone tooltip showing the item's title. It is not queued and has no callback, so it
     * never advances a tour.
     */
    public void showItemTooltip(MenuItem item) {
        if (item != null && item.isVisible() && findViewById(item.getItemId()) != null) {
            Tooltip.make(this,
                    new Tooltip.Builder()
                            .anchor(findViewById(item.getItemId()), Tooltip.Gravity.BOTTOM)
                            .text(item.getTitle())
                            .withArrow(true)
                            .withOverlay(true)
                            .maxWidth(displayMetrics.widthPixels)
                            .closePolicy(Tooltip.ClosePolicy.TOUCH_ANYWHERE_CONSUME, 0L)
                            .withStyleId(R.style.SharePhotoTooltip)
                            .fitToScreen(true)
            ).show();
        }
    }

    /**
     * Built through createTooltip, so closing it calls showNextTooltip and moves on to a pending
     * tour if one is queued.
     */
    public void showTooltipFor(View view, @StringRes int resId) {
        createTooltip(view, Tooltip.Gravity.CENTER, resId).show();
    }

    public final Tooltip.TooltipView createTooltip(@NonNull View anchorView, Tooltip.Gravity gravity, @StringRes int resId) {
        // Fetches fresh metrics instead of the displayMetrics field, so it does not depend on
        // onCreate having set that field.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return Tooltip.make(this,
                new Tooltip.Builder()
                        .anchor(anchorView, gravity)
                        .text(getString(resId))
                        .withArrow(true)
                        .withOverlay(true)
                        .maxWidth(metrics.widthPixels)
                        .closePolicy(Tooltip.ClosePolicy.TOUCH_ANYWHERE_CONSUME, 0L)
                        .withStyleId(R.style.SharePhotoTooltip)
                        .fitToScreen(true)
                        .withCallback(new Tooltip.Callback() {
                            @Override
                            public void onTooltipClose(Tooltip.TooltipView tooltipView, boolean fromUser, boolean containsTouch) {
                                showNextTooltip();
                            }

                            @Override
                            public void onTooltipFailed(Tooltip.TooltipView view) {
                                showNextTooltip();
                            }

                            @Override
                            public void onTooltipShown(Tooltip.TooltipView view) {
                            }

                            @Override
                            public void onTooltipHidden(Tooltip.TooltipView view) {
                            }
                        })
        );
    }
}

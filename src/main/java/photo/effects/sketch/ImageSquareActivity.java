/*
 * Builds a framed picture: the photo sits as a foreground square in imageMainView over a
 * background layer in imageBackView. The background shows a blurred, pixelated or swirled copy of
 * the photo, a solid colour, or a blurred texture, inside a frame whose aspect ratio is picked
 * from a list. Loading goes through BitmapProcessTask, whose callback recycles old bitmaps, builds
 * the working copy and sets up the pickers, frame size and seek bars; restoreImage does the same
 * but keeps the saved settings. A tool list switches which seek bar or picker is visible, and each
 * control rewrites workingBitmap and redraws. Saving renders the frame layout to a bitmap, then
 * either returns it through a temp file or hands it to a share screen whose result closes this
 * one; the fields below are the state all these callbacks share and that survives recreation.
 */
package photo.effects.sketch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.renderscript.RenderScript;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.PixelCopy;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Objects;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSwirlFilter;

import photo.effects.sketch.libs.TouchImageView;
import photo.effects.sketch.tasks.BitmapProcessResultTask;
import photo.effects.sketch.tasks.BitmapProcessTask;
import photo.effects.sketch.widget.BottomBarAnimator;

import unnamed.ColorPalette;
import unnamed.OptionAdapter;
import unnamed.SaveHelper;
import unnamed.StreamUtils;
import unnamed.ToolListAdapter;

/**
 * Activity used to create square images with different backgrounds
 */

public class ImageSquareActivity extends EditorBaseActivity {
    /**
     * The four bitmaps behind the two layers. originalBitmap is the loaded photo and the blur
     * source while no texture is chosen. previewBitmap is what imageMainView shows: the same
     * object as originalBitmap after a load, a separate bitmap after the editor returns.
     * workingBitmap is what imageBackView shows; blur and colour fills change it in place and
     * filters replace it. scaledBitmap is the decoded texture and the blur source when
     * texturePosition is above 0.
     */
    public Bitmap originalBitmap, previewBitmap, workingBitmap, scaledBitmap;
    public int screenWidth, screenHeight;
    /**
     * Scroll positions read from the saved bundle; each setup method applies its own once and then
     * clears it, so a later setup starts from the current scroll instead.
     */
    public Parcelable savedColorState = null;
    public Parcelable savedTextureState = null;
    public ArrayList<String> ratioLabels = new ArrayList<>();
    /**
     * squareSize starts as the shorter screen side and after updateLayoutSize becomes the shorter
     * side of the frame. The progress values mirror the seek bars, and their defaults match the
     * positions loadImage sets.
     */
    public int squareSize = 0,
            sizeProgress = 25,
            blurProgress = 13,
            ratioIndex = 0,
            swirlProgress = 40,
            pixelProgress = 75;
    public ArrayList<Integer> colorList = new ArrayList<>();
    public ArrayList<Integer> textureIds = new ArrayList<>();
    /**
     * selectedColor indexes colorList and texturePosition indexes textureIds, with 0 meaning the
     * photo itself is the background. effectType records the last background effect (0 blur, 1
     * pixelation, 2 swirl) so restoreImage knows which seek bar to reapply.
     */
    public int selectedColor = 0,
            texturePosition = 0,
            effectType;
    /**
     * Name of the last tool picked, kept across recreation and set back to the blur name after a
     * load or an editor round trip.
     */
    public String selectedLayout = "Blur";
    public SeekBar blurSeekBar, sizeSeekBar, pixelSeekBar, swirlSeekBar;
    public RecyclerView toolsRecycler, backgroundRecycler, ratioRecycler, textureRecycler;
    public TouchImageView imageBackView, imageMainView;
    public RenderScript renderScript;
    public RelativeLayout zoomLayout, saveLayout;
    public GPUImageSwirlFilter swirlFilter;
    public GPUImagePixelationFilter pixelationFilter;
    public GPUImage gpuImage;
    public OptionAdapter ratioAdapter,
            textureAdapter,
            backgroundAdapter;
    /**
     * fromEditor is true when launched with a non-empty FROM_EDITOR_ACTIVITY extra. It drops the
     * editor tool, hides the camera and gallery items and makes saving return a temp file instead
     * of opening the share screen.
     */
    public boolean fromEditor = false,
            showTooltips;
    /**
     * Set after the colour picker's scroll is restored, so the next scroll callback keeps the
     * restored selectedColor instead of picking the middle swatch.
     */
    public boolean skipScrollEvent = false;

    /**
     * Builds the colour picker. A colour is chosen either by tapping a swatch or by scrolling the
     * strip, and both paths fill workingBitmap with it. Only loadImage and restoreImage call this,
     * after the bitmaps exist, because both listeners write into workingBitmap.
     */
    public final void setupBackgroundRecycler() {
        // create the recycler view which will be used to set background color/picture
        backgroundRecycler.setHasFixedSize(true);
        backgroundRecycler.setLayoutManager(new LinearLayoutManager(
                this, LinearLayoutManager.HORIZONTAL, false));

        // create background color adapter
        colorList = ColorPalette.getMaterialColors(this);
        backgroundAdapter = new OptionAdapter(this, 0, new OptionAdapter.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position) {
                selectedColor = position;

                // A texture background has the texture's size, so the fill goes into a fresh copy
                // of the photo, which gives the background the photo's dimensions again.
                if (texturePosition > 0) {
                    workingBitmap = originalBitmap.copy(originalBitmap.getConfig(), originalBitmap.isMutable());
                }
                workingBitmap.eraseColor(colorList.get(position));

                // A new bitmap object has to be handed to the view; when the same bitmap was
                // filled in place, a redraw is enough.
                if (texturePosition > 0)
                    imageBackView.setImageBitmap(workingBitmap);
                else
                    imageBackView.invalidate();
                // Resetting to 0 makes any later blur read from originalBitmap rather than the
                // texture.
                texturePosition = 0;
            }

        });
        // apply saved state, if not null
        if (savedColorState != null) {
            // The saved scroll is applied before the adapter and scroll listener are attached, and
            // skipScrollEvent guards the callback that follows, so selectedColor keeps its saved
            // value.
            Objects.requireNonNull(backgroundRecycler.getLayoutManager())
                    .onRestoreInstanceState(savedColorState);
            backgroundAdapter.selectItem(selectedColor);
            savedColorState = null;
            skipScrollEvent = true;
        }
        backgroundAdapter.setColors(colorList);
        backgroundRecycler.setAdapter(backgroundAdapter);
        backgroundRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                // RecyclerView also calls this with zero deltas after a layout pass, so the fill
                // below runs even without a user drag.
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    int position = layoutManager.findFirstVisibleItemPosition();
                    // Half the number of visible items, so selectedColor becomes the middle
                    // visible swatch. For example, first 3 and
                    // last 9 give (9 - 3) / 2 = 3, so colour 6 is selected.
                    int halfVisibleCount = (layoutManager.findLastVisibleItemPosition() - position) / 2;
                    if (!skipScrollEvent) {
                        selectedColor = position + halfVisibleCount;
                    } else {
                        skipScrollEvent = false;
                    }
                    // The fill overwrites whatever effect workingBitmap held, so scrolling the
                    // strip always turns the background into a plain colour.
                    workingBitmap.eraseColor(colorList.get(selectedColor));

                    backgroundAdapter.selectItem(selectedColor);
                    imageBackView.setImageBitmap(workingBitmap);
                    backgroundAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Builds the ratio picker from ratioLabels; a pick stores its index and updateLayoutSize
     * resizes the frame and the foreground. The label order must match both the list built in
     * onCreate and the cases in updateLayoutSize.
     */
    public final void setupRatioRecycler() {
        // create the recycler view which will be used to set the ratio
        ratioRecycler.setHasFixedSize(true);
        ratioRecycler.setLayoutManager(new LinearLayoutManager(
                this, LinearLayoutManager.HORIZONTAL, false));

        // create ratio adapter
        colorList = ColorPalette.getMaterialColors(this);
        ratioAdapter = new OptionAdapter(this, 1,
                new OptionAdapter.OnOptionSelectedListener() {
                    @Override
                    public void onOptionSelected(int position) {
                        ratioIndex = position;
                        updateLayoutSize();
                    }
                });
        ratioAdapter.setLabels(ratioLabels);
        ratioRecycler.setAdapter(ratioAdapter);
    }

    /**
     * Builds the texture picker. Position 0 puts the blurred photo back as the background; any
     * other position decodes the raw resource at textureIds[position]. In both cases the new
     * workingBitmap is given to gpuImage, so pixelation and swirl work on the chosen background.
     */
    public final void setupTextureRecycler() {
        // create the recycler view which will be used to set the backgrounds from system resources
        textureRecycler.setHasFixedSize(true);
        textureRecycler.setLayoutManager(new LinearLayoutManager(
                this, LinearLayoutManager.HORIZONTAL, false));

        // create the background picture adapter
        textureIds = ColorPalette.getBackgroundIds();
        textureAdapter = new OptionAdapter(this, 2, new OptionAdapter.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position) {

                texturePosition = position;
                // The view is cleared before workingBitmap is recycled, so it never draws a
                // recycled bitmap.
                imageBackView.setImageDrawable(null);
                workingBitmap.recycle();
                if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
                    scaledBitmap.recycle();
                }
                // Picking a background resets the effect to blur. The photo is blurred with radius
                // 13 and a texture with 4.
                effectType = 0;
                if (texturePosition == 0) {
                    blurProgress = 13;
                    gpuImage.deleteImage();
                    workingBitmap = originalBitmap.copy(originalBitmap.getConfig(), originalBitmap.isMutable());
                    gpuImage.deleteImage();
                    gpuImage.setImage(workingBitmap);
                    SaveHelper.blurBitmap(originalBitmap, workingBitmap, blurProgress, renderScript);
                } else {
                    blurProgress = 4;
                    InputStream inputStream = getResources().openRawResource(textureIds.get(texturePosition));
                    gpuImage.deleteImage();
                    // The texture is decoded from the raw stream and passed through scaleBitmap
                    // with 800; the stream is closed once the bitmap exists.
                    scaledBitmap = SaveHelper.scaleBitmap(BitmapFactory.decodeStream(inputStream), 800);
                    StreamUtils.closeQuietly(inputStream);
                    workingBitmap = scaledBitmap.copy(scaledBitmap.getConfig(), scaledBitmap.isMutable());
                    gpuImage.deleteImage();
                    gpuImage.setImage(workingBitmap);
                    SaveHelper.blurBitmap(scaledBitmap, workingBitmap, blurProgress, renderScript);
                    // setProgress calls the bar's listener only when the value changes; if it
                    // does, the listener blurs workingBitmap again from scaledBitmap with the same
                    // radius.
                    blurSeekBar.setProgress(blurProgress);
                }
                imageBackView.setImageBitmap(workingBitmap);
                System.gc();
            }
        });

        // apply the saved state if not null
        if (savedTextureState != null) {
            // The texture picker's saved scroll and selection are restored once, the same way as
            // the colour picker's.
            Objects.requireNonNull(textureRecycler.getLayoutManager())
                    .onRestoreInstanceState(savedTextureState);
            textureAdapter.selectItem(texturePosition);
            savedTextureState = null;
        }
        textureAdapter.setTextures(textureIds);
        textureRecycler.setAdapter(textureAdapter);
    }

    /**
     * Handles three request codes: 10 for the editor round trip, 200 to reload from
     * getImagePath(), and 99 for the share screen. It also has a recovery branch for a failed
     * result that arrives while no photo is loaded yet.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // check if we were waiting for a result from another activity
        if (resultCode != Activity.RESULT_OK && fromAnotherActivity && originalBitmap == null) {
            fromAnotherActivity = false;
            Log.i("PhotoEditor", "waiting result from another activity, but something gone wrong");
            if (imageUri != null || imagePath != null) {
                restoreImage(false);
            } else {
                finish();
            }
        }
        // A cancelled editor leaves the bitmaps untouched and only resets the tool name to blur.
        if (resultCode == Activity.RESULT_CANCELED && requestCode == 10) {
            selectedLayout = getString(R.string.blur);
        } else if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10:
                    // The edited image comes back through tempFile, so that file becomes the
                    // new source and imagePath is cleared.
                    imageUri = Uri.fromFile(tempFile);
                    imagePath = null;
                    // The returned bitmap replaces only the foreground. originalBitmap stays the
                    // blur source, so the background keeps showing the photo as it was before
                    // editing. A null result keeps the old foreground but still re-blurs and
                    // resets the tool.
                    new BitmapProcessResultTask(this, imageUri, new BitmapProcessResultTask.OnResultListener() {
                        @Override
                        public void onResult(Bitmap bitmap) {
                            if (bitmap != null) {
                                previewBitmap = bitmap;
                                imageMainView.setImageBitmap(previewBitmap);
                            }
                            selectedLayout = getString(R.string.blur);
                            if (texturePosition == 0) {
                                SaveHelper.blurBitmap(originalBitmap, workingBitmap, blurProgress, renderScript);
                            } else {
                                SaveHelper.blurBitmap(scaledBitmap, workingBitmap, blurProgress, renderScript);
                            }
                            ((ToolListAdapter) Objects
                                    .requireNonNull(toolsRecycler.getAdapter()))
                                    .selectedName = getString(R.string.blur);
                            // Blur is the first entry in the tools list built in onCreate, so only
                            // row 0 needs redrawing to show the new selection.
                            toolsRecycler.getAdapter().notifyItemChanged(0);

                            System.gc();

                        }
                    }).execute();
                    break;

                case 200:
                    imageUri = null;
                    imagePath = null;
                    // getImagePath() may hold a content URI or a plain file path; either way it
                    // becomes imageUri, and loadImage(true) reloads everything with scaling and
                    // default settings.
                    if (getImagePath().startsWith("content://")) {
                        imageUri = Uri.parse(getImagePath());
                    } else {
                        imageUri = Uri.fromFile(new File(getImagePath()));
                    }
                    loadImage(true);
                    break;
                case 99:
                    // The share screen finished with OK, so the bitmaps are released and OK is
                    // passed back to whoever opened this screen.
                    recycleBitmaps();
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    /**
     * The first back press only closes any open picker. When none is open, a dialog asks before
     * leaving; confirming recycles all four bitmaps and finishes with RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        // check if some layout is expanded
        if (backgroundRecycler.getVisibility() == View.VISIBLE
                || ratioRecycler.getVisibility() == View.VISIBLE
                || textureRecycler.getVisibility() == View.VISIBLE) {
            backgroundRecycler.setVisibility(View.GONE);
            ratioRecycler.setVisibility(View.GONE);
            textureRecycler.setVisibility(View.GONE);
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(getString(R.string.exit))
                    .setMessage(getString(R.string.confirm_exit))
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Both views are cleared before the bitmaps they display are recycled.
                            imageBackView.setImageDrawable(null);
                            imageMainView.setImageDrawable(null);
                            if (workingBitmap != null && !workingBitmap.isRecycled()) {
                                workingBitmap.recycle();
                            }
                            if (previewBitmap != null && !previewBitmap.isRecycled()) {
                                previewBitmap.recycle();
                            }
                            if (originalBitmap != null && !originalBitmap.isRecycled()) {
                                originalBitmap.recycle();
                            }
                            if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
                                scaledBitmap.recycle();
                            }

                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();

        }
    }

    @Override
    @SuppressLint({"InlinedApi", "NewApi"})
    public void onCreate(Bundle savedInstanceState) {
        // hide the title bar

        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must run after requestWindowFeature. Views are looked up right after this call, so the
        // content is set here, and a window feature can't be requested once content exists.
        super.onCreate(savedInstanceState);

        final Bundle bundle = getIntent().getExtras();
        // With fromGallery set, the launch extras are ignored and the current imageUri or
        // imagePath is kept.
        if (bundle != null && !fromGallery) {
            // A non-empty FROM_EDITOR_ACTIVITY marks a launch from the editor, with the image in
            // IMAGE_URI; any other extras are handed to restoreImageSource.
            if (bundle.getString("FROM_EDITOR_ACTIVITY") != null
                    && !bundle.getString("FROM_EDITOR_ACTIVITY").equals("")) {
                fromEditor = true;
                imageUri = Uri.parse(bundle.getString("IMAGE_URI"));
            } else {
                restoreImageSource(bundle);
            }
        }

        // Eleven labels whose order defines ratioIndex: index 0 is 1:1 and index 10 is 9:16,
        // matching the cases in updateLayoutSize.
        ratioLabels = new ArrayList<>();
        ratioLabels.add("1:1");
        ratioLabels.add("1:2");
        ratioLabels.add("2:1");
        ratioLabels.add("3:2");
        ratioLabels.add("2:3");
        ratioLabels.add("4:3");
        ratioLabels.add("3:4");
        ratioLabels.add("4:5");
        ratioLabels.add("5:7");
        ratioLabels.add("16:9");
        ratioLabels.add("9:16");

        BottomBarAnimator bottomBarAnimator = findViewById(R.id.bottombar);
        // The tools list lives inside the bottom bar view rather than being looked up by its own
        // id.
        toolsRecycler = bottomBarAnimator.getToolsListView();

        selectedLayout = getString(R.string.blur);

        // create recycler views and hide them
        backgroundRecycler = findViewById(R.id.recycler_view);
        ratioRecycler = findViewById(R.id.recycler_view_ratio);
        textureRecycler = findViewById(R.id.recycler_view_textures);

        backgroundRecycler.setVisibility(View.GONE);
        ratioRecycler.setVisibility(View.GONE);
        textureRecycler.setVisibility(View.GONE);

        // get reference to image views
        imageBackView = findViewById(R.id.imageViewBackImage);
        imageMainView = findViewById(R.id.imageViewMainImage);

        // get reference to seek bars
        blurSeekBar = findViewById(R.id.seekBarBlur);
        sizeSeekBar = findViewById(R.id.seekBarSize);
        pixelSeekBar = findViewById(R.id.seekBarPixel);
        swirlSeekBar = findViewById(R.id.seekBarSwirl);

        // show only the blur seek bar
        blurSeekBar.setVisibility(View.VISIBLE);
        sizeSeekBar.setVisibility(View.GONE);
        pixelSeekBar.setVisibility(View.GONE);
        swirlSeekBar.setVisibility(View.GONE);

        // get references to layouts
        zoomLayout = findViewById(R.id.ZoomLayout);
        saveLayout = findViewById(R.id.layToSave);

        // get references to image effects
        swirlFilter = new GPUImageSwirlFilter();
        pixelationFilter = new GPUImagePixelationFilter();
        gpuImage = new GPUImage(this);


        // Keys match those written in onSaveInstanceState. The scroll states are only stored here;
        // the setup methods apply them once the image has loaded.
        if (savedInstanceState != null) {
            final Bundle mBundle = savedInstanceState.getBundle("ImageSquareActivity");
            if (mBundle != null) {

                fromEditor = mBundle.getBoolean("from_editor", false);

                texturePosition = mBundle.getInt("currentBackgroundTexture", 0);
                ratioIndex = mBundle.getInt("currentRatio", 0);
                blurProgress = mBundle.getInt("currentBlur", 13);
                pixelProgress = mBundle.getInt("currentPixel", 1);
                swirlProgress = mBundle.getInt("currentSwirl", 40);
                effectType = mBundle.getInt("backgroundTextureEffect", 0);
                selectedLayout = mBundle.getString("selected_layout", getString(R.string.blur));
                selectedColor = mBundle.getInt("selected_image_color", 0);
                savedColorState = mBundle.getParcelable("recyclerViewColor");
                savedTextureState = mBundle.getParcelable("recyclerViewTexture");
            }


            // recreate the tools list
            toolsRecycler.setHasFixedSize(true);
            toolsRecycler.setLayoutManager(new LinearLayoutManager(
                    this, LinearLayoutManager.HORIZONTAL, false));
            toolsRecycler.setAdapter(ToolListAdapter.restoreState(
                    this, savedInstanceState, createToolListener()));
        }

        // Runs on a fresh start, and also after a recreation if restoreState gave no adapter.
        if (toolsRecycler.getAdapter() == null) {
            Log.i("PhotoEditor", "adapter is null, creating...");
            ArrayList<ControlEntry> items = new ArrayList<>();

            // Blur goes first; elsewhere the code refreshes or selects item 0 to show blur as the
            // current tool.
            items.add(new ControlEntry(
                    R.drawable.ic_blur, getString(R.string.blur), R.string.blur));

            items.add(new ControlEntry(
                    R.drawable.ic_pixels, getString(R.string.pixel), R.string.pixel));

            items.add(new ControlEntry(
                    R.drawable.ic_spiral, getString(R.string.swirl), R.string.swirl));

            items.add(new ControlEntry(
                    R.drawable.ic_space, getString(R.string.space), R.string.space));

            // The ratio entry carries the labels so the tool can show the current ratio through
            // labelIndex.
            items.add(new ControlEntry(
                    ratioLabels, getString(R.string.ratio), R.string.ratio));

            items.add(new ControlEntry(
                    R.drawable.ic_background, getString(R.string.background), R.string.background));

            items.add(new ControlEntry(
                    R.drawable.ic_texture, getString(R.string.texture), R.string.texture));
            // Launched from the editor, this screen offers no way back into it, so the list has
            // seven tools instead of eight.
            if (!fromEditor) {
                items.add(new ControlEntry(R.drawable.ic_editor, getString(R.string.editor), R.string.editor));
            }

            // create and populate the tools list
            toolsRecycler.setHasFixedSize(true);
            toolsRecycler.setLayoutManager(
                    new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            toolsRecycler.setAdapter(new ToolListAdapter(this, items, createToolListener()));
        }

        // notify the tools list to display the currently selected control
        toolsRecycler.getAdapter().notifyItemChanged(0);


        // read the size of the screen
        readScreenMetrics();
        // Shows the square-editing layout and bottom bar and hides the editor ones.
        findViewById(R.id.bottomBarEditorLayout).setVisibility(View.GONE);
        findViewById(R.id.mainLayoutEditor).setVisibility(View.GONE);
        findViewById(R.id.mainLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.bottomLayout).setVisibility(View.VISIBLE);
        // The foreground can be zoomed out to a quarter of its size; the background never goes
        // below its fitted size.
        imageMainView.setMinZoom(0.25f);
        imageMainView.setMaxZoom(10);
        imageBackView.setMinZoom(1f);
        imageBackView.setMaxZoom(10);
        // get an instance to render script
        renderScript = RenderScript.create(this);

        // The radius is kept at least 1. The source follows texturePosition and the result is
        // written into workingBitmap in place, so a redraw is enough; renderScript is created just
        // above, before any drag can fire this.
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress <= 0) {
                    progress = 1;
                }
                blurProgress = progress;
                if (texturePosition == 0) {
                    SaveHelper.blurBitmap(originalBitmap, workingBitmap, blurProgress, renderScript);
                } else {
                    SaveHelper.blurBitmap(scaledBitmap, workingBitmap, blurProgress, renderScript);
                }
                imageBackView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A size of 0 is raised to 1, so the foreground never shrinks below 51 percent of
                // squareSize.
                if (progress == 0) {
                    progress = 1;
                }
                sizeProgress = progress;
                // size is squareSize * (p + 50) / 100 written as a division. With squareSize 1080
                // and the default 25, 100 / 75 is about 1.333, and 1080 / 1.333 gives 810.
                int size = (int) (squareSize / (double) (100.0f / (sizeProgress + 50)));
                // resize the image edit layout
                RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(size, size);
                // The same centred params go to zoomLayout and imageMainView, so the zoom area and
                // the foreground stay the same square.
                newParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                zoomLayout.setLayoutParams(newParams);
                imageMainView.setLayoutParams(newParams);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        pixelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Pixelation and swirl do their own clamping and bookkeeping in applyPixelation
                // and applySwirl.
                applyPixelation(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        swirlSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                applySwirl(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Tooltips default to on and are switched off for good after they have been shown once.
        showTooltips = getPreferences(Context.MODE_PRIVATE).getBoolean("tooltips", true);

        // When fromAnotherActivity is set, no load starts here; onActivityResult handles the
        // outcome.
        if (!fromAnotherActivity) {
            // A recreation restores the saved settings, and an image that came from the editor is
            // restored without scaling.
            if (savedInstanceState != null && !fromGallery) {
                // restore bitmap
                restoreImage(!fromEditor);
            } else {
                fromGallery = false;
                // load the image and set up the UI in a background thread
                loadImage(true);
            }
        }
        initControls();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // saveItem and the other items come from the base class's menu, which is why super must
        // run first.
        saveItem.setVisible(true);
        doneItem.setVisible(false);

        if (fromEditor) {
            cameraItem.setVisible(false);
            galleryItem.setVisible(false);
        } else {
            cameraItem.setVisible(true);
            galleryItem.setVisible(true);
        }

        final Handler handler = new Handler();
        // Posting defers the tooltips until after menu creation has finished; the flag and the
        // preference are cleared at once, so they appear only one time.
        handler.post(new Runnable() {

            @Override
            public void run() {

                if (showTooltips) {
                    showEditorTooltips();
                    showTooltips = false;
                    getPreferences(Context.MODE_PRIVATE).edit()
                            .putBoolean("tooltips", false).apply();
                }
            }
        });

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both onPause and onDestroy release resources, but releaseResources destroys RenderScript
        // only when the screen is finishing.
        releaseResources();
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseResources();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Everything is saved under one nested bundle whose keys are read back in onCreate;
        // sizeProgress is not among them.
        final Bundle mBundle = new Bundle();

        mBundle.putBoolean("from_editor", fromEditor);
        mBundle.putInt("currentRatio", ratioIndex);
        mBundle.putInt("currentBackgroundTexture", texturePosition);
        mBundle.putInt("currentBlur", blurProgress);
        mBundle.putInt("backgroundTextureEffect", effectType);
        mBundle.putInt("currentPixel", pixelProgress);
        mBundle.putInt("currentSwirl", swirlProgress);
        mBundle.putString("selected_layout", selectedLayout);
        mBundle.putInt("selected_image_color", selectedColor);
        // Both pickers must already have layout managers even if no image has loaded yet;
        // initControls supplies them.
        mBundle.putParcelable(
                "recyclerViewColor",
                Objects.requireNonNull(backgroundRecycler.getLayoutManager())
                        .onSaveInstanceState());
        mBundle.putParcelable(
                "recyclerViewTexture",
                Objects.requireNonNull(textureRecycler.getLayoutManager())
                        .onSaveInstanceState());

        outState.putBundle("ImageSquareActivity", mBundle);

        /*
         * save the state of the list of tools to preserve
         * its list position and the currently selected position
         * the controls will be restored in the onCreate method
         */
        if (toolsRecycler != null
                && toolsRecycler.getAdapter() != null) {
            ((ToolListAdapter) toolsRecycler.getAdapter()).onSaveInstanceState(outState);
        }
    }

    /**
     * The isRecycled checks matter because originalBitmap and previewBitmap can be the same
     * object, and recycling it twice would otherwise be attempted.
     */
    public void recycleBitmaps() {
        // recycle all bitmaps
        imageBackView.setImageDrawable(null);
        imageMainView.setImageDrawable(null);
        if (workingBitmap != null && !workingBitmap.isRecycled()) {
            workingBitmap.recycle();
        }
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
        }
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
        }
        if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
            scaledBitmap.recycle();
        }
    }

    /**
     * Each tool shows exactly one of the four seek bars or three pickers and hides the rest,
     * except the editor tool, which hides them all. entry.value holds the tool's string resource
     * id, which is what the switch compares.
     */
    public ToolListAdapter.OnToolSelectedListener createToolListener() {
        return new ToolListAdapter.OnToolSelectedListener() {

            @Override
            public void onControlSelected(ControlEntry entry) {
                selectedLayout = entry.name;
                switch (entry.value) {
                    case R.string.editor:
                        // The foreground bitmap is saved before the editor opens. The editor
                        // receives the tempFile URI, and its result comes back under request
                        // code 10.
                        SaveHelper.saveBitmap(createTempFile(), previewBitmap);
                        blurSeekBar.setVisibility(View.GONE);
                        sizeSeekBar.setVisibility(View.GONE);
                        pixelSeekBar.setVisibility(View.GONE);
                        swirlSeekBar.setVisibility(View.GONE);
                        backgroundRecycler.setVisibility(View.GONE);
                        ratioRecycler.setVisibility(View.GONE);
                        textureRecycler.setVisibility(View.GONE);
                        ((ToolListAdapter) Objects.requireNonNull(toolsRecycler.getAdapter())).clearSelection();

                        // launch final image editor activity with the path of the saved file
                        Intent editIntent = new Intent(
                                ImageSquareActivity.this, ImageEditorActivity.class);
                        editIntent.putExtra("IMAGE_URI", Uri.fromFile(tempFile).toString());
                        editIntent.putExtra("FROM_SQUARE_ACTIVITY", "true");
                        startActivityForResult(editIntent, 10);
                        break;

                    case R.string.texture:
                        blurSeekBar.setVisibility(View.GONE);
                        sizeSeekBar.setVisibility(View.GONE);
                        pixelSeekBar.setVisibility(View.GONE);
                        swirlSeekBar.setVisibility(View.GONE);
                        backgroundRecycler.setVisibility(View.GONE);
                        ratioRecycler.setVisibility(View.GONE);
                        textureRecycler.setVisibility(View.VISIBLE);
                        break;
                    case R.string.background:
                        blurSeekBar.setVisibility(View.GONE);
                        sizeSeekBar.setVisibility(View.GONE);
                        pixelSeekBar.setVisibility(View.GONE);
                        swirlSeekBar.setVisibility(View.GONE);
                        backgroundRecycler.setVisibility(View.VISIBLE);
                        ratioRecycler.setVisibility(View.GONE);
                        textureRecycler.setVisibility(View.GONE);

                        break;
                    case R.string.ratio:
                        blurSeekBar.setVisibility(View.GONE);
                        sizeSeekBar.setVisibility(View.GONE);
                        pixelSeekBar.setVisibility(View.GONE);
                        swirlSeekBar.setVisibility(View.GONE);
                        backgroundRecycler.setVisibility(View.GONE);
                        ratioRecycler.setVisibility(View.VISIBLE);
                        textureRecycler.setVisibility(View.GONE);
                        break;

                    case R.string.space:
                        blurSeekBar.setVisibility(View.GONE);
                        pixelSeekBar.setVisibility(View.GONE);
                        swirlSeekBar.setVisibility(View.GONE);
                        sizeSeekBar.setVisibility(View.VISIBLE);
                        backgroundRecycler.setVisibility(View.GONE);
                        ratioRecycler.setVisibility(View.GONE);
                        textureRecycler.setVisibility(View.GONE);
                        break;

                    case R.string.blur:
                        blurSeekBar.setVisibility(View.VISIBLE);
                        sizeSeekBar.setVisibility(View.GONE);
                        pixelSeekBar.setVisibility(View.GONE);
                        swirlSeekBar.setVisibility(View.GONE);
                        backgroundRecycler.setVisibility(View.GONE);
                        ratioRecycler.setVisibility(View.GONE);
                        textureRecycler.setVisibility(View.GONE);
                        // The blur reads from the source and writes into workingBitmap, which also
                        // replaces any pixelation or swirl shown before. The view already holds
                        // workingBitmap, so a redraw is enough.
                        if (texturePosition == 0) {
                            SaveHelper.blurBitmap(originalBitmap, workingBitmap, blurProgress, renderScript);
                        } else {
                            SaveHelper.blurBitmap(scaledBitmap, workingBitmap, blurProgress, renderScript);
                        }
                        effectType = 0;
                        imageBackView.invalidate();
                        break;

                    case R.string.pixel:
                        pixelSeekBar.setVisibility(View.VISIBLE);
                        blurSeekBar.setVisibility(View.GONE);
                        sizeSeekBar.setVisibility(View.GONE);
                        swirlSeekBar.setVisibility(View.GONE);

                        backgroundRecycler.setVisibility(View.GONE);
                        ratioRecycler.setVisibility(View.GONE);
                        textureRecycler.setVisibility(View.GONE);
                        // The effect is applied at once with the bar's current value rather than
                        // waiting for a drag.
                        applyPixelation(pixelSeekBar.getProgress());
                        effectType = 1;
                        break;

                    case R.string.swirl:
                        swirlSeekBar.setVisibility(View.VISIBLE);
                        pixelSeekBar.setVisibility(View.GONE);
                        blurSeekBar.setVisibility(View.GONE);
                        sizeSeekBar.setVisibility(View.GONE);
                        backgroundRecycler.setVisibility(View.GONE);
                        ratioRecycler.setVisibility(View.GONE);
                        textureRecycler.setVisibility(View.GONE);
                        applySwirl(swirlSeekBar.getProgress());
                        effectType = 2;
                        break;
                }
            }
        };
    }

    // get the bitmap from canvas to save the image
    public final Bitmap getBitmapFromViewCanvas() {
        // Lays saveLayout out at the origin at its measured size, then draws its background and
        // its view tree into a new ARGB_8888 bitmap of that size. Used below API 26 and when
        // returning the frame to the editor.
        Log.i("PhotoEditor", "getBitmapFromViewCanvas");
        saveLayout.layout(0, 0,
                saveLayout.getMeasuredWidth(),
                saveLayout.getMeasuredHeight());

        Bitmap returnedBitmap = Bitmap.createBitmap(
                saveLayout.getMeasuredWidth(),
                saveLayout.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = saveLayout.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        }
        saveLayout.draw(canvas);
        return returnedBitmap;
    }

    // read the size of screen
    public final void readScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // squareSize becomes the shorter side: 1080 on a 1080 x 2340 portrait screen.
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        // initialize the size of the square image
        squareSize = screenHeight > screenWidth ? screenWidth : screenHeight;
    }

    // open the share screen for the saved image
    public final void shareImage() {
        // Request code 99 makes onActivityResult close this screen with RESULT_OK once the share
        // screen returns OK.
        refreshImageState();
        Intent intent = new Intent(this, SharePhotoActivity.class);
        intent.putExtra("PATH", getSavedPath());
        startActivityForResult(intent, 99);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public final void getBitmapFromViewPixelCopy() {
        // Copies what the window shows inside saveLayout's on-screen rectangle, so the bitmap
        // matches the displayed frame. The copy finishes asynchronously on a Handler for the
        // calling thread, and shareImage runs in that callback whatever copyResult is.
        Log.d("PhotoEditor", "getBitmapFromViewPixelCopy");
        final Bitmap bitmap = Bitmap.createBitmap(
                saveLayout.getWidth(),
                saveLayout.getHeight(),
                Bitmap.Config.ARGB_8888);

        // copy the bitmap from the view
        int[] locationInWindow = new int[2];
        saveLayout.getLocationInWindow(locationInWindow);
        // Window coordinates: a 1080 x 1080 layout whose top-left is at (0, 300) gives Rect(0,
        // 300, 1080, 1380).
        Rect area = new Rect(
                locationInWindow[0],
                locationInWindow[1],
                saveLayout.getWidth() + locationInWindow[0],
                saveLayout.getHeight() + locationInWindow[1]);
        PixelCopy.request(this.getWindow(), area, bitmap,
                new PixelCopy.OnPixelCopyFinishedListener() {
                    @Override
                    public void onPixelCopyFinished(int copyResult) {
                        if (copyResult == PixelCopy.SUCCESS) {
                            saveBitmap(bitmap);
                        }
                        shareImage();
                    }
                }, new Handler()
        );
    }

    public final void saveImage() {

        // PixelCopy on a Window needs API 26, so older systems draw the layout through a Canvas
        // instead. They show a toast if saving fails and open the share screen either way.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (!saveBitmap(getBitmapFromViewCanvas())) {
                Toast.makeText(ImageSquareActivity.this, "Error saving image", Toast.LENGTH_LONG)
                        .show();
            }
            shareImage();
        } else {
            getBitmapFromViewPixelCopy();
        }
    }

    @SuppressLint("SetTextI18n")
    public final void updateLayoutSize() {
        // Re-reading the screen means every call starts from the shorter screen side, not from the
        // previous frame's size.
        readScreenMetrics();
        // update the size of the square image
        int width = squareSize;
        int height = squareSize;

        // update the current selection from the tools list
        ((ToolListAdapter) Objects.requireNonNull(toolsRecycler.getAdapter()))
                .labelIndex = ratioIndex;
        // labelIndex lets the ratio tool show the label of the current ratio.
        toolsRecycler.getAdapter().notifyDataSetChanged();
        // apply the new ratio
        switch (ratioIndex) {
            // Each case scales one side from squareSize. With 1080, index 3 (3:2) gives 1080 x 720
            // and index 8 (5:7) gives 771 x 1080. Index 0 and any unmatched index keep 1080 x
            // 1080.
            case 1:
                width /= 2;
                break;
            case 2:
                height /= 2;
                break;
            case 3:
                width = height;
                height = height * 2 / 3;
                break;
            case 4:
                width = height * 2 / 3;
                break;
            case 5:
                width = height;
                height = height * 3 / 4;
                break;
            case 6:
                width = height * 3 / 4;
                break;
            case 7:
                width = height * 4 / 5;
                break;
            case 8:
                width = height * 5 / 7;
                break;
            case 9:
                width = height;
                height = height * 9 / 16;
                break;
            case 10:
                width = height * 9 / 16;
                break;
            default:
                break;
        }
        // resize the background image view
        RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(width, height);
        newParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        imageBackView.setLayoutParams(newParams);

        // squareSize becomes the frame's shorter side (720 in the 3:2 example), so the foreground
        // square and the size seek bar are scaled to fit inside the frame.
        if (height > width) {
            squareSize = width;
        } else {
            squareSize = height;
        }

        // Same formula as the size seek bar: with 720 and sizeProgress 25, the foreground is 540
        // pixels square.
        int size = (int) (squareSize / (double) (100.0f / (sizeProgress + 50)));

        // resize the image edit layout
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        imageMainView.setLayoutParams(params);

        zoomLayout.setLayoutParams(params);
    }

    @Override
    public void saveEditedImage() {
        // Pickers are closed first. From the editor, the frame is drawn into the temp file and OK
        // is returned with no share screen; otherwise saveImage saves and shares.
        prepareSave();
        // save the square image then share it
        if (fromEditor) {
            SaveHelper.saveBitmap(createTempFile(), getBitmapFromViewCanvas());
            recycleBitmaps();
            System.gc();

            setResult(RESULT_OK);
            finish();
        } else {
            saveImage();
        }
    }

    @Override
    public void applyEdit() {
    }


    public final void applyPixelation(int progress) {
        // Values below 1 become 1. The pixel size is 0.1 per step, so the default 75 gives 7.5.
        // The filter output is a new bitmap that replaces workingBitmap; if it throws a
        // NullPointerException, the view keeps its current bitmap.
        if (progress <= 0) {
            progress = 1;
        }
        pixelProgress = progress;
        pixelationFilter.setPixel(0.1f * pixelProgress);
        gpuImage.setFilter(pixelationFilter);
        try {
            workingBitmap = gpuImage.getBitmapWithFilterApplied();
        } catch (NullPointerException ignored) {
            return;
        }
        imageBackView.setImageBitmap(workingBitmap);
        imageBackView.invalidate();
    }

    public final void applySwirl(int progress) {

        // swirlProgress keeps the raw bar value, while the radius uses the value plus 20. The
        // default 40 gives (60 * 2) / 100.0 = 1.2, and 0 gives 0.4; the angle stays fixed at 1.0.
        swirlProgress = progress;
        progress += 20;
        if (swirlFilter == null) {
            return;
        }
        swirlFilter.setAngle(1.0f);
        swirlFilter.setRadius(progress * 2 / 100.0f);
        gpuImage.setFilter(swirlFilter);
        try {
            workingBitmap = gpuImage.getBitmapWithFilterApplied();
        } catch (NullPointerException ignored) {
            return;
        }
        imageBackView.setImageBitmap(workingBitmap);
        imageBackView.invalidate();
    }


    // load and display the image
    public final void loadImage(boolean scaleImage) {
        // Loads the picture from imagePath or imageUri in the background. A null result closes the
        // screen with RESULT_CANCELED; otherwise every setting is reset to its default: blur tool,
        // ratio 0, photo background.
        new BitmapProcessTask(this, originalBitmap, imagePath, imageUri, scaleImage, new BitmapProcessTask.OnProcessedListener() {
            @Override
            public void onProcessed(Bitmap bitmap) {
                if (bitmap == null) {
                    Toast.makeText(ImageSquareActivity.this,
                            getString(R.string.cant_open_photo),
                            Toast.LENGTH_LONG).show();
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    selectedLayout = getString(R.string.blur);
                    ratioIndex = 0;
                    texturePosition = 0;
                    // The views are cleared before the old bitmaps are recycled, so neither draws
                    // a recycled bitmap.
                    imageBackView.setImageDrawable(null);
                    imageMainView.setImageDrawable(null);
                    if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
                        scaledBitmap.recycle();
                    }
                    if (originalBitmap != null && !originalBitmap.isRecycled()) {
                        originalBitmap.recycle();
                    }
                    if (previewBitmap != null && !previewBitmap.isRecycled()) {
                        previewBitmap.recycle();
                    }
                    if (workingBitmap != null && !workingBitmap.isRecycled()) {
                        workingBitmap.recycle();
                    }

                    // The new photo serves as both the blur source and the foreground, so they are
                    // one object until the editor returns a different foreground.
                    originalBitmap = bitmap;
                    previewBitmap = bitmap;

                    // The background gets its own copy because blur and colour fills write into
                    // workingBitmap and must not change the foreground.
                    workingBitmap = originalBitmap.copy(bitmap.getConfig(), bitmap.isMutable());

                    // set up the filter and the background
                    gpuImage.deleteImage();
                    gpuImage.setImage(originalBitmap);
                    imageBackView.setImageBitmap(workingBitmap);
                    imageMainView.setImageBitmap(previewBitmap);

                    // set up the list of controls
                    setupBackgroundRecycler();
                    setupRatioRecycler();
                    setupTextureRecycler();

                    // update the image size based on the ratio
                    updateLayoutSize();

                    // set the initial position for the seekbars
                    blurProgress = 13;
                    sizeProgress = 25;
                    blurSeekBar.setProgress(13);
                    swirlSeekBar.setProgress(40);
                    sizeSeekBar.setProgress(25);
                    pixelSeekBar.setProgress(75);

                    ((ToolListAdapter) Objects.requireNonNull(toolsRecycler.getAdapter())).selectItem(0);
                    // Both layers are redrawn, except when the screen was opened from the editor.
                    if (!fromEditor) {
                        refreshImageState();
                    }
                }
            }
        }).execute();
    }

    @Override
    public void loadImage(String path) {
        // After the screen is destroyed, the path is only stored in preferences under
        // imageAbsolutePath instead of being loaded. Otherwise the path replaces any URI as the
        // source, and a full load runs.
        if (isDestroyed()) {
            imagePath = path;
            getPreferences(Context.MODE_PRIVATE).edit().putString("imageAbsolutePath", imagePath).apply();
        } else {
            imagePath = path;
            imageUri = null;
            loadImage(true);
        }
    }

    // restore the bitmaps and the seekbars to the UI elements
    public final void restoreImage(final boolean scaleImage) {
        // Like loadImage, but it keeps the saved texture, ratio, colour and effect instead of
        // resetting them. It recycles the old bitmaps before checking whether the new one is null.
        new BitmapProcessTask(this, originalBitmap, imagePath, imageUri, scaleImage, new BitmapProcessTask.OnProcessedListener() {
            @Override
            public void onProcessed(Bitmap bitmap) {
                imageBackView.setImageDrawable(null);
                imageMainView.setImageDrawable(null);
                if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
                    scaledBitmap.recycle();
                }
                if (originalBitmap != null && !originalBitmap.isRecycled()) {
                    originalBitmap.recycle();
                }
                if (previewBitmap != null && !previewBitmap.isRecycled()) {
                    previewBitmap.recycle();
                }
                if (workingBitmap != null && !workingBitmap.isRecycled()) {
                    workingBitmap.recycle();
                }
                if (bitmap == null) {
                    Toast.makeText(ImageSquareActivity.this,
                            getString(R.string.cant_open_photo),
                            Toast.LENGTH_LONG).show();
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    originalBitmap = bitmap;
                    previewBitmap = bitmap;

                    // set up the filter and the background
                    gpuImage.deleteImage();
                    // setupTextureRecycler fills textureIds, which the texture branch below
                    // indexes, so it has to run first.
                    setupTextureRecycler();
                    if (texturePosition == 0) {
                        workingBitmap = originalBitmap.copy(bitmap.getConfig(), bitmap.isMutable());
                    } else {
                        InputStream inputStream = getResources().openRawResource(textureIds.get(texturePosition));
                        scaledBitmap = SaveHelper.scaleBitmap(BitmapFactory.decodeStream(inputStream), 800);
                        StreamUtils.closeQuietly(inputStream);
                        workingBitmap = scaledBitmap.copy(scaledBitmap.getConfig(), scaledBitmap.isMutable());

                    }
                    // gpuImage gets the chosen background (photo copy or texture), so pixelation
                    // and swirl act on that background.
                    gpuImage.setImage(workingBitmap);

                    imageBackView.setImageBitmap(workingBitmap);
                    imageMainView.setImageBitmap(previewBitmap);
                    Log.i("PhotoEditor", "Restore image setups");
                    // set up the list of controls
                    setupBackgroundRecycler();
                    setupRatioRecycler();

                    // update the image size based on the ratio
                    updateLayoutSize();
                    // sizeProgress is not among the saved keys, so after a recreation this is the
                    // field's default 25.
                    sizeSeekBar.setProgress(sizeProgress);
                    // Only the seek bar of the saved effect is set again, which reapplies that
                    // effect when the value differs from the bar's current one.
                    switch (effectType) {
                        case 0:
                            blurSeekBar.setProgress(blurProgress);
                            break;
                        case 1:
                            pixelSeekBar.setProgress(pixelProgress);
                            break;
                        case 2:
                            swirlSeekBar.setProgress(swirlProgress);
                            break;
                        default:
                            break;
                    }
                    ((ToolListAdapter) Objects.requireNonNull(toolsRecycler.getAdapter()))
                            .selectItem(((ToolListAdapter) toolsRecycler.getAdapter())
                                    .getSelectedPosition());
                    // Reselecting the tool the adapter already holds makes the list show the
                    // restored tool again.
                    refreshImageState();
                }
            }
        }).execute();
    }

    // the pickers get their layout managers at once, so that their state can be saved before the
    // image has loaded; the setup methods replace them once it has
    public final void initControls() {
        backgroundRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ratioRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        textureRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }

    // the RenderScript context lives as long as the screen; it is only released when the screen
    // goes away for good
    public final void releaseResources() {
        // Any progress dialog is closed on every pause or destroy, whether or not the screen is
        // finishing.
        dismissProgressDialog();
        if (isFinishing() && renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
    }

    // redraw both layers with their current bitmaps
    public final void refreshImageState() {
        imageBackView.invalidate();
        imageMainView.invalidate();
    }

    // close an open picker so the frame is shown as it will be saved
    public final void prepareSave() {
        backgroundRecycler.setVisibility(View.GONE);
        ratioRecycler.setVisibility(View.GONE);
        textureRecycler.setVisibility(View.GONE);
    }

}

/*
 * Shows a photo in an editor screen where the user picks sketch, colour-effect or glitch filters
 * from three horizontal preview lists, flips or rotates the image, or hands it to a square-crop
 * screen or an external editor. Loading runs through loadImage, which cancels old work and starts
 * a BitmapProcessTask; createPendingUiTask then fills the shared bitmaps, the FilterEngine and the
 * three adapters, and starts WorkManager preview workers. The workers read a static thumbnail,
 * engine and adapters that this class sets before enqueuing and clears once the final collecting
 * worker finishes. Picking a filter runs an EditorTask on originalBitmap and shows the result as
 * currentBitmap. Results from the other screens come back through onActivityResult, matched by
 * request code, and usually trigger a fresh loadImage.
 */
package photo.effects.sketch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.adobe.creativesdk.aviary.AdobeImageIntent;
import com.adobe.creativesdk.aviary.internal.headless.utils.MegaPixels;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import photo.effects.sketch.libs.TouchImageView;
import photo.effects.sketch.tasks.BitmapProcessTask;
import photo.effects.sketch.tasks.EditorTask;
import photo.effects.sketch.widget.BottomBarAnimator;
import photo.effects.sketch.workers.BasePreviewWorker;
import photo.effects.sketch.workers.CollectAllPreviewWorker;
import photo.effects.sketch.workers.EffectPreviewWorker;
import photo.effects.sketch.workers.GlitchPreviewWorker;
import photo.effects.sketch.workers.SketchPreviewWorker;

import unnamed.FilterAdapter;
import unnamed.FilterEngine;
import unnamed.PreviewItem;
import unnamed.SaveHelper;
import unnamed.StoragePaths;
import unnamed.ToolListAdapter;

/**
 * Editor screen built on EditorBaseActivity, which supplies imageUri, imagePath, tempFile, the
 * menu items and the launch flags used throughout; the lint suppression covers the touch listener
 * set on the image view, which never calls performClick.
 */
@SuppressLint("ClickableViewAccessibility")
public class ImageEditorActivity extends EditorBaseActivity {

    /**
     * Zoomable view showing currentBitmap, or originalBitmap while the original is being shown.
     */
    public TouchImageView touchImageView;
    /**
     * Bottom bar holding the tools list; it is visible exactly when none of the three filter lists
     * is open, and every open or close path flips both together.
     */
    public CoordinatorLayout bottomBarLayout;

    // lists
    public RecyclerView toolsListView;
    /**
     * The three filter lists share one screen area and only one is ever VISIBLE;
     * displayEditedBitmap and onBackPressed rely on their visibility to tell which list is active.
     */
    public RecyclerView sketchRecyclerView;
    public RecyclerView effectsRecyclerView;
    public RecyclerView glitchRecyclerView;
    /**
     * Each adapter is rebuilt on every successful load in createPendingUiTask and also stored in a
     * static field of the matching preview worker.
     */
    public FilterAdapter sketchAdapter;
    public FilterAdapter effectsAdapter;
    public FilterAdapter glitchAdapter;

    // scroller layout states
    public Parcelable sketchLayoutState;
    /**
     * Scroll states read back in onCreate; createPendingUiTask applies each one once to its list
     * and then nulls it, so a later reload does not scroll the list back.
     */
    public Parcelable effectsLayoutState;
    public Parcelable glitchLayoutState;

    // the bitmap untouched
    public Bitmap originalBitmap;
    // the current bitmap with filter applied
    public Bitmap currentBitmap;
    // the small bitmap version of the original
    public Bitmap thumbnailBitmap;

    // the filters list
    public FilterEngine filterManager;


    // preview icons
    public Bitmap sketchIcon;
    /**
     * Placeholder icons given to each previewable filter entry of the matching list until other
     * code changes them.
     */
    public Bitmap effectsIcon;
    public Bitmap triangleIcon;

    // start with these tooltips shown
    public boolean showTooltips, doneTooltip, saveTooltip, originalTooltip;

    // previews mode
    public boolean previewsStarted;
    // a restored filter is being applied; the preview work starts after it finishes
    public boolean waitingForFilterApply;

    /**
     * showingOriginal is true while originalBitmap is on screen after a long press; fromSquare is
     * set when launched from the square screen and hides the square tool, gallery and camera.
     */
    public boolean showingOriginal, fromSquare;
    /**
     * Selected position in the list that was last used to apply a filter; 0 means no filter to
     * restore, which is why every restore check requires a value above 0.
     */
    public int currentIndexFilter;
    /**
     * Value of the last chosen tool, taken from ControlEntry.value (a string resource id), or 0 at
     * start; onPreviewsReady and createPendingUiTask compare it with R.string.glitch, effects and
     * sketch to reopen the right list.
     */
    public int lastLayout;

    /**
     * Order matters here: views and listeners are set up first, then the image source is taken
     * from the intent, then saved state and the tools list are restored, and only then is the
     * image loaded, since loading reads the restored index, layout and scroll states.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The dialog must exist before loadImage calls showProgressDialog at the end of this
        // method.
        createProgressDialog();

        // Decoded once and reused as the placeholder preview for every previewable filter of each
        // type.
        sketchIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_sketch);
        triangleIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_triangle);
        effectsIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_effects);

        // The tools list lives inside the animated bottom bar, so it is fetched from that widget
        // instead of by id.
        BottomBarAnimator bottomBarAnimator = findViewById(R.id.bottombar_editor);
        toolsListView = bottomBarAnimator.getToolsListView();

        // Starts with no tool chosen; the saved-state block below may overwrite this.
        lastLayout = 0;

        // hide popup menu content
        findViewById(R.id.mainLayout).setVisibility(View.GONE);
        // The bottom menu layout belongs to the base screen and stays hidden while the editor
        // content is shown.
        findViewById(R.id.bottomLayout).setVisibility(View.GONE);
        // show main content
        findViewById(R.id.mainLayoutEditor).setVisibility(View.VISIBLE);


        // filters lists
        effectsRecyclerView = findViewById(R.id.recyclerViewFX);
        sketchRecyclerView = findViewById(R.id.recyclerViewSketch);
        glitchRecyclerView = findViewById(R.id.recyclerViewGlitch);

        // Main image view; the long-click and touch listeners below toggle between original and
        // filtered bitmaps.
        touchImageView = findViewById(R.id.imageViewMainEditor);

        bottomBarLayout = findViewById(R.id.bottomBarEditorLayout);

        // Start with the tools bar showing and every filter list hidden, so the first tool choice
        // decides which list appears.
        bottomBarLayout.setVisibility(View.VISIBLE);
        effectsRecyclerView.setVisibility(View.INVISIBLE);
        sketchRecyclerView.setVisibility(View.INVISIBLE);
        glitchRecyclerView.setVisibility(View.INVISIBLE);

        // Long press swaps in originalBitmap and sets showingOriginal so the touch listener knows
        // to swap back.
        touchImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // show original
                showingOriginal = true;
                touchImageView.setImageBitmap(originalBitmap);
                return true;
            }
        });
        // The listener returns true for every event, so it consumes all touches on the image; on
        // ACTION_UP it puts currentBitmap back only if the original was showing.
        touchImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (showingOriginal) {
                        touchImageView.setImageBitmap(currentBitmap);
                        showingOriginal = false;
                    }
                }
                // Consumes the event whatever the action.
                return true;
            }
        });

        // Get intent, action and MIME type
        if ((getIntent().getAction() != null) && (getIntent().getType() != null)
                && getIntent().getAction().equals(Intent.ACTION_SEND)
                && getIntent().getType().startsWith("image/")) {
            // image shared from another app
            imageUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);

        } else if ((getIntent().getAction() != null) && getIntent().getType() != null
                && getIntent().getAction().equals(Intent.ACTION_EDIT)
                && getIntent().getType().startsWith("image/")) {
            imageUri = getIntent().getData();
        } else {
            // With no shared or edit intent, the source comes from the extras only on a fresh
            // start or when no path or URI was restored, and not when the image comes from the
            // gallery.
            if ((savedInstanceState == null) || (imagePath == null && imageUri == null)) {
                if (!fromGallery) {
                    Bundle extras = getIntent().getExtras();
                    if (extras != null) {
                        String fsq = extras.getString("FROM_SQUARE_ACTIVITY");
                        // An absent or empty FROM_SQUARE_ACTIVITY extra means a normal launch, so
                        // the base class reads the source from the extras; any other value means
                        // this screen was opened by the square screen with an IMAGE_URI string.
                        if ((fsq == null) || fsq.equals("")) {
                            restoreImageSource(extras);
                        } else {
                            // load photo
                            fromSquare = true;
                            imageUri = Uri.parse(extras.getString("IMAGE_URI"));
                        }
                    }
                }
            }
        }

        // Restored values live in a nested bundle under "ImageEditorActivity", with keys that
        // match onSaveInstanceState.
        if (savedInstanceState != null) {
            Bundle bundle = savedInstanceState.getBundle("ImageEditorActivity");
            if (bundle != null) {
                fromSquare = bundle.getBoolean("from_square", false);
                lastLayout = bundle.getInt("last_layout", 0);

                effectsLayoutState = bundle.getParcelable("recyclerViewFX");
                glitchLayoutState = bundle.getParcelable("recyclerViewGlitch");
                sketchLayoutState = bundle.getParcelable("recyclerViewSketch");

                // Defaults to 0 when missing, which means no filter is reapplied after the reload.
                currentIndexFilter = bundle.getInt("currentIndexFilter");
            }

            toolsListView.setHasFixedSize(true);
            toolsListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

            // The tools adapter is rebuilt from the saved state with a fresh listener; if
            // restoreState gives null, the block below builds a new list.
            toolsListView.setAdapter(ToolListAdapter.restoreState(this, savedInstanceState, createControlListener()));

        }

        // Fresh tool list: effects, sketch, glitch, optionally square, then editor, so four
        // entries when opened from the square screen and five otherwise.
        if (toolsListView.getAdapter() == null) {
            // create controls list
            ArrayList<ControlEntry> controlsList = new ArrayList<>();
            controlsList.add(new ControlEntry(R.drawable.ic_effects, getString(R.string.effects), R.string.effects));
            controlsList.add(new ControlEntry(R.drawable.ic_sketch, getString(R.string.sketch), R.string.sketch));
            controlsList.add(new ControlEntry(R.drawable.ic_triangle, getString(R.string.glitch), R.string.glitch));
            // The square tool is left out when the image already came from the square screen.
            if (!fromSquare)
                controlsList.add(new ControlEntry(R.drawable.ic_blur, getString(R.string.square), R.string.square));
            controlsList.add(new ControlEntry(R.drawable.ic_editor, getString(R.string.editor), R.string.editor));

            toolsListView.setHasFixedSize(true);
            toolsListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

            ToolListAdapter toolListAdapter = new ToolListAdapter(this, controlsList, createControlListener());

            toolListAdapter.setChangeColor(false);

            toolsListView.setAdapter(toolListAdapter);
        }

        // Forces a redraw of the first tool entry in both the restored and the new case.
        toolsListView.getAdapter().notifyItemChanged(0);

        // Each tooltip flag defaults to true and is stored as false once its tooltip has been
        // shown, so each tip appears once per install.
        showTooltips = getPreferences(Context.MODE_PRIVATE).getBoolean("tooltips", true);
        saveTooltip = getPreferences(Context.MODE_PRIVATE).getBoolean("savetooltip", true);
        doneTooltip = getPreferences(Context.MODE_PRIVATE).getBoolean("donetooltip", true);
        originalTooltip = getPreferences(Context.MODE_PRIVATE).getBoolean("showoriginaltooltip", true);

        // Loads now unless a result from another screen is expected; after a gallery pick the flag
        // is cleared and the temp file is deleted once the bitmap is decoded, because
        // deleteTempFileAfter follows fromAnotherActivity.
        if (!fromAnotherActivity || fromGallery) {
            fromGallery = false;
            loadImage(true, fromAnotherActivity);
        }
    }


    /**
     * Shows the apply tooltip only the first time; the flag is cleared in memory and in
     * preferences at once.
     */
    public final void showDoneTooltip() {
        if (doneTooltip) {
            showItemTooltip(doneItem);
            doneTooltip = false;
            getPreferences(Context.MODE_PRIVATE).edit().putBoolean("donetooltip", false).apply();
        }
    }

    /**
     * Same one-time pattern as showDoneTooltip, for the save item.
     */
    public final void showSaveTooltip() {
        if (saveTooltip) {
            showItemTooltip(saveItem);
            saveTooltip = false;
            getPreferences(Context.MODE_PRIVATE).edit().putBoolean("savetooltip", false).apply();
        }
    }

    /**
     * Each selection runs the filter on originalBitmap, not on currentBitmap, so filters never
     * stack: choosing effect A and then B gives B applied to the untouched image.
     */
    public final FilterAdapter.FilterAdapterListener createFilterListener() {
        return new FilterAdapter.FilterAdapterListener() {

            @Override
            public void onFilterSelected(final FilterEngine.Filter filter) {

                // EditorTask gets the untouched bitmap; the filter is passed at execute time.
                final EditorTask editorTask = new EditorTask(originalBitmap, new EditorTask.Callback() {
                    @Override
                    public void onTaskStarted() {
                        showProgressDialog();
                    }

                    @Override
                    public void onTaskFinished(Bitmap processedBitmap) {
                        displayEditedBitmap(processedBitmap);
                        dismissProgressDialog();
                        // When a restored filter is being reapplied after a reload, the preview
                        // work was held back in createPendingUiTask and is started here, after the
                        // filtered bitmap is showing.
                        if (waitingForFilterApply) {
                            waitingForFilterApply = false;
                            enqueuePreviewWorkers();
                        }
                        System.gc();
                    }
                });
                // Runs asynchronously; the callbacks above show and dismiss the progress dialog
                // around it.
                editorTask.execute(filter);

            }
        };
    }

    /**
     * Reacts to a tool tap; the three list tools switch which filter list is showing, while square
     * and editor save currentBitmap to the temp file and start another screen for a result.
     */
    public ToolListAdapter.OnToolSelectedListener createControlListener() {
        return new ToolListAdapter.OnToolSelectedListener() {
            @Override
            public void onControlSelected(ControlEntry control) {

                // Stored for every tool, including square and editor, so onPreviewsReady and
                // createPendingUiTask can tell whether a list tool was last.
                lastLayout = control.value;

                switch (control.value) {
                    case R.string.glitch:
                        effectsRecyclerView.setVisibility(View.INVISIBLE);
                        sketchRecyclerView.setVisibility(View.INVISIBLE);
                        glitchRecyclerView.setVisibility(View.VISIBLE);
                        bottomBarLayout.setVisibility(View.INVISIBLE);
                        break;

                    case R.string.effects:
                        effectsRecyclerView.setVisibility(View.VISIBLE);
                        sketchRecyclerView.setVisibility(View.INVISIBLE);
                        glitchRecyclerView.setVisibility(View.INVISIBLE);
                        bottomBarLayout.setVisibility(View.INVISIBLE);
                        break;

                    case R.string.editor:
                        // The external editor reads the image from the temp file, so
                        // currentBitmap, with any filter, must be written before the intent is
                        // built.
                        SaveHelper.saveBitmap(createTempFile(), currentBitmap);

                        // The editor reads and writes the same temp file and returns a
                        // full-quality JPEG, so case 202 in onActivityResult can reload from
                        // tempFile.
                        Intent newIntent = new AdobeImageIntent.Builder(ImageEditorActivity.this)
                                .setData(Uri.fromFile(tempFile))
                                .withOutput(tempFile)
                                .withNoExitConfirmation(true)
                                .withOutputFormat(Bitmap.CompressFormat.JPEG)
                                .withOutputSize(MegaPixels.Mp5)
                                .withOutputQuality(100)
                                .build();

                        // Marks that a result is pending until onActivityResult clears it. If it
                        // fails while no bitmap is loaded, onActivityResult reloads the last source.
                        fromAnotherActivity = true;
                        // 202 is matched in onActivityResult to reload the edited temp file.
                        startActivityForResult(newIntent, 202);
                        break;

                    case R.string.sketch:
                        effectsRecyclerView.setVisibility(View.INVISIBLE);
                        glitchRecyclerView.setVisibility(View.INVISIBLE);
                        sketchRecyclerView.setVisibility(View.VISIBLE);
                        bottomBarLayout.setVisibility(View.INVISIBLE);
                        break;

                    case R.string.square:

                        // Writes currentBitmap to the temp file that the square screen reads
                        // through IMAGE_URI.
                        SaveHelper.saveBitmap(createTempFile(), currentBitmap);

                        Intent intent = new Intent(ImageEditorActivity.this, ImageSquareActivity.class);
                        // FROM_EDITOR_ACTIVITY tells the square screen it was opened from here;
                        // 101 is matched in onActivityResult, which loads the result from the same
                        // temp file URI.
                        intent.putExtra("IMAGE_URI", Uri.fromFile(tempFile).toString());
                        intent.putExtra("FROM_EDITOR_ACTIVITY", "true");
                        System.gc();
                        fromAnotherActivity = true;
                        // fromAnotherActivity stays true until onActivityResult clears it, which
                        // lets a failed return reload the last source.
                        startActivityForResult(intent, 101);

                        break;
                }
            }
        };
    }

    /**
     * Builds a WorkManager chain where the glitch, effect and sketch preview workers run as one
     * parallel group and the collecting worker starts only after all three finish; only the final
     * worker is watched.
     */
    public final void enqueuePreviewWorkers() {

        // Order in this list does not set execution order; beginWith treats the three as parallel.
        List<OneTimeWorkRequest> previewWorkList = new ArrayList<>(Arrays.asList(
                new OneTimeWorkRequest.Builder(GlitchPreviewWorker.class)
                        .addTag("GLITCH_PREVIEW_WORKER").build(),
                new OneTimeWorkRequest.Builder(EffectPreviewWorker.class)
                        .addTag("EFFECT_PREVIEW_WORKER").build(),
                new OneTimeWorkRequest.Builder(SketchPreviewWorker.class)
                        .addTag("SKETCH_PREVIEW_WORKER").build()
        ));

        // Its id is captured so the observer can look up and detach its own LiveData.
        final OneTimeWorkRequest endWorkRequest =
                new OneTimeWorkRequest.Builder(CollectAllPreviewWorker.class)
                        .addTag("COLLECT_PREVIEW_WORKER").build();

        // The first non-cancelled state report, which can come while the chain is still queued,
        // calls onPreviewsReady; once the state is final, the observer detaches and clears the
        // static worker data.
        final Observer<WorkInfo> endWorkObserver = new Observer<WorkInfo>() {
            @Override
            public void onChanged(@Nullable WorkInfo info) {
                if (info != null) {
                    // previewsStarted keeps the many state updates of one run from calling
                    // onPreviewsReady more than once.
                    if (!previewsStarted && info.getState() != WorkInfo.State.CANCELLED)
                        onPreviewsReady();
                    // isFinished is true for SUCCEEDED, FAILED and CANCELLED, so cleanup also
                    // happens when loadImage or onDestroy cancels the work.
                    if (info.getState().isFinished()) {
                        WorkManager.getInstance(ImageEditorActivity.this).getWorkInfoByIdLiveData(endWorkRequest.getId()).removeObserver(this);

                        // Drops the static links to the adapters, thumbnail and engine set in
                        // createPendingUiTask, so nothing outside this activity keeps them after
                        // the run ends.
                        EffectPreviewWorker.adapter = null;
                        SketchPreviewWorker.adapter = null;
                        GlitchPreviewWorker.adapter = null;

                        BasePreviewWorker.setBitmap(null);
                        BasePreviewWorker.setFilterEngine(null);
                    }
                }
            }
        };

        // Enqueued before the observer is attached; LiveData delivers the current state on attach,
        // so no state is lost.
        WorkManager.getInstance(this)
                .beginWith(previewWorkList)
                .then(endWorkRequest)
                .enqueue();

        // observeForever is not tied to the activity lifecycle, which is why the observer removes
        // itself when the work ends.
        WorkManager.getInstance(this).getWorkInfoByIdLiveData(endWorkRequest.getId()).observeForever(endWorkObserver);
    }

    /**
     * Runs once per load, as previewsStarted is reset only in loadImage.
     */
    public void onPreviewsReady() {

        if (previewsStarted) {
            return;
        }

        previewsStarted = true;

        // After a direct launch with a restored filter, re-selecting the current tool reopens the
        // list that was last used; square and editor are excluded because selecting them starts
        // another screen.
        if (launchedDirectly && (currentIndexFilter > 0)) {
            launchedDirectly = false;

            if ((lastLayout != 0) && (lastLayout != R.string.square) && (lastLayout != R.string.editor)) {
                ((ToolListAdapter) Objects.requireNonNull(toolsListView.getAdapter())).selectItem(((ToolListAdapter) toolsListView.getAdapter()).getSelectedPosition());
            }
        }

        // The full set of editor tooltips is shown on the first run only and then disabled in
        // preferences.
        if (showTooltips) {
            showEditorTooltips();
            showTooltips = false;
            // do not show again
            getPreferences(Context.MODE_PRIVATE).edit().putBoolean("tooltips", false).apply();
        }

        // Called on every load, after the one-time tooltips.
        showNextTooltip();

        System.gc();
    }

    /**
     * Makes a filtered bitmap current, switches the menu from save to apply, and records which
     * list entry produced it.
     */
    public final void displayEditedBitmap(Bitmap processedBitmap) {
        saveItem.setVisible(false);
        doneItem.setVisible(true);

        currentBitmap = processedBitmap;
        touchImageView.setImageBitmap(currentBitmap);
        touchImageView.invalidate();

        // The visible list decides the index; when none is visible, such as during a restore
        // before any list is opened, currentIndexFilter keeps its value.
        if (glitchRecyclerView.getVisibility() == View.VISIBLE)
            currentIndexFilter = glitchAdapter.selectedIndex;
        else if (sketchRecyclerView.getVisibility() == View.VISIBLE)
            currentIndexFilter = sketchAdapter.selectedIndex;
        else if (effectsRecyclerView.getVisibility() == View.VISIBLE)
            currentIndexFilter = effectsAdapter.selectedIndex;

        // The tip about viewing the original appears after the first filter result only.
        if (originalTooltip) {
            showTooltipFor(touchImageView, R.string.tap_to_view_original);
            originalTooltip = false;
            getPreferences(Context.MODE_PRIVATE).edit().putBoolean("showoriginaltooltip", false).apply();
        }
        showDoneTooltip();
    }

    /**
     * Recolours the square tool icon on every resume, choosing the theme-aware getDrawable
     * overload or the compat loader according to SaveHelper.hasModernApi.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (SaveHelper.hasModernApi) {
            setDrawableColorFilter(getResources().getDrawable(R.drawable.ic_blur, null), StoragePaths.toolbarIconTarget);
        } else
            setDrawableColorFilter(Objects.requireNonNull(ResourcesCompat.getDrawable(getResources(),
                    R.drawable.ic_blur, null)), StoragePaths.toolbarIconTarget);
    }

    /**
     * Writes the keys onCreate reads; scroll states are saved only for lists whose layout manager
     * exists, which is set in createPendingUiTask after a successful load.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Own values go into a nested bundle so their keys do not mix with those the tools adapter
        // writes straight into outState.
        Bundle bundle = new Bundle();

        bundle.putBoolean("from_square", fromSquare);
        bundle.putInt("last_layout", lastLayout);
        bundle.putInt("currentIndexFilter", currentIndexFilter);

        if (effectsRecyclerView != null && effectsRecyclerView.getLayoutManager() != null) {
            bundle.putParcelable("recyclerViewFX", Objects.requireNonNull(effectsRecyclerView.getLayoutManager()).onSaveInstanceState());
        }

        if (sketchRecyclerView != null && sketchRecyclerView.getLayoutManager() != null) {
            bundle.putParcelable("recyclerViewSketch", Objects.requireNonNull(sketchRecyclerView.getLayoutManager()).onSaveInstanceState());
        }

        if (glitchRecyclerView != null && glitchRecyclerView.getLayoutManager() != null) {
            bundle.putParcelable("recyclerViewGlitch", Objects.requireNonNull(glitchRecyclerView.getLayoutManager()).onSaveInstanceState());
        }

        outState.putBundle("ImageEditorActivity", bundle);

        // The tools adapter saves its own selection into outState, and
        // ToolListAdapter.restoreState reads it back in onCreate.
        if ((toolsListView != null) && (toolsListView.getAdapter() != null)) {
            ((ToolListAdapter) toolsListView.getAdapter()).onSaveInstanceState(outState);
        }

    }


    /**
     * Back first closes an open filter list; with no list open it either asks before leaving or,
     * while a filter is still unapplied, drops it.
     */
    @Override
    public void onBackPressed() {
        // One list open: close it and bring back the tools bar.
        if ((effectsRecyclerView.getVisibility() == View.VISIBLE)
                || (sketchRecyclerView.getVisibility() == View.VISIBLE)
                || (glitchRecyclerView.getVisibility() == View.VISIBLE)) {
            effectsRecyclerView.setVisibility(View.INVISIBLE);
            sketchRecyclerView.setVisibility(View.INVISIBLE);
            glitchRecyclerView.setVisibility(View.INVISIBLE);
            bottomBarLayout.setVisibility(View.VISIBLE);

            lastLayout = R.id.bottomBarEditorLayout;

            // The apply item is visible only while a filter result is not yet applied, so back
            // discards it: the original comes back, the index resets to 0, and all three lists
            // lose their selection.
            if (doneItem.isVisible()) {
                currentIndexFilter = 0;
                currentBitmap = originalBitmap;

                touchImageView.setImageBitmap(currentBitmap);
                touchImageView.invalidate();

                sketchAdapter.clearSelection();
                effectsAdapter.clearSelection();
                glitchAdapter.clearSelection();
            }
            doneItem.setVisible(false);
            saveItem.setVisible(true);
            showSaveTooltip();
        } else {
            // Without a pending filter, leaving needs confirmation; confirming deletes the temp
            // file and finishes with RESULT_CANCELED.
            if (!doneItem.isVisible()) {
                // ask before leaving the editor
                AlertDialog.Builder builder = new AlertDialog.Builder(ImageEditorActivity.this);

                builder.setTitle(R.string.exit)
                        .setMessage(R.string.confirm_exit)
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                            }
                        }).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        deleteTempFile();
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                })
                        .setIcon(android.R.drawable.ic_dialog_alert).show();

            } else {
                // A pending filter with no list open is dropped by showing originalBitmap again.
                doneItem.setVisible(false);
                currentBitmap = originalBitmap;

                touchImageView.setImageBitmap(currentBitmap);
                touchImageView.invalidate();
            }
        }
    }

    /**
     * The base menu supplies the items; the apply item starts hidden with its title set to apply
     * filter.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        doneItem.setTitle(getString(R.string.apply_filter));
        doneItem.setVisible(false);
        // Opened from the square screen, the result is returned instead of a new image being
        // picked, so gallery and camera are hidden and save shows at once.
        if (fromSquare) {
            galleryItem.setVisible(false);
            cameraItem.setVisible(false);
            saveItem.setVisible(true);
        } else {
            galleryItem.setVisible(true);
            cameraItem.setVisible(true);
            saveItem.setVisible(false);
        }


        return true;
    }

    /**
     * Flip and rotate act on both bitmaps; any other item goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_flip_horizontally:
                flipImage(true);
                return true;
            case R.id.action_flip_vertically:
                flipImage(false);
                return true;
            case R.id.action_rotate:
                rotateImage();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * cancelAllWork cancels every WorkManager request of the app, not only the preview chain; the
     * observer then sees CANCELLED and clears the static worker data.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancel all jobs because no more previews will be drawn
        WorkManager.getInstance(this).cancelAllWork();
    }

    /**
     * Keeps the shown filter as the image: the menu switches to save, every list closes and the
     * tools bar returns; currentBitmap is left as it is.
     */
    @Override
    public void applyEdit() {
        doneItem.setVisible(false);
        saveItem.setVisible(true);

        effectsRecyclerView.setVisibility(View.INVISIBLE);
        sketchRecyclerView.setVisibility(View.INVISIBLE);
        glitchRecyclerView.setVisibility(View.INVISIBLE);
        bottomBarLayout.setVisibility(View.VISIBLE);

        showSaveTooltip();
    }

    /**
     * Chooses between returning the image to a caller and saving it for the user.
     */
    @Override
    public void saveEditedImage() {

        // When a caller waits for the result, the image goes to the temp file the caller reads,
        // and this screen finishes with RESULT_OK.
        if (fromAnotherActivity || fromSquare) {

            SaveHelper.saveBitmap(createTempFile(), currentBitmap);
            setResult(RESULT_OK);
            finish();

        } else {

            // Otherwise the image is saved through the base class; only when that succeeds does
            // the share screen open, and its OK result (request 99) finishes this screen too.
            boolean saved = saveBitmap(currentBitmap);
            deleteTempFile();
            if (saved) {
                deleteTempFile();
                System.gc();
                Intent intent = new Intent(ImageEditorActivity.this, SharePhotoActivity.class);
                intent.putExtra("PATH", getSavedPath());
                startActivityForResult(intent, 99);
            }
        }
    }

    // rotate both bitmaps by 90 degrees
    public final void rotateImage() {
        // Does nothing unless both bitmaps exist and are not recycled.
        if ((currentBitmap != null)
                && (originalBitmap != null)
                && (!currentBitmap.isRecycled())
                && (!originalBitmap.isRecycled())) {

            Matrix matrix = new Matrix();
            // With filtering on, createBitmap turns the frame a quarter turn; a 400 by 300 bitmap
            // becomes 300 by 400.
            matrix.setRotate(90);
            Bitmap currentBitmapNew = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(), matrix, true);

            Bitmap originalBitmapOriented = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);

            // Both bitmaps are turned so a later filter on originalBitmap matches what is showing,
            // and the engine gets the new original for the same reason.
            currentBitmap = currentBitmapNew;
            originalBitmap = originalBitmapOriented;

            // Later filters run on the turned original.
            filterManager.setOriginalBitmap(originalBitmap);
            touchImageView.setImageBitmap(currentBitmap);
            touchImageView.invalidate();

            System.gc();
        }
    }


    /**
     * Mirrors both bitmaps, horizontally when horizontal is true and vertically otherwise, keeping
     * them aligned like rotateImage does.
     */
    public final void flipImage(boolean horizontal) {
        if ((currentBitmap != null)
                && (originalBitmap != null)
                && (!currentBitmap.isRecycled())
                && (!originalBitmap.isRecycled())) {

            Matrix matrix = new Matrix();
            // Scaling by -1 about the centre mirrors the image in place: with width 400, the
            // column at x = 0 maps to x = 400.
            if (horizontal)
                matrix.postScale(-1.0f, 1.0f,
                        originalBitmap.getWidth() / 2.0f, originalBitmap.getHeight() / 2.0f);
            else
                matrix.postScale(1.0f, -1.0f,
                        originalBitmap.getWidth() / 2.0f, originalBitmap.getHeight() / 2.0f);

            // createBitmap applies the matrix and shifts the result back to the origin, so the
            // output keeps its width and height.
            Bitmap currentBitmapNew = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(), matrix, true);

            Bitmap originalBitmapOriented = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);

            currentBitmap = currentBitmapNew;
            originalBitmap = originalBitmapOriented;

            filterManager.setOriginalBitmap(originalBitmap);
            touchImageView.setImageBitmap(currentBitmap);
            touchImageView.invalidate();

            System.gc();
        }
    }

    /**
     * Builds the callback for BitmapProcessTask that turns a decoded bitmap into the full editor
     * state, or closes the screen when decoding gives null.
     */
    private BitmapProcessTask.OnProcessedListener createPendingUiTask(final boolean deleteTempFileAfter) {
        return new BitmapProcessTask.OnProcessedListener() {


            @Override
            public void onProcessed(Bitmap bitmap) {
                // The temp file is removed first, whatever the outcome.
                if (deleteTempFileAfter) {
                    Log.i("PhotoEditor", "Need delete tmp file");
                    deleteTempFile();
                }

                // A null bitmap means the image could not be opened: tell the user, return
                // RESULT_CANCELED and close.
                if (bitmap == null) {
                    Toast.makeText(ImageEditorActivity.this, getString(R.string.cant_open_photo), Toast.LENGTH_LONG).show();
                    setResult(Activity.RESULT_CANCELED);
                    dismissProgressDialog();
                    currentIndexFilter = 0;
                    finish();
                } else {

                    // Layout managers are set here, before the adapters, so saved scroll states
                    // below have a manager to restore into.
                    sketchRecyclerView.setHasFixedSize(true);
                    sketchRecyclerView.setLayoutManager(new LinearLayoutManager(ImageEditorActivity.this, LinearLayoutManager.HORIZONTAL, false));

                    effectsRecyclerView.setHasFixedSize(true);
                    effectsRecyclerView.setLayoutManager(new LinearLayoutManager(ImageEditorActivity.this, LinearLayoutManager.HORIZONTAL, false));

                    glitchRecyclerView.setHasFixedSize(true);
                    glitchRecyclerView.setLayoutManager(new LinearLayoutManager(ImageEditorActivity.this, LinearLayoutManager.HORIZONTAL, false));

                    currentBitmap = bitmap;

                    touchImageView.setImageBitmap(currentBitmap);
                    touchImageView.invalidate();

                    // At load time current and original are the same object; a filter result later
                    // replaces only currentBitmap.
                    originalBitmap = bitmap;

                    // Small copy used for the preview entries and the preview workers; 150 is
                    // passed as its size.
                    thumbnailBitmap = SaveHelper.createThumbnail(bitmap, 150);

                    // The engine and its filter list are built once and reused across reloads;
                    // only its bitmaps change.
                    if (filterManager == null) {
                        filterManager = new FilterEngine(ImageEditorActivity.this);
                        filterManager.initFilters();
                    }

                    filterManager.setOriginalBitmap(originalBitmap);
                    filterManager.setPreviewBitmap(thumbnailBitmap);

                    // static data shared by all preview workers
                    BasePreviewWorker.setBitmap(thumbnailBitmap);
                    BasePreviewWorker.setFilterEngine(filterManager);

                    // Every list starts with the engine's first filter drawn from the thumbnail,
                    // so position 0 is that entry and a restored index above 0 points past it.
                    ArrayList<PreviewItem> effectFxItems = new ArrayList<>();
                    ArrayList<PreviewItem> glitchItems = new ArrayList<>();
                    ArrayList<PreviewItem> sketchFxItems = new ArrayList<>();

                    effectFxItems.add(new PreviewItem(filterManager.getFilters().get(0), thumbnailBitmap));
                    sketchFxItems.add(new PreviewItem(filterManager.getFilters().get(0), thumbnailBitmap));
                    glitchItems.add(new PreviewItem(filterManager.getFilters().get(0), thumbnailBitmap));

                    // Only previewable filters are listed, each in the list of its type; filters
                    // of other types are skipped.
                    for (FilterEngine.Filter filter : filterManager.getFilters())
                        if (filter.previewable) {
                            if (filter.type == FilterEngine.sketchType)
                                sketchFxItems.add(new PreviewItem(filter, sketchIcon));
                            else if (filter.type == FilterEngine.colorType)
                                effectFxItems.add(new PreviewItem(filter, effectsIcon));
                            else if (filter.type == FilterEngine.glitchType)
                                glitchItems.add(new PreviewItem(filter, triangleIcon));
                        }

                    dismissProgressDialog();

                    // Each adapter is also stored in its preview worker's static field, which the
                    // end-of-work observer nulls again.
                    effectsAdapter = new FilterAdapter(ImageEditorActivity.this, effectFxItems, createFilterListener());
                    effectsRecyclerView.setAdapter(EffectPreviewWorker.adapter = effectsAdapter);

                    sketchAdapter = new FilterAdapter(ImageEditorActivity.this, sketchFxItems, createFilterListener());
                    sketchRecyclerView.setAdapter(SketchPreviewWorker.adapter = sketchAdapter);

                    glitchAdapter = new FilterAdapter(ImageEditorActivity.this, glitchItems, createFilterListener());
                    glitchRecyclerView.setAdapter(GlitchPreviewWorker.adapter = glitchAdapter);

                    // Scroll state is reapplied once; if this list was last open and a filter was
                    // chosen, reselecting it marks waitingForFilterApply so preview work waits for
                    // the filter result.
                    if (glitchLayoutState != null) {
                        Objects.requireNonNull(glitchRecyclerView.getLayoutManager()).onRestoreInstanceState(glitchLayoutState);
                        // Example: last use was glitch at position 3, so only glitchAdapter
                        // reselects 3; the effects and sketch lists get just their scroll back.
                        if (lastLayout == R.string.glitch) {
                            if (currentIndexFilter > 0) {
                                waitingForFilterApply = true;
                                glitchAdapter.selectItem(currentIndexFilter);
                            }
                        }
                        // Cleared so a later reload in this activity does not reapply old scroll
                        // or selection.
                        glitchLayoutState = null;
                    }

                    if (effectsLayoutState != null) {
                        Objects.requireNonNull(effectsRecyclerView.getLayoutManager()).onRestoreInstanceState(effectsLayoutState);
                        if (lastLayout == R.string.effects) {
                            if (currentIndexFilter > 0) {
                                waitingForFilterApply = true;
                                effectsAdapter.selectItem(currentIndexFilter);
                            }
                        }
                        effectsLayoutState = null;
                    }

                    if (sketchLayoutState != null) {
                        Objects.requireNonNull(sketchRecyclerView.getLayoutManager()).onRestoreInstanceState(sketchLayoutState);
                        if (lastLayout == R.string.sketch) {
                            if (currentIndexFilter > 0) {
                                waitingForFilterApply = true;
                                sketchAdapter.selectItem(currentIndexFilter);
                            }
                        }
                        sketchLayoutState = null;
                    }

                    // Starts the preview chain now unless a restored filter is running, in which
                    // case onTaskFinished in createFilterListener starts it.
                    if (!waitingForFilterApply) {
                        enqueuePreviewWorkers();
                    }
                }
            }
        };
    }

    /**
     * Reloads the image from originalBitmap, imagePath or imageUri; the second flag decides
     * whether the temp file is deleted after decoding.
     */
    public final void loadImage(boolean startPreviewWork, boolean deleteTempFileAfter) {

        // clear any last worker still running
        WorkManager.getInstance(this).cancelAllWork();

        // Reset so onPreviewsReady can run again for the new image.
        previewsStarted = false;

        showProgressDialog();

        // The processed result comes back through createPendingUiTask.
        BitmapProcessTask task = new BitmapProcessTask(this, originalBitmap, imagePath, imageUri, startPreviewWork, createPendingUiTask(deleteTempFileAfter));
        task.execute();
    }


    /**
     * Takes a new image path chosen by the user; a destroyed screen only records it in
     * preferences, while a live screen resets to the tools bar and reloads.
     */
    @Override
    public void loadImage(String src) {
        launchedDirectly = false;
        // A destroyed screen cannot update views, so the path, a cleared URI and index 0 are
        // stored for the next start.
        if (isDestroyed()) {
            imagePath = src;
            // imgUri is cleared so the stored path is the only source.
            getPreferences(MODE_PRIVATE).edit().putString("imageAbsolutePath", imagePath).putString("imgUri", null).putInt("currentIndexFilter", 0).apply();
        } else {
            // A path replaces any URI, and index 0 means no filter is reapplied to the new image.
            imagePath = src;
            imageUri = null;
            currentIndexFilter = 0;
            effectsRecyclerView.setVisibility(View.INVISIBLE);
            sketchRecyclerView.setVisibility(View.INVISIBLE);
            glitchRecyclerView.setVisibility(View.INVISIBLE);
            bottomBarLayout.setVisibility(View.VISIBLE);
            loadImage(true, true);
            fromGallery = false;
            fromAnotherActivity = false;
            doneItem.setVisible(false);
            saveItem.setVisible(false);
        }
    }


    /**
     * Handles results from the external editor (202), the square screen (101), the share screen
     * (99) and request 200, whose path comes from getImagePath.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {


        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // A failed return while nothing is loaded reloads the last source, if any; the check below
        // then clears the flag and returns.
        if (resultCode != RESULT_OK && fromAnotherActivity && (originalBitmap == null)) {
            // fail with another activity, open last image
            launchedDirectly = false;
            fromAnotherActivity = false;
            Log.i("PhotoEditor", "waiting result from another activity, but something gone wrong");

            // Neither source is known, so there is nothing to reload.
            if (imageUri == null && imagePath == null) {
                return;
            }
            loadImage(true, false);
        }

        // Any result other than RESULT_OK ends here; only OK results reach the switch.
        if (resultCode != RESULT_OK) {
            fromAnotherActivity = false;
            return;
        }

        // Each successful return resets the source and index, reloads, and shows save instead of
        // apply; the menu may not exist yet, so the base class flags are set instead.
        switch (requestCode) {
            // Returned from the external editor, which wrote into tempFile.
            case 202:
                Log.i("PhotoEditor", "FROM_ADOBESDK");
                // With extras, the edited temp file becomes the new source; without extras, the
                // last source is reloaded only when nothing is loaded.
                if (imageReturnedIntent.getExtras() != null) {
                    launchedDirectly = false;
                    imagePath = null;
                    imageUri = null;
                    // The temp file path replaces both sources; previews are not restarted by this
                    // load.
                    imagePath = tempFile.getAbsolutePath();
                    currentIndexFilter = 0;
                    loadImage(false, false);
                    // the menu may not be created yet
                    if (doneItem != null) doneItem.setVisible(false);
                    else showDoneItem = false;
                    if (saveItem != null) saveItem.setVisible(true);
                    else showSaveItem = true;
                } else {
                    // No extras and no bitmap: reload the old source and delete the temp file
                    // afterwards.
                    if (fromAnotherActivity && (originalBitmap == null))
                        loadImage(false, true);
                }
                fromAnotherActivity = false;
                break;

            // Returned from the square screen, which wrote into tempFile; its URI becomes the
            // source.
            case 101:
                launchedDirectly = false;
                imagePath = null;
                // The path is cleared so the URI is the only source.
                imageUri = Uri.fromFile(tempFile);
                loadImage(false, false);
                fromAnotherActivity = false;
                if (doneItem != null) doneItem.setVisible(false);
                else showDoneItem = false;
                if (saveItem != null) saveItem.setVisible(true);
                else showSaveItem = true;
                break;

            // Share screen closed with OK, so this screen closes as well and reports RESULT_OK.
            case 99:
                // returned from SharePhotoActivity
                setResult(Activity.RESULT_OK);
                finish();
                break;

            // getImagePath gives either a content URI or a file path, and both are turned into a
            // Uri here.
            case 200: {
                imagePath = null;
                imageUri = null;
                if (getImagePath().startsWith("content://"))
                    imageUri = Uri.parse(getImagePath());
                else
                    imageUri = Uri.fromFile(new File(getImagePath()));
                launchedDirectly = false;
                fromAnotherActivity = false;
                currentIndexFilter = 0;
                // Previews are requested and the temp file is deleted after this load.
                loadImage(true, true);
                if (doneItem != null) doneItem.setVisible(false);
                else showDoneItem = false;
                if (saveItem != null) saveItem.setVisible(true);
                else showSaveItem = true;
                break;
            }
        }
    }

}

/*
 * Draws the drawable through an image matrix that updateMatrix rebuilds from scratch whenever the
 * zoom, offsets, drawable, view size or scale type changes. The view's own touch listener feeds
 * every event to a pinch detector, which changes zoom, and to a gesture detector, which raises
 * long clicks. The same listener tracks single-finger drags into offsetX and offsetY and then
 * forwards the event to the listener set from outside. Zoom and offsets carry over when a new
 * drawable is set.
 */
package photo.effects.sketch.libs;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that zooms with a pinch, between setMinZoom and setMaxZoom, and pans with a drag. The
 * image first fits the view, or fills it when the scale type asked for is CENTER_CROP. Its own
 * gestures, and the long press, run before a touch listener set from outside, so they keep working
 * whatever that listener returns.
 */
public class TouchImageView extends AppCompatImageView {
    public float minZoom = 1f;
    public float maxZoom = 3f;
    public float zoom = 1f;
    public float offsetX;
    public float offsetY;
    /**
     * Set only through setScaleType; true means the start scale covers the whole view instead of
     * fitting inside it.
     */
    public boolean fillView;
    public OnTouchListener userTouchListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private float lastX, lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Long press is raised by gestureDetector, because the always-true touch listener keeps
        // the View's own onTouchEvent, and its long-press detection, from running.
        setLongClickable(true);
        // The super call is used so the matrix mode is set without the override touching fillView.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setZoom(zoom * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
        // super.setOnTouchListener is used because the override below only stores a listener from
        // outside.
        super.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    lastX = event.getX();
                    lastY = event.getY();
                } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    offsetX += event.getX() - lastX;
                    offsetY += event.getY() - lastY;
                    lastX = event.getX();
                    lastY = event.getY();
                    updateMatrix();
                }
                if (userTouchListener != null) {
                    userTouchListener.onTouch(v, event);
                }
                // Returning true claims the whole gesture for this view, whatever the outside
                // listener returned.
                return true;
            }
        });
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        userTouchListener = listener;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        fillView = scaleType == ScaleType.CENTER_CROP;
        super.setScaleType(ScaleType.MATRIX);
        updateMatrix();
    }

    public void setMinZoom(float min) {
        minZoom = min;
        // The current zoom is clamped again into the new range.
        setZoom(zoom);
    }

    public void setMaxZoom(float max) {
        maxZoom = max;
        setZoom(zoom);
    }

    public void setZoom(float newZoom) {
        // Pinch zoom is clamped; for example, with a range of 1 to 3, a request for 3.6 becomes 3.
        zoom = Math.max(minZoom, Math.min(maxZoom, newZoom));
        updateMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    public void updateMatrix() {
        Drawable drawable = getDrawable();
        // The method returns early before layout, when the width is 0, and for drawables without
        // an intrinsic size, such as colours, which report -1.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || getWidth() == 0) {
            return;
        }
        float scaleX = (float) getWidth() / drawable.getIntrinsicWidth();
        float scaleY = (float) getHeight() / drawable.getIntrinsicHeight();
        // For a 1000x500 view and a 2000x2000 drawable, the scales are 0.5 and 0.25. Fit takes
        // 0.25, giving 500x500; fill takes 0.5, giving 1000x1000.
        float fit = fillView ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        Matrix matrix = new Matrix();
        matrix.setScale(fit, fit);
        // Centres the scaled image, here shifting it by (250, 0) when fitted or by (0, -250) when
        // filled.
        matrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * fit) / 2f, (getHeight() - drawable.getIntrinsicHeight() * fit) / 2f);
        // Zoom pivots on the view centre, so a pinch grows the image around the middle.
        matrix.postScale(zoom, zoom, getWidth() / 2f, getHeight() / 2f);
        // Offsets are added last, in screen pixels, and are not limited by the zoom.
        matrix.postTranslate(offsetX, offsetY);
        setImageMatrix(matrix);
    }
}

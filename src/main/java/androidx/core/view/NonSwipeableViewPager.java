/*
 * Provides a ViewPager whose dragging can be switched off through the public enabled flag. When
 * the flag is false, both touch interception and touch handling return false, so the pager neither
 * takes gestures from its children nor scrolls. When the flag is true, both defer to ViewPager.
 * The flag is read from a styled attribute during construction.
 */
package androidx.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.adobe.android.ui.R;

public class NonSwipeableViewPager extends ViewPager {
    public boolean enabled;

    private void initViewPager(Context context, AttributeSet attrs) {
        // Without attributes, as with the one-argument constructor, enabled keeps its default of
        // false, so swiping starts disabled.
        if (attrs != null) {
            TypedArray array = context.getTheme().obtainStyledAttributes(attrs,
                    R.styleable.NonSwipeableViewPager, 0, 0);
            setSwipeEnabled(array.getBoolean(R.styleable.NonSwipeableViewPager_adobe_swipeEnabled, false));
            array.recycle();
        }
    }

    public NonSwipeableViewPager(Context context) {
        super(context);
        initViewPager(context, null);
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewPager(context, attrs);
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enabled) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (!enabled) {
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    public void setSwipeEnabled(boolean newSwipeEnabled) {
        this.enabled = newSwipeEnabled;
    }

    /**
     * Returning false lets children show their pressed state at once instead of waiting to see
     * whether the touch becomes a scroll.
     */
    public boolean shouldDelayChildPressedState() {
        return false;
    }
}

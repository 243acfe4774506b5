/*
 * Wraps a RecyclerView that fills the bar and is created in the constructor, so getToolsListView
 * never returns null; the screen sets its adapter and layout manager.
 */
package photo.effects.sketch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Bottom bar that holds the screen's tool list.
 */
public class BottomBarAnimator extends FrameLayout {
    public final RecyclerView toolsListView;

    public BottomBarAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
        toolsListView = new RecyclerView(context);
        addView(toolsListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public RecyclerView getToolsListView() {
        return toolsListView;
    }
}

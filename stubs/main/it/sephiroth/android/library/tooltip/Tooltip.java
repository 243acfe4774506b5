/*
 * Stand-in for the tooltip library (it.sephiroth.android.library.tooltip), which no registry
 * serves: a small working popup with the builder calls the app makes and its Callback.
 */
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Unlike the library's tooltip, this one draws no arrow or overlay, never hides on a timer and is
 * not fitted to the screen; the builder calls for those return the builder and change nothing.
 */
public final class Tooltip {
    public enum Gravity { LEFT, RIGHT, TOP, BOTTOM, CENTER }

    public static final class ClosePolicy {
        public static final ClosePolicy TOUCH_ANYWHERE_CONSUME = new ClosePolicy();
    }

    public interface Callback {
        void onTooltipClose(TooltipView tooltipView, boolean fromUser, boolean containsTouch);

        void onTooltipFailed(TooltipView view);

        void onTooltipShown(TooltipView view);

        void onTooltipHidden(TooltipView view);
    }

    public interface TooltipView {
        void show();
    }

    public static final class Builder {
        View anchor;
        Gravity gravity = Gravity.BOTTOM;
        CharSequence text;
        int maxWidth;
        int styleId;
        Callback callback;

        public Builder anchor(View view, Gravity gravity) {
            this.anchor = view;
            this.gravity = gravity;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder withArrow(boolean arrow) {
            return this;
        }

        public Builder withOverlay(boolean overlay) {
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder closePolicy(ClosePolicy policy, long showDuration) {
            return this;
        }

        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder fitToScreen(boolean fit) {
            return this;
        }

        public Builder withCallback(Callback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static TooltipView make(Context context, Builder builder) {
        return new PopupTooltip(context, builder);
    }

    /**
     * The text in a popup beside its anchor; any touch closes it and is consumed. An anchor that
     * is missing or not in a window reports failure instead.
     */
    public static final class PopupTooltip implements TooltipView {
        public final PopupWindow popup;
        private final Builder builder;
        private boolean closedByUser;

        PopupTooltip(Context context, Builder builder) {
            this.builder = builder;
            TextView textView = new TextView(new ContextThemeWrapper(context, builder.styleId), null, 0, builder.styleId);
            textView.setText(builder.text);
            if (builder.maxWidth > 0) {
                textView.setMaxWidth(builder.maxWidth);
            }
            popup = new PopupWindow(textView, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popup.setOutsideTouchable(true);
            popup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    closedByUser = true;
                    popup.dismiss();
                    return true;
                }
            });
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (PopupTooltip.this.builder.callback != null) {
                        PopupTooltip.this.builder.callback.onTooltipHidden(PopupTooltip.this);
                        // containsTouch is always false here.
                        PopupTooltip.this.builder.callback.onTooltipClose(PopupTooltip.this, closedByUser, false);
                    }
                }
            });
        }

        @Override
        public void show() {
            View anchor = builder.anchor;
            if (anchor == null || anchor.getWindowToken() == null) {
                if (builder.callback != null) {
                    builder.callback.onTooltipFailed(this);
                }
                return;
            }
            if (builder.gravity == Gravity.BOTTOM) {
                popup.showAsDropDown(anchor);
            } else {
                int[] location = new int[2];
                anchor.getLocationInWindow(location);
                // The library puts the tooltip on the named side, but here LEFT, RIGHT and CENTER
                // all start at the anchor's left edge and TOP rises by the anchor's height, not
                // the popup's: an anchor at y 300 and 100 high gives TOP 200 and the others 350.
                int y = builder.gravity == Gravity.TOP ? location[1] - anchor.getHeight() : location[1] + anchor.getHeight() / 2;
                popup.showAtLocation(anchor, android.view.Gravity.NO_GRAVITY, location[0], Math.max(0, y));
            }
            if (builder.callback != null) {
                builder.callback.onTooltipShown(this);
            }
        }
    }
}

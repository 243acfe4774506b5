package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import photo.effects.sketch.ControlEntry;
import photo.effects.sketch.R;

public final class ToolListAdapter extends RecyclerView.Adapter<ToolListAdapter.ToolViewHolder> {
    /**
     * Interface definition for implementer of callback when a tool has been selected.
     */
    public interface OnToolSelectedListener {
        /**
         * Called when tool has been selected.
         *
         * @param controlEntry The selected tool.
         */
        void onControlSelected(ControlEntry controlEntry);
    }

    public LayoutInflater inflater;
    public ArrayList<ControlEntry> entries;

    public int toolViewWidth;
    public OnToolSelectedListener listener;

    /**
     * When a label value is of list type, this property is used to define which value to select.
     */
    public int labelIndex = 0;

    /**
     * When this value is true, icon and text will be changed accourding who is selected.
     */
    public boolean changeColor = true;
    /**
     *  Selected Color
     */
    public final int selectedColor = Color.parseColor("#F44336");
    /**
     *  Unselected Color
     */
    public final int unselectedColor = Color.parseColor("#FFFFFF");
    /**
     * Current force selected item.
     */
    public int selectedPosition = 0;
    public String selectedName;

    public static class ToolViewHolder extends RecyclerView.ViewHolder
    {
        public final ImageView icon;
        public final TextView caption;
        public final TextView label;

        public ToolViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.HighlightImageButton);
            caption = view.findViewById(R.id.TextViewCaption);
            label = view.findViewById(R.id.textViewImage);
        }
    }

    /**
     * The data list must be non-empty, because the initial selected name is read from position 0.
     */
    public ToolListAdapter(Context context, ArrayList<ControlEntry> data, OnToolSelectedListener selectedListener)
    {
        inflater = LayoutInflater.from(context);
        entries = data;
        listener = selectedListener;
        // The width is fixed here from the entry count and reused by every inflated item.
        toolViewWidth = computeItemWidth(context, entries.size());
        selectedName = entries.get(selectedPosition).name;
    }

    /**
     * Determines whether to change color when selected.
     *
     * @param changeColor True if change color; false, otherwise.
     */
    public ToolListAdapter setChangeColor(boolean changeColor)
    {
        this.changeColor = changeColor;
        return this;
    }

    /**
     * Gets the selected item.
     *
     * @return The adapter position of the selected item.
     */
    public int getSelectedPosition()
    {
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        return this.entries.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Save the Instance State.
     *
     * @param outState A Bundle mapping from String values to various Parcelable types.
     */
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // These keys must match those read by the Bundle constructor.
        Bundle b = new Bundle();
        b.putInt("toolViewWidth", toolViewWidth);
        b.putInt("selectedPosition", selectedPosition);
        b.putString("selectedName", selectedName);
        b.putBoolean("changeColor", changeColor);
        b.putParcelableArrayList("data", entries);
        outState.putBundle("ToolsListAdapter", b);
    }

    /**
     * Restore Instance State.
     *
     * @param savedState A Bundle mapping from String values to various Parcelable types.
     * @return Return a new instance of ToolListAdapter.
     */
    public static ToolListAdapter restoreState(@NonNull Context context, @NonNull Bundle savedState, OnToolSelectedListener selectedListener) {
        // Null means no adapter state was saved under this key.
        Bundle b = savedState.getBundle("ToolsListAdapter");
        if (null != b) {
            return new ToolListAdapter(context, b, selectedListener);
        }
        return null;
    }

    /**
     * The saved width is reused as is, not recomputed for the current screen.
     */
    public ToolListAdapter(Context context, @NonNull Bundle savedState, OnToolSelectedListener selectedListener) {
        inflater = LayoutInflater.from(context);
        selectedPosition = savedState.getInt("selectedPosition");
        selectedName = savedState.getString("selectedName");
        entries = savedState.getParcelableArrayList("data");
        toolViewWidth = savedState.getInt("toolViewWidth");
        changeColor = savedState.getBoolean("changeColor", true);
        listener = selectedListener;
    }

    /**
     * Select control at position specified.
     *
     * @param position Position of control.
     */
    public void selectItem(int position) {
        // The listener must be set; it is notified before the list redraws.
        ControlEntry item = entries.get(position);
        selectedName = item.name;
        selectedPosition = position;
        listener.onControlSelected(item);
        notifyDataSetChanged();
    }

    /**
     * Clear tool selection.
     */
    public void clearSelection() {
        // With a null name, no row matches during binding, so nothing is highlighted.
        selectedPosition = 0;
        selectedName = null;
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public ToolViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.bottombar_tool_item, parent, false);
        // Every item gets the same computed width and fills the bar's height.
        view.setLayoutParams(new ViewGroup.LayoutParams(toolViewWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the adapter position stored by onBindViewHolder.
                int itemPosition = (Integer) v.getTag();
                selectItem(itemPosition);
            }
        });
        return new ToolViewHolder(view);
    }

    /**
     * Compute the item width that based on screen dimension.
     *
     * @param context Context.
     * @param toolCount Count of tool items in the list.
     * @return  An optimal width for each item in the list.
     */
    public static int computeItemWidth(Context context, int toolCount)
    {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int dimen = context.getResources().getDimensionPixelSize(R.dimen.bottombar_tool_item_min_width);

        int itemWidth = dimen;
        double factor = (double)screenWidth / (double)dimen;
        double decimalFactor = factor % 1.0;
        // The tool count must be positive. If all tools fit at the minimum width, the screen is
        // split evenly; 1080 px and five 200 px tools give 216 each.
        if (toolCount * dimen < screenWidth) {
            itemWidth = screenWidth / toolCount;
        }
        else if(decimalFactor < 0.3 || decimalFactor > 0.7) {
            double multFactor = Math.floor(screenWidth / (double) dimen);
            multFactor += Math.abs(0.5 - decimalFactor) * (decimalFactor>0.5?1:-1);
            itemWidth = (int)(screenWidth / multFactor);
        }
        return itemWidth;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ToolViewHolder holder, int position) {
        ControlEntry ce = entries.get(position);

        holder.itemView.setTag(position);
        holder.caption.setText(ce.name);

        // Entries with a non-empty item list show text instead of an icon. labelIndex must be
        // valid for every such list.
        if (null != ce.items && ce.items.size() > 0) {
            // Text Mode
            holder.icon.setVisibility(View.GONE);
            holder.label.setVisibility(View.VISIBLE);
            holder.label.setText(ce.items.get(labelIndex));
            holder.label.setContentDescription(ce.name);
        } else {
            // Icon Mode
            holder.icon.setVisibility(View.VISIBLE);
            holder.label.setVisibility(View.GONE);
            holder.icon.setImageResource(ce.icon);
            holder.icon.setContentDescription(ce.name);
        }

        // The selection follows the name, not the position, so selectedPosition is refreshed to
        // wherever that name is bound.
        if (null != selectedName && selectedName.equals(ce.name)) {
            // Change View.
            selectedPosition = position;
            if (changeColor) {
                if (holder.icon.getVisibility() == View.VISIBLE) {
                    tintIcon(holder.icon, selectedColor);
                }
                holder.label.setTextColor(selectedColor);
                holder.caption.setTextColor(selectedColor);
            }
        } else {
            // Restore View.
            if (changeColor) {
                // In icon mode the hidden label keeps its previous color.
                if (holder.icon.getVisibility() == View.VISIBLE) {
                    tintIcon(holder.icon, unselectedColor);
                } else {
                    holder.label.setTextColor(unselectedColor);
                }
                holder.caption.setTextColor(unselectedColor);
            }
        }
    }

    /**
     * Both branches apply the same multiply filter to the view's current drawable, which must be
     * set.
     */
    public void tintIcon(@NonNull ImageView imageView, @ColorInt int color)
    {
        if (SaveHelper.useColorFilterInstance) {
            Drawable drawable = imageView.getDrawable();
            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        } else {
            imageView.getDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
    }
}

/*
 * Keeps one PreviewItem list that the preview workers also write into: they set item.bitmap and
 * call notifyItemChanged on the main thread. Binding stores each row's position as its view tag,
 * and the shared click listener reads that tag back to select the item. Selection redraws every
 * row so that only the selected one gets the red background.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import photo.effects.sketch.R;

/**
 * Horizontal list of filters with their previews. A tap selects the filter and reports it.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {
    public interface FilterAdapterListener {
        void onFilterSelected(FilterEngine.Filter filter);
    }

    public LayoutInflater inflater;
    public ArrayList<PreviewItem> items;
    public FilterAdapterListener listener;
    /**
     * Item 0 starts highlighted and is the index clearSelection returns to.
     */
    public int selectedIndex = 0;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView preview;
        public final TextView name;

        public ViewHolder(View view) {
            super(view);
            preview = view.findViewById(R.id.filterPreview);
            name = view.findViewById(R.id.filterName);
        }
    }

    public FilterAdapter(Context context, ArrayList<PreviewItem> items, FilterAdapterListener listener) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
    }

    public void selectItem(int position) {
        selectedIndex = position;
        notifyDataSetChanged();
        // The listener is called even when the same item is selected again.
        listener.onFilterSelected(items.get(position).filter);
    }

    public void clearSelection() {
        // Unlike selectItem, this does not notify the listener.
        selectedIndex = 0;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.filter_item, parent, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the position from the last bind, so a recycled view always reports
                // its current item.
                selectItem((Integer) v.getTag());
            }
        });
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PreviewItem item = items.get(position);
        holder.itemView.setTag(position);
        holder.preview.setImageBitmap(item.bitmap);
        holder.name.setText(item.filter.label);
        holder.itemView.setBackgroundColor(position == selectedIndex ? Color.parseColor("#F44336") : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

/*
 * Feeds a RecyclerView of option cells whose count and content come from the list that matches
 * type, and paints the chosen position's background red. A tap is resolved through the item view's
 * tag, which onBindViewHolder sets, so the one click listener made per inflated view always
 * reports the position bound last. A tap calls selectItem before notifying the listener.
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
 * Strip of options: type 0 shows colour swatches, 1 text labels and 2 texture images. A tap marks
 * the option and reports its position; selectItem only marks it.
 */
public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.ViewHolder> {
    /**
     * Receives the tapped position after the adapter has already moved the highlight there.
     */
    public interface OnOptionSelectedListener {
        void onOptionSelected(int position);
    }

    public LayoutInflater inflater;
    /**
     * Any value other than 0 or 1 makes getItemCount use the textures list, but onBindViewHolder
     * only sets an image for 0 and 2.
     */
    public int type;
    public OnOptionSelectedListener listener;
    /**
     * Starts on the first option and is not checked against the list size, so a position beyond
     * the list highlights nothing.
     */
    public int selectedPosition = 0;
    public ArrayList<Integer> colors = new ArrayList<>();
    public ArrayList<String> labels = new ArrayList<>();
    public ArrayList<Integer> textures = new ArrayList<>();

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView label;

        public ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.optionImage);
            label = view.findViewById(R.id.optionLabel);
        }
    }

    public OptionAdapter(Context context, int type, OnOptionSelectedListener listener) {
        inflater = LayoutInflater.from(context);
        this.type = type;
        this.listener = listener;
    }

    /**
     * Rebinds every cell so the old highlight is cleared as the new one is drawn.
     */
    public void selectItem(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list itself, so later changes to it show after the next rebind.
     */
    public void setColors(ArrayList<Integer> colors) {
        this.colors = colors;
        notifyDataSetChanged();
    }

    public void setLabels(ArrayList<String> labels) {
        this.labels = labels;
        notifyDataSetChanged();
    }

    public void setTextures(ArrayList<Integer> textures) {
        this.textures = textures;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.option_item, parent, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position stored by the last bind of this view, not the one it was
                // created for.
                int position = (Integer) v.getTag();
                selectItem(position);
                listener.onOptionSelected(position);
            }
        });
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Recycled views change position, so the tag is refreshed on every bind for the click
        // listener to read.
        holder.itemView.setTag(position);
        // Both branches set a colour, so a reused cell never keeps a highlight from its previous
        // position.
        holder.itemView.setBackgroundColor(position == selectedPosition ? Color.parseColor("#F44336") : Color.TRANSPARENT);
        holder.label.setText(type == 1 ? labels.get(position) : "");
        if (type == 0) {
            // Removes any drawable so the swatch shows only the background colour.
            holder.image.setImageDrawable(null);
            holder.image.setBackgroundColor(colors.get(position));
        } else if (type == 2) {
            holder.image.setImageResource(textures.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // For example type 1 with five labels gives five cells, whatever the colour and texture
        // lists hold.
        return type == 0 ? colors.size() : type == 1 ? labels.size() : textures.size();
    }
}

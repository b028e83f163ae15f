/*
 * Shows a color palette in a RecyclerView with an extra leading choose-color entry, and reports
 * taps to an optional listener. Row 0 is the choose-color icon and row n shows colors.get(n - 1),
 * so the item count is one more than the list size. The one-argument constructor fills the list
 * through loadColors, which returns a new empty list, leaving only the choose-color row.
 */
package com.ixrador.phootmk.c;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrador.phootmk.R;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerAdapter extends RecyclerView.Adapter {

    private List<Integer> colors;
    private ColorPickedListener listener;
    private LayoutInflater inflater;
    private Context context;

    public ColorPickerAdapter(Context context) {
        this(context, loadColors(context));
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public ColorPickerAdapter(Context context, List<Integer> colors) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.colors = colors;
    }

    public static List<Integer> loadColors(Context context) {
        return new ArrayList<>();
    }

    public void setListener(ColorPickedListener colorPickedListener) {
        listener = colorPickedListener;
    }

    public ColorViewHolder createColorViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.color_picker_item_list, parent, false);
        return new ColorViewHolder(view);
    }

    public void bindColorViewHolder(ColorViewHolder holder, int position) {
        // The first item is the "choose color" entry, the rest map to colors shifted by one
        if (position == 0) {
            holder.swatch.setBackgroundResource(R.drawable.ic_chosecolor);
        } else {
            holder.swatch.setBackgroundColor(colors.get(position - 1));
        }
    }

    @Override
    public int getItemCount() {
        // Example: three colors give four rows; an empty list still gives one.
        return colors.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindColorViewHolder((ColorViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createColorViewHolder(parent, viewType);
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {
        View swatch;

        public ColorViewHolder(View itemView) {
            super(itemView);
            swatch = itemView.findViewById(R.id.color_picker_view);
            // getAdapterPosition is read at tap time, so the lookup uses the row's current
            // position. Row 0 sends the drawable resource id R.drawable.ic_chosecolor as the color
            // code, so a listener must compare against that id to tell it apart from a color; row
            // 3 sends colors.get(2).
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onColorPicked(getAdapterPosition() == 0 ? R.drawable.ic_chosecolor : colors.get(getAdapterPosition() - 1));
                }
            });
        }
    }


    /**
     * colorCode is either a color int from the list or the choose-color drawable id.
     */
    public interface ColorPickedListener {
        void onColorPicked(int colorCode);
    }
}

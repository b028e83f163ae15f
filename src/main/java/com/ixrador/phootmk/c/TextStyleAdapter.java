/*
 * Lists every font file in the assets folder Font as a row rendering the word Hello in that
 * typeface, highlights the last tapped row and reports the chosen Typeface to an optional
 * listener. The one-argument constructor loads the typefaces through loadTypefaces, and the list
 * order sets the row order. A tap stores its position in selectedIndex and rebinds all rows, so
 * the highlight moves from the old row to the new one.
 */
package com.ixrador.phootmk.c;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrador.phootmk.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TextStyleAdapter extends RecyclerView.Adapter {
    /**
     * Static, so it is shared by all instances; each loadTypefaces call appends the file names it
     * reads, in the same order as the typefaces it returns.
     */
    private static ArrayList<String> fonts = new ArrayList<>();
    private List<Typeface> typefaces;
    private LayoutInflater inflater;
    private Context context;
    private TextStyleListener listener;
    /**
     * No row is selected at first, so nothing is highlighted until the first tap.
     */
    private int selectedIndex = RecyclerView.NO_POSITION;

    public TextStyleAdapter(Context context) {
        this(context, loadTypefaces(context));
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public TextStyleAdapter(Context context, List<Typeface> typefaces) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.typefaces = typefaces;
    }

    public static List<Typeface> loadTypefaces(Context context) {
        ArrayList<Typeface> textstylePickerStyles = new ArrayList<>();

        AssetManager assetManager = context.getResources().getAssets();
        String[] fontFiles = null;
        try {
            fontFiles = assetManager.list("Font");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An empty Font folder skips the loop and yields an empty list, so the adapter shows no
        // rows.
        if (fontFiles.length > 0) {

            for (int i = 0; i < fontFiles.length; i++) {
                // Asset paths are relative to the assets root, so each listed name is prefixed
                // with the folder it came from.
                textstylePickerStyles.add(Typeface.createFromAsset(context.getAssets(), "Font/" + fontFiles[i]));
                fonts.add(fontFiles[i]);
            }
        }
        Log.d("Textstylepicker", "textarray size:" + textstylePickerStyles.size());
        return textstylePickerStyles;
    }


    public TextStyleViewHolder createTextStyleViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.textstyle_picker_view, parent, false);
        return new TextStyleViewHolder(view);
    }

    public void setListener(TextStyleListener listener) {
        this.listener = listener;
    }

    public void bindTextStyleViewHolder(final TextStyleViewHolder holder, final int position) {
        // Both branches set the text color and the background, because a recycled holder may still
        // carry the highlight from another row.
        if (selectedIndex == position) {
            holder.text.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            holder.frame.setBackgroundResource(R.drawable.frameblue);
        } else {
            holder.text.setTextColor(context.getResources().getColor(R.color.textstylecolor));
            holder.frame.setBackground(null);
        }
        holder.text.setTypeface(typefaces.get(position));
        holder.text.setText("Hello");
        // position is captured at bind time; tapping row 2 sets selectedIndex to 2, and
        // notifyDataSetChanged rebinds every row so row 2 gets frameblue and the previously
        // selected row is reset.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = position;
                if (listener != null)
                    listener.onTypefacePicked(typefaces.get(position));
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return typefaces.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTextStyleViewHolder((TextStyleViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTextStyleViewHolder(parent, viewType);
    }

    class TextStyleViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        FrameLayout frame;
        public TextStyleViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.textstyle_picker_view);
            frame = itemView.findViewById(R.id.parentview);
        }
    }


    public interface TextStyleListener {
        void onTypefacePicked(Typeface typeface);
    }
}

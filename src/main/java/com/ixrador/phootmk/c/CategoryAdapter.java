/*
 * Binds an array of category names to a RecyclerView, one inflated row per string, and forwards a
 * tap on a row to the listener with that row's string. The constructor supplies the context used
 * for inflation, the array and the listener. The array length is the item count, so an empty array
 * shows no rows.
 */
package com.ixrador.phootmk.c;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrador.phootmk.R;
import com.ixrador.phootmk.a.CategoryClickListener;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String[] items = {};
    private Context context;
    private CategoryClickListener clickListener;

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder)holder;
        categoryViewHolder.text.setText(items[position]);
        // A new click listener is set on each bind, so a recycled row reports the string for the
        // position it was last bound to rather than an earlier one; with a null listener the tap
        // is only logged.
        categoryViewHolder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("ContentValues", " inside categary adapter click");

                if (clickListener!=null) {
                    Log.d("ContentValues", " inside categary adapter click interface");
                    clickListener.onCategorySelected(items[position]);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.categaryitemlayout, parent, false);
        return new CategoryViewHolder(itemView);
    }

    public CategoryAdapter(Context context, String[] items, CategoryClickListener clickListener) {
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
    }

    /**
     * Holds the label and its container; the container, not the label, receives taps.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        LinearLayout item;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.categarytext);

            item = itemView.findViewById(R.id.categaryitem);
        }
    }
}

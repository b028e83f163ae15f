/*
 * Fills a RecyclerView with emoji characters decoded from the string-array resource
 * photo_editor_emoji and reports taps to an optional listener. The constructor decodes the whole
 * array once through loadEmojis, keeping resource order, so row n shows and reports emojis.get(n).
 * Entries that fail to parse become empty strings but still occupy a row.
 */
package com.ixrador.phootmk.c;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrador.phootmk.R;
import com.ixrador.phootmk.a.EmojiClickListener;

import java.util.ArrayList;

public class EmojiAdapter extends RecyclerView.Adapter {

    ArrayList<String> emojis;
    private Context context;
    private EmojiClickListener clickListener;

    public EmojiAdapter(Context context, EmojiClickListener clickListener) {
        this.context = context;
        this.emojis = loadEmojis(context);
        this.clickListener = clickListener;
    }

    // Converts a code like "0x1F600" to its character; malformed codes give an empty string
    private static String decodeEmoji(String code) {
        String emoji = "";
        try {
            // substring(2) drops the two-character prefix and the rest is read as hexadecimal; for
            // 1F600 that is 128512, which is above 0xFFFF, so toChars returns a surrogate pair of
            // two chars.
            int intCode = Integer.parseInt(code.substring(2), 16);
            emoji = new String(Character.toChars(intCode));
        } catch (NumberFormatException e) {
        }
        return emoji;
    }

    public static ArrayList<String> loadEmojis(Context context) {
        ArrayList<String> emojis = new ArrayList<>();
        String[] emojiList = context.getResources().getStringArray(R.array.photo_editor_emoji);
        for (String s : emojiList) {
            emojis.add(decodeEmoji(s));
        }

        return emojis;
    }

    public EmojiViewHolder createEmojiViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_emoji, parent, false);
        return new EmojiViewHolder(view);
    }

    public void bindEmojiViewHolder(EmojiViewHolder holder, int position) {
        holder.text.setText(emojis.get(position));
    }

    @Override
    public int getItemCount() {
        // Counts decoded entries, including empty strings from codes that failed to parse.
        return emojis.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEmojiViewHolder((EmojiViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createEmojiViewHolder(parent, viewType);
    }

    class EmojiViewHolder extends RecyclerView.ViewHolder {
        TextView text;

        EmojiViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.txtEmoji);
            // The listener is attached once per holder and getLayoutPosition is read at tap time,
            // so a recycled holder reports the emoji of the row it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null)
                        clickListener.onEmojiPicked(emojis.get(getLayoutPosition()));
                }
            });
        }
    }
}

/*
 * Callback contract that receives the emoji string a user tapped.
 */
package com.ixrador.phootmk.a;

public interface EmojiClickListener {
    void onEmojiPicked(String emoji);
}

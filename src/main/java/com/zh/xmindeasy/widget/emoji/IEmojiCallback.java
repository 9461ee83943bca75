/*
 * Receives the taps of the emoji panel: an emoji, the back button or the edit button.
 */
package com.zh.xmindeasy.widget.emoji;

/** Taps in the {@link EmojiDrawer} panel. */
public interface IEmojiCallback {
    void onEmojiClick(String emoji);

    void onBackClick();

    void onEditClick();
}

/*
 * Builds a white vertical panel: a bar with two text buttons, then a six-column grid with one
 * tappable text view per emoji from Emoji.getAll. Every tap goes to the IEmojiCallback given to
 * bindCallback.
 */
package com.zh.xmindeasy.widget.emoji;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A panel built in code: a back and a text button above a grid of emoji. */
public class EmojiDrawer extends LinearLayout {
    private static final int COLUMNS = 6;

    public EmojiDrawer(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(Color.WHITE);
    }

    /** Fills the panel and sends its taps to callback; returns the panel. */
    public View bindCallback(final IEmojiCallback callback) {
        LinearLayout bar = new LinearLayout(getContext());
        TextView back = text("返回", 16);
        back.setOnClickListener(v -> callback.onBackClick());
        bar.addView(back);
        TextView edit = text("文字", 16);
        edit.setOnClickListener(v -> callback.onEditClick());
        bar.addView(edit);
        addView(bar);

        GridLayout grid = new GridLayout(getContext());
        // The 24 emoji fill four full rows.
        grid.setColumnCount(COLUMNS);
        for (final String emoji : Emoji.getAll()) {
            TextView tv = text(emoji, 28);
            // Each listener captures its own emoji string, so a tap reports the emoji shown.
            tv.setOnClickListener(v -> callback.onEmojiClick(emoji));
            grid.addView(tv);
        }
        addView(grid);
        // Returns the panel itself so the caller can place it.
        return this;
    }

    private TextView text(String str, int sizeSp) {
        TextView tv = new TextView(getContext());
        // Converts 10 dp to pixels: at density 2.0 this is 20 px.
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.BLACK);
        // The size is in sp.
        tv.setTextSize(sizeSp);
        tv.setText(str);
        return tv;
    }
}

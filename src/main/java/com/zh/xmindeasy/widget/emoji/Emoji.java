/*
 * Turns a fixed list of code points into strings once and keeps that list until recycleAllEmoji
 * drops it. The next getAll then rebuilds it.
 */
package com.zh.xmindeasy.widget.emoji;

import java.util.ArrayList;
import java.util.List;

/** The emoji the sticker panel offers, built from their code points on first use. */
public final class Emoji {
    private static final int[] CODE_POINTS = {
            0x1F600, 0x1F602, 0x1F60D, 0x1F618, 0x1F60E, 0x1F914, 0x1F622, 0x1F621,
            0x1F44D, 0x1F44E, 0x1F44F, 0x1F64F, 0x1F4AA, 0x1F389, 0x1F381, 0x1F525,
            0x2B50, 0x1F4A1, 0x1F4DD, 0x1F4CC, 0x2705, 0x274C, 0x1F680, 0x1F3AF
    };
    private static List<String> sEmojis;

    private Emoji() {
    }

    public static synchronized List<String> getAll() {
        if (sEmojis == null) {
            sEmojis = new ArrayList<>(CODE_POINTS.length);
            for (int cp : CODE_POINTS) {
                // toChars gives two chars for a code point above 0xFFFF, such as 0x1F600, and one
                // char for 0x2B50.
                sEmojis.add(new String(Character.toChars(cp)));
            }
        }
        // All callers share this one mutable list.
        return sEmojis;
    }

    /** Drops the built list; the next {@link #getAll()} builds it again. */
    public static synchronized void recycleAllEmoji() {
        sEmojis = null;
    }
}

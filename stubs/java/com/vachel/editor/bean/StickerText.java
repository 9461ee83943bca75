/*
 * Stand-in for the picture editor library: a text to put on the picture.
 */
package com.vachel.editor.bean;

public class StickerText {
    private final String text;
    private final int color;

    public StickerText(String text, int color) {
        this.text = text;
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }
}

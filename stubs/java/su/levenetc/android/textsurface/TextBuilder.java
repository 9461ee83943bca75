/*
 * Stand-in for the TextSurface library: builds a Text for a TextSurface.
 */
package su.levenetc.android.textsurface;

import android.graphics.Color;
import android.graphics.Paint;

import su.levenetc.android.textsurface.contants.Align;

public class TextBuilder {
    private final String text;
    private Paint paint = new Paint();
    private float size = 12f;
    private int alpha = 255;
    private int color = Color.BLACK;
    private Align align = Align.SURFACE_CENTER;
    private Text anchor;

    private TextBuilder(String text) {
        this.text = text;
    }

    public static TextBuilder create(String text) {
        return new TextBuilder(text);
    }

    /** The paint is copied when the text is built. */
    public TextBuilder setPaint(Paint paint) {
        this.paint = paint;
        return this;
    }

    public TextBuilder setSize(float size) {
        this.size = size;
        return this;
    }

    /** Alpha from 0 (hidden) to 255. */
    public TextBuilder setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public TextBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    public TextBuilder setPosition(Align align) {
        return setPosition(align, null);
    }

    /** Places the text relative to an anchor that was built before it. */
    public TextBuilder setPosition(Align align, Text anchor) {
        this.align = align;
        this.anchor = anchor;
        return this;
    }

    public Text build() {
        return new Text(text, paint, size, alpha, color, align, anchor);
    }
}

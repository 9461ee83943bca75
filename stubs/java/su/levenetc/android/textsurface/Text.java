/*
 * Stand-in for the TextSurface library: a text on a TextSurface. It draws itself with its own
 * colour and alpha, moved by an offset, scaled horizontally and clipped to a part of itself; the
 * animations change these.
 */
package su.levenetc.android.textsurface;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import su.levenetc.android.textsurface.contants.Align;

/**
 * Sides are flags: 1 left, 2 right, 4 top, 8 bottom; an axis with no flag uses the centre / whole.
 */
public class Text {
    private final String text;
    private final Paint paint;
    private final RectF bounds;
    private final float ascent;
    private int alpha;
    private int color;
    private float dx;
    private float dy;
    private float scaleX = 1f;
    private int scaleSide;
    private float reveal = 1f;
    private int revealSide;

    Text(String text, Paint paint, float size, int alpha, int color, Align align, Text anchor) {
        this.text = text;
        this.paint = new Paint(paint);
        this.paint.setTextSize(size);
        this.alpha = alpha;
        this.color = color;
        ascent = this.paint.ascent();
        float w = this.paint.measureText(text);
        float h = this.paint.descent() - ascent;
        float left = -w / 2;
        float top = -h / 2;
        if (align == Align.BOTTOM_OF) {
            left = anchor.bounds.left;
            top = anchor.bounds.bottom;
        } else if (align == Align.RIGHT_OF) {
            left = anchor.bounds.right;
            top = anchor.bounds.bottom - h;
        }
        bounds = new RectF(left, top, left + w, top + h);
    }

    /** Where the text lies on the surface, whose centre is (0, 0). */
    public RectF getBounds() {
        return bounds;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** Moves the text by (dx, dy) from its place. */
    public void setOffset(float dx, float dy) {
        this.dx = dx;
        this.dy = dy;
    }

    /** Scales the text horizontally around the given side. */
    public void setScaleX(float scaleX, int side) {
        this.scaleX = scaleX;
        scaleSide = side;
    }

    /** Shows only this fraction of the text, the part that keeps to the given sides. */
    public void setReveal(float fraction, int side) {
        reveal = fraction;
        revealSide = side;
    }

    void draw(Canvas canvas) {
        if (alpha == 0 || reveal == 0 || scaleX == 0) {
            return;
        }
        RectF b = bounds;
        float w = b.width() * reveal;
        float h = b.height() * reveal;
        canvas.save();
        canvas.translate(dx, dy);
        canvas.clipRect((revealSide & 2) != 0 ? b.right - w : b.left,
                (revealSide & 8) != 0 ? b.bottom - h : b.top,
                (revealSide & 1) != 0 ? b.left + w : b.right,
                (revealSide & 4) != 0 ? b.top + h : b.bottom);
        canvas.scale(scaleX, 1f,
                (scaleSide & 1) != 0 ? b.left : (scaleSide & 2) != 0 ? b.right : b.centerX(), 0f);
        paint.setColor(color);
        paint.setAlpha(alpha);
        canvas.drawText(text, b.left, b.top - ascent, paint);
        canvas.restore();
    }
}

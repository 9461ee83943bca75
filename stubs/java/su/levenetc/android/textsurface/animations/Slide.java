/*
 * Stand-in for the TextSurface library: slides a text in from a side (flags as in Text:
 * 1 left, 2 right, 4 top, 8 bottom) by its own size while its alpha rises to 255.
 */
package su.levenetc.android.textsurface.animations;

import android.graphics.RectF;

import su.levenetc.android.textsurface.Text;

public class Slide extends TimedAnimation {
    private final int side;

    private Slide(int side, Text text, int duration) {
        super(text, duration);
        this.side = side;
    }

    public static Slide showFrom(int side, Text text, int duration) {
        return new Slide(side, text, duration);
    }

    @Override
    protected void update(float fraction) {
        RectF b = text.getBounds();
        float rest = 1f - fraction;
        text.setOffset(
                (side & 1) != 0 ? -b.width() * rest : (side & 2) != 0 ? b.width() * rest : 0f,
                (side & 4) != 0 ? -b.height() * rest : (side & 8) != 0 ? b.height() * rest : 0f);
        fadeIn(fraction);
    }
}

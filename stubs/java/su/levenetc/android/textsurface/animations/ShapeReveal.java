/*
 * Stand-in for the TextSurface library: reveals a text (clip growing, alpha rising to 255) or
 * hides it (clip shrinking to nothing), as its SideCut says.
 */
package su.levenetc.android.textsurface.animations;

import su.levenetc.android.textsurface.Text;

public class ShapeReveal extends TimedAnimation {
    private final SideCut cut;
    private final boolean hideOnEnd;

    private ShapeReveal(Text text, int duration, SideCut cut, boolean hideOnEnd) {
        super(text, duration);
        this.cut = cut;
        this.hideOnEnd = hideOnEnd;
    }

    /** hideOnEnd: the text's alpha is set to 0 when the animation ends. */
    public static ShapeReveal create(Text text, int duration, SideCut cut, boolean hideOnEnd) {
        return new ShapeReveal(text, duration, cut, hideOnEnd);
    }

    @Override
    protected void update(float fraction) {
        text.setReveal(cut.show ? fraction : 1f - fraction, cut.side);
        if (cut.show) {
            fadeIn(fraction);
        }
    }

    @Override
    protected void onFinish() {
        if (hideOnEnd) {
            text.setAlpha(0);
        }
    }
}

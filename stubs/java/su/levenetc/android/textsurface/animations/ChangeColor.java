/*
 * Stand-in for the TextSurface library: changes a text's colour to another, its alpha rising to
 * 255.
 */
package su.levenetc.android.textsurface.animations;

import android.animation.ArgbEvaluator;

import su.levenetc.android.textsurface.Text;

public class ChangeColor extends TimedAnimation {
    private static final ArgbEvaluator EVALUATOR = new ArgbEvaluator();
    private final int toColor;
    private int fromColor;

    private ChangeColor(Text text, int duration, int toColor) {
        super(text, duration);
        this.toColor = toColor;
    }

    public static ChangeColor to(Text text, int duration, int color) {
        return new ChangeColor(text, duration, color);
    }

    @Override
    protected void onStart() {
        fromColor = text.getColor();
    }

    @Override
    protected void update(float fraction) {
        text.setColor((Integer) EVALUATOR.evaluate(fraction, fromColor, toColor));
        fadeIn(fraction);
    }
}

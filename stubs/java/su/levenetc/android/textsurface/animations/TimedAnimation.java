/*
 * Stand-in for the TextSurface library: the base of the animations that run for a duration,
 * driven by a ValueAnimator, on one text (or none).
 */
package su.levenetc.android.textsurface.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import su.levenetc.android.textsurface.Text;
import su.levenetc.android.textsurface.TextSurface;

public abstract class TimedAnimation implements ISurfaceAnimation {
    protected final Text text;
    protected TextSurface surface;
    private final int duration;
    private int fromAlpha;

    protected TimedAnimation(Text text, int duration) {
        this.text = text;
        this.duration = duration;
    }

    @Override
    public void setTextSurface(TextSurface surface) {
        this.surface = surface;
    }

    @Override
    public void start(final Runnable onEnd) {
        if (text != null) {
            surface.addText(text);
            fromAlpha = text.getAlpha();
        }
        onStart();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
        animator.addUpdateListener(a -> {
            update(a.getAnimatedFraction());
            surface.invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                update(1f);
                onFinish();
                surface.invalidate();
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });
        animator.start();
    }

    /** Raises the text's alpha from its value at the start to 255. */
    protected void fadeIn(float fraction) {
        text.setAlpha(Math.round(fromAlpha + (255 - fromAlpha) * fraction));
    }

    protected void onStart() {
    }

    /** Applies the animation at this fraction (0 to 1) of its time. */
    protected abstract void update(float fraction);

    protected void onFinish() {
    }
}

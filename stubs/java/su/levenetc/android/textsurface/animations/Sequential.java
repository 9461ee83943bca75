/*
 * Stand-in for the TextSurface library: plays animations one after another.
 */
package su.levenetc.android.textsurface.animations;

import su.levenetc.android.textsurface.TextSurface;

/**
 * Starts each animation from the previous one's end callback, then runs onEnd after the last.
 */
public class Sequential implements ISurfaceAnimation {
    private final ISurfaceAnimation[] animations;

    public Sequential(ISurfaceAnimation... animations) {
        this.animations = animations;
    }

    @Override
    public void setTextSurface(TextSurface surface) {
        for (ISurfaceAnimation animation : animations) {
            animation.setTextSurface(surface);
        }
    }

    @Override
    public void start(Runnable onEnd) {
        next(0, onEnd);
    }

    private void next(int index, Runnable onEnd) {
        if (index < animations.length) {
            animations[index].start(() -> next(index + 1, onEnd));
        } else if (onEnd != null) {
            onEnd.run();
        }
    }
}

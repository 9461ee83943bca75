/*
 * Stand-in for the TextSurface library: plays animations together; ends when all have ended.
 */
package su.levenetc.android.textsurface.animations;

import su.levenetc.android.textsurface.TextSurface;

/**
 * Starts all animations at once and runs onEnd when their shared end count reaches zero.
 */
public class Parallel implements ISurfaceAnimation {
    private final ISurfaceAnimation[] animations;
    private int running;

    public Parallel(ISurfaceAnimation... animations) {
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
        running = animations.length;
        for (ISurfaceAnimation animation : animations) {
            animation.start(() -> {
                if (--running == 0 && onEnd != null) {
                    onEnd.run();
                }
            });
        }
    }
}

/*
 * Stand-in for the TextSurface library: an animation played on a TextSurface.
 */
package su.levenetc.android.textsurface.animations;

import su.levenetc.android.textsurface.TextSurface;

public interface ISurfaceAnimation {
    /** Gives the animation, and its parts, the surface it plays on; called before start. */
    void setTextSurface(TextSurface surface);

    /** Starts the animation; onEnd, if not null, runs when it has ended. */
    void start(Runnable onEnd);
}

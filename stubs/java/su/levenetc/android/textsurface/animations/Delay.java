/*
 * Stand-in for the TextSurface library: waits, doing nothing.
 */
package su.levenetc.android.textsurface.animations;

public class Delay extends TimedAnimation {
    private Delay(int duration) {
        super(null, duration);
    }

    public static Delay duration(int duration) {
        return new Delay(duration);
    }

    @Override
    protected void update(float fraction) {
    }
}

/*
 * Stand-in for the TextSurface library: shows a text as if turning in from a side (1 left,
 * 2 right, else the centre): it widens from nothing around that side while its alpha rises to 255.
 */
package su.levenetc.android.textsurface.animations;

import su.levenetc.android.textsurface.Text;

public class Rotate3D extends TimedAnimation {
    private final int side;

    private Rotate3D(Text text, int duration, int side) {
        super(text, duration);
        this.side = side;
    }

    public static Rotate3D showFromSide(Text text, int duration, int side) {
        return new Rotate3D(text, duration, side);
    }

    @Override
    protected void update(float fraction) {
        text.setScaleX(fraction, side);
        fadeIn(fraction);
    }
}

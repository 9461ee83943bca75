/*
 * Stand-in for the TextSurface library: how ShapeReveal cuts a text: showing or hiding it, the
 * visible part keeping to the given side (flags as in Text: 1 left, 2 right, 4 top, 8 bottom).
 */
package su.levenetc.android.textsurface.animations;

public class SideCut {
    final boolean show;
    final int side;

    private SideCut(boolean show, int side) {
        this.show = show;
        this.side = side;
    }

    public static SideCut hide(int side) {
        return new SideCut(false, side);
    }

    public static SideCut show(int side) {
        return new SideCut(true, side);
    }
}

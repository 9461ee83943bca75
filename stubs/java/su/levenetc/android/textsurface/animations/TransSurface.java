/*
 * Stand-in for the TextSurface library: moves the surface's camera so that a point of a text comes
 * to the surface's centre.
 */
package su.levenetc.android.textsurface.animations;

import android.graphics.RectF;

import su.levenetc.android.textsurface.Text;

public class TransSurface extends TimedAnimation {
    private final int pivot;
    private float fromX;
    private float fromY;

    /** pivot: flags as in Text (1 left, 2 right, 4 top, 8 bottom); an axis with none is centred. */
    public TransSurface(int duration, Text text, int pivot) {
        super(text, duration);
        this.pivot = pivot;
    }

    public static TransSurface toCenter(Text text, int duration) {
        return new TransSurface(duration, text, 0);
    }

    @Override
    protected void onStart() {
        fromX = surface.getCameraX();
        fromY = surface.getCameraY();
    }

    @Override
    protected void update(float fraction) {
        RectF b = text.getBounds();
        float x = (pivot & 1) != 0 ? b.left : (pivot & 2) != 0 ? b.right : b.centerX();
        float y = (pivot & 4) != 0 ? b.top : (pivot & 8) != 0 ? b.bottom : b.centerY();
        surface.setCamera(fromX + (x - fromX) * fraction, fromY + (y - fromY) * fraction);
    }
}

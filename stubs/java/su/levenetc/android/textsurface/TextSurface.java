/*
 * Stand-in for the TextSurface library: a view that plays an animation over its texts and draws
 * them around its centre, seen through a camera offset that TransSurface moves.
 */
package su.levenetc.android.textsurface;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import su.levenetc.android.textsurface.animations.ISurfaceAnimation;

public class TextSurface extends View {
    private final List<Text> texts = new ArrayList<>();
    private float cameraX;
    private float cameraY;

    public TextSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Removes all texts and puts the camera back on the centre. */
    public void reset() {
        texts.clear();
        cameraX = 0f;
        cameraY = 0f;
        invalidate();
    }

    public void play(ISurfaceAnimation animation) {
        animation.setTextSurface(this);
        animation.start(null);
    }

    /** Draws the text from now on (animations add the texts they play). */
    public void addText(Text text) {
        if (!texts.contains(text)) {
            texts.add(text);
        }
    }

    public float getCameraX() {
        return cameraX;
    }

    public float getCameraY() {
        return cameraY;
    }

    /** Puts this point of the texts' plane at the view's centre. */
    public void setCamera(float x, float y) {
        cameraX = x;
        cameraY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.translate(getWidth() / 2f - cameraX, getHeight() / 2f - cameraY);
        for (Text text : texts) {
            text.draw(canvas);
        }
    }
}

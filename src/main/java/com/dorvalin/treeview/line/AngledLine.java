/*
 * Draws a three-segment connector from parent to child: across, down or up at midX, then across
 * again.
 */
package com.dorvalin.treeview.line;

import android.graphics.Path;
import android.view.View;

import com.dorvalin.treeview.adapter.DrawInfo;

/**
 * An elbow line from the right middle of the parent to the left middle of the child, turning
 * halfway between them.
 */
public class AngledLine extends BaseLine {

    @Override
    public void draw(DrawInfo drawInfo) {
        View from = drawInfo.getFromHolder().getView();
        View to = drawInfo.getToHolder().getView();
        // Uses the views' layout edges, not their transformed screen positions, because the canvas
        // already carries the content transform. E.g. a parent right edge of 100 and a child left
        // edge of 160 put the turn at x 130.
        float startX = from.getRight();
        float startY = (from.getTop() + from.getBottom()) / 2f;
        float endX = to.getLeft();
        float endY = (to.getTop() + to.getBottom()) / 2f;
        float midX = (startX + endX) / 2f;
        Path path = drawInfo.getPath();
        path.reset();
        path.moveTo(startX, startY);
        path.lineTo(midX, startY);
        path.lineTo(midX, endY);
        path.lineTo(endX, endY);
        drawInfo.getCanvas().drawPath(path, drawInfo.getPaint());
    }
}

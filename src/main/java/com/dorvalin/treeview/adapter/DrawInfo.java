/*
 * Carries what one line draw needs. The tree view fills the shared parts once per frame and swaps
 * the from- and to-holders for each parent-child pair before calling a line's draw.
 */
package com.dorvalin.treeview.adapter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * What a line needs to draw itself from a parent's view to a child's view. Positions of the
 * holders' views are in the canvas' coordinates.
 */
public class DrawInfo {

    /**
     * The tree view's canvas, already translated and scaled to content coordinates while lines are
     * drawn.
     */
    private Canvas canvas;
    private Paint paint;
    /**
     * One Path shared by every line, so a line resets it before use.
     */
    private Path path;
    /**
     * The parent's holder; toHolder is the child's.
     */
    private TreeViewHolder<?> fromHolder;
    private TreeViewHolder<?> toHolder;
    /**
     * Copied from the layout manager on every draw, like spacePeerToPeer.
     */
    private int spaceParentToChild;
    private int spacePeerToPeer;

    public Canvas getCanvas() {
        return canvas;
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public TreeViewHolder<?> getFromHolder() {
        return fromHolder;
    }

    public void setFromHolder(TreeViewHolder<?> fromHolder) {
        this.fromHolder = fromHolder;
    }

    public TreeViewHolder<?> getToHolder() {
        return toHolder;
    }

    public void setToHolder(TreeViewHolder<?> toHolder) {
        this.toHolder = toHolder;
    }

    /** In pixels. */
    public int getSpaceParentToChild() {
        return spaceParentToChild;
    }

    public void setSpaceParentToChild(int spaceParentToChild) {
        this.spaceParentToChild = spaceParentToChild;
    }

    /** In pixels. */
    public int getSpacePeerToPeer() {
        return spacePeerToPeer;
    }

    public void setSpacePeerToPeer(int spacePeerToPeer) {
        this.spacePeerToPeer = spacePeerToPeer;
    }
}

/*
 * Subclasses draw one connector per parent-child pair onto drawInfo's canvas.
 */
package com.dorvalin.treeview.line;

import com.dorvalin.treeview.adapter.DrawInfo;

/**
 * Draws the line between a parent node and one child node.
 */
public abstract class BaseLine {

    public abstract void draw(DrawInfo drawInfo);
}

/*
 * Base for layout strategies: it holds the spacing in pixels and the fallback line, and leaves
 * placing the views to performLayout, which the tree view calls on each layout.
 */
package com.dorvalin.treeview.layout;

import android.content.Context;
import android.graphics.Rect;

import com.dorvalin.treeview.adapter.TreeViewHolder;
import com.dorvalin.treeview.line.BaseLine;
import com.dorvalin.treeview.model.NodeModel;
import com.dorvalin.treeview.model.TreeModel;

import java.util.Map;

/**
 * Places the node views of a tree view and names the default line between nodes.
 */
public abstract class TreeLayoutManager {

    /** Gap between a node and its children, in pixels. */
    public final int spaceParentToChild;

    /** Gap between sibling subtrees, in pixels. */
    public final int spacePeerToPeer;

    /** The line used when the adapter gives none. */
    public final BaseLine line;

    /** The spaces are in dp. */
    protected TreeLayoutManager(Context context, int spaceParentToChild, int spacePeerToPeer, BaseLine line) {
        float density = context.getResources().getDisplayMetrics().density;
        // Converted once from dp with rounding: 15 dp at density 2.75 is 41.25, stored as 41.
        this.spaceParentToChild = Math.round(spaceParentToChild * density);
        this.spacePeerToPeer = Math.round(spacePeerToPeer * density);
        this.line = line;
    }

    /**
     * Lays out the (measured) view of every node of model in content coordinates and returns the
     * bounds of all of them.
     */
    public abstract Rect performLayout(TreeModel<?> model, Map<NodeModel<?>, TreeViewHolder<?>> holders);
}

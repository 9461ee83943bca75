/*
 * Lays out the tree in two passes. measureBlock records, children first, how tall each subtree's
 * block must be; place then walks down, centring each view in its block and stacking the
 * children's blocks to its right. The holders map is held only during performLayout, and every
 * node of the model needs a holder in it.
 */
package com.dorvalin.treeview.layout;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.dorvalin.treeview.adapter.TreeViewHolder;
import com.dorvalin.treeview.line.BaseLine;
import com.dorvalin.treeview.model.NodeModel;
import com.dorvalin.treeview.model.TreeModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Root on the left, each node's children to its right, stacked top to bottom. Every subtree gets
 * a block as high as it needs and each node is centred on its block, so nothing overlaps. The
 * root's left middle sits at (0, 0).
 */
public class RightTreeLayoutManager extends TreeLayoutManager {

    private final Map<NodeModel<?>, Integer> blockHeights = new HashMap<>();
    private Map<NodeModel<?>, TreeViewHolder<?>> holders;

    public RightTreeLayoutManager(Context context, int spaceParentToChild, int spacePeerToPeer, BaseLine line) {
        super(context, spaceParentToChild, spacePeerToPeer, line);
    }

    @Override
    public Rect performLayout(TreeModel<?> model, Map<NodeModel<?>, TreeViewHolder<?>> holders) {
        this.holders = holders;
        blockHeights.clear();
        NodeModel<?> root = model.getRootNode();
        Rect bounds = new Rect();
        // A blockTop of minus half the root block puts the root's vertical middle on y 0.
        place(root, 0, -measureBlock(root) / 2, bounds);
        this.holders = null;
        return bounds;
    }

    private View viewOf(NodeModel<?> node) {
        return holders.get(node).getView();
    }

    /** Height of node's subtree block, stored for every node below it too. */
    private int measureBlock(NodeModel<?> node) {
        for (NodeModel<?> child : node.getChildNodes()) {
            measureBlock(child);
        }
        int height = Math.max(viewOf(node).getMeasuredHeight(), childrenHeight(node));
        blockHeights.put(node, height);
        return height;
    }

    private int childrenHeight(NodeModel<?> node) {
        int sum = 0;
        for (NodeModel<?> child : node.getChildNodes()) {
            sum += blockHeights.get(child) + spacePeerToPeer;
        }
        // Gaps go only between siblings: blocks of 40 and 60 with gap 10 give 110, and no children
        // give 0.
        return sum == 0 ? 0 : sum - spacePeerToPeer;
    }

    private void place(NodeModel<?> node, int left, int blockTop, Rect bounds) {
        View view = viewOf(node);
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        int block = blockHeights.get(node);
        // E.g. block 110, view height 30 and blockTop -55 give top -15.
        int top = blockTop + (block - height) / 2;
        view.layout(left, top, left + width, top + height);
        // Starting from an empty Rect, the first union takes that view's rectangle.
        bounds.union(left, top, left + width, top + height);

        int childLeft = left + width + spaceParentToChild;
        // The children's stack is centred in the block too, which matters when the node's own view
        // is taller than its children.
        int childTop = blockTop + (block - childrenHeight(node)) / 2;
        for (NodeModel<?> child : node.getChildNodes()) {
            place(child, childLeft, childTop, bounds);
            childTop += blockHeights.get(child) + spacePeerToPeer;
        }
    }
}

/*
 * Passes tree edits to the adapter's model through the view's treeModel(); the model then notifies
 * the view, which adds or drops node views, so editing needs an adapter with a model set.
 */
package com.dorvalin.treeview;

import com.dorvalin.treeview.model.NodeModel;

/**
 * Edits the tree of a {@link GysoTreeView}: each call changes the adapter's model at once and the
 * view follows.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class TreeViewEditor {

    private final GysoTreeView view;

    TreeViewEditor(GysoTreeView view) {
        this.view = view;
    }

    /** Centres the whole tree in the view and resets the scale to 1. */
    public void focusMidLocation() {
        view.focusMidLocation();
    }

    /** Adds nodes under parent: appended when index is -1, otherwise inserted from index on. */
    public void addChildNodes(NodeModel<?> parent, int index, NodeModel<?>... nodes) {
        view.treeModel().addNode((NodeModel) parent, index, (NodeModel[]) nodes);
    }

    /** Removes node and its subtree. */
    public void removeNode(NodeModel<?> node) {
        // The parent is read from the node itself, so the node must have one; the root has none.
        view.treeModel().removeNode((NodeModel) node.getParentNode(), (NodeModel) node);
    }

    /** Removes every child of node, with their subtrees. */
    public void removeNodeChildren(NodeModel<?> node) {
        view.treeModel().removeNodeChildren((NodeModel) node);
    }
}

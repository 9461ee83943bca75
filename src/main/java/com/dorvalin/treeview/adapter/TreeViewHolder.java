/*
 * Pairs one node view with its node; the tree view keys holders by node and reads the node's
 * parent to find the holder a line starts from.
 */
package com.dorvalin.treeview.adapter;

import android.view.View;

import com.dorvalin.treeview.model.NodeModel;

/**
 * The view of one node and the node it shows.
 */
public class TreeViewHolder<T> {

    private final View itemView;
    private final NodeModel<T> node;

    public TreeViewHolder(View itemView, NodeModel<T> node) {
        this.itemView = itemView;
        this.node = node;
    }

    public View getView() {
        return itemView;
    }

    public NodeModel<T> getNode() {
        return node;
    }
}

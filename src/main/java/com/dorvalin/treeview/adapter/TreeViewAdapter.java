/*
 * Supplies node views to the tree view and owns the model the view watches. The model and the
 * notifier may be set in either order; whichever comes second links the model to the view and
 * triggers a full rebuild.
 */
package com.dorvalin.treeview.adapter;

import android.view.ViewGroup;

import com.dorvalin.treeview.line.BaseLine;
import com.dorvalin.treeview.listener.TreeViewNotifier;
import com.dorvalin.treeview.model.NodeModel;
import com.dorvalin.treeview.model.TreeModel;

/**
 * Creates and binds the node views of a tree view and holds its {@link TreeModel}.
 */
public abstract class TreeViewAdapter<T> {

    private TreeModel<T> treeModel;
    private TreeViewNotifier notifier;

    public abstract TreeViewHolder<T> onCreateViewHolder(ViewGroup viewGroup, NodeModel<T> model);

    public abstract void onBindViewHolder(TreeViewHolder<T> holder);

    /** The line from drawInfo's from-holder to its to-holder; null uses the layout manager's line. */
    public abstract BaseLine onDrawLine(DrawInfo drawInfo);

    /** Sets the model; the attached tree view rebuilds all its node views. */
    public void setTreeModel(TreeModel<T> treeModel) {
        if (this.treeModel != null) {
            // Unhooks the old model so its later changes no longer reach the view.
            this.treeModel.setTreeViewNotifier(null);
        }
        this.treeModel = treeModel;
        setTreeViewNotifier(notifier);
    }

    public TreeModel<T> getTreeModel() {
        return treeModel;
    }

    /** Called by the tree view when this adapter is set on it. */
    public void setTreeViewNotifier(TreeViewNotifier notifier) {
        this.notifier = notifier;
        if (notifier != null && treeModel != null) {
            treeModel.setTreeViewNotifier(notifier);
            // With no notifier or no model, nothing happens until the other is set.
            notifier.onDataSetChange();
        }
    }
}

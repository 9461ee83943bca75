/*
 * A plain mutable tree node whose links and leafCount are kept by TreeModel's methods; setting the
 * public fields directly skips that bookkeeping and any view update. E.g. two leaf children and
 * one child with 3 leaves give leafCount 5.
 */
package com.dorvalin.treeview.model;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * One node of a {@link TreeModel}: its value, parent and ordered children.
 */
public class NodeModel<T> implements Serializable {

    public T value;

    /** The parent, or null for the root and for removed nodes. */
    public NodeModel<T> parentNode;

    /**
     * Sibling order here is the order used for layout and traversal.
     */
    public LinkedList<NodeModel<T>> childNodes = new LinkedList<>();

    /** Free for callers (the view does not use it). */
    public int deep;

    /** Leaves below this node: the sum over the children of max(1, child.leafCount); 0 for a leaf. */
    public int leafCount;

    public NodeModel(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public NodeModel<T> getParentNode() {
        return parentNode;
    }

    public LinkedList<NodeModel<T>> getChildNodes() {
        return childNodes;
    }

    public int getLeafCount() {
        return leafCount;
    }
}

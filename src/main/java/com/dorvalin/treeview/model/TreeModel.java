/*
 * Owns the node links. Each edit sets parent and child links, recomputes leafCount from the edited
 * node up to the root, and only then notifies the view, so the view sees the finished tree. The
 * notifier is transient, so a deserialized model has none until the adapter sets it again.
 */
package com.dorvalin.treeview.model;

import com.dorvalin.treeview.listener.TreeViewNotifier;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

/**
 * A tree of {@link NodeModel}s. Every change keeps leafCount up to date and is reported to the
 * notifier (the tree view) at once.
 */
public class TreeModel<T> implements Serializable {

    private final NodeModel<T> rootNode;

    private transient TreeViewNotifier notifier;

    public TreeModel(NodeModel<T> rootNode) {
        this.rootNode = rootNode;
    }

    public NodeModel<T> getRootNode() {
        return rootNode;
    }

    public void setTreeViewNotifier(TreeViewNotifier notifier) {
        this.notifier = notifier;
    }

    /**
     * Adds children to parent: appended when index is -1, otherwise inserted from index on in the
     * given order.
     */
    @SafeVarargs
    public final void addNode(NodeModel<T> parent, int index, NodeModel<T>... children) {
        for (int i = 0; i < children.length; i++) {
            // The given order is kept: index 1 with [a, b] on children [x, y] gives [x, a, b, y].
            children[i].parentNode = parent;
            if (index == -1) {
                parent.childNodes.add(children[i]);
            } else {
                parent.childNodes.add(index + i, children[i]);
            }
        }
        updateLeafCount(parent);
        if (notifier != null) {
            notifier.onAddNodes(parent, index, children);
        }
    }

    /** Removes node (with its subtree) from parent. */
    public void removeNode(NodeModel<T> parent, NodeModel<T> node) {
        parent.childNodes.remove(node);
        // Only the removed node's link to its parent is cleared; links inside its subtree stay.
        node.parentNode = null;
        updateLeafCount(parent);
        if (notifier != null) {
            notifier.onRemoveNode(node);
        }
    }

    /** Removes every child (with its subtree) of node. */
    public void removeNodeChildren(NodeModel<T> node) {
        // The same holds for each removed child; grandchildren keep their links.
        for (NodeModel<T> child : node.childNodes) {
            child.parentNode = null;
        }
        node.childNodes.clear();
        updateLeafCount(node);
        if (notifier != null) {
            notifier.onRemoveChildNodes(node);
        }
    }

    /** Visits every node in pre-order (a node, then its children in order), then calls finish. */
    public void doTraversalNodes(ITraversal<NodeModel<T>> traversal) {
        // Uses an explicit stack instead of recursion, and pushes children last-first so the first
        // child pops first: [a, b] pushes b, then a.
        Deque<NodeModel<T>> stack = new ArrayDeque<>();
        stack.push(rootNode);
        while (!stack.isEmpty()) {
            NodeModel<T> node = stack.pop();
            traversal.next(node);
            Iterator<NodeModel<T>> it = node.childNodes.descendingIterator();
            while (it.hasNext()) {
                stack.push(it.next());
            }
        }
        traversal.finish();
    }

    private void updateLeafCount(NodeModel<T> node) {
        // Only the node and its ancestors can change, and each is recounted from its children's
        // stored counts; e.g. a leaf that gains two children gets 2, and each ancestor is
        // recounted from that.
        for (; node != null; node = node.parentNode) {
            int count = 0;
            for (NodeModel<T> child : node.childNodes) {
                count += Math.max(1, child.leafCount);
            }
            node.leafCount = count;
        }
    }
}

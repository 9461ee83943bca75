/*
 * Traversal callback: next receives each visited value; finish, a no-op unless overridden, marks
 * the end.
 */
package com.dorvalin.treeview.model;

import java.io.Serializable;

public interface ITraversal<T> extends Serializable {
    /**
     * <p>TreeModel遍历的每次触发</p>
     *
     * @param value
     */
    void next(T value);

    /**
     * <p>TreeModel遍历结束</p>
     */
    default void finish() {

    }
}

package com.dorvalin.treeview.listener;

import android.view.View;

import androidx.annotation.Nullable;

import com.dorvalin.treeview.model.NodeModel;

/**
 * Control treeview's behavior
 */
public interface TreeViewControlListener {

    /**
     * Small
     */
    int MIN_SCALE = -1;

    /**
     * Large
     */
    int MAX_SCALE = 1;

    /**
     * Free
     */
    int FREE_SCALE = 0;

    /**
     * <p>地图缩放</p>
     *
     * @param state: MIN_SCALE or MAX_SCALE at a limit, else FREE_SCALE
     * @param percent: The new scale in percent
     */
    void onScaling(int state, int percent);

    /**
     * 拖动滑动导致的结点碰撞机制
     *
     * @param dragMovingNode  : 游动结点
     * @param floatMovingNode : 碰撞的下方结点
     */
    void onDragMoveNodesHit(@Nullable NodeModel<?> dragMovingNode, @Nullable NodeModel<?> floatMovingNode, @Nullable View dragMovingView, @Nullable View floatMovingView);
}

package com.dorvalin.treeview.listener;

import com.dorvalin.treeview.model.NodeModel;

/**
 * <p>数据更新的事件监听</p>
 */
public interface TreeViewNotifier {

    /**
     * <p>添加结点</p>
     *
     * @param addedNode      ：新增的结点
     * @param insertPosition : 被插入结点在父结点的位置
     * @param targetNodes    : 被插入的结点
     */
    void onAddNodes(NodeModel<?> addedNode, int insertPosition, NodeModel<?>... targetNodes);

    /**
     * <p>改变了结点内容</p>
     *
     * @param changedNode ：改变的结点
     */
    void onItemViewChange(NodeModel<?> changedNode);

    /**
     * <p>数据集更新</p>
     */
    void onDataSetChange();

    /**
     * <p>删除结点的事件回调</p>
     *
     * @param removeNode
     */
    void onRemoveNode(NodeModel<?> removeNode);

    /**
     * <p>删除孩子节点的回调</p>
     *
     * @param parent
     */
    void onRemoveChildNodes(NodeModel<?> parent);
}

/*
 * Binds MindNoteBean nodes of a tree view to MindHolder items and answers whole-tree queries over
 * the same model. Binding picks the grade icon, shows either a text title or an image, and sets
 * button visibility by whether the node is the root. Every clickable view reports to one
 * OnItemClickListener along with the clicked view. getAllNote and getNoteValue both walk the tree
 * depth-first from the root with an explicit stack, recomputing each node's deep as they go, and
 * isSingleNode builds on getAllNote. These queries need a tree model whose root node is not null,
 * since a null root is popped and dereferenced.
 */
package com.zh.xmindeasy.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.dorvalin.treeview.adapter.DrawInfo;
import com.dorvalin.treeview.adapter.TreeViewAdapter;
import com.dorvalin.treeview.adapter.TreeViewHolder;
import com.dorvalin.treeview.line.BaseLine;
import com.dorvalin.treeview.model.NodeModel;
import com.zh.xmindeasy.R;
import com.zh.xmindeasy.bean.MapCacheBean;
import com.zh.xmindeasy.bean.MindNoteBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class MindTreeAdapter extends TreeViewAdapter<MindNoteBean> {

    /**
     * Used by Glide to load title images during binding.
     */
    private Context mContext;

    public MindTreeAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Receives the clicked view itself, so the receiver tells the actions apart by that view's id.
     */
    public static interface OnItemClickListener {
        void onItemClick(View v, NodeModel<MindNoteBean> node);
    }

    private OnItemClickListener listener;

    public void setOnItemListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public BaseLine onDrawLine(DrawInfo drawInfo) {
        return null;
    }

    /**
     * Inflates with attachToRoot false so the parent supplies layout params without adding the
     * view, and ties the new holder to its node.
     */
    @Override
    public TreeViewHolder<MindNoteBean> onCreateViewHolder(ViewGroup viewGroup, NodeModel<MindNoteBean> model) {
        View nodeBinding = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.node_btn_layout3, viewGroup, false);
        return new MindHolder<MindNoteBean>(nodeBinding, model);
    }

    @Override
    public void onBindViewHolder(TreeViewHolder<MindNoteBean> treeViewHolder) {
        MindHolder myHolder = (MindHolder) treeViewHolder;
        NodeModel<MindNoteBean> node = treeViewHolder.getNode();

        MindNoteBean item = node.value;
        // Grade 2 gives the yellow icon and 3 the red one; any other value, including 0 or 1,
        // gives the black one.
        if (item.getGrade() == 2) {
            myHolder.ivNodeGrade.setImageResource(R.drawable.ic_warning_yellow_24dp);
        } else if (item.getGrade() == 3) {
            myHolder.ivNodeGrade.setImageResource(R.drawable.ic_warning_red_24dp);
        } else {
            myHolder.ivNodeGrade.setImageResource(R.drawable.ic_warning_black_24dp);
        }
        // An empty or null imgPath shows the text title; otherwise the image replaces it.
        // INVISIBLE keeps the hidden view's space, so the item size does not change between the
        // two modes.
        if (TextUtils.isEmpty(item.imgPath)) {
            myHolder.ivNodeTitle.setVisibility(View.INVISIBLE);
            myHolder.tvTitle.setVisibility(View.VISIBLE);
            myHolder.tvTitle.setText(item.title);
        } else {
            myHolder.tvTitle.setVisibility(View.INVISIBLE);
            myHolder.ivNodeTitle.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(item.imgPath)
                    .centerCrop()
                    .into(myHolder.ivNodeTitle);
        }
        // Concatenating with an empty string turns the count into text; passing the int directly
        // to setText would be read as a string resource id.
        myHolder.tvMsg.setText(item.msgCount + "");
        // The listener field is read when the click happens, not when binding, so a listener set
        // after binding still receives clicks; with none set, clicks do nothing.
        myHolder.ivNodeTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, node);
                }
            }
        });
        myHolder.ivNodeClock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, node);
                }
            }
        });

        myHolder.ivNodeGrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, node);
                }
            }
        });

        myHolder.ivInsert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, node);
                }
            }
        });

        myHolder.ivAddBro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, node);
                }
            }
        });

        myHolder.ivAddSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, node);
                }
            }
        });

        myHolder.ivDelNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, node);
                }
            }
        });
        myHolder.tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, node);
                }
            }
        });
        myHolder.tvMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, node);
                }
            }
        });

        // The root gets no delete, sibling or insert buttons. The else branch sets them visible
        // explicitly so the visibility always matches whether the node is the root when it is
        // bound.
        if (getTreeModel().getRootNode() == node) {
            myHolder.ivDelNote.setVisibility(View.GONE);
            myHolder.ivAddBro.setVisibility(View.GONE);
            myHolder.ivInsert.setVisibility(View.GONE);
        } else {
            myHolder.ivAddBro.setVisibility(View.VISIBLE);
            myHolder.ivDelNote.setVisibility(View.VISIBLE);
            myHolder.ivInsert.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns every node in depth-first preorder as a MapCacheBean holding one-level copies of its
     * parent and children. As a side effect it rewrites deep on every node of the tree.
     */
    public List<MapCacheBean> getAllNote() {
        List<NodeModel<MindNoteBean>> resultList = new ArrayList<>();
        Stack<NodeModel<MindNoteBean>> stack = new Stack<>();

        NodeModel<MindNoteBean> rootNode = getTreeModel().getRootNode();
        stack.add(rootNode);
        while (!stack.isEmpty()) {
            /* 弹出数据 */
            NodeModel<MindNoteBean> cur = stack.pop();
            NodeModel<MindNoteBean> parentNode = cur.getParentNode();

            /* 计算节点的deep值 */
            cur.deep = 0;
            // The root keeps deep 0. A later sibling starts where the previous one ended: previous
            // deep plus its leafCount, or plus 1 if that is 0. Example: parent deep 2, first child
            // with leafCount 3 gets 2, second child gets 2 + 3 = 5; if the first child had
            // leafCount 0, the second would get 3.
            if (parentNode != null) {
                // indexOf matches by equals, so the lookup finds the first sibling equal to cur.
                int indexOfCur = parentNode.childNodes.indexOf(cur);
                if (indexOfCur > 0) {
                    /* 一定将上一次结果进行求值 */
                    NodeModel<MindNoteBean> prePeer = parentNode.childNodes.get(indexOfCur - 1);
                    // The previous sibling's deep is already current in this pass because children
                    // are pushed in reverse, so a sibling and its whole subtree are popped before
                    // the next sibling.
                    cur.deep += prePeer.deep;
                    cur.deep += prePeer.leafCount == 0 ? 1 : prePeer.leafCount;
                } else {
                    /* 当为第一个结点的时候 */
                    cur.deep = parentNode.deep;
                }
            }
            resultList.add(cur);

            /* 继续压入叶子结点 */
            LinkedList<NodeModel<MindNoteBean>> childNodes = cur.getChildNodes();
            for (int i = childNodes.size()-1; i >=0 ; i--) {
                stack.add(childNodes.get(i));
            }
        }

        // The second pass wraps each node; nested beans get only value and leafCount, so the
        // copies stay one level deep instead of repeating the whole tree.
        List<MapCacheBean> cacheList = new ArrayList<>();
        for (int i = 0; i < resultList.size(); i++) {
            MapCacheBean cacheBean = new MapCacheBean();
            cacheBean.setLeafCount(resultList.get(i).leafCount);
            cacheBean.setValue(resultList.get(i).value);

            NodeModel<MindNoteBean> parentNote = resultList.get(i).getParentNode();
            /* 获取父节点 */
            if (parentNote != null) {
                // The parent copy has no parent and null children; a root node has no parent copy
                // at all.
                MapCacheBean tmpParentNode = new MapCacheBean();
                tmpParentNode.setLeafCount(parentNote.leafCount);
                tmpParentNode.setValue(parentNote.value);
                tmpParentNode.setChildNodes(null);
                cacheBean.setParentNote(tmpParentNode);
            }

            /* 获取自身节点 */
            MapCacheBean selfNote = new MapCacheBean();
            selfNote.setLeafCount(resultList.get(i).leafCount);
            selfNote.setValue(resultList.get(i).value);

            LinkedList<MapCacheBean> childCache = new LinkedList<>();
            LinkedList<NodeModel<MindNoteBean>> childs = resultList.get(i).getChildNodes();
            for (int c = 0; c < childs.size(); c++) {
                NodeModel<MindNoteBean> child = childs.get(c);
                // Null children are skipped, so the cached child list can be shorter than the
                // node's own list.
                if (child != null) {
                    MapCacheBean tmpChildNode = new MapCacheBean();
                    tmpChildNode.setValue(child.getValue());
                    tmpChildNode.setLeafCount(child.getLeafCount());
                    tmpChildNode.setParentNote(selfNote);
                    tmpChildNode.setChildNodes(null);
                    childCache.add(tmpChildNode);
                }
            }
            // The child list is always set, empty for a leaf, which isSingleNode relies on when it
            // calls size().
            cacheBean.setChildNodes(childCache);
            cacheList.add(cacheBean);
        }
        return cacheList;
    }

    /**
     * Returns the value of the first node in preorder whose noteId equals nodeId, or null if none
     * does. A nodeId of 0 never matches, so it always yields null. Nodes visited before a match
     * also get deep recomputed.
     */
    public MindNoteBean getNoteValue(long nodeId) {
        Stack<NodeModel<MindNoteBean>> stack = new Stack<>();

        NodeModel<MindNoteBean> rootNode = getTreeModel().getRootNode();
        stack.add(rootNode);
        while (!stack.isEmpty()) {
            /* 弹出数据 */
            NodeModel<MindNoteBean> cur = stack.pop();
            // Same deep calculation as getAllNote, with the same dependence on reverse-order
            // pushing.
            NodeModel<MindNoteBean> parentNode = cur.getParentNode();

            /* 计算节点的deep值 */
            cur.deep = 0;
            if (parentNode != null) {
                int indexOfCur = parentNode.childNodes.indexOf(cur);
                if (indexOfCur > 0) {
                    /* 一定将上一次结果进行求值 */
                    NodeModel<MindNoteBean> prePeer = parentNode.childNodes.get(indexOfCur - 1);
                    cur.deep += prePeer.deep;
                    cur.deep += prePeer.leafCount == 0 ? 1 : prePeer.leafCount;
                } else {
                    /* 当为第一个结点的时候 */
                    cur.deep = parentNode.deep;
                }
            }

            // Reads cur.value.noteId, so every visited node must carry a non-null value.
            if (nodeId != 0 && nodeId == cur.value.noteId) {
                return cur.getValue();
            }

            /* 继续压入叶子结点 */
            LinkedList<NodeModel<MindNoteBean>> childNodes = cur.getChildNodes();
            for (int i = childNodes.size()-1; i >=0 ; i--) {
                stack.add(childNodes.get(i));
            }
        }
        return null;
    }

    /**
     * True when no node has more than one child, meaning the tree is a single chain from the root;
     * a lone root also gives true. Each call builds the full cache list first.
     */
    public boolean isSingleNode(){
        List<MapCacheBean> allNote = getAllNote();
        for (int i = 0; i < allNote.size(); i++) {
            if (allNote.get(i).getChildNodes().size() > 1){
                return false;
            }
        }
        return true;
    }
}

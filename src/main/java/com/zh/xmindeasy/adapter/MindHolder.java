/*
 * Holds the views of one mind-map node item, looked up by id once in the constructor so binding
 * code can use them as public fields. MindTreeAdapter fills the title, message and grade views and
 * puts a click handler on each of them.
 */
package com.zh.xmindeasy.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvalin.treeview.adapter.TreeViewHolder;
import com.dorvalin.treeview.model.NodeModel;
import com.zh.xmindeasy.R;

public class MindHolder<T> extends TreeViewHolder {

    /**
     * note title
     */
    public TextView tvTitle;
    public ImageView ivNodeClock;
    public ImageView ivNodeGrade;

    public ImageView ivNodeJump;
    public ImageView ivNodeDraw;
    public TextView tvMsg;

    /**
     * Together with ivInsert, MindTreeAdapter hides these on the root node and shows them on every
     * other node.
     */
    public ImageView ivAddBro;
    public ImageView ivAddSub;
    public ImageView ivDelNote;

    public ImageView ivNodeTitle;
    public ImageView ivInsert;

    /**
     * findViewById returns null for an id not in the inflated layout, so the layout must contain
     * every one of these ids.
     */
    public MindHolder(View itemView, NodeModel mNode) {
        super(itemView, mNode);
        tvTitle = itemView.findViewById(R.id.tv_note_title);
        tvMsg = itemView.findViewById(R.id.tv_note_msg);
        ivNodeClock = itemView.findViewById(R.id.iv_note_clock);
        ivNodeGrade = itemView.findViewById(R.id.iv_note_grade);
        ivNodeJump = itemView.findViewById(R.id.iv_note_jump);
        ivNodeDraw = itemView.findViewById(R.id.iv_note_draw);
        ivAddBro = itemView.findViewById(R.id.iv_add_bro_note);
        ivAddSub = itemView.findViewById(R.id.iv_add_sub_note);
        ivDelNote = itemView.findViewById(R.id.iv_del_note);
        ivNodeTitle = itemView.findViewById(R.id.iv_note_title);
        ivInsert = itemView.findViewById(R.id.iv_note_insert);
    }
}

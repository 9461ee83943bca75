package com.zh.xmindeasy.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvalin.treeview.adapter.TreeViewHolder;
import com.dorvalin.treeview.model.NodeModel;
import com.zh.xmindeasy.R;

/**
 * Holds the child views of one inflated node item so binding does not search the view tree again.
 */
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

    public ImageView ivAddBro;
    public ImageView ivAddSub;
    public ImageView ivDelNote;

    public ImageView ivNodeTitle;
    public ImageView ivInsert;

    /**
     * Each lookup runs once per holder; a field stays null if the inflated layout has no view with
     * that id, since findViewById returns null then.
     */
    public MindHolder(View itemView, NodeModel mNode) {
        super(itemView, mNode);
        tvTitle = (TextView) itemView.findViewById(R.id.tv_note_title);
        tvMsg = (TextView) itemView.findViewById(R.id.tv_note_msg);
        ivNodeClock = (ImageView) itemView.findViewById(R.id.iv_note_clock);
        ivNodeGrade = (ImageView) itemView.findViewById(R.id.iv_note_grade);
        ivNodeJump = (ImageView) itemView.findViewById(R.id.iv_note_jump);
        ivNodeDraw = (ImageView) itemView.findViewById(R.id.iv_note_draw);
        ivAddBro = (ImageView) itemView.findViewById(R.id.iv_add_bro_note);
        ivAddSub = (ImageView) itemView.findViewById(R.id.iv_add_sub_note);
        ivDelNote = (ImageView) itemView.findViewById(R.id.iv_del_note);
        ivNodeTitle = (ImageView) itemView.findViewById(R.id.iv_note_title);
        ivInsert = (ImageView) itemView.findViewById(R.id.iv_note_insert);
    }
}

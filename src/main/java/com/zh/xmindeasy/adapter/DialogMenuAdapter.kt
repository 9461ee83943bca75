/*
 * Binds each menu entry's des text into its row; the data is copied into the adapter's own mutable
 * list, so later changes to the caller's list don't reach it.
 */
package com.zh.xmindeasy.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zh.xmindeasy.R
import com.zh.xmindeasy.bean.DialogMenuBean

/** Menu entries, each showing its des in tvDes. */
class DialogMenuAdapter(layoutResId: Int, data: List<DialogMenuBean>) :
    BaseQuickAdapter<DialogMenuBean, BaseViewHolder>(layoutResId, data.toMutableList()) {

    override fun convert(holder: BaseViewHolder, item: DialogMenuBean) {
        holder.setText(R.id.tvDes, item.des)
    }
}

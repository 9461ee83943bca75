/*
 * Binds note rows, loads each picture with Glide, and reports taps on the picture, the text and
 * the edit icon as child clicks.
 */
package com.zh.xmindeasy.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zh.xmindeasy.R
import com.zh.xmindeasy.bean.ExContentBean

/**
 * A node's notes: a picture and its description each. Works on the caller's own list, so drags,
 * swipes and additions change that list. Payload 8 rebinds the description only.
 */
class ExListAdapter(layoutResId: Int, data: MutableList<ExContentBean>) :
    BaseQuickAdapter<ExContentBean, BaseViewHolder>(layoutResId, data), DraggableModule {

    init {
        addChildClickViewIds(R.id.iv, R.id.tvDes, R.id.ivEdit)
    }

    override fun convert(holder: BaseViewHolder, item: ExContentBean) {
        val iv = holder.getView<ImageView>(R.id.iv)
        // imgUrl wins; saveUrl is used when imgUrl is null or empty.
        Glide.with(iv).load(if (item.imgUrl.isNullOrEmpty()) item.saveUrl else item.imgUrl).into(iv)
        bindDes(holder, item)
    }

    override fun convert(holder: BaseViewHolder, item: ExContentBean, payloads: List<Any>) {
        // A payload list without 8 falls back to a full bind, picture included.
        if (payloads.contains(8)) bindDes(holder, item) else convert(holder, item)
    }

    private fun bindDes(holder: BaseViewHolder, item: ExContentBean) {
        // A fixed prompt replaces a null or empty content.
        holder.setText(R.id.tvDes, if (item.content.isNullOrEmpty()) "点击添加说明" else item.content)
    }
}

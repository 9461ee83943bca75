/*
 * Keeps two lists: the displayed list, a copy that filtering replaces, and allMinds, which addData
 * and removeAt update alongside it.
 */
package com.zh.xmindeasy.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zh.xmindeasy.R
import com.zh.xmindeasy.bean.MindCaseBean
import java.io.File

/**
 * Map cards: the title, and the thumb picture when thumb is an existing file, else the thumb text
 * (or the title) as a cover. The full list is kept aside so [filtering] can widen again and
 * saves store every map.
 */
class XmindListAdapter(layoutResId: Int, data: List<MindCaseBean>) :
    BaseQuickAdapter<MindCaseBean, BaseViewHolder>(layoutResId, data.toMutableList()) {

    val allMinds = ArrayList(data)

    init {
        addChildClickViewIds(R.id.ivPic, R.id.tvTitle, R.id.tvCover, R.id.ivMore)
    }

    override fun convert(holder: BaseViewHolder, item: MindCaseBean) {
        holder.setText(R.id.tvTitle, item.title)
        val ivPic = holder.getView<ImageView>(R.id.ivPic)
        val thumb = item.thumb
        if (thumb != null && File(thumb).isFile) {
            holder.setGone(R.id.tvCover, true)
            Glide.with(ivPic).load(File(thumb)).into(ivPic)
        } else {
            // Clears any earlier Glide load and image, since the holder may be reused from a row
            // that showed a picture.
            Glide.with(ivPic).clear(ivPic)
            ivPic.setImageDrawable(null)
            holder.setGone(R.id.tvCover, false)
            holder.setText(R.id.tvCover, thumb ?: item.title)
        }
    }

    override fun addData(data: MindCaseBean) {
        allMinds.add(data)
        super.addData(data)
    }

    override fun removeAt(position: Int) {
        // The item is looked up before super removes it, while the position still points to it;
        // allMinds drops the first equal element.
        allMinds.remove(getItem(position))
        super.removeAt(position)
    }

    /** Shows the maps whose title contains text; an empty text shows them all. */
    fun filtering(text: String) {
        // The match is a case-sensitive contains, and a null title matches only the empty text;
        // allMinds is untouched, so a wider text shows more maps again.
        setList(allMinds.filter { text.isEmpty() || it.title?.contains(text) == true })
    }
}

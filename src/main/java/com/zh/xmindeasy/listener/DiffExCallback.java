/*
 * Tells DiffUtil that ExContentBean entries are the same item when their saveUrl matches, and
 * whether their content changed; it offers no payload, so changed items are rebound whole.
 */
package com.zh.xmindeasy.listener;

import androidx.recyclerview.widget.DiffUtil;

import com.zh.xmindeasy.bean.ExContentBean;

import java.util.Objects;

public class DiffExCallback extends DiffUtil.ItemCallback<ExContentBean> {

    @Override
    public boolean areItemsTheSame(ExContentBean oldItem, ExContentBean newItem) {
        return Objects.equals(oldItem.getSaveUrl(), newItem.getSaveUrl());
    }

    @Override
    public boolean areContentsTheSame(ExContentBean oldItem, ExContentBean newItem) {
        // Throws NullPointerException if the old item's content is null.
        return oldItem.getContent().equals(newItem.getContent());
    }

    @Override
    public Object getChangePayload(ExContentBean oldItem, ExContentBean newItem) {
        return null;
    }
}

package com.zh.xmindeasy.listener;

public interface ItemClickCallback {
    /**
     * Passes the clicked position together with that item's save URL and content.
     */
    void onItemClick(int position,String saveUrl,String content);
}

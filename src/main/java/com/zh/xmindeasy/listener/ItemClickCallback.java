package com.zh.xmindeasy.listener;

public interface ItemClickCallback {
    /**
     * Passes the position the menu was opened for, together with the chosen entry's des and tag.
     */
    void onItemClick(int position,String des,String tag);
}

/*
 * Notifies implementers that the page has changed.
 */
package com.zh.xmindeasy.listener;

/**
 * 分页
 */
public interface PageListener {
    /**
     * Interface fields are implicitly final, so this stays 0.
     */
    public static int mCurPage = 0;

    public void onPageChange();
}

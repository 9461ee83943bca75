/*
 * Single-method callback that hands a string result to its implementer.
 */
package com.zh.xmindeasy.listener;

/**
 * 结果回调
 */
public interface ResultCallback {

    public void dialogCallback(String string);

}

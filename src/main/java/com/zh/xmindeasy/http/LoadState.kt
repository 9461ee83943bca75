/*
 * Sealed set of four load states, each carrying a message; only LoadFail requires one.
 */
package com.zh.xmindeasy.http

sealed class LoadState(val msg: String) {
    class Loading(msg: String = "") : LoadState(msg)
    class LoadSuc(msg: String = "") : LoadState(msg)
    class LoadFail(msg: String) : LoadState(msg)
    class LoadRefresh(msg: String = "") : LoadState(msg)
}

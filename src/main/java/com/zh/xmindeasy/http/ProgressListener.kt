/*
 * Callback receiving the progress amount and the total as Longs.
 */
package com.zh.xmindeasy.http

interface ProgressListener {
    fun onProgress(progress: Long, total: Long)
}

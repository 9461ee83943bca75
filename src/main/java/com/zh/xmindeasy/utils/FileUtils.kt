/*
 * Copies one file over another, making the target's folders first.
 */
package com.zh.xmindeasy.utils

import java.io.File

object FileUtils {
    /** Copies source over dest, creating dest's parent folders. */
    fun copyFile(source: File, dest: File) {
        dest.parentFile?.mkdirs()
        source.copyTo(dest, true)
    }
}

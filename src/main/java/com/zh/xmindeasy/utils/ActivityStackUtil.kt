/*
 * Keeps open activities in a list in the order they were added, so the last entry is the top
 * screen and lookups search from the newest.
 */
package com.zh.xmindeasy.utils

import android.app.Activity

/** The open screens, oldest first (BaseAty adds itself in onCreate and removes itself in onDestroy). */
object ActivityStackUtil {
    private val stack = mutableListOf<Activity>()

    @JvmStatic
    fun add(aty: Activity) {
        stack.add(aty)
    }

    @JvmStatic
    fun del(aty: Activity) {
        stack.remove(aty)
    }

    /** Finishes every open screen and empties the list. */
    @JvmStatic
    fun clearAll() {
        // Iterates a copy, so a del reached from a finish call can't change the list under the
        // loop. The clear then leaves nothing for later del calls to remove.
        stack.toList().forEach { it.finish() }
        stack.clear()
    }

    /** The top screen, or null. */
    @JvmStatic
    fun getCurAty(): Activity? = stack.lastOrNull()

    /** The open screen of that class, or null. */
    @JvmStatic
    fun findAty(clazz: Class<*>): Activity? = stack.lastOrNull { it.javaClass == clazz }
}

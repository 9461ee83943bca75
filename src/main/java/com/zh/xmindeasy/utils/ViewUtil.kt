/*
 * Finds a view by id in an Activity or under a root view and casts it, unchecked, to the caller's
 * type T.
 */
package com.zh.xmindeasy.utils

import android.app.Activity
import android.view.View

object ViewUtil {
    fun <T : View> f(context: Activity, id: Int): T {
        return context.findViewById<View>(id) as T
    }

    fun <T : View> f(rootView: View, id: Int): T {
        return rootView.findViewById<View>(id) as T
    }
}

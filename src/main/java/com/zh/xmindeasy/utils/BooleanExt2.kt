/*
 * Mirror chain with otherwise first: false runs its block at once and carries the result; true
 * defers to yes's block.
 */
package com.zh.xmindeasy.utils

sealed class BooleanExt2<out T>

fun <T> Boolean.otherwise(block: () -> T?): BooleanExt2<T?> {
    return when {
        this -> Yes
        else -> TransferData2(block())
    }
}


fun <T> BooleanExt2<T>.yes(block: () -> T?): T? {
    return when (this) {
        is Yes -> block()
        is TransferData2 -> data
    }
}

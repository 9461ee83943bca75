/*
 * Chains yes then otherwise on a Boolean: true keeps the yes block's result; false returns
 * Otherwise, so otherwise's block runs.
 */
package com.zh.xmindeasy.utils

sealed class BooleanExt1<out T>

fun <T> Boolean.yes(block: () -> T?): BooleanExt1<T?> {
    return when {
        this -> TransferData1(block())
        else -> Otherwise
    }
}

fun <T> BooleanExt1<T>.otherwise(block: () -> T?): T? {
    return when (this) {
        is TransferData1 -> data
        is Otherwise -> block()
    }
}

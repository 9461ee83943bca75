package com.zh.xmindeasy.utils

/**
 * Result of Boolean.otherwise: Yes when true, else TransferData2 holding that value.
 */
sealed class BooleanExt2<out T>

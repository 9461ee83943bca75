package com.zh.xmindeasy.utils

/**
 * Result of Boolean.yes: either TransferData1 holding the yes value, or Otherwise.
 */
sealed class BooleanExt1<out T>

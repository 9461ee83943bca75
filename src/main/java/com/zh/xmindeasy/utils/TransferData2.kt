/*
 * Wraps a value of type T as a BooleanExt2 carrying that data.
 */
package com.zh.xmindeasy.utils

class TransferData2<T>(val data: T) : BooleanExt2<T>()

/*
 * Wraps a value of type T as a BooleanExt1 carrying that data.
 */
package com.zh.xmindeasy.utils

class TransferData1<T>(val data: T) : BooleanExt1<T>()

/*
 * Typed Nothing so this single object fits every BooleanExt1<T> false branch.
 */
package com.zh.xmindeasy.utils

object Otherwise : BooleanExt1<Nothing>()

/*
 * One shared BooleanExt2 instance of type Nothing, carrying no data value.
 */
package com.zh.xmindeasy.utils

object Yes : BooleanExt2<Nothing>()

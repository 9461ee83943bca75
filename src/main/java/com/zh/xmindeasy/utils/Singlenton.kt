/*
 * Lazy holder singleton: the instance is built on first getInstance, and value is a plain mutable
 * slot on it.
 */
package com.zh.xmindeasy.utils

import com.zh.xmindeasy.global.GlobalCode

class Singlenton private constructor(){
    fun print(){
        GlobalCode.printLog("single_print()")
    }

    var value:Singlenton?=null
        get() = field
        set(value) {field = value}

    companion object Factory{

        private object Holder{
            val INSTASCE = Singlenton()
        }

        @JvmStatic
        fun getInstance():Singlenton{
            return Holder.INSTASCE
        }
    }
}

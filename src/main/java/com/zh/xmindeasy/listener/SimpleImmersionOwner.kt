/*
 * Contract for owners that set up an immersion bar and report whether it is enabled.
 */
package com.zh.xmindeasy.listener

interface SimpleImmersionOwner {
    fun initImmersionBar()
    fun immersionBarEnabled(): Boolean
}

/*
 * Copies a file in the background through FileUtils, but only when the source exists; a missing
 * source returns at once without launching any work.
 */
package com.zh.xmindeasy.ui.mvvm

import com.zh.xmindeasy.base.BaseVM
import com.zh.xmindeasy.utils.FileUtils

import java.io.File

class ExListVm : BaseVM() {

    fun copyFile(sourceFile: File, desFile: File) {
        if(!sourceFile.exists()) {
            return
        }
        launchQuiet {
            FileUtils.copyFile(sourceFile, desFile)
        }
    }
}

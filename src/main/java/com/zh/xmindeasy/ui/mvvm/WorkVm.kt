/*
 * Declares WorkVm, a view model with no members beyond BaseVM's.
 */
package com.zh.xmindeasy.ui.mvvm

import com.zh.xmindeasy.base.BaseVM

class WorkVm : BaseVM() {
}

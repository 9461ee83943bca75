/*
 * Gives an application-scoped view model that receives the Application and defines a with an empty
 * body.
 */
package com.zh.xmindeasy.ui.mvvm

import android.app.Application

import androidx.lifecycle.AndroidViewModel

class GlobalVm(application: Application)  : AndroidViewModel(application) {

    fun a() {

    }
}

/*
 * Resumes or abandons the MainActivity permission request after onDeclarePermission. proceed asks
 * the system with code 1, which matches REQUEST_STARTREADDEV, and cancel calls
 * onStoragePermissionDenied.
 */
package com.zh.xmindeasy.ui.aty

import androidx.core.app.ActivityCompat
import java.lang.ref.WeakReference
import permissions.dispatcher.PermissionRequest

internal class MainActivityStartReadDevPermissionRequest(target: MainActivity) : PermissionRequest {
    /**
     * Held weakly so a pending request does not keep the activity alive; both methods do nothing
     * once it has been collected.
     */
    private val weakTarget: WeakReference<MainActivity> = WeakReference<MainActivity>(target)

    override fun proceed() {
        val target: MainActivity = this@MainActivityStartReadDevPermissionRequest.weakTarget.get() ?: return
        ActivityCompat.requestPermissions(target, PERMISSION_STARTREADDEV, 1)
    }

    override fun cancel() {
        val target: MainActivity = this@MainActivityStartReadDevPermissionRequest.weakTarget.get() ?: return
        target.onStoragePermissionDenied()
    }
}

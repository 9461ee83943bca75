/*
 * Rationale request that holds ExListAty weakly. proceed asks again for the read-dev permissions
 * and cancel reports a storage denial; both do nothing once the activity is gone.
 */
package com.zh.xmindeasy.ui.aty

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionRequest
import java.lang.ref.WeakReference

internal class ExListAtyStartReadDevPermissionRequest(
    target: ExListAty
) : PermissionRequest {
    private val weakTarget = WeakReference<ExListAty>(target)

    override fun proceed() {
        weakTarget.get()?.apply {
            // 0 is the dispatcher's read-dev request code
            ActivityCompat.requestPermissions(this, PERMISSION_STARTREADDEV, 0)
        }
    }

    override fun cancel() {
        weakTarget.get()?.onStoragePermissionDenied()
    }

}

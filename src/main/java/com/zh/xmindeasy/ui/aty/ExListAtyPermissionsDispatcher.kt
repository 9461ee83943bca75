/*
 * Permission gate for ExListAty.startReadDev, which needs camera and both storage permissions. If
 * all are held, startReadDev runs at once. If a rationale should be shown, control goes to
 * onDeclarePermission with a request object; otherwise the system is asked directly. The activity
 * must forward its grant results to onRequestPermissionsResult to finish the flow, which runs
 * startReadDev or one of two denial callbacks.
 */
@file:JvmName("ExListAtyPermissionsDispatcher")

package com.zh.xmindeasy.ui.aty

import android.Manifest
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

private const val REQUEST_STARTREADDEV = 0

internal val PERMISSION_STARTREADDEV = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

fun ExListAty.startReadDevWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_STARTREADDEV)) {
        startReadDev()
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_STARTREADDEV)) {
        onDeclarePermission(ExListAtyStartReadDevPermissionRequest(this))
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_STARTREADDEV, REQUEST_STARTREADDEV)
    }
}

fun ExListAty.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_STARTREADDEV -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                startReadDev()
            } else {
                // When no rationale is shown after a denial, the user is treated as having chosen
                // not to be asked again.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_STARTREADDEV)) {
                    onPermissionAskAgain()
                } else {
                    onStoragePermissionDenied()
                }
             }
        }
    }
}

/*
 * Runs startReadDev on MainActivity only once PERMISSION_STARTREADDEV is granted.
 * startReadDevWithPermissionCheck either runs it, defers to onDeclarePermission, or asks the
 * system, and onRequestPermissionsResult finishes the flow.
 */
package com.zh.xmindeasy.ui.aty

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

/**
 * MainActivityStartReadDevPermissionRequest also passes the literal 1 as its request code.
 */
private const val REQUEST_STARTREADDEV = 1


fun MainActivity.startReadDevWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_STARTREADDEV)) {
        startReadDev()
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_STARTREADDEV)) {
        onDeclarePermission(MainActivityStartReadDevPermissionRequest(this))
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_STARTREADDEV, REQUEST_STARTREADDEV)
    }
}

fun MainActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) = when (requestCode) {
    REQUEST_STARTREADDEV -> {
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            startReadDev()
        } else { if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_STARTREADDEV)) {
            onPermissionAskAgain()
        }
            else {
                onStoragePermissionDenied()
            }
        }
    }
    else -> {
    }
}

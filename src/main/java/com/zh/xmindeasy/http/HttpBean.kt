/*
 * Returns the BaseResp data; a code other than 200 is first passed to GlobalCode.printLog.
 */
package com.zh.xmindeasy.http

import com.zh.xmindeasy.global.GlobalCode

public fun <T> BaseResp<T>.dataConvert(): T {
    if (this.code == 200) {
        return data
    } else {
        GlobalCode.printLog("err_code=${code}")
    }

    return this.data
}

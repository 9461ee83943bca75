/*
 * Sends phone-login and SMS-code requests inside launchSub and publishes each parsed response
 * through loginObs or smsObs. Both methods build a plain string map, pass it through
 * GlobalCode.encryArgs, and post the result with RetrofitFactory. postValue is used because the
 * work may run off the main thread, and observers then receive the value on the main thread.
 */
package com.zh.xmindeasy.ui.mvvm

import androidx.lifecycle.MutableLiveData

import com.zh.xmindeasy.base.BaseVM
import com.zh.xmindeasy.bean.HttpResponse
import com.zh.xmindeasy.bean.LoginResponse
import com.zh.xmindeasy.global.GlobalCode
import com.zh.xmindeasy.http.RetrofitFactory
import com.zh.xmindeasy.utils.GetMacUtil

class LoginVm : BaseVM() {

    val loginObs = MutableLiveData<LoginResponse>()
    val smsObs = MutableLiveData<HttpResponse>()


    fun doLogin(phone: String, code: String) {
        launchSub {
            // Demo account: answer with a fixed login result without calling the server
            if("10000000000" == phone  && "123456" == code) {

                val data = LoginResponse("token123", 10, "token123")
                loginObs.postValue(data)
                return@launchSub
            }

            // TOKEN is emptied before encryArgs builds the map, so no earlier session's token is
            // still set during the login request.
            GlobalCode.TOKEN = ""
            val params = mutableMapOf<String, String>()
            params["phone"] = phone
            params["verification_code"] = code
            val mac = GetMacUtil.getFormatMac()

            params["mac"] = mac
            // loginTime is the current epoch time in milliseconds, sent as a decimal string.
            params["loginTime"] = System.currentTimeMillis().toString()
            val map = GlobalCode.encryArgs(params)

            val data = RetrofitFactory.doPostResponse("http://203.0.113.1:8082/user/login", map, LoginResponse::class.java)
            // The response is posted exactly as doPostResponse returns it, so observers must
            // handle whatever that yields for a failed call.
            loginObs.postValue(data)
        }
    }

    fun doSms(phone: String) {
        launchSub {
            val params = mutableMapOf<String, String>()
            params["phone"] = phone
            // The type is fixed to LOGIN, so this method only requests login codes.
            params["type"] = "LOGIN"
            val map = GlobalCode.encryArgs(params)

            val data = RetrofitFactory.doPostResponse("http://203.0.113.1:8082/user/sendsms", map, HttpResponse::class.java)
            smsObs.postValue(data)
        }
    }
}

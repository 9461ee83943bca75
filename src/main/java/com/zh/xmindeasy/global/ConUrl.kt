/*
 * Supplies server addresses and sample data: request URLs are HOST_IP plus a path, getFullPic
 * returns a random image address, and the mock methods build fixed MindCaseBean and ExContentBean
 * lists for use without a server.
 */
package com.zh.xmindeasy.global

import com.zh.xmindeasy.bean.ExContentBean
import com.zh.xmindeasy.bean.MindCaseBean
import com.zh.xmindeasy.utils.UIhelper
import java.util.Random

object ConUrl{

    const val HOST_IP = "http://203.0.113.10:8082"

    const val URL_TEXT = "http://sales.example/padsales/UserLogin.ashx?AppName=cateringSalesPadFast&Plateform=PAD&Version=1.2.1&UserID=1000&DeviceCode=DEVICE_CODE_PLACEHOLDER&usernb=1000&password=PASSWORD_PLACEHOLDER"

    /**
     * These are templates of a const, so all four URLs follow HOST_IP.
     */
    const val url_sms = "$HOST_IP/user/sendsms"
    const val url_login = "$HOST_IP/user/login"
    const val url_refresh = "$HOST_IP/user/info"
    const val url_logout = "$HOST_IP/user/logout"

    /**
     * 随机返回一张图片地址：0.jpg--39.jpg
     */
    fun getFullPic():String{
        val random = Random()
        // nextInt(40) returns 0 to 39, so a draw of 7 ends the address in 7.jpg.
        return "http://203.0.113.20/ImmersionBar/"+ random.nextInt(40)+ ".jpg"
    }



    fun getMockMain(): MutableList<MindCaseBean> {
        val mutableListOf = mutableListOf<MindCaseBean>()
        (1L..5L).forEach {
            mutableListOf.add(
                MindCaseBean(
                    it,
                    System.currentTimeMillis(),
                    System.currentTimeMillis(),
                    null,
                    "title$it",
                    UIhelper.getFirstChar(),
                    null,
                    it,
                    null,
                    false,
                    null,0
                )
            )
        }
        GlobalCode.printLog("mock=$mutableListOf")
        return mutableListOf
    }

    fun getMockEx(): MutableList<ExContentBean> {
        // These entries have ids 0 to 3, and only the last entry has 1 as its final argument.
        return mutableListOf(
                ExContentBean(0.toString(),"3e",System.currentTimeMillis().toString(),"","",0),
                ExContentBean(1.toString(),"3e",System.currentTimeMillis().toString(),"","",0),
                ExContentBean(2.toString(),"3e",System.currentTimeMillis().toString(),"","",0),
                ExContentBean(3.toString(),"3e",System.currentTimeMillis().toString(),"","",1)
        )
    }
}

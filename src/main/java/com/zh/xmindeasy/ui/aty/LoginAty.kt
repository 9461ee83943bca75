/*
 * Login screen that signs a user in with a phone number and an SMS code. Setup fills in the phone
 * saved last time, stores the device MAC and connects the login and SMS taps to LoginVm. Results
 * come back through the view model's observables. A successful login stores the token, user id and
 * time, then moves on to MainActivity. Sending a code also starts a countdown coroutine that
 * blocks the SMS button until it ends, and onDestroy cancels it.
 */
package com.zh.xmindeasy.ui.aty

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.material.appbar.MaterialToolbar
import com.zh.xmindeasy.R
import com.zh.xmindeasy.base.BaseAty
import com.zh.xmindeasy.global.AppConfig
import com.zh.xmindeasy.global.GlobalCode
import com.zh.xmindeasy.ui.mvvm.LoginVm
import com.zh.xmindeasy.utils.ActivityStackUtil
import com.zh.xmindeasy.utils.GetMacUtil
import com.zh.xmindeasy.utils.KeyboardUtils
import com.zh.xmindeasy.utils.MMKVUtil
import com.zh.xmindeasy.utils.ToastUtil
import com.zh.xmindeasy.utils.UIhelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class LoginAty:BaseAty<LoginVm>() {
    /** The SMS countdown, cancelled when this screen is destroyed. */
    private var countdown: Job? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_login_aty
    }

    override fun initAty() {
        //标题设置
        titleBar = findViewById<MaterialToolbar>(R.id.mainToolbar)
        titleBar?.setNavigationOnClickListener { finish() }
        // Filled from the number saved by sendCode or doLogin, so a returning user only types the
        // code.
        val phone = MMKVUtil.getStr(AppConfig.DATA_USER_PHONE)
        if (!phone.isNullOrEmpty()) {
            findViewById<EditText>(R.id.etPhone).setText(phone)
        }
        //点击事件
        with(UIhelper) {
            findViewById<Button>(R.id.btnLogin).clickFilter {
                doLogin()
            }
            findViewById<TextView>(R.id.tv_sms).clickFilter {
                sendCode()
            }
        }

        //获取mac
        val mac = GetMacUtil.getFormatMac()
        // Written on every setup, so it holds whatever value GetMacUtil returns on this launch.
        MMKVUtil.addStr(AppConfig.DATA_DEVICE_MAC, mac)

        //订阅观察者
        mViewModel.loginObs.observe(this) {
            // Null emissions are ignored. The global token is set and every value is stored before
            // switching screens, so MainActivity can read them.
            it?.let {
                MMKVUtil.addLong(AppConfig.DATA_USED_TIME, System.currentTimeMillis())
                //对全局变量做赋值工作
                GlobalCode.TOKEN = it.access_token
                MMKVUtil.addStr(AppConfig.DATA_APP_TOKEN, it.access_token)
                MMKVUtil.addInteger(AppConfig.DATA_USER_ID, it.user_id)
                UIhelper.switch2Aty(curAty, MainActivity::class.java)
                finish()
            }
        }
        mViewModel.smsObs.observe(this) {
            it?.let {
                GlobalCode.printLog("sms=$it")
            }
        }
    }

    private fun sendCode() {
        val phone = findViewById<EditText>(R.id.etPhone).text.toString()
        // Only the length is checked. "1380013800" has 10 characters and is rejected with no
        // request sent. The text is not trimmed, so a trailing space also fails the check.
        if (phone.isNullOrEmpty() || phone.length != 11) {
            ToastUtil.showToast("确定输入是11位手机号码?")
            YoYo.with(Techniques.Shake).duration(600).playOn(findViewById(R.id.etPhone))
            return
        }
        mViewModel.doSms(phone)
        // Saved as soon as the request is issued, whatever the reply.
        MMKVUtil.addStr(AppConfig.DATA_USER_PHONE, phone)
        //下面实现的是倒计时60s的文字变化
        countdown = MainScope().launch {
            flow {
                // Gives 61 labels, from "60 s" down to "0 s", each shown after a one-second delay.
                // The first label appears after 1 s and the whole run takes about 61 s.
                for (i in 60 downTo 0) {
                    delay(1000)
                    emit("$i s")
                }
            }.flowOn(Dispatchers.IO)
                .onStart {
                    // Keeps the button from firing again while a countdown is running.
                    findViewById<TextView>(R.id.tv_sms).isClickable = false
                    //下面一句话是代码直接修改字体颜色
                    findViewById<TextView>(R.id.tv_sms).setTextColor(
                        UIhelper.getColor(R.color.cBlack))
                }.catch {
                    GlobalCode.printLog("err${it}")
                }.onCompletion {
                    // Runs when the countdown ends, fails or is cancelled, so the label and
                    // clickability always come back.
                    findViewById<TextView>(R.id.tv_sms).isClickable = true
                    findViewById<TextView>(R.id.tv_sms).text = UIhelper.getString(R.string.tip_get_code)
                    findViewById<TextView>(R.id.tv_sms).setTextColor(
                        UIhelper.getColor(R.color.cBlack))
                    //结束后 让验证码输入框可获取焦点
                    findViewById<EditText>(R.id.etCode).isFocusable = true
                }
                .collect {
                    findViewById<TextView>(R.id.tv_sms).text = it
                }
        }
    }

    private fun doLogin() {
        val phone = findViewById<EditText>(R.id.etPhone).text.toString().trim()
        val code = findViewById<EditText>(R.id.etCode).text.toString().trim()
        // Only emptiness is checked here, not the 11-character rule that sendCode uses.
        if (phone.length == 0) {
            YoYo.with(Techniques.Shake).duration(600).playOn(findViewById(R.id.etPhone))
            return
        }
        if (code.length == 0) {
            YoYo.with(Techniques.Shake).duration(600).playOn(findViewById(R.id.etCode))
            return
        }
        MMKVUtil.addStr(AppConfig.DATA_USER_PHONE, phone)
        KeyboardUtils.hideSoftInput(this)
        // The result arrives later through loginObs, not as a return value.
        mViewModel.doLogin(phone,code)
    }

    override fun onLoadRetry() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Needed because MainScope is not tied to this screen's lifecycle.
        countdown?.cancel()
        KeyboardUtils.hideSoftInput(this)
    }

    companion object {
        fun launch(context: Context) {
            val intent = Intent(context, LoginAty::class.java)
            context.startActivity(intent)
            // Called after startActivity, so the new login screen is already requested.
            ActivityStackUtil.clearAll()
        }
    }

}

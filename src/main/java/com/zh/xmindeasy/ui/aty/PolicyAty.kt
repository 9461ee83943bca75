/*
 * Shows one of two bundled text assets as either a user agreement or a privacy policy page. launch
 * puts the type into the intent, and initAty reads it back to pick the title and the asset that
 * getTxt loads into tv_des.
 */
package com.zh.xmindeasy.ui.aty

import android.content.Context
import android.content.Intent
import com.zh.xmindeasy.R
import com.zh.xmindeasy.base.BaseAty
import com.zh.xmindeasy.base.BaseVM
import android.widget.TextView

class PolicyAty : BaseAty<BaseVM>() {
    companion object {
        /*类型*/
        private const val TYPE = "type"
        // 用户协议
        const val TYPE_USER = 9
        //隐私政策
        const val TYPE_PER = 10

        fun launch(c: Context, type: Int) {
            val intent = Intent(c, PolicyAty::class.java)
            intent.putExtra(TYPE, type)

            c.startActivity(intent)
        }
    }

    private val strUser = "policy_user.txt"
    private val strPre = "policy_pre.txt"

    override fun initImmersionBar() {
        super.initImmersionBar()
    }

    override fun initAty() {
        titleBar = findViewById(R.id.mainToolbar)

        titleBar?.setNavigationOnClickListener { finish() }


        // A missing extra defaults to TYPE_USER, so only 10 (TYPE_PER) shows the privacy policy; 9
        // or any other value shows the user agreement.
        if (intent.getIntExtra(TYPE, TYPE_USER) == TYPE_PER) {
            titleBar?.setTitle("隐私政策")
            findViewById<TextView>(R.id.tv_des).text = getTxt(strPre)
        } else {
            titleBar?.setTitle("用户协议")
            findViewById<TextView>(R.id.tv_des).text = getTxt(strUser)
        }
    }

    override fun getLayoutId(): Int {
        return  R.layout.activity_policy_aty;
    }

    /**
     * Reads the whole asset as UTF-8 in a single read whose size comes from available(). On any
     * exception it prints the stack trace and returns an empty string.
     */
    private fun getTxt(fileName: String): String {
        var res = ""
        try {
            val inputStream = assets.open(fileName)
            val length = inputStream.available()
            val buffer = ByteArray(length)
            inputStream.read(buffer)
            res = String(buffer, Charsets.UTF_8)
            inputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return res
    }
}

/*
 * Shows the splash screen's privacy consent dialog and builds its description text with colored,
 * clickable keyword links. showPolicyDialog inflates the dialog layout and passes its text through
 * matcherSearchTitle. That method escapes each keyword with escapeExprSpecialWord, finds every
 * occurrence by regex, and attaches a color span plus a click span that opens PolicyAty with a
 * type for that keyword. The caller's runnable runs only after one of the two buttons is pressed,
 * and only the agree button records consent in MMKV.
 */
package com.zh.xmindeasy.ui.mvvm

import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zh.xmindeasy.R
import com.zh.xmindeasy.base.BaseVM
import com.zh.xmindeasy.global.AppConfig
import com.zh.xmindeasy.ui.aty.PolicyAty
import com.zh.xmindeasy.utils.MMKVUtil
import com.zh.xmindeasy.utils.UIhelper
import com.zh.xmindeasy.widget.sydialoglib.IDialog
import com.zh.xmindeasy.widget.sydialoglib.SYDialog
import java.util.regex.Pattern

class SplashVm : BaseVM() {
    /**
     * 隐私政策弹窗
     */
    fun showPolicyDialog(context: AppCompatActivity, runnable: Runnable?) {
        // Both keywords passed below must appear in this text exactly as written, full-width
        // brackets included, or no link is made for them.
        val str = "请你务必审慎阅读，充分理解“隐私保护指引”，《知识易管家》包括但限于：为了向你提供精准信息服务，我们需要获取设备存储权限，你可以在“系统设置”中查看、变更、删除个人信息并管理你的授权。" +
                "\n" +
                "你可阅读《服务协议》，《隐私政策》了解详细信息。如你同意，请点击“同意”开始继续接受我们的服务。"

        // Both cancelable flags are off, so back presses and outside taps do nothing and the two
        // buttons are the only way to close the dialog.
        SYDialog.Builder(context)
                .setDialogView(R.layout.dialog_policy_warn) //设置自定义的布局
                .setWindowBackgroundP(0.6f)
                .setAnimStyle(R.style.translate_style)
                .setGravity(Gravity.CENTER)
                .setScreenWidthP(0.7f)
                .setCancelableOutSide(false)
                .setCancelable(false)
                .setBuildChildListener(object : IDialog.OnBuildListener {
                    override fun onBuildChildView(dialog: IDialog, view: View, layoutRes: Int) {
                        val tvDes: TextView = view.findViewById(R.id.tv_des)
                        tvDes.apply {
                            text = matcherSearchTitle(context, UIhelper.getColor(R.color.cfab), str, "《服务协议》", "《隐私政策》")
                            // LinkMovementMethod sends touches on the text to its ClickableSpans;
                            // without it the keyword links would not react to taps.
                            movementMethod = LinkMovementMethod.getInstance()
                        }

                        val tvCancel: TextView = view.findViewById(R.id.tv_cancel)
                        val tvDone: TextView = view.findViewById(R.id.tv_done)
                        // Declining stores nothing, but the runnable still runs, so the caller
                        // continues either way.
                        tvCancel.setOnClickListener {
                            dialog.dismiss()
                            runnable?.run()
                        }
                        tvDone.setOnClickListener {
                            // Consent is saved before dismissing, so the flag is already set by
                            // the time the runnable runs.
                            MMKVUtil.addBool(AppConfig.DATA_ASK_POLICY, true)
                            dialog.dismiss()
                            runnable?.run()
                        }
                    }
                })
                .show()
    }
    /**
     * 匹配关键词，设置特定的颜色
     * @param aty
     * @param color
     * @param text
     * @param keyword
     * @return
     */
    fun matcherSearchTitle(aty: AppCompatActivity, color: Int, text: String, keyword: String,keyword2:String): SpannableString {
        val spannableString = SpannableString(text)
        val escapedKeyword = escapeExprSpecialWord(keyword)
        val escapedKeyword2 = escapeExprSpecialWord(keyword2)
        escapeExprSpecialWord(text)
        // Only the first keyword controls whether matching happens: if it is empty, the text comes
        // back with no spans even when keyword2 is set.
        if (!TextUtils.isEmpty(escapedKeyword)) {
            // Any exception here, such as a pattern that fails to compile, is caught and ignored,
            // and the text is returned with whatever spans were already set.
            try {
                val p = Pattern.compile(escapedKeyword)
                val m = p.matcher(spannableString)

                val p2 = Pattern.compile(escapedKeyword2)
                val m2 = p2.matcher(spannableString)
                while (m.find()){
                    val start = m.start()
                    val end = m.end()
                    // EXCLUSIVE_EXCLUSIVE keeps the span from spreading over characters inserted
                    // at its edges.
                    spannableString.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    val clickSpan = object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            // The first keyword opens PolicyAty with TYPE_USER and the second
                            // opens it with TYPE_PER.
                            PolicyAty.launch(aty, PolicyAty.TYPE_USER)
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            // The super call applies the link styling, and clearing the underline
                            // afterward leaves the keyword colored but not underlined.
                            ds.isUnderlineText = false
                        }

                    }
                    spannableString.setSpan(clickSpan,start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                while (m2.find()){
                    val start = m2.start()
                    val end = m2.end()
                    spannableString.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    val clickSpan = object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            PolicyAty.launch(aty, PolicyAty.TYPE_PER)
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            ds.isUnderlineText = false
                        }
                    }
                    spannableString.setSpan(clickSpan,start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            } catch (e: Exception) {


            }
        }
        return spannableString
    }
    /**
     * 若要在java正则表达式中将一个字符作为普通文本使用，必须在它之前加转义符（\）,电话号码中带特殊符号(+),
     *
     * 解决关键字中带有特殊符号的功能,例如+86
     * @param keyword
     * @return
     */
    fun  escapeExprSpecialWord( keyword:String):String {
        // Each special character gets a backslash in front so that the keyword matches literally;
        // for example, "+86" becomes "\+86".
        var keyword = keyword
        if (!TextUtils.isEmpty(keyword)) {
            // The backslash must be handled first: if it came later, the backslashes already added
            // for the other characters would be doubled, turning "\+" into "\\+".
            val fbsArr = arrayOf("\\", "$", "(", ")", "*", "+", ".", "[", "]", "?", "^", "{", "}", "|")
            for (key in fbsArr) {
                if (keyword.contains(key)) {
                    keyword = keyword.replace(key, "\\$key")
                }
            }
        }
        return keyword
    }
}

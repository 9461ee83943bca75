/*
 * Robolectric tests covering literal keyword highlighting, signed request arguments, the click
 * filter, the failure view after a throwing launch and the no-network toast. Each test drives the
 * real view model or view and checks what reaches the screen or the returned values.
 */
package com.zh.xmindeasy

import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zh.xmindeasy.base.BaseVM
import com.zh.xmindeasy.global.GlobalCode
import com.zh.xmindeasy.http.BaseResp
import com.zh.xmindeasy.http.dataConvert
import com.zh.xmindeasy.ui.aty.PolicyAty
import com.zh.xmindeasy.ui.mvvm.SplashVm
import com.zh.xmindeasy.utils.MD5Util
import com.zh.xmindeasy.utils.UIhelper
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

/** The rules under the splash and login screens. */
@RunWith(RobolectricTestRunner::class)
class LoginRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A fully created and resumed PolicyAty, used as the host for spans and status views.
     */
    private fun policyAty() = Robolectric.buildActivity(PolicyAty::class.java).setup().get()

    @Test
    fun keywordSpans() {
        val vm = SplashVm()
        val special = "\\$()*+.[]?^{}|x"
        // Escaping every regex metacharacter makes the pattern match the raw text and nothing
        // else.
        assertTrue(Regex(vm.escapeExprSpecialWord(special)).matches(special))
        // "+86.1" matches only literally; both keywords get a colour and a link over the same range
        val text = vm.matcherSearchTitle(policyAty(), Color.RED, "+86x1 a+86.1 b《隐私政策》", "+86.1", "《隐私政策》")
        for (kind in listOf(ForegroundColorSpan::class.java, ClickableSpan::class.java)) {
            val ranges = text.getSpans(0, text.length, kind).map { text.getSpanStart(it) to text.getSpanEnd(it) }
            // Trace: "+86.1" sits at 7 to 12 after "+86x1 a", and the six-character title mark
            // sits at 14 to 20. "+86x1" at 0 gets no span, though an unescaped dot would have
            // matched its x.
            assertEquals(listOf(7 to 12, 14 to 20), ranges.sortedBy { it.first })
        }
    }

    @Test
    fun signAndData() {
        GlobalCode.TOKEN = "tk"
        val args = mutableMapOf("phone" to "1")
        val map = GlobalCode.encryArgs(args)
        // encryArgs leaves the caller's map untouched and returns a new map in this key order.
        assertEquals(mapOf("phone" to "1"), args)
        assertEquals(listOf("phone", "time", "token", "sign"), map.keys.toList())
        assertEquals("tk", map["token"])
        // The sign is the MD5 of the time text followed by a fixed suffix.
        assertEquals(MD5Util.encrypBy(map["time"] + "YOUR_LOGIN_SALT"), map["sign"])
        GlobalCode.TOKEN = null
        val bare = GlobalCode.encryArgs(null)
        assertEquals(listOf("time", "token", "sign"), bare.keys.toList())
        // With no token set, the key is still sent, as empty text.
        assertEquals("", bare["token"])
        // dataConvert returns the data even for code 500.
        assertEquals("d", BaseResp(500, "x", "d").dataConvert())
    }

    @Test
    fun clickFilter() {
        var n = 0
        val v = View(app)
        with(UIhelper) { v.clickFilter { n++ } }
        v.performClick()
        v.performClick()
        // The second click, right after the first, is filtered out.
        assertEquals(1, n)
        // 600 ms is past the filter's window, so the next click counts.
        Thread.sleep(600)
        v.performClick()
        assertEquals(2, n)
    }

    @Test
    fun loadingViews() {
        val aty = policyAty()
        val content = aty.findViewById<ViewGroup>(android.R.id.content)
        val n = content.childCount
        aty.mViewModel.launch { throw IllegalStateException("boom") }
        TestSupport.advance(1)
        // The failure view is appended after the content's own children, at index n.
        val fail = content.getChildAt(n) as ViewGroup
        assertEquals("Err:boom", (fail.getChildAt(0) as TextView).text.toString())
        assertEquals("重试", (fail.getChildAt(1) as TextView).text.toString())
        aty.mViewModel.launch { }
        TestSupport.advance(1)
        // A launch that finishes normally removes the status view again.
        assertEquals(n, content.childCount)
    }

    @Test
    fun noNetworkToast() {
        BaseVM().judgeAct()
        TestSupport.advance(1)
        // Robolectric's default network is connected, so no toast appears.
        assertNull(ShadowToast.getLatestToast())
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        BaseVM().judgeAct()
        TestSupport.advance(1)
        // The toast uses a custom view, whose tv_des text must be the no-network string.
        assertEquals(app.getString(R.string.load_failed_no_network),
            ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_des)?.text?.toString())
    }
}

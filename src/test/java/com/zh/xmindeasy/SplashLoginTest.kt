/*
 * Covers the screens from start to sign-in under Robolectric. The splash tests show the policy
 * dialog, store the choice and route by token. The policy tests show the agreement texts from
 * assets. The SMS and login tests check input shaking, the countdown and where the token is
 * stored. The token tests refresh the token from the splash and from MainActivity. UrlTest's
 * printed signature is also checked. The network tests go through TestSupport.pointAtServer and
 * read back codes with TestSupport.smsCode. MMKV state is read and set directly to steer each
 * path.
 */
package com.zh.xmindeasy

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.zh.xmindeasy.bean.HttpResponse
import com.zh.xmindeasy.bean.LoginResponse
import com.zh.xmindeasy.global.GlobalCode
import com.zh.xmindeasy.global.UrlTest
import com.zh.xmindeasy.http.LoadState
import com.zh.xmindeasy.http.RetrofitFactory
import com.zh.xmindeasy.ui.aty.LoginAty
import com.zh.xmindeasy.ui.aty.MainActivity
import com.zh.xmindeasy.ui.aty.PolicyAty
import com.zh.xmindeasy.ui.aty.SplashAty
import com.zh.xmindeasy.utils.MMKVUtil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.security.MessageDigest

/** Splash, policy screens, SMS code, login, token refresh, UrlTest. */
@RunWith(RobolectricTestRunner::class)
class SplashLoginTest {
    private val app = RuntimeEnvironment.getApplication()
    private fun token() = MMKVUtil.getStr("DATA_APP_TOKEN")
    /**
     * The user id is read from the "mmkv" shared preferences file, with -1 when it is absent.
     */
    private fun userId() = app.getSharedPreferences("mmkv", 0).getInt("DATA_USER_ID", -1)
    /**
     * The class name of the next activity started from a, or null when none was started.
     */
    private fun started(a: Activity) = shadowOf(a).nextStartedActivity?.component?.className
    private fun <T : View> Activity.v(id: Int) = findViewById<T>(id)

    /** Signs in at the server stand-in as the app does; the token. */
    private fun serverToken(phone: String) = runBlocking {
        val url = "http://x/user/"
        RetrofitFactory.doPostResponse(url + "sendsms",
            GlobalCode.encryArgs(mutableMapOf("phone" to phone)), HttpResponse::class.java)
        RetrofitFactory.doPostResponse(url + "login", GlobalCode.encryArgs(mutableMapOf(
            "phone" to phone, "verification_code" to TestSupport.smsCode(phone)!!)), LoginResponse::class.java)!!.access_token
    }

    @Test
    fun splash() {
        // first launch, no token: both links, then 取消
        val aty = Robolectric.buildActivity(SplashAty::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        val des = dialog.findViewById<TextView>(R.id.tv_des)
        val text = des.text as Spanned
        // The links are sorted by where they start in the text. The first opens PolicyAty with
        // type 9, the second with type 10.
        val links = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        for ((i, type) in listOf(9, 10).withIndex()) {
            links[i].onClick(des)
            val intent = shadowOf(aty).nextStartedActivity
            assertEquals(PolicyAty::class.java.name, intent.component!!.className)
            assertEquals(type, intent.getIntExtra("type", 0))
        }
        dialog.findViewById<View>(R.id.tv_cancel).performClick()
        assertFalse(dialog.isShowing)
        TestSupport.advance(2500)
        // 取消 leaves the policy flag false. Without a token, LoginAty opens after the animation.
        assertFalse(MMKVUtil.getBool("DATA_ASK_POLICY", false)!!)
        assertEquals(LoginAty::class.java.name, started(aty))
        // the animation has shown its texts at full alpha ("99%" in red)
        val surface = aty.v<View>(R.id.txtSurface)
        // The canvas shadow records each drawText call, so the texts the animation drew can be
        // listed with their paints.
        val canvas = Canvas(Bitmap.createBitmap(surface.width, surface.height, Bitmap.Config.ARGB_8888))
        surface.draw(canvas)
        val drawn = (0 until shadowOf(canvas).textHistoryCount).map { shadowOf(canvas).getDrawnTextEvent(it) }
        assertEquals(listOf("管理好你学的知识,", "你就成功了", "99%"), drawn.map { it.text })
        assertTrue(drawn.all { it.paint.alpha == 255 } && drawn.last().paint.color == Color.RED)

        // again with a token: 同意 is stored, MainActivity opens
        MMKVUtil.addStr("DATA_APP_TOKEN", "t")
        val aty2 = Robolectric.buildActivity(SplashAty::class.java).setup().get()
        val dialog2 = ShadowDialog.getLatestDialog()
        // With the flag still unset, a new dialog is shown for this splash.
        assertNotSame(dialog, dialog2)
        dialog2.findViewById<View>(R.id.tv_done).performClick()
        // 同意 stores the flag at once, and with a token MainActivity follows about a second later.
        assertTrue(MMKVUtil.getBool("DATA_ASK_POLICY", false)!!)
        TestSupport.advance(1100)
        assertEquals(MainActivity::class.java.name, started(aty2))
        // agreed before: no dialog, MainActivity after 3 s
        val aty3 = Robolectric.buildActivity(SplashAty::class.java).setup().get()
        // With the flag stored, no new dialog appears, and MainActivity opens after three seconds.
        assertSame(dialog2, ShadowDialog.getLatestDialog())
        TestSupport.advance(3100)
        assertEquals(MainActivity::class.java.name, started(aty3))
    }

    @Test
    fun policy() {
        // Without a type the screen shows the user agreement; type 10 shows the privacy policy.
        // Each compares the screen text with its asset file.
        for ((type, title, file) in listOf(Triple(null, "用户协议", "policy_user.txt"), Triple(10, "隐私政策", "policy_pre.txt"))) {
            val intent = Intent(app, PolicyAty::class.java).apply { type?.let { putExtra("type", it) } }
            val aty = Robolectric.buildActivity(PolicyAty::class.java, intent).setup().get()
            assertEquals(title, aty.v<Toolbar>(R.id.mainToolbar).title.toString())
            assertEquals(aty.assets.open(file).reader().readText(), aty.v<TextView>(R.id.tv_des).text.toString())
        }
    }

    @Test
    fun sms() {
        TestSupport.pointAtServer()
        val ctl = Robolectric.buildActivity(LoginAty::class.java).setup()
        val aty = ctl.get()
        val phone = aty.v<EditText>(R.id.etPhone)
        val sms = aty.v<TextView>(R.id.tv_sms)
        phone.setText("1380000")
        phone.translationX = 3f // a shake ends at 0
        sms.performClick()
        TestSupport.advance(100)
        // A 7-digit number only gets a toast and a shake, and it is never sent.
        assertEquals("确定输入是11位手机号码?", ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_des)?.text?.toString())
        assertEquals(0f, phone.translationX, 0f)
        Thread.sleep(600) // past the click filter
        phone.setText("13800000003")
        sms.performClick()
        TestSupport.waitUntil { TestSupport.smsCode("13800000003") != null }
        // After a valid request the countdown starts at "60 s" and the button stops taking clicks.
        TestSupport.waitUntil { sms.text.toString() == "60 s" }
        assertFalse(sms.isClickable)
        assertNull(TestSupport.smsCode("1380000"))
        // leaving the screen stops the countdown
        ctl.destroy()
        TestSupport.advance(1)
        val left = sms.text.toString()
        Thread.sleep(1100)
        TestSupport.advance(1)
        assertEquals(left, sms.text.toString())
        val again = Robolectric.buildActivity(LoginAty::class.java).setup().get()
        // The phone number is remembered and filled in on the next LoginAty.
        assertEquals("13800000003", again.v<EditText>(R.id.etPhone).text.toString())
    }

    @Test
    fun login() {
        TestSupport.pointAtServer()
        val aty = Robolectric.buildActivity(LoginAty::class.java).setup().get()
        var done = 0
        // Counts finished requests. Sending the code is 1, and the login with the wrong code is 2,
        // because it also ends in LoadSuc.
        aty.mViewModel.loadState.observeForever { if (it is LoadState.LoadSuc) done++ }
        aty.v<EditText>(R.id.etPhone).setText("13800000004")
        aty.v<View>(R.id.tv_sms).performClick()
        TestSupport.waitUntil { done == 1 }
        val code = aty.v<EditText>(R.id.etCode)
        code.setText("wrong")
        aty.v<View>(R.id.btnLogin).performClick()
        TestSupport.waitUntil { done == 2 }
        // The wrong code stores no token and starts no screen.
        assertNull(token())
        assertNull(started(aty))
        Thread.sleep(600)
        code.setText(TestSupport.smsCode("13800000004"))
        aty.v<View>(R.id.btnLogin).performClick()
        TestSupport.waitUntil { aty.isFinishing }
        TestSupport.advance(1)
        // The stored token matches the one in memory, and a positive user id is saved.
        assertEquals(GlobalCode.TOKEN, token())
        assertTrue(userId() > 0)
        assertEquals(MainActivity::class.java.name, started(aty))
    }

    @Test
    fun loginDemoAndEmptyFields() {
        // Nothing listens on port 1, so the login that succeeds below needs no server.
        RetrofitFactory.host = "http://127.0.0.1:1" // no server
        val aty = Robolectric.buildActivity(LoginAty::class.java).setup().get()
        val phone = aty.v<EditText>(R.id.etPhone)
        val code = aty.v<EditText>(R.id.etCode)
        val btn = aty.v<View>(R.id.btnLogin)
        phone.translationX = 3f // a shake ends at 0
        code.translationX = 3f
        btn.performClick()
        TestSupport.advance(100)
        // With both fields empty, only the phone field shakes; the code field keeps its 3 px
        // offset.
        assertEquals(listOf(0f, 3f), listOf(phone.translationX, code.translationX))
        Thread.sleep(600)
        phone.setText("10000000000")
        btn.performClick()
        TestSupport.advance(100)
        // With a phone number but no code, the code field shakes.
        assertEquals(0f, code.translationX, 0f)
        Thread.sleep(600)
        code.setText("123456")
        btn.performClick()
        TestSupport.waitUntil { aty.isFinishing }
        TestSupport.advance(1)
        // This phone and code pair gives token "token123" and user id 10.
        assertEquals("token123", token())
        assertEquals(10, userId())
        assertEquals(MainActivity::class.java.name, started(aty))
    }

    @Test
    fun tokenRefresh() {
        TestSupport.pointAtServer()
        // A token from a real sign-in, so the refresh has something valid to replace.
        val old = serverToken("13800000005")
        // from the splash of a fresh start with DATA_ASK_PASS set
        MMKVUtil.addStr("DATA_APP_TOKEN", old)
        MMKVUtil.addBool("DATA_ASK_PASS", true)
        MMKVUtil.addBool("DATA_ASK_POLICY", true)
        // Clearing the in-memory token makes the splash take the stored token as its start.
        GlobalCode.TOKEN = null
        Robolectric.buildActivity(SplashAty::class.java).setup()
        TestSupport.waitUntil { token() != old && GlobalCode.TOKEN == token() }
        val tok1 = token()
        // After the refresh the ask-pass flag is cleared again.
        assertFalse(MMKVUtil.getBool("DATA_ASK_PASS", true)!!)
        // from MainActivity.onResume, 5 minutes after the last use
        MMKVUtil.addLong("DATA_USED_TIME", System.currentTimeMillis() - 301_000)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        TestSupport.waitUntil { token() != tok1 }
        assertEquals(token(), GlobalCode.TOKEN)
        main.destroy()
    }

    @Test
    fun urlTest() {
        val out = ByteArrayOutputStream()
        val console = System.out
        // UrlTest.main prints to standard output, so the output is captured and the console is
        // restored in finally.
        System.setOut(PrintStream(out, true))
        try { UrlTest.main(arrayOf()) } finally { System.setOut(console) }
        val (time, md5) = Regex("time=(\\d+)\\s+md5=(\\w+)").find(out.toString())!!.destructured
        // The printed md5 must equal the MD5 of the printed time followed by the salt string,
        // written as lowercase hex with two digits per byte.
        val want = MessageDigest.getInstance("MD5").digest((time + "YOUR_LOGIN_SALT").toByteArray())
        assertEquals(want.joinToString("") { "%02x".format(it) }, md5)
    }
}

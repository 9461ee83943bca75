/*
 * Robolectric tests of the map list screens. Each test stores maps as JSON, starts a screen
 * through start, drives it with taps on list rows and their menu dialogs, then compares the shown
 * titles with the stored list. Result requests are answered by hand with receiveResult: code 36
 * with "new" adds a map, and code 35 with "path" and "mindId" sets a thumb.
 */
package com.zh.xmindeasy

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import com.simplemobiletools.clock.activities.MainActivity as Clock
import com.zh.xmindeasy.base.BaseAty
import com.zh.xmindeasy.bean.LoginResponse
import com.zh.xmindeasy.bean.MindCaseBean
import com.zh.xmindeasy.event.RefreshListEvent
import com.zh.xmindeasy.global.GlobalCode
import com.zh.xmindeasy.http.RetrofitFactory
import com.zh.xmindeasy.ui.aty.*
import com.zh.xmindeasy.utils.MMKVUtil
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** The map list, its menu, the drawer, the starred list, the contact screen. */
@RunWith(RobolectricTestRunner::class)
class MainListTest {
    /**
     * Every controller built here, destroyed after each test so no screen outlives its test.
     */
    private val started = mutableListOf<ActivityController<*>>()

    @After
    fun destroy() {
        started.forEach { it.destroy() }
        // Restores the host the run started with, after any test changed it.
        RetrofitFactory.host = System.getProperty("api.host")
    }

    /**
     * Only id, title and star vary; the thumb starts null, as stored() shows.
     */
    private fun mind(id: Long, title: String, star: Boolean = false) =
        MindCaseBean(id, 1, 1, null, title, "A", null, 1, null, star, null, 0)

    /**
     * Renders each stored map as "id title star thumb", for example "2 beta false /p.png", in
     * stored order.
     */
    private fun stored() = Gson().fromJson(MMKVUtil.getStr("DATA_MIND_LIST"), Array<MindCaseBean>::class.java)
        .map { "${it.mindId} ${it.title} ${it.isStar} ${it.thumb}" }

    /**
     * Titles of the rows the screen shows, which a search narrows.
     */
    private fun titles(a: BaseAty<*>) = a.mAdapter!!.data.map { (it as MindCaseBean).title }

    /** Stores the maps (if any), starts the screen (no token refresh, permissions granted), waits for its list. */
    private fun <T : BaseAty<*>> start(cls: Class<T>, vararg minds: MindCaseBean): T {
        // With no maps given, whatever is already stored stays.
        if (minds.isNotEmpty()) MMKVUtil.addStr("DATA_MIND_LIST", Gson().toJson(minds))
        MMKVUtil.addLong("DATA_USED_TIME", System.currentTimeMillis())
        // Granted up front so no permission request interrupts the screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        val a = Robolectric.buildActivity(cls).setup().also { started += it }.get()
        TestSupport.advance(1000)
        TestSupport.waitUntil { a.mAdapter != null }
        return a
    }

    /** Taps view id in list row; then, if given, the menu entry of the dialog it opened. */
    private fun tap(a: BaseAty<*>, row: Int, id: Int, entry: String? = null) {
        // Runs pending main-thread work so the list's rows are laid out and
        // findViewHolderForAdapterPosition finds the row.
        shadowOf(Looper.getMainLooper()).idle()
        a.rvList!!.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(id).performClick()
        if (entry == null) return
        val rv = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rvDialog)
        // The dialog's list needs the same before its rows exist. single then fails unless exactly
        // one entry carries that text.
        shadowOf(Looper.getMainLooper()).idle()
        (0 until rv.childCount).map { rv.getChildAt(it) as TextView }.single { it.text == entry }.performClick()
    }

    /**
     * Types into the latest dialog's text field and confirms, as for a title edit.
     */
    private fun input(text: String) = ShadowDialog.getLatestDialog().run {
        findViewById<EditText>(R.id.etDialog).setText(text)
        findViewById<View>(R.id.tvDialogDone).performClick()
    }

    @Test
    fun listSearchAddResultsAndRefresh() {
        val a = start(MainActivity::class.java, mind(1, "alpha"), mind(2, "beta"))
        assertEquals(listOf("alpha", "beta"), titles(a))

        a.findViewById<View>(R.id.mainFab).performClick()
        val req = shadowOf(a).nextStartedActivityForResult
        // The add button asks MindMapEditAty for a result under code 36 and passes it a new map.
        assertEquals(36, req.requestCode)
        assertEquals(MindMapEditAty::class.java.name, req.intent.component!!.className)
        val made = req.intent.getSerializableExtra("case") as MindCaseBean
        // With maps 1 and 2 stored, the new map gets id 4 and the default title.
        assertEquals("4 未命名导图", "${made.mindId} ${made.title}")
        shadowOf(a).receiveResult(req.intent, 36, Intent().putExtra("new", made))
        // A code 35 result sets the thumb of the map named by mindId, here map 2, and the added
        // map goes to the end of storage.
        shadowOf(a).receiveResult(req.intent, 35, Intent().putExtra("path", "/p.png").putExtra("mindId", 2L))
        assertEquals(listOf("1 alpha false null", "2 beta false /p.png", "4 未命名导图 false null"), stored())

        val search = a.findViewById<Toolbar>(R.id.mainToolbar).menu.findItem(R.id.mainSearchMenu).actionView as SearchView
        search.setQuery("a", false)
        // Query "a" matches alpha and beta but not the new map's title, so that row is hidden.
        assertEquals(listOf("alpha", "beta"), titles(a))
        search.setQuery("", false)
        // An empty query shows all three rows again.
        assertEquals(listOf("alpha", "beta", "未命名导图"), titles(a))

        MMKVUtil.addStr("DATA_MIND_LIST", Gson().toJson(listOf(mind(9, "gamma"))))
        EventBus.getDefault().post(RefreshListEvent(false))
        TestSupport.advance(1000)
        // A refresh event with false keeps the shown list and doesn't reread storage.
        assertEquals(3, a.mAdapter!!.data.size)
        EventBus.getDefault().post(RefreshListEvent(true))
        TestSupport.advance(1000)
        // With true, the list reloads from storage, which now holds only gamma.
        TestSupport.waitUntil { titles(a) == listOf("gamma") }
    }

    @Test
    fun mainMapMenuEditsStarsAndDeletes() {
        val a = start(MainActivity::class.java, mind(1, "alpha"), mind(2, "beta"), mind(3, "gamma"))
        // Row 1 is beta: its title entry opens the text dialog, then its star entry stars it, and
        // then row 0, alpha, is deleted.
        tap(a, 1, R.id.ivMore, "编辑标题")
        input("beta2")
        tap(a, 1, R.id.ivMore, "收藏导图")
        tap(a, 0, R.id.ivMore, "删除导图")
        assertEquals(listOf("beta2", "gamma"), titles(a))
        // Deleting alpha removes it from storage too, and the title and star changes are stored.
        assertEquals(listOf("2 beta2 true null", "3 gamma false null"), stored())

        // with a search active, each edit still stores every map
        (a.findViewById<Toolbar>(R.id.mainToolbar).menu.findItem(R.id.mainSearchMenu).actionView as SearchView).setQuery("gam", false)
        // Under the "gam" search, row 0 is gamma, map 3.
        tap(a, 0, R.id.ivMore, "编辑标题")
        input("gamma2")
        // Map 2, hidden by the search, stays stored unchanged.
        assertEquals(listOf("2 beta2 true null", "3 gamma2 false null"), stored())
        tap(a, 0, R.id.ivMore, "收藏导图")
        assertEquals(listOf("2 beta2 true null", "3 gamma2 true null"), stored())
        // Tapping the title opens the map for editing; the reply below names map 3.
        tap(a, 0, R.id.tvTitle)
        val req = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).receiveResult(req.intent, 35, Intent().putExtra("path", "/g.png").putExtra("mindId", 3L))
        assertEquals(listOf("2 beta2 true null", "3 gamma2 true /g.png"), stored())
        // A new map arriving while the search is on is still appended to storage.
        shadowOf(a).receiveResult(req.intent, 36, Intent().putExtra("new", mind(5, "delta")))
        assertEquals(listOf("2 beta2 true null", "3 gamma2 true /g.png", "5 delta false null"), stored())
    }

    @Test
    fun newMapsKeepTheirOwnIdsAfterAnOlderMapIsOpened() {
        val a = start(MainActivity::class.java)
        // Saving into an empty store leaves an empty list.
        a.mViewModel.saveAllMind(null, 2) // nothing stored yet
        assertEquals(listOf<String>(), stored())
        // Creates the editor from the request, as opening it would.
        fun edit(req: Intent) = Robolectric.buildActivity(MindMapEditAty::class.java, req).create().also { started += it }
        fun add() {
            Thread.sleep(600) // past the click filter
            a.findViewById<View>(R.id.mainFab).performClick()
            val req = shadowOf(a).nextStartedActivityForResult.intent
            edit(req)
            // The result returns the very map the request carried.
            shadowOf(a).receiveResult(req, 36, Intent().putExtra("new", req.getSerializableExtra("case")))
        }
        fun openFirst() {
            tap(a, 0, R.id.tvTitle)
            // Opens the first, oldest map in the editor and returns no result.
            edit(shadowOf(a).nextStartedActivityForResult.intent)
        }
        repeat(3) { add() }
        openFirst()
        add()
        openFirst()
        add()
        fun ids() = stored().map { it.substringBefore(' ') }
        // Starting empty, new ids run 2, 4, 6, 8, 10. Opening map 2 between adds doesn't make a
        // later add reuse an id.
        assertEquals(listOf("2", "4", "6", "8", "10"), ids())
        // Row 4 is the last map, id 10, which the delete entry removes.
        tap(a, 4, R.id.ivMore, "删除导图")
        assertEquals(listOf("2", "4", "6", "8"), ids())
    }

    @Test
    fun starredListShowsOpensAndMenu() {
        val a = start(SeriesListAty::class.java, mind(1, "a"), mind(2, "b", true), mind(3, "c", true), mind(4, "d", true))
        // Only starred maps are listed, in stored order.
        assertEquals(listOf("b", "c", "d"), titles(a))
        tap(a, 0, R.id.tvTitle)
        val req = shadowOf(a).nextStartedActivityForResult
        // The starred screen also uses code 35 and passes the tapped map, id 2.
        assertEquals(35, req.requestCode)
        assertEquals(2L, (req.intent.getSerializableExtra("case") as MindCaseBean).mindId)
        // a result for another map than the one last tapped stores that map
        shadowOf(a).receiveResult(req.intent, 35, Intent().putExtra("path", "/c.png").putExtra("mindId", 3L))
        // Index 2 of storage is map 3, now with its thumb.
        assertEquals("3 c true /c.png", stored()[2])
        a.mViewModel.saveAllMind(mind(9, "x", true)) // not stored: nothing changes
        assertEquals("4 d true null", stored()[3])
        tap(a, 0, R.id.ivMore, "编辑标题")
        input("b2")
        // Row 1 is c; deleting it removes map 3 from storage entirely.
        tap(a, 1, R.id.ivMore, "删除导图")
        tap(a, 0, R.id.ivMore, "取消收藏")
        // Unstarring row 0 stores its star as false but leaves b2 in the shown list.
        assertEquals(listOf("b2", "d"), titles(a))
        // Map 1, never starred and not shown, is stored unchanged.
        assertEquals(listOf("1 a false null", "2 b2 false null", "4 d true null"), stored())
        MMKVUtil.remove("DATA_MIND_LIST")
        a.mViewModel.saveAllMind(mind(9, "x", true)) // nothing stored: no crash
        assertEquals(listOf<String>(), stored())
    }

    @Test
    fun drawerHeaderEntriesAndLogout() {
        MMKVUtil.addStr("DATA_USER_PHONE", "13800000000")
        val a = start(MainActivity::class.java)
        // The store holds no maps, so the list is empty.
        assertEquals(0, a.mAdapter!!.data.size)
        val nav = a.findViewById<NavigationView>(R.id.nav)
        val head = nav.getHeaderView(0)
        assertEquals("正式版v1.0.11", head.findViewById<TextView>(R.id.tvVersion).text.toString())
        // The account line is a fixed label followed by the stored phone.
        assertEquals("知识易管家 13800000000", head.findViewById<TextView>(R.id.tvAccount).text.toString())
        // Runs a drawer entry and returns the activity it started, or null when it started none.
        fun pick(id: Int): Intent? {
            nav.menu.performIdentifierAction(id, 0)
            shadowOf(Looper.getMainLooper()).idle()
            return shadowOf(a).nextStartedActivity
        }
        assertEquals(9, pick(R.id.drawerEditorMenu)!!.getIntExtra("type", 0))
        assertEquals(SeriesListAty::class.java.name, pick(R.id.drawerStarredMenu)!!.component!!.className)
        assertEquals(Clock::class.java.name, pick(R.id.drawerSettingMenu)!!.component!!.className)
        pick(R.id.drawerUserMenu)!!.let {
            assertEquals(PolicyAty::class.java.name, it.component!!.className)
            assertEquals(10, it.getIntExtra("type", 0))
        }
        // The update entry starts nothing.
        assertNull(pick(R.id.drawerUpdateMenu))

        // Logout with a token the server handed out: the server forgets it, storage drops it.
        TestSupport.pointAtServer()
        val phone = "13800000000"
        // Logs in for real: requests an SMS code, reads it back through TestSupport, and logs in
        // with it to get a token.
        val token = runBlocking {
            RetrofitFactory.doPostRequest("http://h/user/sendsms", GlobalCode.encryArgs(mutableMapOf("phone" to phone)))
            val args = mutableMapOf("phone" to phone, "verification_code" to TestSupport.smsCode(phone)!!)
            RetrofitFactory.doPostResponse("http://h/user/login", GlobalCode.encryArgs(args), LoginResponse::class.java)!!.token
        }
        GlobalCode.TOKEN = token
        MMKVUtil.addStr("DATA_APP_TOKEN", token)
        // Logout starts nothing at first; it shows a confirm dialog.
        assertNull(pick(R.id.drawerLoginOutMenu))
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits until the view model's coroutines, the logout request among them, have all
        // finished.
        TestSupport.waitUntil { a.mViewModel.viewModelScope.coroutineContext.job.children.none { it.isActive } }
        shadowOf(a).nextStartedActivity.let {
            assertEquals(LoginAty::class.java.name, it.component!!.className)
            // The login screen starts in a new task with the old task cleared, and with no other
            // flags.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, it.flags)
        }
        assertNull(MMKVUtil.getStr("DATA_APP_TOKEN"))
        // The old token is put in by hand, replacing the token encryArgs added.
        val info = runBlocking {
            RetrofitFactory.doPostRequest("http://h/user/info", GlobalCode.encryArgs(null).apply { put("token", token) })
        }
        // The server now rejects that token with code 401, and the body shows in the failure
        // message.
        assertTrue(info, info!!.contains("\"code\":401"))
    }

    @Test
    fun workListsServicePhone() {
        val a = Robolectric.buildActivity(WorkAty::class.java).setup().get()
        // Lets the list lay out so its first row exists.
        shadowOf(Looper.getMainLooper()).idle()
        // The first row shows the service phone after its label.
        assertEquals("客服电话 10000000000", (a.rvList!!.getChildAt(0) as TextView).text.toString())
    }
}

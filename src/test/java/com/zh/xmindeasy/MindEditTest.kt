/*
 * Drives the map editor MindMapEditAty end to end under Robolectric. It starts the editor with the
 * Intent that launch() builds and reads the tree back from the MindHolder tag of each view under
 * base_tree. It taps node buttons and checks both the tree on screen and the JSON that MMKV stores
 * under a key built from the case. Further tests cover the grade dialog, the pinch scale label and
 * centre button, the result and RefreshListEvent on back, and how a CanvasAty result changes a
 * node. Posted work is paced with TestSupport.advance and waitUntil.
 */
package com.zh.xmindeasy

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.MotionEvent
import android.view.MotionEvent.PointerCoords
import android.view.MotionEvent.PointerProperties
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.zh.xmindeasy.adapter.MindHolder
import com.zh.xmindeasy.bean.MapCacheBean
import com.zh.xmindeasy.bean.MindCaseBean
import com.zh.xmindeasy.bean.MindNoteBean
import com.zh.xmindeasy.event.RefreshListEvent
import com.zh.xmindeasy.global.GlobalCode
import com.zh.xmindeasy.global.XEApp
import com.zh.xmindeasy.ui.aty.CanvasAty
import com.zh.xmindeasy.ui.aty.MindMapEditAty
import com.zh.xmindeasy.utils.MMKVUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File
import com.zh.xmindeasy.TestSupport.advance
import com.zh.xmindeasy.TestSupport.waitUntil

/** The map editor, its node buttons, grade, zoom, storage and result; node title and picture. */
@RunWith(RobolectricTestRunner::class)
class MindEditTest {
    private val old = 1_600_000_000_000L
    /**
     * The storage key is the creation time formatted as "yyyyHHdd" followed by the case id 5. The
     * stored tree is read back from this key.
     */
    private val key = GlobalCode.long2DateStr(old, "yyyyHHdd") + 5

    /**
     * Case id 5, created at old. The modified time decides whether leaving the editor returns a
     * result, as backReturnsTheMapAndPostsRefresh shows.
     */
    private fun case(modified: Long = old) = MindCaseBean(5, old, modified, null, "t", "A", null, 1, null, false, null, 0)

    /** Opens the editor with the Intent MindMapEditAty.launch builds, laid out. */
    private fun open(isNew: Boolean, case: MindCaseBean = case()): MindMapEditAty {
        // A plain host activity, so that the request code chosen by launch() can be read from its
        // started-activity record.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        MindMapEditAty.launch(host, case, isNew)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(if (isNew) 36 else 35, started.requestCode)
        // The one-second advance lets layout and posted work finish before the test reads the
        // views.
        return Robolectric.buildActivity(MindMapEditAty::class.java, started.intent).setup().get().also { advance(1000) }
    }

    /**
     * Each child of base_tree is one node view tagged with its holder. The first child holds the
     * root, which shape() relies on.
     */
    private fun MindMapEditAty.holders() = findViewById<ViewGroup>(R.id.base_tree)
        .let { t -> (0 until t.childCount).map { t.getChildAt(it).tag as MindHolder<*> } }

    private fun MindMapEditAty.tap(title: String, id: Int) {
        // single() fails when no node, or more than one, shows the title, so titles must stay
        // unique for a tap to work.
        holders().single { it.tvTitle.text == title }.view.findViewById<View>(id).performClick()
        advance(1000)
    }

    /** The tree as its views show it, e.g. "r(a,b(c))"; every node has exactly one view and no view is left over. */
    private fun MindMapEditAty.shape(): String {
        val hs = holders()
        var n = 0
        // Looks up the one holder whose node is the very same object, appends the child shapes
        // recursively, and counts each visit. A node with no view, or with two views, makes
        // single() throw.
        fun s(node: Any?): String = hs.single { it.node === node }.let { h ->
            n++
            h.tvTitle.text.toString() + h.node.childNodes.let { if (it.isEmpty()) "" else it.joinToString(",", "(", ")") { c -> s(c) } }
        }
        // The count check catches views that belong to no node reachable from the root.
        return s(hs[0].node).also { assertEquals(n, hs.size) }
    }

    @Test
    fun nodeButtonsEditTheTreeWhichIsStoredAndReadBack() {
        val a = open(true)
        assertEquals("中心主题", a.shape())
        // Added nodes take the next number in the sequence: 主题1 here, then 主题2, 主题3 and 主题4 below.
        // Inserted nodes are always named 新主题.
        a.tap("中心主题", R.id.iv_add_sub_note)
        a.tap("主题1", R.id.iv_note_insert) // single chain: a parent goes above
        assertEquals("中心主题(新主题(主题1))", a.shape())
        a.tap("主题1", R.id.iv_add_bro_note)
        a.tap("新主题", R.id.iv_add_bro_note)
        a.tap("主题1", R.id.iv_add_sub_note)
        assertEquals("中心主题(新主题(主题1(主题4),主题2),主题3)", a.shape())
        a.tap("新主题", R.id.iv_del_note)
        // Deleting asks for confirmation first. After the positive button, 新主题's children 主题1 and
        // 主题2 take its place under the root.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        advance(1000)
        assertEquals("中心主题(主题1(主题4),主题2,主题3)", a.shape())
        a.tap("主题1", R.id.iv_note_insert) // no single chain: goes between the node and its children
        val shape = "中心主题(主题1(新主题(主题4)),主题2,主题3)"
        assertEquals(shape, a.shape())
        // The store is written in the background, so the test waits. Nodes are stored depth-first:
        // the root, then 主题1 with its subtree, then 主题2 and 主题3.
        waitUntil { MMKVUtil.getStr(key)?.let { Gson().fromJson(it, Array<MapCacheBean>::class.java).map { b -> b.value.title } } ==
            listOf("中心主题", "主题1", "新主题", "主题4", "主题2", "主题3") }
        assertEquals(4L, (a.holders()[0].node.value as MindNoteBean).noteId)
        // Reopening the same case as an existing map reads the stored tree back into the same
        // shape.
        assertEquals(shape, open(false).shape())
    }

    @Test
    fun gradeDialogChangesTheIcon() {
        val a = open(true)
        // Dialog rows 0, 1 and 2 set the red, yellow and black warning icons, in that order.
        for ((item, icon) in listOf(0 to R.drawable.ic_warning_red_24dp, 1 to R.drawable.ic_warning_yellow_24dp,
            2 to R.drawable.ic_warning_black_24dp)) {
            a.tap("中心主题", R.id.iv_note_grade)
            ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rvDialog)
                .findViewHolderForAdapterPosition(item)!!.itemView.performClick()
            advance(1000)
            // createdFromResId shows which drawable resource the root's grade icon was last set
            // from.
            assertEquals(icon, shadowOf(a.holders()[0].ivNodeGrade.drawable).createdFromResId)
        }
    }

    private fun ev(action: Int, vararg xy: Float): MotionEvent {
        // The varargs hold one x,y pair per pointer. Pointer ids run 0..n-1, and n is half the
        // number of values.
        val n = xy.size / 2
        return MotionEvent.obtain(0, 0, action, n, Array(n) { PointerProperties().apply { id = it; toolType = 1 } },
            Array(n) { PointerCoords().apply { x = xy[2 * it]; y = xy[2 * it + 1] } }, 0, 0, 1f, 1f, 0, 0, 0, 0)
    }

    @Test
    fun pinchShowsTheScaleAndTheCentreButtonCentres() {
        val a = open(true)
        val tree = a.findViewById<View>(R.id.base_tree)
        val label = a.findViewById<TextView>(R.id.scale_percent)
        tree.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 1f, 1f))
        // The index of the new pointer goes in the bits from 8 up of the action, so this is
        // pointer 1 going down.
        tree.dispatchTouchEvent(ev(MotionEvent.ACTION_POINTER_DOWN or (1 shl 8), 1f, 1f, 401f, 1f))
        // The first move with both fingers 400 px apart sets the span the pinch starts from.
        tree.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 1f, 1f, 401f, 1f))
        // The span shrinks to 10 px, grows to 20 px, then reaches 1000 px. The label reads MIN and
        // MAX at the two clamps and a percentage in between, and it stays visible while the pinch
        // goes on.
        for ((x, text) in listOf(11f to "MIN", 21f to "60%", 1001f to "MAX")) {
            tree.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 1f, 1f, x, 1f))
            assertEquals(text, label.text.toString())
            assertEquals(View.VISIBLE, label.visibility)
        }
        // About two seconds after the last change, the label hides again.
        advance(2100)
        assertEquals(View.GONE, label.visibility)

        val root = a.holders()[0].view
        // Centred means unscaled, with the root's centre, translation included, exactly on the
        // centre of the tree view.
        fun centred() = root.scaleX == 1f && root.left + root.translationX + root.width / 2f == tree.width / 2f &&
            root.top + root.translationY + root.height / 2f == tree.height / 2f
        // After the pinch the root is off centre, so the click below really has to move it.
        assertFalse(centred())
        a.findViewById<View>(R.id.view_center_bt).performClick()
        advance(100)
        assertTrue(centred())
    }

    class Sub {
        @Volatile var got: RefreshListEvent? = null
        @Subscribe fun on(e: RefreshListEvent) { got = e }
    }

    /**
     * Clears the last event, presses the editor's back button and waits for the activity to
     * finish. Returns whether a RefreshListEvent arrived meanwhile.
     */
    private fun back(a: MindMapEditAty, sub: Sub): Boolean {
        sub.got = null
        a.findViewById<View>(R.id.iv_back).performClick()
        waitUntil { a.isFinishing }
        return sub.got != null
    }

    @Test
    fun backReturnsTheMapAndPostsRefresh() {
        val sub = Sub().also { EventBus.getDefault().register(it) }
        try {
            var a = open(true)
            assertTrue(back(a, sub))
            // A new map finishes with code 36 and puts the whole case under "new".
            assertEquals(36, shadowOf(a).resultCode)
            val made = shadowOf(a).resultIntent.getSerializableExtra("new") as MindCaseBean
            // thumb holds the root title, and the modified time moves past the creation time.
            assertEquals("中心主题", made.thumb)
            assertTrue(made.modified_date > old)
            a = open(false)
            assertTrue(back(a, sub))
            assertEquals(35, shadowOf(a).resultCode)
            // An existing, older map finishes with code 35 and only its id under "mindId".
            assertEquals(5L, shadowOf(a).resultIntent.getLongExtra("mindId", 0))
            a = open(false, case(System.currentTimeMillis())) // just read: leaves with no result
            assertFalse(back(a, sub))
            assertEquals(Activity.RESULT_CANCELED, shadowOf(a).resultCode)
        } finally {
            EventBus.getDefault().unregister(sub)
        }
    }

    @Test
    fun nodeTitleOpensCanvasAndItsResultChangesTheNode() {
        // Write permission has to be granted before a title tap opens the picture editor.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val a = open(false)
        a.tap("中心主题", R.id.tv_note_title)
        val req = shadowOf(a).nextStartedActivityForResult
        assertEquals(CanvasAty::class.java.name, req.intent.component!!.className)
        assertEquals("中心主题", req.intent.getStringExtra("remark"))
        assertEquals(4L, req.intent.getLongExtra("noteId", 0))
        // A node without a picture sends the editor white_bg.png from the image cache folder,
        // together with its title as remark and noteId 4.
        assertEquals(Uri.fromFile(File(XEApp.imageCacheDir, "white_bg.png")), req.intent.getParcelableExtra<Uri>("image_uri"))
        fun stored() = Gson().fromJson(MMKVUtil.getStr(key), Array<MapCacheBean>::class.java)[0].value

        // An empty data extra means only the text changed: the remark becomes the node title, both
        // on screen and in storage.
        shadowOf(a).receiveResult(req.intent, 35, Intent().putExtra("noteId", 4L).putExtra("remark", "新标题").putExtra("data", ""))
        advance(100)
        assertEquals("新标题", a.holders()[0].tvTitle.text.toString())
        assertEquals("新标题", stored().title)

        val pic = File(RuntimeEnvironment.getApplication().cacheDir, "pic.png")
        // A real 4×4 PNG, so the returned path points to a picture that can be decoded.
        pic.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(a).receiveResult(req.intent, 35, Intent().putExtra("noteId", 4L).putExtra("data", pic.path))
        advance(100)
        val h = a.holders()[0]
        // A picture replaces the title text. The text is made INVISIBLE, not GONE, while the image
        // is shown.
        assertEquals(View.VISIBLE, h.ivNodeTitle.visibility)
        assertEquals(View.INVISIBLE, h.tvTitle.visibility)
        assertEquals(pic.path, stored().imgPath)
        // The picture is copied into the image cache folder in the background, so the test waits
        // for the file.
        waitUntil { File(XEApp.imageCacheDir, "pic.png").exists() }
    }
}

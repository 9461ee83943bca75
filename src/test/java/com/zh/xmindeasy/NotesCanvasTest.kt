/*
 * Covers two screens under Robolectric. ExListAty keeps a list of pictures with descriptions for
 * one node; that list is stored as JSON in MMKV and returned to the caller as a size on back.
 * CanvasAty edits a picture and gives back a file path and a remark. The notes test goes through
 * one long sequence: seeded item, picker result, description dialog, drag and swipe, editor result
 * after recreation, and back. Each step checks both the views and the stored JSON.
 */
package com.zh.xmindeasy

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.entity.LocalMedia
import com.zh.xmindeasy.adapter.ExListAdapter
import com.zh.xmindeasy.bean.ExContentBean
import com.zh.xmindeasy.global.XEApp
import com.zh.xmindeasy.ui.aty.CanvasAty
import com.zh.xmindeasy.ui.aty.ExListAty
import com.zh.xmindeasy.utils.MMKVUtil
import com.zh.xmindeasy.utils.UIhelper
import com.zh.xmindeasy.widget.emoji.Emoji
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Node notes (ExListAty) and the picture editor (CanvasAty). */
@RunWith(RobolectricTestRunner::class)
class NotesCanvasTest {
    private fun host() = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Searches depth-first for the first TextView whose text matches exactly, or returns null.
     */
    private fun View.byText(s: String): View? = if (this is TextView && text.toString() == s) this
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).byText(s) } }

    private fun dialog() = ShadowDialog.getLatestDialog()

    @Test
    fun nodeNotes() {
        // The notes for node 7 under char "A" live under this key, which launch(h, 7, "A", …)
        // below reads from.
        val key = "DATA_NOTE_ID_A7"
        fun stored() = Gson().fromJson(MMKVUtil.getStr(key), Array<ExContentBean>::class.java).toList()
        fun urls() = stored().map { it.imgUrl }
        // Seeds one stored item, so the screen has to load it and later add to it.
        MMKVUtil.addStr(key, Gson().toJson(listOf(ExContentBean("7", "old", "1", "/p/old", "/p/old", 0))))
        val h = host()
        ExListAty.launch(h, 7, "A", "t")
        val launch = shadowOf(h).nextStartedActivityForResult
        assertEquals(ExListAty.CODE_UPDATE, launch.requestCode)
        val ctl = Robolectric.buildActivity(ExListAty::class.java, launch.intent).setup()
        val aty = ctl.get()
        val rv = aty.findViewById<RecyclerView>(R.id.rvList)
        fun holder(i: Int) = rv.findViewHolderForAdapterPosition(i)!!
        fun des(i: Int) = holder(i).itemView.findViewById<TextView>(R.id.tvDes).text.toString()
        // The list loads after the activity starts, so the test advances before reading row 0.
        TestSupport.advance(500)
        assertEquals("old", des(0))

        aty.findViewById<View>(R.id.addFab).performClick()
        val pick = shadowOf(aty).nextStartedActivityForResult
        assertEquals(PictureSelectorActivity::class.java.name, pick.intent.component!!.className)
        assertEquals(188, pick.requestCode)
        // Each picked media item has a path and a realPath. The path becomes imgUrl and the
        // realPath becomes saveUrl.
        val media = listOf("p1", "p2").map { LocalMedia().apply { path = "/p/$it"; realPath = "/r/$it" } }
        shadowOf(aty).receiveResult(pick.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(media))
        TestSupport.advance(500)
        // Picked items go after the existing ones, in the order they were picked.
        assertEquals(listOf("/p/old", "/p/p1", "/p/p2"), urls())
        assertEquals("/r/p1", stored()[1].saveUrl)
        // A new item with no description shows this placeholder text.
        assertEquals("点击添加说明", des(1))

        // the description dialog; payload 8 rebinds the text and leaves the picture as it is
        val mark = ColorDrawable()
        val iv = holder(1).itemView.findViewById<ImageView>(R.id.iv)
        Glide.with(iv).clear(iv) // its load may still fail later and clear the mark
        iv.setImageDrawable(mark)
        holder(1).itemView.findViewById<View>(R.id.ivEdit).performClick()
        dialog().findViewById<EditText>(R.id.etDialog).setText("note")
        dialog().findViewById<View>(R.id.tvDialogDone).performClick()
        TestSupport.advance(500)
        assertEquals("note", des(1))
        // Seeing the same drawable proves that the payload rebind left the picture view alone.
        assertSame(mark, iv.drawable)
        assertEquals("note", stored()[1].content)

        // drag row 0 onto row 1, then swipe it away, as the touch helper does
        val cb = (aty.mAdapter as ExListAdapter).draggableModule.itemTouchHelperCallback
        val h0 = holder(0)
        cb.onSelectedChanged(h0, ItemTouchHelper.ACTION_STATE_DRAG)
        cb.onMoved(rv, h0, 0, holder(1), 1, 0, 0)
        cb.clearView(rv, h0)
        // Dropping row 0 onto row 1 swaps the two, and the new order is already stored when the
        // drag ends.
        assertEquals(listOf("/p/p1", "/p/old", "/p/p2"), urls())
        TestSupport.advance(500)
        // The swipe removes "/p/old", which sits at position 1 after the swap, from storage too.
        cb.onSwiped(holder(1), ItemTouchHelper.END)
        assertEquals(listOf("/p/p1", "/p/p2"), urls())

        // a picture opens the editor; its result changes that item, also when the screen was
        // recreated meanwhile
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        TestSupport.advance(500)
        holder(0).itemView.findViewById<View>(R.id.iv).performClick()
        val edit = shadowOf(aty).nextStartedActivityForResult
        assertEquals(CanvasAty::class.java.name, edit.intent.component!!.className)
        // The editor gets the item's saveUrl as a file Uri and its description as remark.
        assertEquals(Uri.fromFile(File("/r/p1")), edit.intent.getParcelableExtra<Uri>("image_uri"))
        assertEquals("note", edit.intent.getStringExtra("remark"))
        // The result goes to the recreated instance, and it still updates item 0.
        val again = ctl.recreate().get()
        val pic = File(aty.cacheDir, "new.png").apply { writeText("x") }
        shadowOf(again).receiveResult(edit.intent, 35, Intent().putExtra("data", pic.path).putExtra("remark", "r"))
        // The returned path replaces both imgUrl and saveUrl of that item, and the remark replaces
        // its text.
        assertEquals(listOf(pic.path, "/p/p2"), urls())
        assertEquals(pic.path to "r", stored()[0].let { it.saveUrl to it.content })
        // The edited picture is copied into the image cache folder in the background.
        TestSupport.waitUntil { File(XEApp.imageCacheDir, "new.png").exists() }

        again.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(again.isFinishing)
        // Back finishes with CODE_UPDATE, the item count under "size" and the node id under
        // "noteId".
        assertEquals(ExListAty.CODE_UPDATE, shadowOf(again).resultCode)
        assertEquals(2, shadowOf(again).resultIntent.getIntExtra("size", 0))
        assertEquals(7L, shadowOf(again).resultIntent.getLongExtra("noteId", 0))
    }

    @Test
    fun pictureEditor() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Makes sure white_bg.png exists in the image cache folder before the editor opens it.
        UIhelper.copyTestImageToLocalIfNeed()
        val h = host()
        CanvasAty.launchAty(h, File(XEApp.imageCacheDir, "white_bg.png").path, "rem")
        val start = shadowOf(h).nextStartedActivityForResult
        assertEquals(35, start.requestCode)
        // Each call builds a new editor from the same Intent and opens the sticker panel as its
        // latest dialog.
        fun open() = Robolectric.buildActivity(CanvasAty::class.java, start.intent).setup().get().also {
            it.findViewById<View>(R.id.editorSticker).performClick()
        }

        // an emoji from the panel goes onto the picture and closes the panel; save returns the file
        var aty = open()
        val panel = dialog()
        // Tapping the first emoji places it on the picture and closes the panel.
        panel.window!!.decorView.byText(Emoji.getAll()[0])!!.performClick()
        assertFalse(panel.isShowing)
        aty.findViewById<View>(R.id.editorSave).performClick()
        assertEquals(35, shadowOf(aty).resultCode)
        // Save finishes with code 35 and the path of a file that exists under "data".
        assertTrue(File(shadowOf(aty).resultIntent.getStringExtra("data")!!).isFile)
        assertTrue(aty.isFinishing)

        // the panel's text button: an empty text is refused, a text comes back as remark
        aty = open()
        // The panel's text button opens an input dialog filled with the remark the editor was
        // given.
        dialog().window!!.decorView.byText("文字")!!.performClick()
        val input = dialog()
        val et = input.findViewById<EditText>(R.id.etDialog)
        assertEquals("rem", et.text.toString())
        et.setText("")
        input.findViewById<View>(R.id.tvDialogDone).performClick()
        TestSupport.advance(100)
        // An empty text only shows a toast; the input dialog stays open and the editor keeps
        // running.
        assertEquals("请你填写描述内容!",
            ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_des)?.text?.toString())
        assertTrue(input.isShowing && !aty.isFinishing)
        et.setText("hi")
        input.findViewById<View>(R.id.tvDialogDone).performClick()
        // A non-empty text finishes the editor with code 35 and the text under "remark".
        assertEquals(35, shadowOf(aty).resultCode)
        assertEquals("hi", shadowOf(aty).resultIntent.getStringExtra("remark"))
    }
}

package com.zh.xmindeasy

import android.app.Activity
import android.view.View
import android.view.View.MeasureSpec
import com.dorvalin.treeview.GysoTreeView
import com.dorvalin.treeview.adapter.TreeViewHolder
import com.dorvalin.treeview.layout.RightTreeLayoutManager
import com.dorvalin.treeview.line.AngledLine
import com.dorvalin.treeview.model.NodeModel
import com.dorvalin.treeview.model.TreeModel
import com.google.gson.Gson
import com.zh.xmindeasy.adapter.MindTreeAdapter
import com.zh.xmindeasy.bean.MapCacheBean
import com.zh.xmindeasy.bean.MindNoteBean
import com.zh.xmindeasy.global.GlobalCode
import com.zh.xmindeasy.ui.mvvm.MindEditVm
import com.zh.xmindeasy.utils.MMKVUtil
import com.zh.xmindeasy.utils.UIhelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The rules under the editor: note ids and details, the tree model, the adapter's walk and the tree view's layout. */
@RunWith(RobolectricTestRunner::class)
class TreeRulesTest {

    @Test
    fun noteIdsDetailsAndFileNames() {
        val vm = MindEditVm()
        assertEquals(listOf(4L, 7L, 10L), List(3) { vm.createNewNoteId() })

        val bean = MapCacheBean().apply { value = MindNoteBean("t", 0, 0, 0, 3, "A", "p.png", 7, 0) }
        fun update(grade: Int, img: String?, title: String?): MindNoteBean {
            vm.updateNoteDetails(listOf(bean), 9, 0, 7, 2, grade, img, title, null)
            TestSupport.advance(10)
            return Gson().fromJson(MMKVUtil.getStr(GlobalCode.long2DateStr(0, "yyyyHHdd") + 9), Array<MapCacheBean>::class.java)[0].value
        }
        update(-1, null, null).run { assertEquals(listOf(3, "t", "p.png", 2), listOf(grade, title, imgPath, msgCount)) }
        update(1, null, "u").run { assertEquals(listOf(1, "u", null), listOf(grade, title, imgPath)) }

        assertEquals(listOf("c.png", "c.png", ""), listOf("/a/b/c.png", "c.png", null).map { UIhelper.getPieFileName(it) })
    }

    @Test
    fun treeModelAdapterWalkAndLayout() {
        var id = 0L
        val n = listOf("root", "a", "b", "c is a longer title", "d", "e", "f", "g").associateWith {
            NodeModel(MindNoteBean(it, 0, 0, 0, 1, "A", null, ++id, 0))
        }.values.toList()
        val (r, a, b, c, d, e, f, g) = n
        val model = TreeModel(r)
        model.addNode(r, -1, a, e)
        model.addNode(a, -1, b, c, d)
        model.addNode(e, -1, f)
        model.addNode(r, 1, g)
        val act = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = MindTreeAdapter(act).apply { treeModel = model }

        val all = adapter.allNote
        val order = listOf(r, a, b, c, d, g, e, f)
        assertEquals(order.map { it.value }, all.map { it.value })
        assertEquals(listOf(5, 3, 0, 0, 0, 0, 1, 0), all.map { it.leafCount })
        assertEquals(listOf(0, 0, 0, 1, 2, 3, 4, 4), order.map { it.deep })
        assertEquals(listOf(null, r, a, a, a, r, r, e).map { it?.value }, all.map { it.parentNote?.value })
        assertEquals(listOf(b, c, d).map { it.value }, all[1].childNodes.map { it.value })

        val tree = GysoTreeView(act)
        tree.setAdapter(adapter)
        tree.setTreeLayoutManager(RightTreeLayoutManager(act, 40, 20, AngledLine()))
        val spec = MeasureSpec.makeMeasureSpec(2000, MeasureSpec.EXACTLY)
        tree.measure(spec, spec)
        tree.layout(0, 0, 2000, 2000)
        val views = (0 until tree.childCount).associate { (tree.getChildAt(it).tag as TreeViewHolder<*>).node to tree.getChildAt(it) }
        fun v(x: NodeModel<*>): View = views.getValue(x)
        fun span(x: NodeModel<*>): IntRange = x.childNodes.map { span(it) }
            .fold(v(x).top..v(x).bottom) { s, t -> minOf(s.first, t.first)..maxOf(s.last, t.last) }
        assertEquals(8, views.size)
        for (x in n) {
            x.parentNode?.let { p -> assertTrue(v(x).left > v(p).right) }
            x.childNodes.zipWithNext { s, t -> assertTrue(span(s).last <= span(t).first) }
        }

        tree.editor.removeNode(c)
        assertEquals(listOf(4, 2), listOf(r.leafCount, a.leafCount))
    }

    private operator fun <T> List<T>.component6() = this[5]
    private operator fun <T> List<T>.component7() = this[6]
    private operator fun <T> List<T>.component8() = this[7]
}

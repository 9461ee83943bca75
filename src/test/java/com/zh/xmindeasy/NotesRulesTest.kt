/*
 * Checks the small rules that the node notes screen depends on: how the list's diff callback
 * matches items, how the yes/otherwise Boolean helpers chain, and which storage and camera
 * permissions ExListAty asks for when it starts. The permission test starts the screen three times
 * under Robolectric and changes the shadowed rationale and grant state between starts.
 */
package com.zh.xmindeasy

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import com.google.gson.Gson
import com.zh.xmindeasy.bean.ExContentBean
import com.zh.xmindeasy.listener.DiffExCallback
import com.zh.xmindeasy.ui.aty.ExListAty
import com.zh.xmindeasy.utils.otherwise
import com.zh.xmindeasy.utils.yes
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The rules the node notes rest on. */
@RunWith(RobolectricTestRunner::class)
class NotesRulesTest {
    @Test
    fun diffCallback() {
        val cb = DiffExCallback()
        fun bean(url: String, c: String) = ExContentBean("1", c, "0", url, url, 0)
        // an item read back from storage holds equal, not identical, strings
        val read = Gson().fromJson(Gson().toJson(bean("/p/a", "x")), ExContentBean::class.java)
        // Items are the same when their pictures match, even as equal strings in separate objects.
        // A different picture is a different item.
        assertTrue(cb.areItemsTheSame(bean("/p/a", "x"), read))
        assertFalse(cb.areItemsTheSame(bean("/p/a", "x"), bean("/p/b", "x")))
        // Contents compare the description text, so an item whose description changed differs in
        // content only.
        assertTrue(cb.areContentsTheSame(bean("/p/a", "x"), read))
        assertFalse(cb.areContentsTheSame(bean("/p/a", "x"), bean("/p/a", "y")))
    }

    @Test
    fun yesOtherwise() {
        // Once a branch has run, its result is kept even when that result is null; otherwise is
        // skipped.
        assertNull(true.yes<String> { null }.otherwise { "no" })
        assertEquals("no", false.yes { "yes" }.otherwise { "no" })
        // The same holds the other way round: a null from otherwise stops yes from running.
        assertNull(false.otherwise<String> { null }.yes { "yes" })
        assertEquals("yes", true.otherwise { "no" }.yes { "yes" })
    }

    @Test
    fun storagePermissionOnStart() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, ExListAty::class.java).putExtra("id", 1L).putExtra("char", "A")
        fun start() = Robolectric.buildActivity(ExListAty::class.java, intent).setup().get()

        // a rationale shows the tip and asks nothing yet
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true)
        // With a rationale due, the screen shows its tip dialog and makes no request yet.
        var aty = start()
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        assertNull(shadowOf(aty).lastRequestedPermission)

        // no rationale: the three permissions are asked for
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, false)
        aty = start()
        val req = shadowOf(aty).lastRequestedPermission
        // Without a rationale, camera, write and read permissions are asked for together, in that
        // order.
        assertEquals(listOf(CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE), req.requestedPermissions.toList())

        // all granted: nothing is asked
        shadowOf(app).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        // With all three already granted, nothing is asked.
        assertNull(shadowOf(start()).lastRequestedPermission)
    }
}

/*
 * Checks three rules behind the map list under Robolectric: the list adapter's title filter, the
 * weekday letter from UIhelper, and which permissions MainActivity asks for when it starts. Each
 * test builds its own objects. The permission test builds MainActivity three times and changes the
 * shadowed permission state between builds, so each build sees a different starting point.
 */
package com.zh.xmindeasy

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import com.zh.xmindeasy.adapter.XmindListAdapter
import com.zh.xmindeasy.bean.MindCaseBean
import com.zh.xmindeasy.ui.aty.MainActivity
import com.zh.xmindeasy.utils.UIhelper
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.TimeZone

/** The rules under the map list: the list filter, the weekday letter, the permission ask. */
@RunWith(RobolectricTestRunner::class)
class MainRulesTest {
    /**
     * Only the id and the title vary between these cases, so the filter has nothing but the title
     * to match on.
     */
    private fun mind(id: Long, title: String?) = MindCaseBean(id, 1, 1, null, title, "A", null, 1, null, false, null, 0)

    @Test
    fun filterSkipsUntitledAndWidensWithoutRemovedMaps() {
        val adapter = XmindListAdapter(R.layout.item_main_ex, listOf(mind(1, "ab"), mind(2, null), mind(3, "bc"), mind(4, "cd")))
        adapter.filtering("b")
        // With "b", "ab" and "bc" match. The case with a null title is skipped rather than
        // matched, which leaves ids 1 and 3.
        assertEquals(listOf(1L, 3L), adapter.data.map { it.mindId })
        adapter.removeAt(0)
        // The empty filter widens to every map the adapter still holds, the untitled map 2
        // included. Map 1 was removed while the list was filtered, and it stays gone.
        adapter.filtering("")
        assertEquals(listOf(2L, 3L, 4L), adapter.data.map { it.mindId })
    }

    @Test
    fun firstCharIsWeekdayLetterInGmt8() {
        val gmt8 = ZonedDateTime.now(ZoneId.of("GMT+8"))
        // A device zone whose date differs from GMT+8 at this hour, so reading the local day fails.
        val saved = TimeZone.getDefault()
        // Before 20:00 in GMT+8, GMT-12 is 20 hours behind and so still on the previous day. From
        // 20:00 on, GMT+14 is 6 hours ahead and so already on the next day. Either way the local
        // date differs from GMT+8.
        TimeZone.setDefault(TimeZone.getTimeZone(if (gmt8.hour < 20) "GMT-12:00" else "GMT+14:00"))
        try {
            // dayOfWeek runs from Monday=1 to Sunday=7. Monday gives index 1, "B", and Sunday
            // gives 7 % 7 = 0, "A".
            assertEquals("ABCDEFG"[gmt8.dayOfWeek.value % 7].toString(), UIhelper.getFirstChar())
        } finally {
            TimeZone.setDefault(saved)
        }
    }

    @Test
    fun storagePermissionsAskedOnlyWhenMissingAndNoRationale() {
        val app = RuntimeEnvironment.getApplication()
        // Each call builds a fresh activity through its full setup, reads the last permission
        // request it made, then destroys it before the next build. A null result means nothing was
        // asked.
        fun asked() = Robolectric.buildActivity(MainActivity::class.java).setup()
            .let { c -> shadowOf(c.get()).lastRequestedPermission.also { c.destroy() } }
        val req = asked()!!
        assertEquals(listOf(CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE), req.requestedPermissions.toList())
        assertEquals(1, req.requestCode)
        // Once a rationale is due for WRITE_EXTERNAL_STORAGE, nothing is asked at all.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true)
        assertNull(asked())
        // With all three permissions already granted, nothing is asked either.
        shadowOf(app).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        assertNull(asked())
    }
}

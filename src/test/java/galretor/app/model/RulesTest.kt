/*
 * Checks text helpers and derived model fields against the current clock: string truncation, media
 * file types, relative times, an order's countdown and shipping details, and when a Version
 * reports an update. Fixtures are built as JSON through Core.gson.
 */
package galretor.app.model

import galretor.app.AppTest
import galretor.app.extension.*
import galretor.core.Core
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Assert.*
import org.junit.Test

class RulesTest : AppTest() {
    /**
     * Formats now plus ms in the yyyy-MM-dd HH:mm:ss pattern that the app's parser reads.
     */
    private fun at(ms: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(System.currentTimeMillis() + ms))
    /**
     * Wraps the given fields in an order JSON object with id "1". Field names are snake_case,
     * which Core.gson maps.
     */
    private fun order(j: String) = Core.gson.fromJson("{\"id\":\"1\"$j}", Order::class.java)

    @Test
    fun textHelpers() {
        assertEquals("abc...", "abcdef".maxLength(3))
        assertEquals("abc", "abc".maxLength(3))
        assertEquals("", null.maxLength(3))
        assertTrue("a/b.PNG".isImage())
        assertTrue("b.mp4".isVideo())
        assertFalse("b.mp4".isImage() || "a.png/b".isImage() || null.isImage())
        assertFalse("png".isImage())
        assertNull("x".toFriendlyTime())
        // Each offset has one extra second added. For example, 5 minutes plus 1 second is 301 s,
        // which floors to 5 minutes, and 40 days falls back to the yyyy-MM-dd date.
        assertEquals(listOf("刚刚", "5分钟前", "2小时前", "3天前", at(-40 * 86400000L).take(10)),
            listOf(-20, -5 * 60, -2 * 3600, -3 * 86400).map { at(it * 1000L - 1000).toFriendlyTime() } + at(-40 * 86400000L).toFriendlyTime())
    }

    @Test
    fun orderCountDownAndExpress() {
        // An end 90 s ahead should give 88000 to 90000 ms, which leaves room for the time spent
        // running and for the milliseconds dropped by formatting.
        assertTrue(order(",\"unpay_countdown_end_at\":\"${at(90000)}\"").localCountDown in 88000..90000)
        assertTrue(order(",\"unpay_countdown_end_at\":\"${at(-90000)}\"").localCountDown < -89000)
        // An end time that cannot be parsed should give a countdown within one second of zero.
        assertTrue(Math.abs(order(",\"unpay_countdown_end_at\":\"90\"").localCountDown) < 1000)
        assertEquals(Express("顺丰", "SF1", listOf(Trace("t", "到达"))),
            order(",\"express\":{\"company\":\"顺丰\",\"number\":\"SF1\",\"traces\":[{\"time\":\"t\",\"content\":\"到达\"}]}").localExpress)
        assertNull(order("").localExpress)
    }

    @Test
    fun versionNeedsUpdateOnlyWhenNewerWithUrl() {
        val v = Version("t", "android", "2", "1.1", "d", false, "u")
        assertTrue(v.localNeedUpdate)
        // Each copy changes one field: versionCode "1", "x" or null, or an empty downloadUrl. Each
        // should report no update.
        assertFalse(listOf(v.copy(versionCode = "1"), v.copy(versionCode = "x"), v.copy(versionCode = null), v.copy(downloadUrl = "")).any { it.localNeedUpdate })
    }
}

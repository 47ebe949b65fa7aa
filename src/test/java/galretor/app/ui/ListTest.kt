/*
 * Checks the product lists. The Me tab's favourites list must ask for sign-in, show a collected
 * product again after its view is rebuilt and count its time left down when the zone moves. It
 * must then empty after a delete and load a newly collected product after a pull-down. The lives
 * list must show its rows, and tapping a row needs WeChat. collect toggles a favourite on the
 * server and waits for the reply; running moves the main looper on in 100 ms steps between checks.
 */
package galretor.app.ui

import android.os.Looper.getMainLooper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import galretor.app.AppTest
import galretor.app.R
import galretor.app.net.Net
import galretor.app.ui.main.LiveActivity
import galretor.app.ui.main.MainActivity
import galretor.core.extensions.subscribeNext
import java.time.Duration
import java.util.SimpleTimeZone
import java.util.TimeZone
import kotlinx.android.synthetic.main.activity_live.*
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_me.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast

class ListTest : AppTest() {
    private fun collect(id: String) {
        var ok = false
        Net.toggleProductCollect(id).subscribeNext { ok = true }
        until { ok }
    }

    /** [until], while the app's clock runs, so that its timers and animations move on. */
    private fun running(ok: () -> Boolean) = until { shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100)); ok() }

    @Test
    fun favouritesShowCountDownRemoveEmptyAndPullNew() {
        val s = open<MainActivity>()
        until { "请先登录" in texts(s.collectFL) }
        signIn("13900000009")
        collect("2")
        val m = open<MainActivity>()
        until { "手办限时组队" in texts(m.collectFL) }
        // The list's view is made anew, as in a pager, while its fragment stays: the rows show again.
        (m.contentVP.adapter as MainActivity.Adapter).fragments[3].childFragmentManager.run {
            val f = fragments.first()
            beginTransaction().detach(f).commitNow()
            beginTransaction().attach(f).commitNow()
        }
        until { "手办限时组队" in texts(m.collectFL) }
        // left turns the first 剩余H时M分 in the list into minutes: 剩余2时15分 gives 2 * 60 + 15 = 135.
        fun left() = Regex("剩余(\\d+)时(\\d+)分").find(texts(m.collectFL))!!.destructured.let { (h, min) -> h.toInt() * 60 + min.toInt() }
        val before = left()
        // The phone's clock moves on an hour: its zone moves ahead, so the same end time is an hour nearer.
        val zone = TimeZone.getDefault()
        // 3 600 000 ms is one hour added to the current offset. The old zone is put back in
        // finally, so the change does not leak into later tests even when the wait fails.
        TimeZone.setDefault(SimpleTimeZone(zone.getOffset(System.currentTimeMillis()) + 3600000, "ahead"))
        try {
            // With before at 135, the wait ends once the row shows 75 minutes or fewer.
            running { left() <= before - 60 }
        } finally {
            TimeZone.setDefault(zone)
        }
        m.collectFL.findViewById<View>(R.id.deleteIV).performClick()
        until { "手办限时组队" !in texts(m.collectFL) }
        val n = open<MainActivity>()
        n.tabMeRL.performClick()
        until { "暂无数据" in texts(n.collectFL) }
        collect("1")
        // The drag on refreshL is made of synthetic events: down at y 10, a move every 20 px up to
        // 400, then up. Each event time is t + y, so the gesture is spread over time.
        val list = n.collectFL.findViewById<View>(R.id.refreshL)
        val t = SystemClock.uptimeMillis()
        fun touch(action: Int, y: Int) = list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, action, 100f, y.toFloat(), 0))
        touch(MotionEvent.ACTION_DOWN, 10)
        for (y in 20..400 step 20) touch(MotionEvent.ACTION_MOVE, y)
        touch(MotionEvent.ACTION_UP, 400)
        running { "球星卡整盒组队" in texts(n.collectFL) }
    }

    @Test
    fun livesListAndRowOpensRoom() {
        val a = open<LiveActivity>()
        until { "开卡直播" in texts(a) }
        assertTrue("即将开始" in texts(a))
        a.liveRV.getChildAt(0).findViewById<View>(R.id.leftRL).performClick()
        assertEquals("未安装微信", getTextOfLatestToast())
    }
}

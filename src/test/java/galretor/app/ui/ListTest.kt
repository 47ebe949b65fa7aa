package galretor.app.ui

import android.view.View
import galretor.app.AppTest
import galretor.app.R
import galretor.app.net.Net
import galretor.app.ui.main.LiveActivity
import galretor.app.ui.main.MainActivity
import galretor.core.extensions.subscribeNext
import kotlinx.android.synthetic.main.activity_live.*
import kotlinx.android.synthetic.main.fragment_me.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast

class ListTest : AppTest() {
    @Test
    fun favouritesShowRemoveAndEmpty() {
        val s = open<MainActivity>()
        until { "请先登录" in texts(s.collectFL) }
        signIn("13900000009")
        var ok = false
        Net.toggleProductCollect("2").subscribeNext { ok = true }
        until { ok }
        val m = open<MainActivity>()
        until { "手办限时组队" in texts(m.collectFL) }
        m.collectFL.findViewById<View>(R.id.deleteIV).performClick()
        until { "手办限时组队" !in texts(m.collectFL) }
        val n = open<MainActivity>()
        until { "暂无数据" in texts(n.collectFL) }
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

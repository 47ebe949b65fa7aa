/*
 * Exercises the main screen. It checks the four pager pages, tab clicks, the reselect event on a
 * second click, jumps through MainTabEvent, sign-out returning to the first page, and back moving
 * the task behind. On open, the screen must fetch init info, show WinDialog for a fresh order,
 * clear unread notifications and show the offline bar with no active network. Push clicks opening
 * an order, the update offer ending in a package install and the offline bar's help link are
 * covered too. confirm waits for a fragment of the given class and presses its confirm button, so
 * that class must be an InfoDialog.
 */
package galretor.app.ui

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.net.ConnectivityManager
import androidx.fragment.app.FragmentActivity
import galretor.app.AppShare
import galretor.app.AppTest
import galretor.app.bus.MainTabEvent
import galretor.app.bus.MainTabReselectEvent
import galretor.app.net.Net
import galretor.app.ui.common.SplashActivity
import galretor.app.ui.dialog.InfoDialog
import galretor.app.ui.dialog.UpdateDialog
import galretor.app.ui.dialog.WinDialog
import galretor.app.ui.main.*
import galretor.core.bus.NetworkChangeEvent
import galretor.core.bus.RxBus
import galretor.core.extensions.subscribeNext
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.dialog_info.*
import kotlinx.android.synthetic.main.fragment_me.*
import kotlinx.android.synthetic.main.net_status.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import pushclient.PushClient

class MainScreenTest : AppTest() {
    private fun confirm(a: FragmentActivity, c: Class<*>) {
        until { a.supportFragmentManager.fragments.any(c::isInstance) }
        (a.supportFragmentManager.fragments.first(c::isInstance) as InfoDialog).confirmTV.performClick()
    }

    @Test
    fun tabsSelectReselectJumpSignOutAndBack() {
        val m = open<MainActivity>()
        // test() records every reselect index from here on, so the later check sees exactly the
        // reselects the clicks caused.
        val re = RxBus.defaultBus.toObservable(MainTabReselectEvent::class.java).map { it.index }.test()
        assertEquals(listOf(HomeFragment::class, ProductListFragment::class, ProductListFragment::class, MeFragment::class),
            (m.contentVP.adapter as MainActivity.Adapter).fragments.map { it::class })
        m.tabLiveRL.performClick()
        // The first click selects the tab and the second is a reselect, so the recorder must hold
        // exactly one index, 1.
        m.tabLiveRL.performClick()
        until { re.values() == listOf(1) }
        assertEquals(1, m.contentVP.currentItem)
        RxBus.defaultBus.post(MainTabEvent(3))
        until { m.contentVP.currentItem == 3 }
        signIn("13900000002")
        until { m.userTV.text == "用户0002" }
        assertEquals(3, m.contentVP.currentItem)
        m.signOutTV.performClick()
        until { m.contentVP.currentItem == 0 }
        m.onBackPressed()
        assertTrue(shadowOf(m).isTaskMovedToBack)
    }

    @Test
    fun resumeFetchesInitNotificationAndConnectivity() {
        signIn("13900000003")
        var id: String? = null
        Net.createAddress("张三", "13900000003", "广东", "深圳", "南山", "科技园1号")
            .concatMap { Net.createOrder("teamup", "1", "99", 1, it.data!!.id!!, "app-alipay") }.subscribeNext { id = it.data!!.orderId }
        until { id != null }
        // With initInfo cleared, the check further down that it holds an order shows that opening
        // the screen fetched it again.
        AppShare.initInfo = null
        // With no active network, the offline bar must be shown by the end of the test.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val m = open<MainActivity>()
        confirm(m, WinDialog::class.java)
        assertTrue(AppShare.initInfo!!.has("order"))
        assertTrue("OrderDetailActivityBundle[{id=$id}]" in opened(m))
        var unread = 1L
        // Each pass asks the server again for the unread count. Because unread starts at 1, the
        // wait cannot pass before a reply of 0 arrives.
        until { Net.lastNotification.count().subscribe { n -> unread = n }; unread == 0L }
        assertTrue(m.netStatusTV.isShown)
    }

    @Test
    fun pushClickOpensOrder() {
        open<SplashActivity>()
        val c = control<MainActivity>()
        fun click(): String {
            // This call drains what was started before the push. Its sequence ends only when next
            // gives null, so o later holds only what the click starts.
            opened(c.get())
            PushClient.click("{\"order_id\":\"7\"}")
            var o = ""
            until { opened(c.get()).also { o = it } != "" }
            return o
        }
        val once = click()
        assertTrue("{id=7}" in once)
        // Turned, the screen is made anew: the old one no longer opens the order too.
        c.recreate()
        assertEquals(once, click())
    }

    @Test
    fun newerVersionOffersUpdateAndInstallsDownload() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        val m = open<MainActivity>()
        confirm(m, UpdateDialog::class.java)
        until { "package-archive" in opened(m) }
    }

    @Test
    fun offlineBarOpensHelp() {
        val m = open<MainActivity>()
        RxBus.defaultBus.post(NetworkChangeEvent(false))
        until { m.netStatusTV.isShown }
        m.netStatusTV.performClick()
        assertTrue("NetworkManualActivity" in opened(m))
        RxBus.defaultBus.post(NetworkChangeEvent(true))
        until { !m.netStatusTV.isShown }
    }
}

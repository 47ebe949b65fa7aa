/*
 * Hosts the app's four main tabs as ViewPager pages and keeps custom tab buttons, with Lottie
 * icons, in step with the selected page. Tab changes arrive from button clicks and from RxBus
 * events. All of them go through selectTabAt, and assigning currentTab redraws the tab bar. Each
 * resume rebinds push, checks for an unread order notification, fetches init info once and posts
 * current connectivity. Clicked notifications are routed through an observer that is added in
 * setup and removed in onDestroy.
 */
package galretor.app.ui.main

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer

import com.gyf.immersionbar.ImmersionBar
import com.tamsiree.rxkit.RxNetTool
import com.trello.rxlifecycle3.android.ActivityEvent
import com.trello.rxlifecycle3.kotlin.bindToLifecycle
import com.trello.rxlifecycle3.kotlin.bindUntilEvent

import galretor.app.AppShare
import galretor.app.R
import galretor.app.Router
import galretor.app.bus.HomeFragmentScrollEvent
import galretor.app.bus.MainTabEvent
import galretor.app.bus.MainTabReselectEvent
import galretor.app.bus.StartAuthEvent
import galretor.app.helper.AuthHelper
import galretor.app.helper.UnicornHelper
import galretor.app.helper.UpdateHelper
import galretor.app.model.Notification
import galretor.app.net.Net
import galretor.app.push.PushHelper
import galretor.app.ui.BaseActivity
import galretor.app.ui.dialog.WinDialog
import galretor.app.ui.order.OrderDetailActivity
import galretor.core.Core
import galretor.core.bus.NetworkChangeEvent
import galretor.core.bus.RxBus
import galretor.core.bus.SessionChangeEvent
import galretor.core.extensions.isNull
import galretor.core.extensions.onRXEvent
import galretor.core.extensions.subscribeNext
import galretor.core.extensions.toVisibility
import galretor.core.extensions.toVisibilityReverse
import galretor.core.store.session
import galretor.core.ui.BaseFragment

import kotlinx.android.synthetic.main.activity_main.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import org.json.JSONObject

class MainActivity : BaseActivity() {

    /**
     * Every assignment runs updateTabs, so the tab bar cannot show a tab other than the current
     * one.
     */
    private var currentTab: Int = 0
        set(value) {
            field = value
            updateTabs()
        }

    /**
     * Updated from HomeFragmentScrollEvent.
     */
    var homeTriggered: Boolean = false

    private val fragments by lazy {
        createFragments()
    }

    private val notificationObserver = Observer<Notification> {
        Router.navigate(this, it)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setup()

        checkUpdate()

        UnicornHelper.setup()
    }

    /**
     * Nothing is written into outState, so no view or fragment state is kept in the bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // Deliberately does not call super
    }

    private fun setup() {
        ImmersionBar.with(this).transparentStatusBar().init()

        // Only the visible fragment is resumed, but the page limit equals the page count, so every
        // page stays created once built.
        contentVP.adapter = Adapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, fragments)
        contentVP.offscreenPageLimit = fragments.size
        setupTab()

        // Logging out sends the user back to the first tab.
        onRXEvent(SessionChangeEvent::class.java) {
            if (session == null) {
                selectTabAt(0)
            }
        }
        onRXEvent(StartAuthEvent::class.java) {
            if (session == null) {
                AuthHelper.auth(this)
            }
        }
        onRXEvent(MainTabEvent::class.java) {
            selectTabAt(it.index)
        }
        onRXEvent(HomeFragmentScrollEvent::class.java) {
            homeTriggered = it.triggered
        }

        // This observer is not bound to a lifecycle: every notification click is routed through
        // this activity until it is destroyed.
        AppShare.clickedNotification.observeForever(notificationObserver)
    }

    override fun onDestroy() {
        AppShare.clickedNotification.removeObserver(notificationObserver)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        PushHelper.bindAccount()
        checkNotification()
        fetchInitInfo()
        UnicornHelper.setUserInfo()
        // Connectivity is posted as a NetworkChangeEvent on every resume, so the offline bar shows.
        RxBus.defaultBus.post(NetworkChangeEvent(RxNetTool.isConnected(this)))
    }

    /**
     * Back sends the task to the background instead of finishing this activity.
     */
    override fun onBackPressed() {
        moveTaskToBack(false)
    }

    /**
     * The reselect check runs before currentTab is assigned, because it needs the old value. With
     * tab 2 current, selecting 2 posts MainTabReselectEvent(2) and then still reassigns and
     * redraws.
     */
    private fun selectTabAt(index: Int) {
        if (currentTab == index) {
            RxBus.defaultBus.post(MainTabReselectEvent(index))
        }
        currentTab = index
        contentVP.setCurrentItem(index, false)

        checkNotification()
    }

    private fun setupTab() {
        // A layout's position in this list is the page index it selects: home 0, live 1, market 2,
        // me 3.
        listOf(tabHomeRL, tabLiveRL, tabMarketRL, tabMeRL).forEachIndexed { index, v ->
            v.onClick { selectTabAt(index) }
        }

        updateTabs()
    }

    private fun updateTabs() {
        // On the home tab the text and tabHomeAV are hidden and the single animation is shown. Any
        // other tab reverses this.
        tabHomeTV.visibility = (currentTab == 0).toVisibilityReverse()
        tabHomeAV.visibility = (currentTab == 0).toVisibilityReverse()
        tabHomeSingleAV.visibility = (currentTab == 0).toVisibility()

        val lottieViews = listOf(tabHomeSingleAV, tabBidAV, tabTeamupAV, tabMeAV)

        // Pairs each tab layout with its Lottie view by position. The selected one jumps to its
        // last frame, and the others stop and reset to frame 0.
        listOf(tabHomeRL, tabLiveRL, tabMarketRL, tabMeRL).zip(lottieViews).forEachIndexed { index, (relativeLayout, lottieAnimationView) ->
            relativeLayout.isSelected = index == currentTab

            if (index == currentTab) {
                lottieAnimationView.progress = 1.0f
            } else {
                lottieAnimationView.cancelAnimation()
                lottieAnimationView.progress = 0.0f
            }

        }
    }

    private fun checkUpdate() {
        UpdateHelper.checkUpdate(this, mainLL)
    }

    /**
     * Called on resume and on every tab switch. An order notification with a non-blank orderId
     * opens WinDialog. Its callback marks the notification read and opens OrderDetailActivity with
     * that id.
     */
    private fun checkNotification() {
        Net.lastNotification.bindToLifecycle(this).subscribeNext {
            it.orderId?.let { id ->
                if (id.isNotBlank()) {
                    //订单通知
                    WinDialog().show(supportFragmentManager) {
                        Net.readNotification(id).bindToLifecycle(this@MainActivity).subscribeNext {

                        }
                        startActivity<OrderDetailActivity>("id" to id)
                    }
                }
            }
        }
    }

    private fun fetchInitInfo() {
        // Fetched only while initInfo is unset. The data is turned into JSON with Gson and parsed
        // into a JSONObject. On failure the stack trace is printed and initInfo stays unset, so
        // the next resume tries again.
        if (AppShare.initInfo.isNull()) {
            Net.init.bindUntilEvent(this, ActivityEvent.DESTROY).subscribeNext {
                try {
                    AppShare.initInfo = JSONObject(Core.gson.toJson(it.data))
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }
        }
    }

    /**
     * getItem hands back the same fragment instances from the list instead of creating new ones.
     */
    class Adapter(fm: FragmentManager, behavior: Int, var fragments: List<BaseFragment>) : FragmentPagerAdapter(fm, behavior) {
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }

}

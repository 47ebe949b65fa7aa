/*
 * Covers buying through OrderCreateActivity. oca signs in, adds an address through Net and opens
 * the create screen for product 1 as team-up, waiting until the address shows. The tests check the
 * quantity buttons and total, the agreement gate and its web page, and typed counts clamped
 * between 1 and the stock. They also check pay choices that answer cancelled or not installed, and
 * an unpaid order's countdown and cancel. Finally, the cancelled order's detail must list 限定手办,
 * offer 再次购买 and copy the order number.
 */
package galretor.app.ui

import android.content.ClipboardManager
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.TextView
import galretor.app.AppShare
import galretor.app.AppTest
import galretor.app.R
import galretor.app.config.Config
import galretor.app.ui.common.WebActivity
import galretor.app.ui.main.MainActivity
import galretor.app.ui.order.OrderCreateActivity
import galretor.app.ui.order.OrderDetailActivity
import java.time.Duration
import kotlinx.android.synthetic.main.activity_order_create.*
import kotlinx.android.synthetic.main.activity_web.webView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class OrderTest : AppTest() {
    fun oca(mobile: String): OrderCreateActivity {
        signIn(mobile)
        address()
        return open<OrderCreateActivity> { putExtra("id", "1"); putExtra("type", "teamup") }.also { until { it.addressTV.text == "北京市北京市朝阳区" } }
    }

    @Test
    fun agreedOrderOfTwoIsCreatedAndAlipayAnswersUnpaid() {
        val a = oca("13900000301")
        // At count 1 minus is off; one plus makes 2 × 39.90 = 79.80.
        assertFalse(a.minusIV.isEnabled)
        a.plusIV.performClick()
        assertEquals("79.80", a.totalTV.text.toString())
        // protocolLL toggles the agreement: this click unticks it, so buy is refused, and the
        // second click further down ticks it again.
        a.protocolLL.performClick()
        a.buyTV.performClick()
        assertEquals("请同意服务协议", toast())
        a.protocolTV.performClick()
        val w = open<WebActivity> { putExtras(started(a, WebActivity::class)) }
        assertEquals(Config.info.protocolUrl, shadowOf(w.webView).lastLoadedUrl)
        a.protocolLL.performClick()
        a.buyTV.performClick()
        until { "79.80" in texts(dialog()) }
        dialog().click("支付宝")
        val d = open<OrderDetailActivity> { putExtras(started(a, OrderDetailActivity::class)) }
        // The Alipay PayTask here answers 6001, user cancelled, so the order stays unpaid.
        assertEquals("用户取消", toast())
        until { "数量2" in texts(d) }
    }

    @Test
    fun typedCountIsClampedToStockWhenKeyboardHidesAndOnBuy() {
        val a = oca("13900000302")
        // 500 is above the stock and is cut to availableStock; 0 is raised to 1.
        for ((typed, count) in listOf("500" to "${a.product.availableStock}", "0" to "1")) {
            a.countET.setText(typed)
            keyboard(a, true)
            keyboard(a, false)
            assertEquals(count, a.countET.text.toString())
        }
        // The keyboard stays open this time, so buy itself must clamp 0 to 1: the dialog shows the
        // price of one, 39.90.
        a.countET.setText("0")
        keyboard(a, true)
        a.buyTV.performClick()
        until { "39.90" in texts(dialog()) }
    }

    @Test
    fun unpaidOrderCountsDownAndCancelledOneOffersBuyAgainCopyAndRecommends() {
        open<MainActivity>().also { until { AppShare.initInfo != null } }
        val a = oca("13900000303")
        a.buyTV.performClick()
        until { "微信支付" in texts(dialog()) }
        dialog().click("微信支付")
        val i = started(a, OrderDetailActivity::class)
        assertEquals("未安装微信", toast())
        val c = control<OrderDetailActivity> { putExtras(i) }
        val d = c.get()
        until { "待支付" in texts(d) }
        // The countdown must read 00:1m:ss, meaning between ten and twenty minutes left.
        assertTrue(Regex("订单支付.*00:1\\d:\\d\\d.*取消订单").containsMatchIn(texts(d)))
        assertFalse("限定手办" in texts(d))
        assertEquals("观看直播", d.findViewById<TextView>(R.id.actionTV).text)
        d.findViewById<View>(R.id.infoLL).performClick()
        assertTrue("付款后48小时内发货" in texts(d.findViewById<View>(R.id.itemPromptBuyInfoLL)))
        d.window.decorView.click("取消订单")
        until { d.isFinishing }
        // Gone, the screen's countdown stops.
        val left = d.findViewById<TextView>(R.id.headerTimeTV).text
        // The controller takes the screen through pause, stop and destroy; two seconds of looper
        // time must then leave the shown time unchanged.
        c.pause().stop().destroy()
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(left, d.findViewById<TextView>(R.id.headerTimeTV).text)
        val e = open<OrderDetailActivity> { putExtras(i) }
        until { "已取消" in texts(e) }
        assertTrue(Regex("订单详情.*已组12/30.*限定手办.*再次购买").containsMatchIn(texts(e)))
        assertFalse("取消订单" in texts(e))
        e.window.decorView.click("复制")
        val clip = (app.getSystemService(ClipboardManager::class.java)).primaryClip!!.getItemAt(0).text
        assertEquals(e.findViewById<TextView>(R.id.tradNOTV).text, clip)
    }
}

/*
 * Checks ProductDetailActivity for each product type. It covers the team-up header, pay log and
 * video banner, the auction price chart, and the bid auction timer, favourite and bargain. It also
 * covers the empty state for an unknown id, the no-address dialog, the report flow, and
 * BidActivity's minimum bid and history. pd opens a product by id and type and waits until its
 * body shows.
 */
package galretor.app.ui

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import galretor.app.AppTest
import galretor.app.BuildConfig
import galretor.app.ui.order.OrderCreateActivity
import galretor.app.ui.product.BidActivity
import galretor.app.ui.product.ProductDetailActivity
import galretor.app.ui.usercenter.AddressModifyActivity
import galretor.app.ui.usercenter.ReportActivity
import kotlinx.android.synthetic.main.activity_bid.*
import kotlinx.android.synthetic.main.activity_product_detail.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ProductDetailTest : AppTest() {
    fun pd(id: String, type: String) = open<ProductDetailActivity> { putExtra("id", id); putExtra("type", type) }.also { until { it.productLL.isShown } }

    @Test
    fun teamupShowsHeaderAndPayLogAndBuyWithAddressOpensOrder() {
        signIn("13900000201")
        address()
        val c = control<ProductDetailActivity> { putExtra("id", "1"); putExtra("type", "teamup") }
        val a = c.get()
        until { a.productLL.isShown }
        val t = texts(a)
        assertTrue("随机球队" in t && "已组12/30" in t && "小王 随机球队" in t && "x2" in t)
        // Back on the screen, it reloads and still shows each log once.
        val shown = a.banner.adapter
        c.pause().resume()
        until { a.banner.adapter !== shown }
        assertEquals(1, a.payLogLL.childCount)
        // ViewPager2 keeps its pages in a RecyclerView at child 0; tapping the current page must
        // start a video view of the server's video file.
        a.banner.viewPager2.run { (getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(currentItem)!!.itemView.performClick() }
        val v = next(a)!!
        assertEquals(Intent.ACTION_VIEW to "video/*", v.action to v.type)
        assertEquals("${BuildConfig.SERVER_URL}video/1.mp4", v.dataString)
        a.buyTV.performClick()
        assertEquals("1", started(a, OrderCreateActivity::class).getStringExtra("id"))
    }

    @Test
    fun auctionChartSplitsAtLastPositivePriceLog() {
        val a = pd("3", "auction")
        // w reads the layout weight that sizes each part of the chart.
        fun w(v: View) = (v.layoutParams as LinearLayout.LayoutParams).weight
        assertEquals(0.8f, w(a.onLayerIV), 1e-4f)
        assertEquals(0.25f, w(a.onLineLeftS), 1e-4f)
        assertEquals("¥400.00|¥100.00|¥500.00", listOf(a.onCurrentPriceTV, a.onPrice1TV, a.onPrice5TV).joinToString("|") { it.text })
    }

    @Test
    fun bidAuctionShowsOptionsAndTimerCollectsAndBargainOpensBid() {
        signIn("13900000202")
        address()
        val a = pd("4", "bid_auction")
        assertTrue(texts(a).run { "PSA 10" in this && "限时竞拍" in this && "距结束还剩" in this })
        assertTrue(a.bidEndCountTV.isShown && !a.shareTV.isShown)
        a.collectTV.performClick()
        // Selected and enabled again means the collect request came back.
        until { a.collectTV.isSelected && a.collectTV.isEnabled }
        a.barginTV.performClick()
        assertEquals("4", started(a, BidActivity::class).getStringExtra("id"))
    }

    @Test
    fun unknownProductShowsEmptyState() {
        val a = open<ProductDetailActivity> { putExtra("id", "999"); putExtra("type", "teamup") }
        until { a.emptyLL.isShown }
        assertFalse(a.productLL.isShown)
    }

    @Test
    fun buyWithoutAddressAsksToAddOne() {
        signIn("13900000203")
        val a = pd("5", "evaluation")
        a.buyTV.performClick()
        until { "无地址可用" in texts(dialog()) }
        dialog().click("新增地址")
        started(a, AddressModifyActivity::class)
    }

    @Test
    fun reportButtonSendsPickedReason() {
        signIn("13900000204")
        val a = pd("6", "luckybox")
        // For a luckybox product, buy starts ReportActivity, which is then opened with the same
        // extras.
        a.buyTV.performClick()
        val r = open<ReportActivity> { putExtras(started(a, ReportActivity::class)) }
        until { "价格异常" in texts(r) }
        r.window.decorView.click("价格异常")
        until { r.isFinishing }
        assertEquals("举报已提交", toast())
    }

    @Test
    fun bidBelowMinimumIsRefusedAndHigherBidLeadsHistory() {
        signIn("13900000205")
        val a = open<BidActivity> { putExtra("id", "4") }
        until { "最低出价" in texts(a) && "小李" in texts(a) }
        // A bid of 1 is under the minimum. 9999 must then head the history under the user's name,
        // which is 用户 plus the mobile's last four digits: 13900000205 gives 用户0205.
        a.priceET.setText("1")
        a.bidTV.performClick()
        until { toast()?.startsWith("出价不能低于") == true }
        a.priceET.setText("9999")
        a.bidTV.performClick()
        until { texts(a.logLL).startsWith("用户0205  ¥9999.00") }
    }
}

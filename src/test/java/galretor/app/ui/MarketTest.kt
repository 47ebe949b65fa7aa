/*
 * Checks the market screen. Its first tab lists 球星卡 products, its 手办 tab replaces them, its banner
 * has two images, and its search box starts SearchActivity for type teamup. It also checks that
 * the search screen for type bid lists only the products matching its keyword.
 */
package galretor.app.ui

import android.view.View
import com.youth.banner.Banner
import galretor.app.AppTest
import galretor.app.R
import galretor.app.ui.product.MarketActivity
import galretor.app.ui.product.SearchActivity
import kotlinx.android.synthetic.main.activity_search.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class MarketTest : AppTest() {
    @Test
    fun marketListsFirstTabReloadsOnAnotherAndOpensSearch() {
        val a = open<MarketActivity>()
        until { "2024球星卡整盒" in texts(a) }
        assertFalse("限定手办" in texts(a))
        assertEquals(2, a.findViewById<Banner<*, *>>(R.id.banner).realCount)
        a.window.decorView.click("手办")
        until { "限定手办" in texts(a) && "2024球星卡整盒" !in texts(a) }
        a.findViewById<View>(R.id.searchContainerFL).performClick()
        assertEquals("teamup", started(a, SearchActivity::class).getStringExtra("type"))
    }

    @Test
    fun searchListsOnlyMatchingProductsOfItsType() {
        // The type extra limits results: both bid products show before any keyword narrows them.
        val a = open<SearchActivity> { putExtra("type", "bid") }
        until { "球鞋荷兰式拍卖" in texts(a) && "签字卡" in texts(a) }
        a.keywordET.setText("签字")
        a.searchTV.performClick()
        until { "签字卡" in texts(a) && "球鞋荷兰式拍卖" !in texts(a) }
        a.keywordET.setText("荷兰")
        a.searchTV.performClick()
        until { "球鞋荷兰式拍卖" in texts(a) && "签字卡" !in texts(a) }
    }
}

/*
 * Market screen that shows banners, tab sections and a paged product list through one adapter.
 * loadData zips the banner and tab requests, rebuilds the header items and selects a tab.
 * Selecting a tab resets paging and calls loadProducts, which appends each page and advances page
 * only after that page arrives.
 */
package galretor.app.ui.product

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.gturedi.views.StatefulLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.trello.rxlifecycle3.kotlin.bindToLifecycle
import galretor.app.R
import galretor.app.model.Banner
import galretor.app.model.Banners
import galretor.app.model.Product
import galretor.app.model.Tab
import galretor.app.model.TabSections
import galretor.app.model.Tabs
import galretor.app.net.Net
import galretor.app.ui.BaseActivity
import galretor.core.extensions.gone
import galretor.core.extensions.isNotNull
import galretor.core.extensions.subscribeNext
import galretor.core.extensions.with
import galretor.core.net.result.NetResult
import galretor.core.wrapper.EmptyWrapper
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import net.idik.lib.slimadapter.SlimAdapter
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class MarketActivity : BaseActivity() {

    lateinit var banners: List<Banner>
    lateinit var tabs: List<TabSections>
    /**
     * Mixed adapter items: a Banners header, then a Tabs header, then products or an empty
     * placeholder.
     */
    var data = arrayListOf<Any>()
    /**
     * Counts product pages already loaded; requests ask for page + 1, so 0 means the first page is
     * next.
     */
    var page = 0

    var currentTab: Tab? = null
    set(value) {
        field = value
        if (value.isNotNull()) {
            page = 0
            loadProducts()
        }
    }

    private val adapter: SlimAdapter by lazy { createMarketAdapter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_market)
        setup()
    }

    private fun setup() {
        findViewById<ImageView>(R.id.backIV).onClick { finish() }
        findViewById<TextView>(R.id.titleTV).text = "拼团拆卡"
        findViewById<View>(R.id.actionDivider).gone()
        findViewById<SmartRefreshLayout>(R.id.refreshL).setOnRefreshListener { loadData() }
        findViewById<SmartRefreshLayout>(R.id.refreshL).setOnLoadMoreListener { loadProducts() }

        findViewById<FrameLayout>(R.id.searchContainerFL).onClick {
            startActivity<SearchActivity>("type" to "teamup")
        }

        loadData()
    }

    private fun loadData() {
        val bannersSource = Net.getBanners("app.market")
        val tabsSource = Net.getTeamupTabs()

        // Zip emits only after both requests give a result; missing data becomes an empty list, so
        // both lateinit fields are set before the subscriber reads them.
        Observable.zip(bannersSource, tabsSource, BiFunction<NetResult<List<Banner>>, NetResult<List<TabSections>>, Boolean> {
            bannersResult, tabsResult ->
            this.banners = bannersResult.data ?: arrayListOf()
            this.tabs = tabsResult.data ?: arrayListOf()
            true
        }).with(findViewById<StatefulLayout>(R.id.stateL), findViewById<SmartRefreshLayout>(R.id.refreshL)) { loadData() }.bindToLifecycle(this).subscribeNext {
            data.clear()
            data.add(Banners(banners))
            data.add(Tabs(tabs))

            adapter.updateData(data.toMutableList())

            // Keeps an existing selection across refreshes, but the assignment still runs the
            // setter, so products reload from the first page.
            currentTab = currentTab ?: tabs.firstOrNull()?.sections?.firstOrNull()
        }
    }

    private fun loadProducts() {
        // Without a selected tab there are no filters, so nothing is fetched.
        val filters = currentTab?.filters ?: return
        Net.getTeamupIndex(filters, page + 1).with(null, findViewById<SmartRefreshLayout>(R.id.refreshL)) { loadProducts() }.bindToLifecycle(this).subscribeNext { result ->
            findViewById<SmartRefreshLayout>(R.id.refreshL).setNoMoreData(result.data.isNotNull() && !(result.data?.hasMore ?: false))

            if (page == 0) {
                // a fresh first page replaces the previously listed products
                data.removeAll { it is Product || it is EmptyWrapper }
            }

            data.addAll(result.data?.data ?: emptyList())

            // An empty first page adds a placeholder item, which the next first-page load removes.
            if (page == 0 && result.data?.data.isNullOrEmpty()) {
                data.add(EmptyWrapper("暂无相关产品", 300))
            }

            adapter.updateData(data.toMutableList())

            // Incremented only on success, so a failed request retries the same page.
            page++
        }
    }
}

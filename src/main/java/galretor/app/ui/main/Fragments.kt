package galretor.app.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.trello.rxlifecycle3.android.FragmentEvent
import com.trello.rxlifecycle3.kotlin.bindUntilEvent
import galretor.app.R
import galretor.app.bus.HomeFragmentScrollEvent
import galretor.app.bus.MainTabReselectEvent
import galretor.app.bus.StartAuthEvent
import galretor.app.helper.UpdateHelper
import galretor.app.model.Product
import galretor.app.net.Net
import galretor.app.ui.BaseActivity
import galretor.app.ui.collection.CollectionListFragment
import galretor.app.ui.product.MarketActivity
import galretor.app.ui.product.ProductDetailActivity
import galretor.core.Core
import galretor.core.bus.RxBus
import galretor.core.bus.SessionChangeEvent
import galretor.core.extensions.*
import galretor.core.ui.BaseFragment
import kotlinx.android.synthetic.main.fragment_home.*
import kotlinx.android.synthetic.main.fragment_me.*
import kotlinx.android.synthetic.main.fragment_product_list.*
import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.SlimInjector
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import kotlin.math.max

fun createFragments(): List<BaseFragment> =
    listOf(HomeFragment(), ProductListFragment.newInstance("bid"), ProductListFragment.newInstance("teamup"), MeFragment())

internal val productRow = SlimInjector<Product> { p, i ->
    val hasType = !p.productTypeText.isNullOrBlank()
    (i.findViewById<View>(R.id.countProgressV).layoutParams as LinearLayout.LayoutParams).weight =
        1 - p.availableStock.toFloat() / max(1, p.totalStock)
    i.image(R.id.coverIV, p.coverImage?.thumbM ?: "", false, 0, false, R.drawable.holder_4)
        .text(R.id.typeTV, p.productTypeText)
        .visibility(R.id.typeTV, hasType.toVisibility())
        .text(R.id.nameTV, if (hasType) blanks(39.asDp(), 14) + p.productTitle else p.productTitle)
        .text(R.id.priceTV, "¥${p.price}")
        .text(R.id.countTV, p.stockText)
        .text(R.id.soldCountTV, p.stockText)
        .clicked(R.id.item) { it.context.startActivity<ProductDetailActivity>("id" to p.id, "type" to p.productType) }
}

internal fun productAdapter(rv: RecyclerView): SlimAdapter = SlimAdapter.create().register(R.layout.item_home_product, productRow).attachTo(rv)

class HomeFragment : BaseFragment() {

    private var triggered = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        marketTV.onClick { requireContext().startActivity<MarketActivity>() }
        liveTV.onClick { requireContext().startActivity<LiveActivity>() }
        homeRV.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                if (rv.canScrollVertically(-1) != triggered) {
                    triggered = !triggered
                    RxBus.defaultBus.post(HomeFragmentScrollEvent(triggered))
                }
            }
        })
        onRXEvent(MainTabReselectEvent::class.java) { if (it.index == 0) homeRV.scrollToPosition(0) }
        load(productAdapter(homeRV))
    }

    private fun load(adapter: SlimAdapter) {
        Net.getHomePage().with(homeSL) { load(adapter) }.bindUntilEvent(this, FragmentEvent.DESTROY)
            .subscribeNext { adapter.updateData(it.data?.products ?: listOf<Any>()) }
    }
}

class ProductListFragment : BaseFragment() {

    private val type: String by bindArgument("type")
    private val data = ArrayList<Any>()
    private var page = 0
    private lateinit var adapter: SlimAdapter
    var keyword = ""
        set(value) {
            field = value
            load(true)
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_product_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter = productAdapter(listRV)
        listRL.setOnRefreshListener { load(true) }
        listRL.setOnLoadMoreListener { load() }
        load(true)
    }

    private fun load(refresh: Boolean = false) {
        if (refresh) page = 0
        Net.searchProduct(type, keyword, page + 1).with(listSL, listRL, data.isEmpty()) { load(refresh) }
            .bindUntilEvent(this, FragmentEvent.DESTROY_VIEW)
            .subscribeNext {
                listRL.setNoMoreData(it.data?.hasMore == false)
                if (refresh) data.clear()
                data.addAll(it.data?.data ?: listOf())
                adapter.updateData(data)
                page++
            }
    }

    companion object {
        fun newInstance(type: String) = ProductListFragment().apply { arguments = Bundle().apply { putString("type", type) } }
    }
}

class MeFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_me, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        showUser()
        onRXEvent(SessionChangeEvent::class.java) { showUser() }
        userTV.onClick { RxBus.defaultBus.post(StartAuthEvent()) }
        updateTV.onClick { UpdateHelper.checkUpdate(activity as BaseActivity, meLL, true) }
        signOutTV.onClick {
            Core.authToken = null
            Core.user = null
        }
    }

    private fun showUser() {
        userTV.text = Core.user?.name ?: "登录 / 注册"
        childFragmentManager.beginTransaction().replace(R.id.collectFL, CollectionListFragment.newInstance("onsale")).commitAllowingStateLoss()
    }
}

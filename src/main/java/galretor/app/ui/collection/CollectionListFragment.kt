/*
 * Shows one page-loaded list of collected products, filtered by the "status" argument and an
 * optional keyword. Data arrives through Net.getCollectList into the shared data list and then the
 * SlimAdapter. Pull-to-refresh or a keyword change restarts from page 1, and load-more fetches the
 * next page. For "onsale", a timer redraws the rows every second. Deletes from a row come back
 * through toggleCollect.
 */
package galretor.app.ui.collection

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.gturedi.views.StatefulLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.trello.rxlifecycle3.android.FragmentEvent
import com.trello.rxlifecycle3.kotlin.bindToLifecycle
import com.trello.rxlifecycle3.kotlin.bindUntilEvent
import galretor.app.R
import galretor.app.model.Product
import galretor.app.net.Net
import galretor.core.extensions.bindArgument
import galretor.core.extensions.subscribeNext
import galretor.core.extensions.toastOnError
import galretor.core.extensions.with
import galretor.core.extensions.withLoading
import galretor.core.ui.BaseFragment
import galretor.core.wrapper.EmptyWrapper
import net.idik.lib.slimadapter.SlimAdapter

class CollectionListFragment : BaseFragment() {

  /**
   * Read from the arguments set by newInstance.
   */
  val status: String by bindArgument("status")
  /**
   * Holds Products, or a single EmptyWrapper when a refresh returns nothing.
   */
  val data = ArrayList<Any>()
  /**
   * Created on first use; setup attaches it to each new view.
   */
  private val adapter: SlimAdapter by lazy {
    SlimAdapter.create()
        .register<Product>(R.layout.item_collection, CollectionItemInjector<Product>(this))
        .register<EmptyWrapper>(android.R.layout.simple_list_item_1) { w, i -> i.text(android.R.id.text1, w.text) }
  }
  /**
   * Setting an equal value does nothing; any change reloads from the first page.
   */
  var keyword: String? = null
    set(value) {
      if (field == value) return
      field = value
      loadData(true)
    }
  /**
   * Counts pages loaded so far. For example, after two loads page is 2, so load-more asks for page
   * 3, and a refresh resets it and asks for page 1.
   */
  var page = 0
  var timer: CountDownTimer? = null

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View? =
      inflater.inflate(R.layout.fragment_collection_list, null, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    setup()
  }


  private fun setup() {
    adapter.attachTo(requireView().findViewById<RecyclerView>(R.id.recyclerView))
    requireView().findViewById<SmartRefreshLayout>(R.id.refreshL).setOnRefreshListener { loadData(true) }
    requireView().findViewById<SmartRefreshLayout>(R.id.refreshL).setOnLoadMoreListener { loadData() }
    loadData(true)
    // The duration of Long.MAX_VALUE makes the timer tick each second without finishing. An older
    // timer is cancelled first because setup runs on each new view.
    if (status == "onsale") {
      timer?.cancel()
      timer = object : CountDownTimer(Long.MAX_VALUE, 1000L) {
        override fun onTick(millisUntilFinished: Long) {
          adapter.data?.let { if (it.isNotEmpty()) adapter.notifyDataSetChanged() }
        }

        override fun onFinish() {}
      }.apply { start() }
    }
  }

  private fun loadData(refresh: Boolean = false) {
    if (refresh) page = 0
    Net.getCollectList(keyword, status, page + 1)
        .with(requireView().findViewById<StatefulLayout>(R.id.stateL),
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshL),
            adapter.data.isNullOrEmpty()) { loadData(refresh) }
        .bindUntilEvent(this, FragmentEvent.DESTROY_VIEW)
        .subscribeNext {
          // No-more-data is set only when hasMore is exactly false. A null response leaves
          // load-more enabled.
          requireView().findViewById<SmartRefreshLayout>(R.id.refreshL).setNoMoreData(it.data?.hasMore == false)
          if (refresh) data.clear()
          data.addAll(it.data?.data ?: ArrayList())
          if (refresh && data.isEmpty()) data.add(EmptyWrapper())
          adapter.updateData(data)
          // Advances only after a successful response, so a failed load retries the same page.
          page += 1
        }
  }

  internal fun toggleCollect(v: View, product: Product) {
    // The button is disabled until the request ends either way, which blocks repeated taps.
    v.isEnabled = false
    Net.toggleProductCollect(product.bidProductId ?: "")
        .withLoading(activity!!)
        .bindToLifecycle(this)
        .doAfterTerminate { v.isEnabled = true }
        .toastOnError()
        .subscribeNext {
          // The row is removed only after the server call succeeds.
          adapter.data?.remove(product)
          adapter.notifyDataSetChanged()
        }
  }

  override fun onDestroy() {
    // Stops the second-by-second redraw when the fragment is destroyed.
    timer?.cancel()
    super.onDestroy()
  }

  companion object {

    fun newInstance(status: String): CollectionListFragment {
      return CollectionListFragment().apply {
        arguments = Bundle().apply {
          putString("status", status)
        }
      }
    }
  }
}

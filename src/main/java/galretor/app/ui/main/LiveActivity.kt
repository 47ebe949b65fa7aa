package galretor.app.ui.main

import android.os.Bundle
import com.trello.rxlifecycle3.kotlin.bindToLifecycle
import galretor.app.R
import galretor.app.model.Live
import galretor.app.net.Net
import galretor.app.ui.BaseActivity
import galretor.core.extensions.subscribeNext
import galretor.core.extensions.with
import kotlinx.android.synthetic.main.activity_live.*
import net.idik.lib.slimadapter.SlimAdapter

class LiveActivity : BaseActivity() {

    private val data = ArrayList<Any>()
    private var page = 0
    private val adapter by lazy { SlimAdapter.create().register<Live>(R.layout.item_live, LiveItemInjector<Live>(this)).attachTo(liveRV) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live)
        liveRL.setOnRefreshListener { load(true) }
        liveRL.setOnLoadMoreListener { load() }
        load(true)
    }

    private fun load(refresh: Boolean = false) {
        if (refresh) page = 0
        Net.getLiveIndex(page + 1).with(liveSL, liveRL, data.isEmpty()) { load(refresh) }.bindToLifecycle(this).subscribeNext {
            liveRL.setNoMoreData(it.data?.hasMore == false)
            if (refresh) data.clear()
            data.addAll(it.data?.data ?: listOf())
            adapter.updateData(data)
            page++
        }
    }
}

/*
 * Lists CardItem rows from a paged result. Each row shows a name and a status text, and its
 * selected state follows isWin(). The title comes from the "title" extra, with a fixed fallback.
 * load picks the data source and show renders it, so subclasses only override load. Retry from the
 * error view calls load, so it reaches the subclass's source.
 */
package galretor.app.ui.product

import android.os.Bundle
import com.trello.rxlifecycle3.kotlin.bindToLifecycle
import galretor.app.R
import galretor.app.model.CardItem
import galretor.app.net.Net
import galretor.app.net.result.PageResult
import galretor.app.ui.BaseActivity
import galretor.core.extensions.subscribeNext
import galretor.core.extensions.with
import galretor.core.net.result.NetResult
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_card_list.*
import kotlinx.android.synthetic.main.item_order_carmi.view.*

open class CardListActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_list)
        titleTV.text = intent.getStringExtra("title") ?: "卡密"
        load()
    }

    // Both extras are required: a missing "type" or "id" throws NullPointerException at the `!!`.
    open fun load() = show(Net.getCheckList(intent.getStringExtra("type")!!, intent.getStringExtra("id")!!))

    fun show(source: Observable<NetResult<PageResult<CardItem>>>) {
        source.with(cardSL) { load() }.bindToLifecycle(this).subscribeNext {
            listLL.removeAllViews()
            // with() calls showContent in its doOnNext, which runs before this subscriber. A null
            // or empty page then switches cardSL to the empty state, and that state is the one
            // that stays visible.
            if (it.data?.data.isNullOrEmpty()) cardSL.showEmpty()
            it.data?.data?.forEach { c ->
                val view = layoutInflater.inflate(R.layout.item_order_carmi, listLL, false)
                view.nameTV.text = c.name
                view.statusTV.text = c.text
                view.statusTV.isSelected = c.isWin()
                listLL.addView(view)
            }
        }
    }
}

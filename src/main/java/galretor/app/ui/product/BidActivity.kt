/*
 * A bid screen for the item in the "id" extra. The bid button sends the typed price through
 * commitBidPrice, behind a modal loading dialog and with error toasts. A successful bid shows a
 * toast and runs load again. load starts two separate requests, one for the current and minimum
 * price and one for the bid history, and each redraws its own view whenever it returns.
 */
package galretor.app.ui.product

import android.os.Bundle
import android.widget.TextView
import com.trello.rxlifecycle3.kotlin.bindToLifecycle
import galretor.app.R
import galretor.app.net.Net
import galretor.app.ui.BaseActivity
import galretor.core.extensions.bindExtra
import galretor.core.extensions.subscribeNext
import galretor.core.extensions.toastOnError
import galretor.core.extensions.withLoading
import galretor.core.widget.SimpleToast
import kotlinx.android.synthetic.main.activity_bid.*
import org.jetbrains.anko.onClick

class BidActivity : BaseActivity() {
    private val id: String by bindExtra("id")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bid)
        bidTV.onClick {
            // The price goes out as the raw text of priceET, with no local parsing or range check,
            // so the server's reply decides whether the bid stands.
            Net.commitBidPrice(id, priceET.text.toString()).withLoading(this).bindToLifecycle(this).toastOnError().subscribeNext {
                SimpleToast.show("出价成功")
                load()
            }
        }
        load()
    }

    private fun load() {
        // The two requests are not ordered against each other, so either view may update first.
        Net.checkBidPrice(id).bindToLifecycle(this).toastOnError().subscribeNext {
            priceTV.text = "当前价 ¥${it.data?.price}    最低出价 ¥${it.data?.minPrice}"
        }
        Net.getBidPriceHistory(id).bindToLifecycle(this).subscribeNext {
            // Clearing first keeps a reload after a bid from appending a second copy of the
            // history. A null page leaves the list empty.
            logLL.removeAllViews()
            it.data?.data?.forEach { log ->
                logLL.addView(TextView(this).apply { text = "${log.userName}  ¥${log.price}  ${log.createdAt}" })
            }
        }
    }
}

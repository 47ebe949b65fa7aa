/*
 * Shows the shipping details of one order, whose id comes from the "id" intent extra. It fetches
 * the order with Net.getOrder, and expressSL shows loading, error (with a retry that calls load
 * again) or content. The text then shows the company and waybill number, followed by each trace as
 * a time line and a content line. If either the payload or its localExpress is null, a fixed
 * no-info message is shown instead.
 */
package galretor.app.ui.order

import android.os.Bundle
import com.trello.rxlifecycle3.kotlin.bindToLifecycle
import galretor.app.R
import galretor.app.net.Net
import galretor.app.ui.BaseActivity
import galretor.core.extensions.bindExtra
import galretor.core.extensions.subscribeNext
import galretor.core.extensions.with
import kotlinx.android.synthetic.main.activity_express.*

class ExpressActivity : BaseActivity() {
    private val id: String by bindExtra("id")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_express)
        load()
    }

    private fun load() {
        Net.getOrder(id).with(expressSL) { load() }.bindToLifecycle(this).subscribeNext {
            // orEmpty turns null traces into an empty list, so only the company and number header
            // appears. Two traces are separated by one blank line.
            expressTV.text = it.data?.localExpress?.run {
                "物流公司：$company\n运单号：$number\n\n" + traces.orEmpty().joinToString("\n\n") { t -> "${t.time}\n${t.content}" }
            } ?: "暂无物流信息"
        }
    }
}

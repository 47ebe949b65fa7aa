/*
 * Shows the report reasons for the "type" extra. Tapping one sends Net.feedback with the "id" and
 * "type" extras and that reason's name. Success shows a toast and closes the screen, and a failure
 * shows an error toast.
 */
package galretor.app.ui.usercenter

import android.os.Bundle
import com.trello.rxlifecycle3.kotlin.bindToLifecycle
import galretor.app.R
import galretor.app.model.ReportItem
import galretor.app.net.Net
import galretor.app.ui.BaseActivity
import galretor.core.extensions.*
import galretor.core.widget.SimpleToast
import kotlinx.android.synthetic.main.activity_report.*
import net.idik.lib.slimadapter.SlimAdapter

class ReportActivity : BaseActivity() {

    private val id: String by bindExtra("id")
    private val type: String by bindExtra("type")
    private val adapter by lazy {
        SlimAdapter.create().register<ReportItem>(android.R.layout.simple_list_item_1) { r, i ->
            i.text(android.R.id.text1, r.name).clicked(android.R.id.text1) {
                // A null reason name is sent as an empty string. The loading dialog cannot be
                // cancelled, so it blocks further taps until the request ends.
                Net.feedback(id, type, r.name ?: "").withLoading(this).bindToLifecycle(this).toastOnError().subscribeNext {
                    SimpleToast.show("举报已提交")
                    finish()
                }
            }
        }.attachTo(reportRV)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)
        load()
    }

    private fun load() {
        // A null page becomes an empty list, so the adapter shows no rows.
        Net.getReport(type).with(reportSL) { load() }.bindToLifecycle(this).subscribeNext { adapter.updateData(it.data?.data ?: listOf<Any>()) }
    }
}

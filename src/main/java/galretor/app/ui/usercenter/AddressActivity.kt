/*
 * Lists the user's addresses and links to AddressModifyActivity for adding one. The list reloads
 * in onResume, so an address saved on that screen appears on return. When the activity is started
 * with the "order" extra set to true, tapping a row posts an AddressSelectEvent for that address
 * on the default bus and closes the screen. Without the extra, taps do nothing.
 */
package galretor.app.ui.usercenter

import android.os.Bundle
import com.trello.rxlifecycle3.kotlin.bindToLifecycle
import galretor.app.R
import galretor.app.bus.AddressSelectEvent
import galretor.app.model.Address
import galretor.app.net.Net
import galretor.app.ui.BaseActivity
import galretor.core.bus.RxBus
import galretor.core.extensions.subscribeNext
import galretor.core.extensions.with
import kotlinx.android.synthetic.main.activity_address.*
import net.idik.lib.slimadapter.SlimAdapter
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class AddressActivity : BaseActivity() {

    /**
     * lazy delays the addressRV lookup until the first load result arrives, which comes after
     * setContentView has created the view.
     */
    private val adapter by lazy {
        SlimAdapter.create().register<Address>(R.layout.activity_address_item) { a, i ->
            i.text(R.id.addressTV, "${a.province}${a.city}${a.district}")
                .text(R.id.detailTV, a.detail)
                .text(R.id.contactTV, "${a.contact} ${a.localMobile}")
                .clicked(R.id.addressLL) {
                    // The extra is read at tap time, with false as the default when it is absent.
                    if (intent.getBooleanExtra("order", false)) {
                        RxBus.defaultBus.post(AddressSelectEvent(a))
                        finish()
                    }
                }
        }.attachTo(addressRV)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address)
        addTV.onClick { startActivity<AddressModifyActivity>() }
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs after the first onCreate, so this single call covers both the first
        // show and every return.
        load()
    }

    private fun load() {
        // A null payload becomes an empty list, which clears the rows.
        Net.getAddresses().with(addressSL) { load() }.bindToLifecycle(this).subscribeNext { adapter.updateData(it.data ?: listOf<Any>()) }
    }
}

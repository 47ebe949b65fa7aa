/*
 * An add-address form with six fields. On save, every field is trimmed, and if any is empty a
 * toast appears and no request is sent. Otherwise Net.createAddress gets the six values, and the
 * screen closes on success or shows an error toast and stays open.
 */
package galretor.app.ui.usercenter

import android.os.Bundle
import com.trello.rxlifecycle3.kotlin.bindToLifecycle
import galretor.app.R
import galretor.app.net.Net
import galretor.app.ui.BaseActivity
import galretor.core.annotation.AutoHideKeyboard
import galretor.core.extensions.subscribeNext
import galretor.core.extensions.toastOnError
import galretor.core.extensions.withLoading
import galretor.core.widget.SimpleToast
import kotlinx.android.synthetic.main.activity_address_modify.*
import org.jetbrains.anko.onClick

@AutoHideKeyboard
class AddressModifyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_modify)
        saveTV.onClick {
            // Position matters, because v[0] through v[5] go to createAddress in this order. A
            // detail of only spaces trims to "" and is refused.
            val v = listOf(nameET, mobileET, provinceET, cityET, districtET, detailET).map { it.text.toString().trim() }
            if (v.any { it.isEmpty() }) SimpleToast.show("请填写完整的地址信息")
            else Net.createAddress(v[0], v[1], v[2], v[3], v[4], v[5]).withLoading(this).bindToLifecycle(this).toastOnError().subscribeNext { finish() }
        }
    }
}

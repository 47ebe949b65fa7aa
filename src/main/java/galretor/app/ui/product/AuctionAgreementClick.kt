/*
 * Click handler that opens the in-app web screen on the auction agreement URL taken from the
 * shared init info.
 */
package galretor.app.ui.product

import android.view.View
import android.widget.LinearLayout
import galretor.app.AppShare
import galretor.app.ui.common.WebActivity
import org.jetbrains.anko.startActivity

internal class AuctionAgreementClick(private val layout: LinearLayout) : (View) -> Unit {
    override fun invoke(view: View) {
        // If any level of the init info is absent, the URL falls back to an empty string.
        val url = AppShare.initInfo?.optJSONObject("auction")?.optString("auction_agreement") ?: ""
        layout.context?.startActivity<WebActivity>("url" to url, "title" to "荷兰式拍卖")
    }
}

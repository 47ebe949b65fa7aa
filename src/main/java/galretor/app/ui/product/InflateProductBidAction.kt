/*
 * Bid action for the product detail screen: bid-auction products open the bid screen with the
 * product id, and every other product type shows a bargain dialog.
 */
package galretor.app.ui.product

import galretor.app.AppShare
import galretor.app.ui.dialog.BargainDialog
import galretor.app.ui.dialog.InfoDialog
import org.jetbrains.anko.startActivity

internal class InflateProductBidAction(private val activity: ProductDetailActivity) : () -> Unit {

    override fun invoke() {
        if (activity.product.productType == "bid_auction") {
            activity.startActivity<BidActivity>("id" to activity.product.id)
        } else {
            // The trailing lambda passed to the bargain dialog shows the first two bargaining
            // notice entries joined by a newline.
            BargainDialog().show(activity.supportFragmentManager, activity.product) {
                // Nothing is shown when the init info, its bid object or the notice array is
                // absent.
                AppShare.initInfo?.optJSONObject("bid")?.optJSONArray("bargainin_notice")?.run {
                    InfoDialog().show(activity.supportFragmentManager, "${optString(0, "")}\n${optString(1, "")}", null, "确定", InfoDialogDismisser)
                }
            }
        }
    }
}

/*
 * Click action that hands activity.checkAddress a block, which builds InflateProductBidAction for
 * the activity and invokes it.
 */
package galretor.app.ui.product

import galretor.app.model.WechatButton

class BarginClick(private val activity: ProductDetailActivity, button: WechatButton?) : () -> Unit {
    override fun invoke() = activity.checkAddress { InflateProductBidAction(activity)() }
}

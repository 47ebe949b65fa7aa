/*
 * Click action that runs activity.buy() only through activity.checkAddress.
 */
package galretor.app.ui.product

import galretor.app.model.WechatButton

class BuyClick(private val activity: ProductDetailActivity, button: WechatButton?) : () -> Unit {
    override fun invoke() = activity.checkAddress { activity.buy() }
}

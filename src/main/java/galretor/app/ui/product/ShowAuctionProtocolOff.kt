/*
 * Checkbox callback that turns off the auction protocol preference when checked; unchecking
 * changes nothing.
 */
package galretor.app.ui.product

import galretor.core.store.Prefs

internal object ShowAuctionProtocolOff : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        if (checked) {
            Prefs.showAuctionProtocol = false
        }
    }
}

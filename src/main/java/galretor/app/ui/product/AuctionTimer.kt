/*
 * A countdown whose ticks do nothing; when it runs out, it reloads the product detail screen
 * through activity.loadData().
 */
package galretor.app.ui.product

import android.os.CountDownTimer

class AuctionTimer(private val activity: ProductDetailActivity, millis: Long, total: Long, interval: Long) : CountDownTimer(millis, interval) {
    override fun onTick(ms: Long) {}

    override fun onFinish() = activity.loadData()
}

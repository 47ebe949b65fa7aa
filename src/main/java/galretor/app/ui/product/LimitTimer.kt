/*
 * A countdown that passes each tick's remaining milliseconds to limit. When it finishes, it
 * reloads the activity only when total is above zero, so a total of zero or less ends quietly.
 */
package galretor.app.ui.product

import android.os.CountDownTimer

class LimitTimer(private val limit: (Long) -> Unit, millis: Long, private val total: Long, interval: Long, private val activity: ProductDetailActivity, isComingSoon: Boolean) : CountDownTimer(millis, interval) {
    override fun onTick(ms: Long) = limit(ms)

    override fun onFinish() {
        if (total > 0) activity.loadData()
    }
}

/*
 * Every screen gets a shared network-status banner: after onCreate, each NetworkChangeEvent sets
 * the netStatusTV view's visibility from the connection flag.
 */
package galretor.app.ui

import android.os.Bundle
import android.view.View
import galretor.app.ui.common.NetworkManualActivity
import galretor.core.bus.NetworkChangeEvent
import galretor.core.extensions.onRXEvent
import galretor.core.extensions.toVisibilityReverse
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

open class BaseActivity : galretor.core.ui.BaseActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Ignored once the activity is destroyed, and on screens whose layout has no netStatusTV.
    onRXEvent(NetworkChangeEvent::class.java) { event ->
      if (!isDestroyed) findViewById<View>(galretor.core.R.id.netStatusTV)?.apply {
        visibility = event.connected.toVisibilityReverse()
        // Tapping the banner opens NetworkManualActivity.
        onClick {
          startActivity<NetworkManualActivity>()
        }
      }
    }
  }
}

package galretor.app.extension

import android.view.View
import galretor.app.bus.StartAuthEvent
import galretor.core.Core
import galretor.core.bus.RxBus

fun View.onClickWithSession(action: () -> Unit) = setOnClickListener {
    if (Core.user == null) RxBus.defaultBus.post(StartAuthEvent()) else action()
}

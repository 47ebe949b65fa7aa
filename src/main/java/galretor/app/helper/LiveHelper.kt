package galretor.app.helper

import android.content.Context
import galretor.app.Router
import galretor.app.model.Live

object LiveHelper {
    fun launch(context: Context, live: Live) = Router.gotoLive(context, live.roomid ?: "")
}

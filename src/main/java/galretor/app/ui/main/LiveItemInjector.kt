/*
 * Binds one Live item into a list row through SlimAdapter's chained view injector. It loads the
 * cover with rounded corners and a placeholder, shows the status icon that matches
 * localLiveStatus, and fills in the start time, merchant and title. A click on the row's left area
 * asks Router to open that live room from the hosting LiveActivity.
 */
package galretor.app.ui.main

import android.view.View

import galretor.app.R
import galretor.app.Router
import galretor.app.model.Live
import galretor.app.model.LiveStatus
import galretor.core.extensions.imageRadius
import galretor.core.extensions.toVisibility

import net.idik.lib.slimadapter.SlimInjector
import net.idik.lib.slimadapter.viewinjector.IViewInjector

internal class LiveItemInjector<T>(val activity: LiveActivity) : SlimInjector<Live> {
    override fun onInject(data: Live, injector: IViewInjector<IViewInjector<*>>) {

        // Each status view is shown only when localLiveStatus equals its own value, so at most one
        // of ongoingIV, durationTV and endIV is visible. A status matching none of the three hides
        // all of them.
        injector.imageRadius(R.id.coverIV, data.feedsImage ?: "", 4, R.drawable.holder_4)
            .visibility(R.id.ongoingIV, (data.localLiveStatus == LiveStatus.Live).toVisibility())
            .visibility(R.id.durationTV, (data.localLiveStatus == LiveStatus.Pending).toVisibility())
            .visibility(R.id.endIV, (data.localLiveStatus == LiveStatus.Finished).toVisibility())
            .text(R.id.durationTV, "即将开始")
            .text(R.id.timeTV, data.startAt)
            .text(R.id.merchantTV, data.merchant?.name)
            .text(R.id.titleTV, data.name)
            .clicked(R.id.leftRL, View.OnClickListener {
                // A null roomid is passed on as an empty string rather than skipping navigation.
                Router.gotoLive(activity, data.roomid ?: "")
            })
    }
}

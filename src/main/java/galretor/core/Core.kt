/*
 * An app-wide singleton that Application must start through onCreate before anything reads
 * instance, Prefs, resColor or SimpleToast. Reading the lateinit instance earlier throws. onCreate
 * installs the RxJava error handler, sets the refresh header and footer, and registers a
 * connectivity receiver that posts NetworkChangeEvent on the default bus. user and authToken are
 * backed by Prefs. Setting user also posts SessionChangeEvent.
 */
package galretor.core

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tamsiree.rxkit.RxNetTool
import galretor.core.bus.NetworkChangeEvent
import galretor.core.bus.RxBus
import galretor.core.bus.SessionChangeEvent
import galretor.core.model.User
import galretor.core.store.Prefs
import io.reactivex.plugins.RxJavaPlugins

object Core {
    lateinit var instance: Application
    /**
     * The snake_case policy maps fields such as authToken to auth_token. Prefs uses this instance
     * to store the user as JSON, and the tests use it to parse fixtures.
     */
    val gson: Gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()

    fun onCreate(app: Application, isDebug: () -> Boolean) {
        instance = app
        // The global handler receives errors RxJava cannot deliver to a subscriber. It prints them
        // only when isDebug() is true and otherwise drops them.
        RxJavaPlugins.setErrorHandler { if (isDebug()) it.printStackTrace(System.err) }
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { c, _ -> ClassicsHeader(c) }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { c, _ -> ClassicsFooter(c) }
        // The receiver is registered on the Application, so it stays active for as long as the
        // process runs.
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) = RxBus.defaultBus.post(NetworkChangeEvent(RxNetTool.isConnected(c)))
        }, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    var user: User?
        get() = Prefs.user
        set(v) {
            Prefs.user = v
            // The event is posted on every assignment, even when the value has not changed or is
            // null.
            RxBus.defaultBus.post(SessionChangeEvent())
        }
    /**
     * Delegates to Prefs, so each read and write goes straight to SharedPreferences.
     */
    var authToken by Prefs::authToken
}

/*
 * Application subclass that exposes itself as a process-wide singleton and runs core and
 * third-party setup at launch. It also offers a deferred push init and forces the font scale to 1.
 */
package galretor.app.config

import android.app.Application
import android.content.res.Configuration
import android.content.res.Resources

import galretor.app.BuildConfig
import galretor.app.helper.ThirdHelper
import galretor.app.helper.UnicornHelper
import galretor.app.push.PushHelper
import galretor.core.Core

class App : Application() {

    companion object {
        private var _instance: App? = null
        /**
         * Throws NullPointerException if read before onCreate has assigned _instance.
         */
        val instance get() = _instance ?: throw NullPointerException()
    }

    override fun onCreate() {
        super.onCreate()
        // Core is set up before _instance is assigned, so anything run inside Core.onCreate cannot
        // yet read App.instance. The lambda reports the debug build flag.
        Core.onCreate(this) { BuildConfig.DEBUG }
        _instance = this
        ThirdHelper.setup()
        UnicornHelper.config(this)
    }

    /**
     * Push setup is kept out of onCreate and starts only when a caller invokes this.
     */
    fun delayInit() {
        PushHelper.init()
    }

    override fun getResources(): Resources {
        val resources = super.getResources()
        val configuration = resources.configuration
        // Ignore the system font scale so layouts keep their designed sizes
        if (configuration.fontScale != 1.0f) {
            configuration.fontScale = 1.0f
            // Writes the change back so later reads see a scale of 1.0 and this branch is skipped.
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
        return resources
    }

}

package galretor.app.ui.common

import android.os.Bundle
import galretor.app.config.App
import galretor.app.ui.BaseActivity
import galretor.app.ui.main.MainActivity
import org.jetbrains.anko.startActivity

class SplashActivity : BaseActivity() {

    companion object {
        var skip = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.instance.delayInit()
        startActivity<MainActivity>()
        finish()
    }
}

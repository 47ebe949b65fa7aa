package galretor.app.ui.common

import android.os.Bundle
import galretor.app.R
import galretor.app.ui.BaseActivity

class NetworkManualActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_network_manual)
    }
}

package galretor.app.ui.common

import android.os.Bundle
import galretor.app.R
import galretor.app.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_web.*

class WebActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        titleTV.text = intent.getStringExtra("title")
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }
}

package galretor.app.ui.auth

import android.os.Bundle
import com.trello.rxlifecycle3.kotlin.bindToLifecycle
import galretor.app.R
import galretor.app.net.Net
import galretor.app.ui.BaseActivity
import galretor.core.Core
import galretor.core.annotation.AutoHideKeyboard
import galretor.core.extensions.subscribeNext
import galretor.core.extensions.toastOnError
import galretor.core.extensions.withLoading
import galretor.core.widget.SimpleToast
import kotlinx.android.synthetic.main.activity_sign_in.*
import org.jetbrains.anko.onClick

@AutoHideKeyboard
open class SignInActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)
        sendTV.onClick {
            phone()?.let { Net.sendCode(it).withLoading(this).bindToLifecycle(this).toastOnError().subscribeNext { SimpleToast.show("验证码已发送") } }
        }
        signInTV.onClick {
            phone()?.let {
                Net.login(it, codeET.text.toString()).withLoading(this).bindToLifecycle(this).toastOnError().subscribeNext { r ->
                    Core.authToken = r.data?.authToken
                    Core.user = r.data?.user
                    finish()
                }
            }
        }
    }

    private fun phone() = phoneET.text.toString().ifEmpty {
        SimpleToast.show("请输入手机号")
        null
    }
}

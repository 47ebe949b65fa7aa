/*
 * Drives one-tap phone-number sign-in through the gateway auth SDK. auth keeps the calling
 * activity weakly and requests a login token; the SDK helper, with its UI and custom layout, is
 * created lazily on first use. A successful token is exchanged through Net.loginMobileCode for the
 * user and auth token. A token failure or the layout's buttons lead to the SMS or mobile sign-in
 * screens, and skip sets the splash flag. Each button handler closes the SDK login page after
 * acting.
 */
package galretor.app.helper

import android.graphics.Color
import android.view.View

import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate
import com.trello.rxlifecycle3.kotlin.bindToLifecycle

import galretor.app.AppShare
import galretor.app.R
import galretor.app.config.Config
import galretor.app.net.Net
import galretor.app.ui.auth.SignInActivity
import galretor.app.ui.auth.SignInMobileActivity
import galretor.app.ui.common.SplashActivity
import galretor.core.Core
import galretor.core.extensions.resColor
import galretor.core.extensions.subscribeNext
import galretor.core.extensions.toastOnError
import galretor.core.ui.RxActivity

import java.lang.ref.WeakReference

import kotlin.LazyThreadSafetyMode
import kotlin.lazy

import org.jetbrains.anko.startActivity

object AuthHelper {

    /**
     * Weak, so the helper does not hold a closed activity alive. If the activity has been
     * collected, navigation is skipped and handleToken does nothing.
     */
    private var currentActivity: WeakReference<RxActivity>? = null
    /**
     * Built once on first access, under a lock, so the listener, secret and UI config are
     * registered a single time per process.
     */
    private val instance: PhoneNumberAuthHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        PhoneNumberAuthHelper.getInstance(Core.instance, object : TokenResultListener {
            override fun onTokenSuccess(result: String?) {
                // A success result without a parsable token is ignored and the page stays open.
                val token = TokenRet.fromJson(result)?.token
                if (token != null) {
                    handleToken(token)
                }
            }

            // Any token failure falls back to the SMS sign-in screen with third set to false.
            override fun onTokenFailed(result: String?) {
                byPhone()
            }
        }).apply {
            setAuthSDKInfo(Config.info.phoneNumberAuthSecret)
            setAuthUIConfig(AuthUIConfig.Builder()
                    .setLightColor(true)
                    .setStatusBarColor(resColor(R.color.white))
                    .setNavHidden(true)
                    .setSloganHidden(true)
                    .setPrivacyState(true)
                    .setPrivacyOffsetY_B(27)
                    .setPrivacyTextSize(10)
                    .setAppPrivacyColor(Color.parseColor("#858585"), resColor(R.color.text_accent))
                    .setCheckboxHidden(true)
                    .setNumFieldOffsetY(230 - AppShare.statusBarHeight)
                    .setNumberColor(resColor(R.color.text_main))
                    .setNumberSize(18)
                    .setLogBtnOffsetY(267 - AppShare.statusBarHeight)
                    .setLogBtnBackgroundPath("button")
                    .setLogBtnHeight(40)
                    .setLogBtnMarginLeftAndRight(30)
                    .setLogBtnText("一键登录")
                    .setLogBtnTextSize(18)
                    .setSwitchAccHidden(true)
                    .setWebNavReturnImgPath("action_back")
                    .setWebNavTextSize(18)
                    .setWebNavTextColor(resColor(R.color.text_main))
                    .setWebNavColor(resColor(R.color.white))
                    .create())
            // Adds the activity_sign_in_token layout to the SDK page; its skip, switchMode and
            // byPhone views get click handlers when they exist.
            addAuthRegisterXmlConfig(AuthRegisterXmlConfig.Builder()
                    .setLayout(R.layout.activity_sign_in_token, object : AbstractPnsViewDelegate() {
                        override fun onViewCreated(view: View) {
                            findViewById(R.id.skip)?.setOnClickListener { skip() }
                            findViewById(R.id.switchMode)?.setOnClickListener { switch() }
                            findViewById(R.id.byPhone)?.setOnClickListener { byPhone(true) }
                        }
                    })
                    .build())
        }
    }

    private fun skip() {
        // The splash flag is set before the page is closed.
        SplashActivity.skip = true
        instance.quitLoginPage()
    }

    private fun switch() {
        currentActivity?.get()?.startActivity<SignInMobileActivity>("mode" to SignInMobileActivity.Mode.Code)
        instance.quitLoginPage()
    }

    /**
     * third defaults to false, which the token-failure path uses; the layout's byPhone button
     * passes true.
     */
    private fun byPhone(third: Boolean = false) {
        currentActivity?.get()?.startActivity<SignInActivity>("third" to third)
        instance.quitLoginPage()
    }

    private fun handleToken(token: String) {
        // Set in the subscriber and read in doAfterTerminate, which runs after completion or
        // error. So the SDK page closes only after a login that stored a user.
        var signedIn = false
        currentActivity?.get()?.let { activity ->
            Net.loginMobileCode(token)
                    .bindToLifecycle(activity)
                    .toastOnError()
                    .doAfterTerminate {
                        if (signedIn) {
                            instance.quitLoginPage()
                        }
                    }
                    .subscribeNext { response ->
                        if (!response.data!!.bind!!) {
                            signedIn = true
                            Core.user = response.data.user
                            Core.authToken = response.data.authToken
                            // Finishes the calling activity once the user and token are in Core.
                            activity.finish()
                        }
                    }
        }
    }

    fun auth(activity: RxActivity) {
        currentActivity = WeakReference(activity)
        // Requests a token with a timeout value of 5 * 1000 = 5000. The result reaches the
        // TokenResultListener above, and the first call here triggers the lazy SDK setup.
        instance.getLoginToken(Core.instance, 5 * 1000)
    }

}

// Stand-in for the phone-number one-click auth SDK: no SIM here, so its page's one-click button answers onTokenFailed.
package com.mobile.auth.gatewayauth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate

interface TokenResultListener {
    fun onTokenSuccess(result: String?)
    fun onTokenFailed(result: String?)
}

class AuthUIConfig(val logBtnText: String) {
    class Builder {
        private var text = ""
        /**
         * In this stub every builder setter but setLogBtnText drops its value, while the SDK's
         * builder applies them to its auth page.
         */
        fun setLightColor(v: Boolean) = this
        fun setStatusBarColor(v: Int) = this
        fun setNavHidden(v: Boolean) = this
        fun setSloganHidden(v: Boolean) = this
        fun setPrivacyState(v: Boolean) = this
        fun setPrivacyOffsetY_B(v: Int) = this
        fun setPrivacyTextSize(v: Int) = this
        fun setAppPrivacyColor(a: Int, b: Int) = this
        fun setCheckboxHidden(v: Boolean) = this
        fun setNumFieldOffsetY(v: Int) = this
        fun setNumberColor(v: Int) = this
        fun setNumberSize(v: Int) = this
        fun setLogBtnOffsetY(v: Int) = this
        fun setLogBtnBackgroundPath(v: String) = this
        fun setLogBtnHeight(v: Int) = this
        fun setLogBtnMarginLeftAndRight(v: Int) = this
        fun setLogBtnText(v: String) = apply { text = v }
        fun setLogBtnTextSize(v: Int) = this
        fun setSwitchAccHidden(v: Boolean) = this
        fun setWebNavReturnImgPath(v: String) = this
        fun setWebNavTextSize(v: Int) = this
        fun setWebNavTextColor(v: Int) = this
        fun setWebNavColor(v: Int) = this
        fun create() = AuthUIConfig(text)
    }
}

class AuthRegisterXmlConfig(val layout: Int, val delegate: AbstractPnsViewDelegate) {
    class Builder {
        private lateinit var config: AuthRegisterXmlConfig
        fun setLayout(layout: Int, delegate: AbstractPnsViewDelegate) = apply { config = AuthRegisterXmlConfig(layout, delegate) }
        fun build() = config
    }
}

class PhoneNumberAuthHelper private constructor(val listener: TokenResultListener) {
    var ui: AuthUIConfig? = null
    var xml: AuthRegisterXmlConfig? = null

    /**
     * The secret is ignored in this stub, while the SDK needs it to authorize token requests.
     */
    fun setAuthSDKInfo(secret: String?) {}

    fun setAuthUIConfig(config: AuthUIConfig) {
        ui = config
    }

    fun addAuthRegisterXmlConfig(config: AuthRegisterXmlConfig) {
        xml = config
    }

    /**
     * The timeout is ignored in this stub; the page is opened at once.
     */
    fun getLoginToken(context: Context, timeout: Int) = context.startActivity(Intent(context, AuthPageActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))

    fun quitLoginPage() {
        page?.finish()
    }

    companion object {
        lateinit var helper: PhoneNumberAuthHelper
        var page: Activity? = null

        fun getInstance(context: Context, listener: TokenResultListener) = PhoneNumberAuthHelper(listener).also { helper = it }
    }
}

class AuthPageActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PhoneNumberAuthHelper.page = this
        val helper = PhoneNumberAuthHelper.helper
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(Button(context).apply {
                text = helper.ui?.logBtnText
                setOnClickListener { helper.listener.onTokenFailed("{\"code\":\"600007\",\"msg\":\"无SIM卡\"}") }
            })
            helper.xml?.let { xml ->
                addView(layoutInflater.inflate(xml.layout, this, false).also { xml.delegate.rootView = it; xml.delegate.onViewCreated(it) }, 0)
            }
        })
    }
}

/*
 * Drives the sign-in flows. From the Me tab, each button on the one-click auth page must close the
 * page and start the matching sign-in screen; here that page's one-click button only reports
 * failure for lack of a SIM. Afterwards SplashActivity.skip must be set, and once signed in the
 * tab must no longer open the auth page. The SMS form must refuse an empty phone and a wrong code,
 * keeping Core.user null, and must then sign in with the code that smsCode gives.
 */
package galretor.app.ui

import com.mobile.auth.gatewayauth.AuthPageActivity
import galretor.app.AppTest
import galretor.app.ui.auth.SignInActivity
import galretor.app.ui.common.SplashActivity
import galretor.app.ui.main.MainActivity
import galretor.core.Core
import kotlinx.android.synthetic.main.activity_sign_in.*
import kotlinx.android.synthetic.main.fragment_me.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast

class AuthTest : AppTest() {
    @Test
    fun oneClickFailsToSmsFormAndPageLinks() {
        val m = open<MainActivity>()
        for ((t, to) in listOf("一键登录" to "SignInActivityBundle[{third=false}]", "验证码登录" to "SignInMobileActivityBundle[{mode=Code}]",
                "其他手机号登录" to "SignInActivityBundle[{third=true}]", "跳过" to "")) {
            m.userTV.performClick()
            until { "AuthPageActivity" in opened(m) }
            val p = open<AuthPageActivity>()
            assertTrue(p.window.decorView.click(t))
            assertTrue(p.isFinishing)
            assertTrue(to in opened(m))
        }
        assertTrue(SplashActivity.skip)
        signIn("13900000006")
        m.userTV.performClick()
        // The condition is always true, so the wait ends at once; any work the click queued gets
        // that one pass before the check that no auth page opened.
        until { true }
        assertFalse("AuthPage" in opened(m))
    }

    @Test
    fun smsSignIn() {
        val a = open<SignInActivity>()
        a.sendTV.performClick()
        assertEquals("请输入手机号", getTextOfLatestToast())
        a.phoneET.setText("13900000007")
        a.sendTV.performClick()
        until { getTextOfLatestToast() == "验证码已发送" }
        a.codeET.setText("x")
        a.signInTV.performClick()
        until { getTextOfLatestToast() == "验证码错误" }
        assertNull(Core.user)
        a.codeET.setText(smsCode("13900000007"))
        a.signInTV.performClick()
        until { a.isFinishing }
        assertEquals("13900000007", Core.user!!.mobile)
        assertNotNull(Core.authToken)
    }
}

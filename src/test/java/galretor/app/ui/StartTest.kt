/*
 * Starts the app from SplashActivity and checks that the application object is App and that the
 * splash's next intent targets MainActivity. It then opens that screen with the intent's extras
 * and waits for home products.
 */
package galretor.app.ui

import galretor.app.AppTest
import galretor.app.config.App
import galretor.app.ui.common.SplashActivity
import galretor.app.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun launcherOpensMainScreenWithHomeProducts() {
        val splash = open<SplashActivity>()
        assertTrue(app is App)
        val intent = next(splash)!!
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        val main = open<MainActivity> { putExtras(intent) }
        until { "2024球星卡整盒" in texts(main) }
    }
}

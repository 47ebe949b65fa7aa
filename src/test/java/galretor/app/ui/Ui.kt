/*
 * Helpers shared by the UI tests, built on Robolectric's shadows of toasts, dialogs and the
 * display.
 */
package galretor.app.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import galretor.app.AppTest
import galretor.app.net.Net
import galretor.core.extensions.subscribeNext
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.ShadowToast
import kotlin.reflect.KClass

/**
 * Clicks the first view under this one whose text contains text, ignoring case; if there is no
 * match, first() throws NoSuchElementException.
 */
fun View.click(text: String) = ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.first().performClick()

/**
 * Drains every started intent into one string, each as its class name or MIME type followed by its
 * extras.
 */
fun AppTest.opened(a: Activity) = generateSequence { next(a) }.joinToString { "${it.component?.className ?: it.type}${it.extras}" }

/**
 * With no dialog shown, an empty detached view comes back, so text checks find nothing instead of
 * failing on null.
 */
fun dialog(): View = ShadowDialog.getLatestDialog()?.window?.decorView ?: View(RuntimeEnvironment.getApplication())

fun toast(): String? = ShadowToast.getTextOfLatestToast()

fun AppTest.started(a: Activity, c: KClass<out Activity>): Intent {
    var i: Intent? = null
    until { next(a).also { i = it } != null }
    assertEquals(c.java.name, i!!.component!!.className)
    return i!!
}

fun AppTest.address() {
    var ok = false
    Net.createAddress("李四", "13800000000", "北京市", "北京市", "朝阳区", "建国路1号").subscribeNext { ok = true }
    until { ok }
}

/** Opens or closes the soft keyboard as its library measures it: the display shrinks below the window. */
fun keyboard(a: Activity, shown: Boolean) = a.window.decorView.run {
    shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(if (shown) height / 2 else height)
    viewTreeObserver.dispatchOnGlobalLayout()
}

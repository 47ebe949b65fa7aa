package galretor.app.ui

import android.graphics.Rect
import galretor.app.AppTest
import galretor.app.ui.order.OrderCreateActivity
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import org.junit.Test
import org.robolectric.util.ReflectionHelpers.getField

class ScratchT2Test : AppTest() {
    @Test
    fun k() {
        signIn("13900000399"); address()
        val a = open<OrderCreateActivity> { putExtra("id", "1"); putExtra("type", "teamup") }
        until { a.findViewById<android.widget.TextView>(galretor.app.R.id.addressTV).text.isNotEmpty() }
        val v = a.window.decorView
        val r = Rect(); v.getWindowVisibleDisplayFrame(r)
        val ins = 0
        println("T2DBG h=${v.height} r=$r ins=$ins vis=${KeyboardVisibilityEvent.isKeyboardVisible(a)} soft=${a.window.attributes.softInputMode}")
        keyboard(a, true)
        v.getWindowVisibleDisplayFrame(r)
        keyboard(a, false); println("T2DBG after2 ${v.height} ${KeyboardVisibilityEvent.isKeyboardVisible(a)}"); keyboard(a, true); println("T2DBG after r=$r vis=${KeyboardVisibilityEvent.isKeyboardVisible(a)}")
    }
}

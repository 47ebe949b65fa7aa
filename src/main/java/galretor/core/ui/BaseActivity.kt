/*
 * Base activity on the Rx lifecycle activity. For classes marked AutoHideKeyboard, it hides the
 * soft keyboard when a touch starts outside the focused EditText. It also holds the one pending
 * permission callback set by requestPermissionsWithCallback and clears it after the first result.
 */
package galretor.core.ui

import android.content.pm.PackageManager
import android.graphics.Rect
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import galretor.core.annotation.AutoHideKeyboard

open class BaseActivity : RxActivity() {
    internal var permissionCallback: ((Boolean) -> Unit)? = null

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val v = currentFocus
        // The annotation is looked up on the runtime class, so marking a subclass is enough. Only
        // ACTION_DOWN triggers the check.
        if (ev.action == MotionEvent.ACTION_DOWN && v is EditText && javaClass.isAnnotationPresent(AutoHideKeyboard::class.java)) {
            val rect = Rect()
            v.getGlobalVisibleRect(rect)
            if (!rect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(v.windowToken, 0)
                // Clearing focus stops the field from taking the keyboard back on the next touch
                // check.
                v.clearFocus()
            }
        }
        // The event is always passed on, so a tap that hides the keyboard still reaches its
        // target.
        return super.dispatchTouchEvent(ev)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults array, for example after an interrupted request, counts as denied.
        permissionCallback?.invoke(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
        // Cleared so that a later result cannot call the same callback again.
        permissionCallback = null
    }
}

/*
 * Shows a toast through the application context, so no activity is needed. It is short unless long
 * is true.
 */
package galretor.core.widget

import android.widget.Toast
import galretor.core.Core

object SimpleToast {
    fun show(text: String, long: Boolean = false) =
        Toast.makeText(Core.instance, text, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
}

/*
 * Copies text to the system clipboard as plain text with a null label. The text is passed to
 * ClipData as given, including null.
 */
package galretor.core.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

object ClipBoardUtils {
    fun putTextIntoClip(c: Context, text: String?) =
        (c.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(null, text))
}

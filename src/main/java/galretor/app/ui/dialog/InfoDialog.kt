package galretor.app.ui.dialog

import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import galretor.app.R
import galretor.core.extensions.gone
import kotlinx.android.synthetic.main.dialog_info.*
import org.jetbrains.anko.onClick

open class InfoDialog : DialogFragment(R.layout.dialog_info) {
    private var bind = {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = bind()

    fun show(fm: FragmentManager, content: String, cancelText: String?, confirmText: String, cb: (InfoDialog, Boolean) -> Unit) {
        bind = {
            contentTV.text = content
            if (cancelText == null) cancelTV.gone() else cancelTV.text = cancelText
            confirmTV.text = confirmText
            cancelTV.onClick { cb(this, false) }
            confirmTV.onClick { cb(this, true) }
        }
        show(fm, null)
    }

    protected fun confirm(fm: FragmentManager, content: String, cancelText: String?, confirmText: String, ok: () -> Unit) =
        show(fm, content, cancelText, confirmText) { d, yes ->
            d.dismiss()
            if (yes) ok()
        }
}

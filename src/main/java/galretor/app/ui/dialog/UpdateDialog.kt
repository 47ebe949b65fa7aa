package galretor.app.ui.dialog

import androidx.fragment.app.FragmentManager
import galretor.app.model.Version

class UpdateDialog : InfoDialog() {
    fun show(fm: FragmentManager, version: Version, onUpdate: () -> Unit) {
        isCancelable = !version.forceUpdate
        confirm(fm, "${version.title}\n${version.description}", if (version.forceUpdate) null else "以后再说", "立即更新", onUpdate)
    }
}

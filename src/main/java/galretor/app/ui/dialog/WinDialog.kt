package galretor.app.ui.dialog

import androidx.fragment.app.FragmentManager

class WinDialog : InfoDialog() {
    fun show(fm: FragmentManager, onOpen: () -> Unit) = confirm(fm, "您有新的订单通知", "关闭", "查看", onOpen)
}

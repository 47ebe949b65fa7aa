package galretor.app.ui.dialog

import androidx.fragment.app.FragmentManager

class PayDialog : InfoDialog() {
    fun show(fm: FragmentManager, amount: String, cb: (String) -> Unit) = show(fm, "支付金额：$amount\n请选择支付方式", "微信支付", "支付宝") { d, alipay ->
        d.dismiss()
        cb(if (alipay) "app-alipay" else "app-wechat")
    }
}

package galretor.app.ui.dialog

import androidx.fragment.app.FragmentManager
import galretor.app.model.Product

class BargainDialog : InfoDialog() {
    fun show(fm: FragmentManager, product: Product, cb: () -> Unit) = confirm(fm, "${product.productTitle}\n¥${product.price}", "取消", "确定", cb)
}

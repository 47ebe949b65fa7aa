/*
 * Click handler that opens WebActivity with a fixed title and the thumbL of the detail image at
 * index. A null image list, a null entry or a null thumbL gives an empty url.
 */
package galretor.app.ui.product

import android.view.View
import galretor.app.ui.common.WebActivity
import org.jetbrains.anko.startActivity

class DetailImageClick(private val index: Int, private val activity: ProductDetailActivity) : (View?) -> Unit {
    override fun invoke(v: View?) = activity.startActivity<WebActivity>("url" to (activity.product.detailImages?.get(index)?.thumbL ?: ""), "title" to "商品详情")
}

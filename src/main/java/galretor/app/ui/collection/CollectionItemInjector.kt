/*
 * Binds one Product to a collection list row, filling its cover, name, status tag, bid count,
 * price and remaining time. It shows or hides the delete button and the two price layouts
 * depending on whether the product is in bidding. A delete tap is passed back to the owning
 * CollectionListFragment, and a price tap opens ProductDetailActivity. The fragment's per-second
 * redraw calls this binding again, so every field is rewritten on each pass.
 */
package galretor.app.ui.collection

import android.view.View
import android.widget.TextView
import galretor.app.R
import galretor.app.model.Product
import galretor.app.ui.product.ProductDetailActivity
import galretor.core.extensions.asDp
import galretor.core.extensions.blanks
import galretor.core.extensions.image
import galretor.core.extensions.toVisibility
import galretor.core.extensions.toVisibilityReverse
import net.idik.lib.slimadapter.SlimInjector
import net.idik.lib.slimadapter.viewinjector.IViewInjector
import org.jetbrains.anko.startActivity

/**
 * The type parameter T is never used in the body; binding always works on Product.
 */
internal class CollectionItemInjector<in T>(
    private val fragment: CollectionListFragment
) : SlimInjector<Product> {

  override fun onInject(product: Product, injector: IViewInjector<out IViewInjector<*>>) {
    val name = product.title
    val tags = product.productTypeText
    // A null or blank productTypeText counts as having no tag.
    val hasTag = !(tags ?: "").isBlank()
    // The name is padded only in the same case that makes statusTV visible below.
    val title = if (hasTag) blanks(39.asDp(), 14) + name else name
    // Filled on every bind, so the on-sale timer's periodic refresh keeps it current
    fun inflateTime(tv: TextView) {
      tv.text = product.remainTimeText
    }
    injector.findViewById<TextView>(R.id.timeTV).let { inflateTime(it) }
    // deleteIV is shown only when not bidding. bidCountTV needs both bidding and productType
    // "bid_auction". priceLS and priceRS always take opposite visibility states.
    injector
        .image(R.id.ivCover,
            product.coverImage?.thumbM ?: "",
            false, 0, false, R.drawable.holder_4)
        .visibility(R.id.deleteIV, (!product.isBiding).toVisibility())
        .clicked(R.id.deleteIV, View.OnClickListener { v -> fragment.toggleCollect(v, product) })
        .text(R.id.tvName, title)
        .visibility(R.id.bidCountTV, (product.isBiding && product.productType == "bid_auction").toVisibility())
        .text(R.id.bidCountTV, product.bidCount.toString())
        .text(R.id.statusTV, product.productTypeText)
        .visibility(R.id.statusTV, hasTag.toVisibility())
        .clicked(R.id.currentPriceTV) {
          // A missing bidProductId is sent as an empty "id" extra. Nothing starts if the fragment
          // has no context.
          fragment.context?.startActivity<ProductDetailActivity>("id" to (product.bidProductId
              ?: ""), "type" to product.productType)
        }
        .visibility(R.id.currentPricePrefixTV, product.isBiding.toVisibility())
        .visibility(R.id.priceLS, product.isBiding.toVisibility())
        .visibility(R.id.priceRS, product.isBiding.toVisibilityReverse())
        .text(R.id.currentPriceTV, "¥${product.price}")
  }
}

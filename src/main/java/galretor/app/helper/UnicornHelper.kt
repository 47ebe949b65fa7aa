package galretor.app.helper

import android.content.Context
import galretor.app.config.App
import galretor.app.model.Order
import galretor.app.model.Product
import galretor.core.Core
import servicechat.ServiceChat

object UnicornHelper {
    fun config(app: App) = ServiceChat.init(app)

    fun setup() = setUserInfo()

    fun setUserInfo() {
        ServiceChat.visitor = Core.user?.run { "$name $mobile" }
    }

    fun launch(context: Context, order: Order) = ServiceChat.open(context, "订单 ${order.tradeNo ?: order.id}：${order.product?.title ?: ""}")

    fun launch(context: Context, product: Product) = ServiceChat.open(context, "商品 ${product.id}：${product.title ?: ""}")
}

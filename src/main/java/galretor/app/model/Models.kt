package galretor.app.model

import com.tencent.mm.opensdk.modelpay.PayReq
import galretor.app.R
import galretor.core.Core
import galretor.core.extensions.getDate

data class Product(
    val id: String = "",
    val productType: String = "",
    val productTypeText: String? = null,
    val title: String? = null,
    val productTitle: String? = null,
    val coverImage: Image? = null,
    val isBiding: Boolean = false,
    val bidCount: Int = 0,
    val bidProductId: String? = null,
    val price: String? = null,
    val warningText: String? = null,
    val availableStock: Int = 0,
    val totalStock: Int = 0,
    val priceLogs: List<PriceLog>? = null,
    val stockText: String? = null,
    val video: Video? = null,
    val topImages: List<Image>? = null,
    val status: String? = null,
    var isTimeLimit: Boolean = false,
    val startAt: String? = null,
    val endAt: String? = null,
    val buyCount: Int = 0,
    val number: String? = null,
    val minTradePrice: String? = null,
    val priceReductionCycle: String? = null,
    val availableAtText: String? = null,
    val endAtText: String? = null,
    val teamupTypeText: String? = null,
    val enabledAt: String? = null,
    val randomTypeText: String? = null,
    val teamupSuccAt: String? = null,
    val maxPrice: String? = null,
    val minPrice: String? = null,
    val metas: List<Meta>? = null,
    val buyLogs: List<BuyLog>? = null,
    val merchant: Merchant? = null,
    val detail: String? = null,
    val detailImages: List<Image>? = null,
    val wechatButtons: WechatButtons? = null,
    var isCollect: Boolean = false,
    val live: Live? = null,
    val currentPriceEndAt: String? = null
) {
    val isTypeBid get() = productType == "auction" || productType == "bid_auction"
    val localStartTimeDiff get() = startAt.diff()
    val localEndTimeDiff get() = endAt.diff()
    val remainTimeText get() = endAt?.let { (localEndTimeDiff / 60000).let { m -> if (m > 0) "剩余${m / 60}时${m % 60}分" else "已结束" } }
}

private fun String?.diff() = (getDate()?.time ?: System.currentTimeMillis()) - System.currentTimeMillis()

fun Long.getTimeDiffs() = longArrayOf(this / 86400000, this / 3600000 % 24, this / 60000 % 60, this / 1000 % 60)

data class Image(val thumbS: String? = null, val thumbM: String? = null, val thumbL: String? = null, val thumbO: String? = null, val coverUrl: String? = null, var video: Video? = null)
data class Video(val coverUrl: String? = null, val url: String? = null)
data class PriceLog(val isCurrent: Boolean = false, val price: String? = null)
data class Meta(val name: String? = null, val value: String? = null)
data class BuyLog(val avatar: String? = null, val userName: String? = null, val productInfo: String? = null, val nums: String? = null, val dateTime: String? = null)
data class Merchant(val name: String? = null, val logo: Image? = null, val historyBuyCount: Int = 0, val level: Level? = null)
data class Level(val name: String? = null, val level: Int = 0) {
    val localIcon get() = R.drawable.merchant_level_0
}

enum class LiveStatus { Live, Pending, Finished }
data class Live(val id: String? = null, val name: String? = null, val roomid: String? = null, val cover: String? = null, val feedsImage: String? = null, val startAt: String? = null, val status: String? = null, val merchant: Merchant? = null) {
    val localLiveStatus get() = when (status) { "live" -> LiveStatus.Live; "pending" -> LiveStatus.Pending; else -> LiveStatus.Finished }
}

data class WechatButton(val text: String? = null, val status: Boolean = false, val disabled: Boolean = false)
data class WechatButtons(val buy: WechatButton? = null, val bargainin: WechatButton? = null, val report: WechatButton? = null, val pay: WechatButton? = null, val cancel: WechatButton? = null, val buyAgain: WechatButton? = null, val express: WechatButton? = null, val live: WechatButton? = null)
data class CardItem(val name: String? = null, val text: String? = null, val status: String? = null) {
    fun isWin() = status == "win"
}
data class Address(val id: String? = null, val province: String? = null, val city: String? = null, val district: String? = null, val detail: String? = null, val contact: String? = null, val mobile: String? = null) {
    val localMobile get() = mobile
}
data class Express(val company: String? = null, val number: String? = null, val traces: List<Trace>? = null)
data class Trace(val time: String? = null, val content: String? = null)
data class OrderResult(val orderId: String? = null, val payment: Payment? = null)
data class Payment(val method: String? = null, val params: Any? = null) {
    val localWeChatPayData get() = Core.gson.run { fromJson(toJson(params), WeChatPayData::class.java) }
}
data class WeChatPayData(val appid: String? = null, val partnerid: String? = null, val prepayid: String? = null, val `package`: String? = null, val noncestr: String? = null, val timestamp: String? = null, val sign: String? = null) {
    val payReq get() = PayReq().also { it.appId = appid; it.partnerId = partnerid; it.prepayId = prepayid; it.packageValue = `package`; it.nonceStr = noncestr; it.timeStamp = timestamp; it.sign = sign }
}
data class Banner(val id: String? = null, val title: String? = null, val image: String? = null, val link: String? = null)
class Banners(val data: List<Banner>)
class Tabs(val data: List<TabSections>)
data class TabSections(val title: String? = null, val sections: List<Tab>? = null)
data class Tab(val title: String? = null, val filters: Map<String, String>? = null)
data class Notification(val id: String? = null, val orderId: String? = null, val title: String? = null)
data class HomeResult(val products: List<Product>? = null)
data class BidLog(val userName: String? = null, val price: String? = null, val createdAt: String? = null)
data class ReportItem(val id: String? = null, val name: String? = null)
class CardOption
class ExternalCard
class QA
class TabData

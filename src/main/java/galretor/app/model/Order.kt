/*
 * Holds one order with mostly nullable fields and derives two values from them: a typed Express
 * read from the untyped express field, and the unpaid time left.
 */
package galretor.app.model

import galretor.core.Core
import galretor.core.extensions.getDate

data class Order(
 var id: String,
 val tradeNo: String?,
 val quantity: Int,
 val createdAt: String?,
 val paidAt: String?,
 val merchant: Merchant?,
 val orderType: String?,
 val orderTypeText: String?,
 val status: String?,
 val statusText: String?,
 val totalAmount: String?,
 val address: Address?,
 val paymentMethod: String?,
 val paymentMethodText: String?,
 val contact: String?,
 val express: Any?,
 val wechatButtons: WechatButtons?,
 val unpayCountdown: String?,
 val unpayCountdownEndAt: String?,
 val recommendProducts: List<Product>?,
 val product: Product?,
 val showTeamupInfo: Boolean,
 val cardmiList: List<CardItem>?,
 val cardmiStatus: String?,
 val live: Live?,
) {
 // Re-parses the loosely typed express payload into an Express via a JSON round trip
 val localExpress: Express?
  get() = Core.gson.fromJson(Core.gson.toJson(express), Express::class.java)
 /**
  * Milliseconds from now until unpayCountdownEndAt, e.g. an end 5000 ms ahead gives about 5000; a
  * null date gives about 0, and a past end gives a negative value.
  */
 val localCountDown: Long
  get() = ((unpayCountdownEndAt.getDate()?.time ?: System.currentTimeMillis()) - System.currentTimeMillis())
}

/*
 * Shows the order confirmation screen for one product and turns it into a paid order. loadData
 * fetches the product, then the user's addresses, and only after both succeed does inflate fill
 * the product row, quantity, total, address card, auction notice and agreement toggle. count and
 * isPromptShow are shared state whose setters re-render the screen, so count must not be assigned
 * before product is set. buy checks the address and agreement, shows PayDialog, creates the order
 * with the chosen method, and pay hands the result to PayHelper for WeChat or Alipay before
 * opening OrderDetailActivity.
 */
package galretor.app.ui.order

import android.animation.ObjectAnimator
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.tencent.mm.opensdk.modelpay.PayReq
import com.trello.rxlifecycle3.kotlin.bindToLifecycle

import galretor.app.AppShare
import galretor.app.bus.AddressSelectEvent
import galretor.app.config.Config
import galretor.app.helper.PayHelper
import galretor.app.model.Address
import galretor.app.model.OrderResult
import galretor.app.model.Product
import galretor.app.net.Net
import galretor.app.ui.BaseActivity
import galretor.app.ui.common.WebActivity
import galretor.app.ui.dialog.PayDialog
import galretor.app.ui.usercenter.AddressActivity
import galretor.core.annotation.AutoHideKeyboard
import galretor.core.extensions.asDp
import galretor.core.extensions.bindExtra
import galretor.core.extensions.blanks
import galretor.core.extensions.gone
import galretor.core.extensions.isNotNull
import galretor.core.extensions.isNull
import galretor.core.extensions.onRXEvent
import galretor.core.extensions.subscribeNext
import galretor.core.extensions.to2DecimalsString
import galretor.core.extensions.toastOnError
import galretor.core.extensions.toVisibility
import galretor.core.extensions.visible
import galretor.core.extensions.with
import galretor.core.extensions.withLoading
import galretor.core.widget.SimpleToast

import kotlinx.android.synthetic.main.activity_order_create.*
import kotlinx.android.synthetic.main.activity_order_create.view.*

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener

import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

import kotlin.math.max
import kotlin.math.min

@AutoHideKeyboard
class OrderCreateActivity : BaseActivity() {
    /**
     * Read from the launch extras; id and type select the product, and type is also the order type
     * unless the product is a bid.
     */
    val id: String by bindExtra("id")
    val type: String by bindExtra("type")
    lateinit var product: Product
    var address: Address? = null
    /**
     * Every assignment re-renders the quantity field, the minus and plus buttons and the total
     * through inflateCountTotal, which reads the lateinit product.
     */
    var count = 1
        set(value) {
            field = value
            inflateCountTotal()
        }
    var result: OrderResult? = null

    /**
     * The equality guard stops repeated taps on the cover from replaying the slide animation when
     * the panel is already in that state.
     */
    var isPromptShow = false
        set(value) {
            if (field == value) return
            field = value
            togglePrompt()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(galretor.app.R.layout.activity_order_create)
        setup()
        loadData()
    }

    private fun setup() {
        titleTV.text = "订单支付"
        backIV.onClick { finish() }
        // An address picked in AddressActivity arrives as an event and replaces the current one on
        // the card.
        onRXEvent(AddressSelectEvent::class.java) {
            address = it.data
            inflateAddress()
        }
        KeyboardVisibilityEvent.registerEventListener(this, object : KeyboardVisibilityEventListener {
            override fun onVisibilityChanged(isVisible: Boolean) {
                // When the keyboard hides, the typed quantity is committed clamped, e.g. "0"
                // becomes 1, "abc" becomes 1 and 9 with a stock of 5 becomes 5, and the count
                // setter writes that value back into the field.
                if (!isVisible) {
                    countET.clearFocus()
                    count = typedCount()
                }
            }
        })
    }

    private fun loadData() {
        // The product request must succeed first; a missing product throws so the error reaches
        // the stateL handler, whose lambda re-runs loadData, and address becomes the first
        // returned entry or null when there are none.
        val single =
            Net.getProduct(type, id)
                .map {
                    if (it.data.isNull()) throw Exception("无此产品")
                    product = it.data!!
                    it
                }
                .flatMap {
                    Net.getAddresses().map { addresses ->
                        address = addresses.data?.firstOrNull()
                    }
                }
        single.with(stateL) { loadData() }.bindToLifecycle(this).subscribeNext { inflate() }
    }

    private fun inflate() {
        val itemOrderProductLL = findViewById<LinearLayout>(galretor.app.R.id.itemOrderProduct)
        var name = product.productTitle
        val hasType = !product.productTypeText.isNullOrBlank()
        // When a type label is shown, the title gets blank padding sized from 39dp at text size 14
        // so it does not start under the label.
        if (hasType) {
            name = blanks(asDp(39), 14) + name
        }

        val coverImage = product.coverImage
        Glide.with(itemOrderProductLL)
            .load(coverImage?.thumbM)
            .placeholder(galretor.app.R.drawable.holder_4)
            .into(itemOrderProductLL.coverIV)
        itemOrderProductLL.typeTV.text = product.productTypeText
        itemOrderProductLL.typeTV.visibility = hasType.toVisibility()
        itemOrderProductLL.nameTV.text = name

        val price = product.price
        itemOrderProductLL.priceTV.text = "¥${price?.toFloatOrNull()?.to2DecimalsString()}"
        // No range check here: inflateCountTotal disables minus at 1 and plus at the stock limit,
        // so these taps cannot leave that range.
        itemOrderProductLL.minusIV.onClick { count -= 1 }
        itemOrderProductLL.plusIV.onClick { count += 1 }

        inflateCountTotal()
        inflateAddress()

        addressHeaderLL.onClick { chooseAddress() }
        itemAddressFL.onClick { chooseAddress() }

        // The notice appears only for "auction" products, and its colour span covers just the
        // length of the fixed prefix, not the warning text.
        val isAuction = product.productType == "auction"
        auctionPrompt.visibility = isAuction.toVisibility()
        val warningText = product.warningText.run {
            val originText = "温馨提示：${this}"
            val spannable = SpannableStringBuilder(originText)
            val colorSpan = ForegroundColorSpan(Color.parseColor("#FA5151"))
            spannable.setSpan(colorSpan, 0, "温馨提示：".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable
        }
        auctionPrompt.text = warningText

        // swallow clicks on the panel itself
        itemPromptBuyInfoLL.onClick { }
        itemPromptBuyInfoLL.infoTV.text = AppShare.orderNoticeText
        infoCloseIV.onClick { infoLL.gone() }
        infoLL.onClick { this@OrderCreateActivity.isPromptShow = true }
        promptCloseIV.onClick { this@OrderCreateActivity.isPromptShow = false }
        buyTV.onClick { buy() }
        coverV.onClick { this@OrderCreateActivity.isPromptShow = false }
        // The agreement starts accepted; buy refuses to continue while this is deselected.
        protocolLL.isSelected = true
        protocolLL.onClick {
            protocolLL.isSelected = !protocolLL.isSelected
        }
        protocolTV.onClick {
            startActivity<WebActivity>("url" to Config.info.protocolUrl, "title" to "用户协议")
        }
    }

    private fun inflateCountTotal() {
        // Bid products hide the editable quantity controls and show the count text instead.
        countLL.visibility = (!product.isTypeBid).toVisibility()
        countTextTV.visibility = product.isTypeBid.toVisibility()
        countET
            .setText(count.toString())
        minusIV.isEnabled = count > 1
        minusIV.setColorFilter(Color.parseColor(if (minusIV.isEnabled) "#000000" else "#d5d5d5"))
        plusIV.isEnabled = count < product.availableStock
        plusIV.setColorFilter(Color.parseColor(if (plusIV.isEnabled) "#000000" else "#d5d5d5"))
        // Total is unit price times count, with an unparsable price treated as 0, e.g. "12.5" and
        // 2 give a two-decimal 25.00; for auctions the current price log's price replaces the unit
        // price.
        totalTV.text = ((product.price?.toFloatOrNull() ?: 0f) * count).to2DecimalsString()
        if (product.productType == "auction") {
            product.priceLogs?.firstOrNull { it.isCurrent }?.also {
                totalTV.text = ((it.price?.toFloatOrNull() ?: 0f) * count).to2DecimalsString()
            }
        }
    }

    /**
     * Clamps to the range 1 to availableStock, with non-numeric input counting as 1; if
     * availableStock is below 1, min returns that smaller value.
     */
    private fun typedCount() = min(max(1, countET.text.toString().toIntOrNull() ?: 1), product.availableStock)

    private fun inflateAddress() {
        // The card reuses the address list item, so its check, edit, delete and default controls
        // are hidden here.
        addressEmptyTV.text = if (address.isNull()) "请添加地址" else ""
        itemAddressFL.visibility = address.isNotNull().toVisibility()
        checkIV.gone()
        editIV.gone()
        itemAddressFL.deleteTV.gone()
        defaultIV.gone()
        address?.apply {
            addressTV.text = "$province$city$district"
            detailTV.text = detail
            contactTV.text = "$contact $localMobile"
        }
    }

    private fun buy() {
        // Assigning count rewrites totalTV before it is read below as the order price. The typed
        // count is clamped as when the keyboard hides, which may not have happened yet.
        count = typedCount()

        // The address is checked before the agreement, so at most one toast is shown per tap.
        if (address == null) {
            SimpleToast.show("请添加地址")
            return
        } else if (!protocolLL.isSelected) {
            SimpleToast.show("请同意服务协议")
            return
        }

        // The dialog shows the rendered total as the amount and calls back with the chosen payment
        // method.
        PayDialog().show(supportFragmentManager, totalTV.text.toString()) { method ->
            val productType = if (product.isTypeBid) "bid_best_price" else type
            val id = product.id
            // The price sent is the same total text the dialog displayed.
            val price = totalTV.text.toString()
            val addressId = address!!.id!!
            Net.createOrder(productType, id, price, count, addressId, method)
                .withLoading(this)
                .toastOnError()
                .bindToLifecycle(this)
                .subscribeNext {
                    // Stored so pay can read the payment method and data.
                    result = it.data
                    pay()
                }
        }
    }

    private fun pay() {
        val toDetail = {
            val orderId = result?.orderId ?: ""
            startActivity<OrderDetailActivity>("id" to orderId)
            finish()
        }
        // Success and failure are handled alike: the message is toasted and the order detail
        // opens; the first callback argument is ignored.
        val callback: (String, String) -> Unit = { _, message ->
            SimpleToast.show(message)
            toDetail()
        }
        // Any method other than "app-wechat" goes to Alipay with the params rendered as a string.
        if (result?.payment?.method == "app-wechat") {
            val payReq = result?.payment?.localWeChatPayData?.payReq
                    ?: PayReq()
            PayHelper.payThroughWechat(this, payReq, callback)
        } else {
            val params = result?.payment?.params
            PayHelper.payThroughAlipay(this, params.toString(), callback)
        }
    }

    private fun chooseAddress() {
        // Passes the current address id, or an empty string when none is chosen, along with the
        // order flag.
        val id = address?.id ?: ""
        startActivity<AddressActivity>("id" to id, "order" to true)
    }

    private fun togglePrompt() {
        // The panel is made visible first so it has a measured height to slide; showing moves it
        // from its height to 0, e.g. 600 to 0, and hiding reverses that.
        itemPromptBuyInfoLL.visible()
        val height = itemPromptBuyInfoLL.height
        val from = if (isPromptShow) height else 0
        val to = if (isPromptShow) 0 else height
        val translate =
            ObjectAnimator.ofFloat(itemPromptBuyInfoLL, "translationY", from.toFloat(), to.toFloat())
                .apply {
                    duration = 200
                    interpolator = DecelerateInterpolator()
                }
        translate.start()
        coverV.visibility = isPromptShow.toVisibility()
        // Visibility is set again once the 200 ms slide ends, so the cover matches isPromptShow
        // even if it changed mid-animation.
        coverV.postDelayed({
            coverV.visibility = isPromptShow.toVisibility()
        }, translate.duration)
        // The cover fades in when showing and out when hiding, over the same duration as the
        // slide.
        val alphaFrom = if (isPromptShow) 0f else 1f
        val alphaTo = if (isPromptShow) 1f else 0f
        ObjectAnimator.ofFloat(coverV, "alpha", alphaFrom, alphaTo).apply {
            duration = 200
            interpolator = DecelerateInterpolator()
        }.start()
    }
}

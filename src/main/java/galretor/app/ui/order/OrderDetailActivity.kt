/*
 * Shows one order by id. loadData fetches it, stores it in the order field and then calls inflate,
 * which fills the product card, payment countdown, team-up and card list, order info, recommended
 * products and the bottom action bar from the order's fields and its wechatButtons flags. Every
 * click handler, and cancel and pay, reads that stored order afterwards. An unpaid order with time
 * left gets a countdown timer that onDestroy cancels. The bottom bar's notice panel slides in and
 * out through the isPromptShow setter, which calls togglePrompt only when the value actually
 * changes.
 */
package galretor.app.ui.order

import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.CountDownTimer
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.trello.rxlifecycle3.kotlin.bindToLifecycle

import galretor.app.AppShare
import galretor.app.R
import galretor.app.helper.LiveHelper
import galretor.app.helper.PayHelper
import galretor.app.helper.UnicornHelper
import galretor.app.model.Order
import galretor.app.net.Net
import galretor.app.ui.BaseActivity
import galretor.app.ui.dialog.PayDialog
import galretor.app.ui.product.CardListActivity
import galretor.app.ui.product.CarmiListActivity
import galretor.app.ui.product.ProductDetailActivity
import galretor.app.ui.usercenter.ReportActivity
import galretor.core.extensions.*
import galretor.core.utils.ClipBoardUtils
import galretor.core.widget.SimpleToast

import kotlinx.android.synthetic.main.activity_order_detail.*
import kotlinx.android.synthetic.main.item_home_product.view.*
import kotlinx.android.synthetic.main.item_order_product.view.*

import kotlin.math.max

import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class OrderDetailActivity : BaseActivity() {
    /**
     * Read from the "id" extra. It drives the fetch, and cancel and pay pass it to the network and
     * pay helpers.
     */
    val id: String by bindExtra("id")
    /**
     * Set only in loadData's success branch. inflate and all of its click handlers read it, so
     * reaching it before the first response throws UninitializedPropertyAccessException.
     */
    lateinit var order: Order
    /**
     * Kept so onDestroy can cancel it. It is only assigned when the order is unpaid and has a
     * positive localCountDown.
     */
    var timer: CountDownTimer? = null
    var isPromptShow = false
        set(value) {
            // Assigning the value it already holds is ignored. Tapping infoLL while the panel is
            // open therefore does not replay the slide animation.
            if (field == value) return else {
                field = value
                togglePrompt()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)
        setup()
        loadData()
    }

    private fun setup() {
        backIV.onClick {
            finish()
        }
    }

    private fun loadData() {
        // The block given to with calls loadData again, so that path refetches the same id.
        Net.getOrder(id)
                .with(stateL) {
                    loadData()
                }.bindToLifecycle(this).subscribeNext {
                    // The double-bang throws if a response arrives with no data.
                    order = it.data!!
                    inflate()
                }
    }

    private fun inflate() {
        val unpaid = order.status == "unpaid"
        titleTV.text = if (unpaid) "订单支付" else "订单详情"
        itemOrderProduct.run {
            val product = order.product
            var productTitle = product?.productTitle
            val hasType = !product?.productTypeText.isNullOrBlank()
            // The blank padding is added only when typeTV will be shown, so title and label stay
            // in step. The recommended items below repeat the same rule.
            if (hasType) productTitle = blanks(39.asDp(), 14) + productTitle
            Glide.with(this)
                    .load(product?.coverImage?.thumbM)
                    .placeholder(R.drawable.holder_4)
                    .into(coverIV)
            typeTV.text = product?.productTypeText
            typeTV.visibility = hasType.toVisibility()
            nameTV.text = productTitle
            // A missing or non-numeric price makes toFloatOrNull return null, and the text then
            // reads "¥null".
            priceTV.text = "¥${product?.price?.toFloatOrNull()?.to2DecimalsString()}"
            countLL.gone()
            countLeftTextTV.text = "数量${order.quantity}"
            countLeftTextTV.visible()

            statusTV.text = order.statusText
            headerRightS.visibility = unpaid.toVisibilityReverse()
            if (unpaid) {
                if (order.localCountDown > 0) {
                    headerTimeTV.visible()
                    val millisInFuture = order.localCountDown
                    // It ticks every 100 ms, so the seconds field updates soon after each whole
                    // second passes.
                    timer = object : CountDownTimer(millisInFuture, 100) {
                        // When the payment window runs out, the screen closes. onDestroy cancels it.
                        override fun onFinish() {
                            finish()
                        }

                        override fun onTick(millisUntilFinished: Long) {
                            // Worked example: 90061000 ms gives 90061 s. That is day 1, and 90061
                            // % 86400 = 3661 gives hour 1. minute comes from 90061 % 3600 = 61, so
                            // minute is 1, and second is 1. Because day > 0, the day prefix is
                            // then put in front.
                            val seconds: Long = millisUntilFinished / 1000  //转换成秒
                            val day = seconds / (24 * 60 * 60)
                            val hour = (seconds % (24 * 60 * 60) / (60 * 60))
                            // Using % 3600 here gives the same result as taking the remainder of
                            // the day first, because 86400 is a multiple of 3600.
                            val minute = (seconds % 3600 / 60)
                            val second = (seconds % 60)
                            headerTimeTV.text = "${hour.getTimeFormat()}:${minute.getTimeFormat()}:${second.getTimeFormat()}"
                            if (day > 0) headerTimeTV.text = "${day.getTimeFormat()}天${headerTimeTV.text}"
                        }
                    }.start()
                }
            }
            // The whole product card opens the product's detail page. Nothing happens when the
            // order has no product.
            onClick {
                val product = order.product
                if (product != null) startActivity<ProductDetailActivity>(
                        "id" to product.id,
                        "type" to product.productType
                )
            }

            // If an order has both live and an active express button, the express block runs
            // second, so its text and click handler replace these.
            val live = order.live
            if (live != null) {
                actionTV.visible()
                actionTV.text = order.wechatButtons?.live?.text
                actionTV.onClick {
                    LiveHelper.launch(context, live)
                }
            }
            val express = order.wechatButtons?.express
            if (express != null && express.status) {
                actionTV.visible()
                actionTV.text = order.wechatButtons?.express?.text
                actionTV.onClick {
                    startActivity<ExpressActivity>("id" to order.id)
                }
            }
        }
        inflateAddress()
        // 组队
        teamupInfoLL.run {
            // carmiDividerV copies whatever visibility the team-up section just got.
            visibility = order.showTeamupInfo.toVisibility()
            carmiDividerV.visibility = visibility
            if (isVisible) {
                listLL.onClick {
                    val product = order.product
                    if (product != null) {
                        startActivity<CardListActivity>(
                                "id" to product.id,
                                "type" to product.productType,
                                "title" to (product.title ?: "")
                        )
                    }
                }
                progressTV.text = order.product?.stockText
                // The card row shows for "available" or "wait_assign". Only "available" also gets
                // the arrow, the click-through and the inline list.
                carmiLL.visibility = (order.cardmiStatus == "available" || order.cardmiStatus == "wait_assign").toVisibility()
                cmTV.text = if (order.cardmiStatus == "wait_assign") "等待随机分配" else "查看更多"
                if (order.cardmiStatus == "available") {
                    cmTV.setCompoundDrawablesWithIntrinsicBounds(null, null, resDrawable(R.drawable.section_arrow), null)
                    carmiLL.onClick {
                        startActivity<CarmiListActivity>("id" to order.id)
                    }
                    carmiListLL.run {
                        // The list is cleared before rows are added, so it holds only this order's
                        // entries.
                        removeAllViews()
                        order.cardmiList?.forEach {
                            val view = layoutInflater.inflate(R.layout.item_order_carmi, carmiListLL, false)
                            view.nameTV.text = it.name
                            view.statusTV.text = it.text
                            view.statusTV.isSelected = it.isWin()
                            // The status label is hidden when the item's text is null or empty.
                            view.statusTV.visibility = it.text.isNullOrEmpty().toVisibilityReverse()
                            addView(view)
                        }
                    }
                }
            }
            // 订单信息
            orderInfoLL.run {
                // Order info is hidden only for unpaid orders, the reverse of the header's unpaid
                // title.
                visibility = (order.status != "unpaid").toVisibility()
                contactMerchantTV.onClick { UnicornHelper.launch(this@OrderDetailActivity, order) }
                expandTV.onClick {
                    expandTV.run {
                        // Each tap flips the selected state, and the label and the detail block
                        // follow it.
                        isSelected = !isSelected
                        text = if (isSelected) "收起" else "展示完整信息"
                        orderInfoDetailLL.visibility = isSelected.toVisibility()
                    }
                }
                tradNOTV.text = order.tradeNo
                tradNOCopyTV.onClick {
                    ClipBoardUtils.putTextIntoClip(this@OrderDetailActivity, order.tradeNo)
                    SimpleToast.show("订单编号已复制到剪贴板", true)
                }
                createTimeTV.text = order.createdAt
                timeTV.text = order.paidAt
                paymentTV.text = order.paymentMethodText
            }
            // 推荐商品
            recommendLL.run {
                // The section shows only for orders that are not unpaid and have at least one
                // recommended product.
                visibility = (order.status != "unpaid" && !order.recommendProducts.isNullOrEmpty()).toVisibility()
                order.recommendProducts?.forEach { p ->
                    var productTitle = p.productTitle
                    val hasType = !p.productTypeText.isNullOrBlank()
                    if (hasType) productTitle = blanks(39.asDp(), 14) + productTitle
                    val view = layoutInflater.inflate(R.layout.item_home_product, null, false)
                    view.soldCountTV.text = p.stockText
                    view.countProgressV.apply {
                        // max(1, totalStock) keeps the divisor at least 1. Example: 30 available
                        // out of 120 gives 0.25 left, so the progress bar gets weight 0.75. A
                        // total of 0 divides by 1 instead of zero.
                        val leftPercent = p.availableStock.toFloat() / max(1, p.totalStock).toFloat()
                        val layoutParams = layoutParams as LinearLayout.LayoutParams
                        layoutParams.weight = 1 - leftPercent
                        this.layoutParams = layoutParams
                    }
                    // The count frame is hidden and soldCountTV is shown, since
                    // toVisibilityReverse of false is the visible state.
                    view.countFL.visibility = false.toVisibility()
                    view.soldCountTV.visibility = false.toVisibilityReverse()
                    Glide.with(view)
                            .load(p.coverImage?.thumbS)
                            .override(Target.SIZE_ORIGINAL, 68.asDp())
                            .into(view.coverIV)
                    view.typeTV.text = p.productTypeText
                    view.typeTV.visibility = hasType.toVisibility()
                    view.nameTV.text = productTitle
                    view.priceTV.text = "¥${p.price?.toFloatOrNull()?.to2DecimalsString()}"
                    view.countTV.text = p.stockText
                    view.item.onClick {
                        startActivity<ProductDetailActivity>(
                                "id" to p.id,
                                "type" to p.productType
                        )
                    }
                    recommendLL.addView(view)
                }
            }
        }
        // 底部
        bottomLL.run {
            // The bar starts visible only when the pay button's status is true. A missing pay
            // button counts as false.
            visibility = (order.wechatButtons?.pay?.status ?: false).toVisibility()
            cancelTV.text = order.wechatButtons?.cancel?.text
            buyTV.text = order.wechatButtons?.pay?.text
            infoLL.run {
                // infoLL and the divider copy the bar's visibility at this point. The later
                // visible() calls for buy-again or report therefore do not bring them back.
                visibility = bottomLL.visibility
                // The close icon hides only the notice strip, not the bar.
                infoCloseIV.onClick { gone() }
                onClick { isPromptShow = true }
            }
            promptCloseIV.onClick { isPromptShow = false }
            // The buy notices, as on the order screen.
            infoTV.text = AppShare.orderNoticeText
            bottomDividerV.visibility = bottomLL.visibility
            cancelTV.onClick { cancel() }
            buyTV.onClick { pay() }
            serviceTV.onClick { UnicornHelper.launch(this@OrderDetailActivity, order) }
            // When buyAgain and report are both active, report runs second, so its text and click
            // target win. Either one hides cancel.
            if (order.status != "unpaid") {
                if (order.wechatButtons?.buyAgain?.status == true) {
                    visible()
                    cancelTV.gone()
                    buyTV.text = order.wechatButtons?.buyAgain?.text
                    buyTV.onClick {
                        val product = order.product
                        if (product != null) startActivity<OrderCreateActivity>(
                                "id" to product.id,
                                "type" to product.productType
                        )
                    }
                }
                if (order.wechatButtons?.report?.status == true) {
                    visible()
                    cancelTV.gone()
                    buyTV.text = order.wechatButtons?.report?.text
                    buyTV.onClick {
                        val product = order.product
                        if (product != null) startActivity<ReportActivity>(
                                "id" to product.id,
                                "type" to product.productType
                        )
                    }
                }
            }
            // Bid products never show the cancel button, whatever the button flags say.
            if (order.product?.isTypeBid == true) {
                cancelTV.gone()
            }
        }
    }

    override fun onDestroy() {
        timer?.cancel()
        super.onDestroy()
    }

    private fun inflateAddress() {
        // The address card is shown read-only, so its selection, edit, delete and default controls
        // are hidden.
        addressEmptyTV.gone()
        itemAddressFL.run {
            checkIV.gone()
            editIV.gone()
            deleteTV.gone()
            defaultIV.gone()

            //地址信息
            val address = order.address
            if (address != null) {
                // The parts are joined with string concatenation, so a null part appears as
                // "null". When the order has no address, the card keeps its layout defaults.
                addressTV.text = address.province + address.city + address.district
                detailTV.text = address.detail
                contactTV.text = address.contact + " " + address.localMobile
            }
        }
    }

    private fun togglePrompt() {
        // The panel is made visible before its height is read. The height comes from its last
        // layout pass.
        itemPromptBuyInfoLL.visible()
        val height = itemPromptBuyInfoLL.height
        // Showing slides the panel from its own height down to 0. Hiding slides it from 0 back to
        // its height.
        val from = if (isPromptShow) height else 0
        val to = if (isPromptShow) 0 else height
        ObjectAnimator.ofFloat(itemPromptBuyInfoLL, "translationY", from.toFloat(), to.toFloat()).apply {
            duration = 200
            interpolator = DecelerateInterpolator()
            start()
        }
        coverV.visibility = isPromptShow.toVisibility()
        // Visibility is applied again after 200 ms, the length of the animations, so the cover
        // ends up matching isPromptShow even if it changed in between.
        coverV.postDelayed({
            coverV.visibility = isPromptShow.toVisibility()
        }, 200)
        // Tapping the dimmed cover closes the panel through the setter.
        coverV.onClick { isPromptShow = false }
        val alphaFrom = if (isPromptShow) 0f else 1f
        val alphaTo = if (isPromptShow) 1f else 0f
        ObjectAnimator.ofFloat(coverV, "alpha", alphaFrom, alphaTo).apply {
            duration = 200
            interpolator = DecelerateInterpolator()
            start()
        }
    }

    private fun cancel() {
        // On success it shows a toast and closes the screen. Errors are shown as toasts by
        // toastOnError.
        Net.cancelOrder(id)
                .bindToLifecycle(this)
                .withLoading(this)
                .toastOnError()
                .subscribeNext {
                    SimpleToast.show("订单已取消", true)
                    finish()
                }
    }

    private fun pay() {
        // After a successful payment, a fresh detail screen for the same order is opened and this
        // one finishes, so the order is fetched again in its new state.
        val toDetail = {
            startActivity<OrderDetailActivity>("id" to order.id)
            finish()
        }
        // On failure a toast is shown only when a message is present.
        val callback = { success: Boolean, message: String? ->
            if (success) toDetail() else message?.let { SimpleToast.show(it, true) }
        }
        val startPay: (String) -> Unit = { method ->
            PayHelper.pay(this, id, method, callback)
        }
        // With no stored payment method, PayDialog chooses one and is given the total amount, or
        // an empty string if there is none. Otherwise payment starts straight away with the stored
        // method.
        if (order.paymentMethod.isNullOrEmpty()) {
            PayDialog()
                    .show(supportFragmentManager, order.totalAmount ?: "") { startPay(it) }
        } else startPay.invoke(order.paymentMethod!!)
    }
}

/*
 * Shows the detail screen for one product, chosen by the id and type extras. loadData first checks
 * whether the user has an address, when a session exists, then fetches the product and hands it to
 * inflateProduct. inflateProduct shows or hides every section depending on the product's type and
 * status, and it runs again on each later onResume. addressStatus is shared by loadData, onPause
 * and checkAddress. The two countdown timers are cancelled and replaced on each inflate and
 * cancelled in onDestroy. Four prompt panels slide in over a dimming cover, and each is driven by
 * its own Boolean property.
 */
package galretor.app.ui.product

import android.animation.ObjectAnimator
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.target.Target
import com.trello.rxlifecycle3.kotlin.bindToLifecycle
import com.youth.banner.indicator.CircleIndicator
import galretor.app.AppShare
import galretor.app.R
import galretor.app.Router
import galretor.app.extension.onClickWithSession
import galretor.app.helper.ThirdHelper
import galretor.app.helper.UnicornHelper
import galretor.app.model.Image
import galretor.app.model.Product
import galretor.app.model.getTimeDiffs
import galretor.app.net.Net
import galretor.app.ui.BaseActivity
import galretor.app.ui.dialog.AuctionDialog
import galretor.app.ui.dialog.InfoDialog
import galretor.app.ui.order.OrderCreateActivity
import galretor.app.ui.usercenter.AddressModifyActivity
import galretor.app.ui.usercenter.ReportActivity
import galretor.core.extensions.asDp
import galretor.core.extensions.bindExtra
import galretor.core.extensions.getDate
import galretor.core.extensions.getTimeFormat
import galretor.core.extensions.gone
import galretor.core.extensions.isNotNull
import galretor.core.extensions.isVisible
import galretor.core.extensions.resColor
import galretor.core.extensions.to2DecimalsString
import galretor.core.extensions.toVisibility
import galretor.core.extensions.toVisibilityReverse
import galretor.core.extensions.toastOnError
import galretor.core.extensions.visible
import galretor.core.extensions.with
import galretor.core.extensions.subscribeNext
import galretor.core.store.Prefs
import galretor.core.store.getSession
import galretor.core.widget.SimpleToast
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_product_detail.*
import kotlinx.android.synthetic.main.activity_product_detail.view.headerTV
import kotlinx.android.synthetic.main.activity_product_detail.view.infoContainer
import kotlinx.android.synthetic.main.activity_product_detail.view.listLL
import kotlinx.android.synthetic.main.activity_product_detail.view.promptCloseIV
import kotlinx.android.synthetic.main.activity_product_detail.view.stockTV
import kotlinx.android.synthetic.main.activity_product_detail.view.typeLL
import kotlinx.android.synthetic.main.detail_pay_log.view.avatarIV
import kotlinx.android.synthetic.main.detail_pay_log.view.countTV
import kotlinx.android.synthetic.main.detail_pay_log.view.timeTV
import kotlinx.android.synthetic.main.item_product_option.view.dv
import kotlinx.android.synthetic.main.item_product_option.view.nameTV
import kotlinx.android.synthetic.main.item_product_option.view.valueTV
import kotlinx.android.synthetic.main.item_prompt_info.view.descTV
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import retrofit2.HttpException

/**
 * The product field is lateinit and is only assigned in loadData's success callback, so every
 * click handler that reads product relies on inflateProduct having run first.
 */
class ProductDetailActivity : BaseActivity() {
    /**
     * Both extras are passed unchanged to Net.getProduct; buy sends this id to the order screen
     * instead of product.id.
     */
    val id: String by bindExtra("id")
    val type: String by bindExtra("type")

    /**
     * Assign this flag rather than calling togglePrompt, because the setter adds the no-change
     * guard.
     */
    var isPromptTeamupShow = false
        set(show) {
            // Without this guard, setting an already-closed flag to false would still call
            // togglePrompt. That call makes the panel visible and slides it down, so tapping
            // coverV would animate all four panels every time.
            if (field == show) return
            field = show
            val group = findViewById<LinearLayout>(R.id.itemPromptTeamupLL)
            togglePrompt(show, group)
        }

    /** 随机抽类型说明弹层展示状态 */
    var isPromptRandomShow = false
        set(show) {
            if (field == show) return
            field = show
            val group = findViewById<LinearLayout>(R.id.itemPromptRandomLL)
            togglePrompt(show, group)
        }
    var isPromptEvaluationServiceShow = false
        set(show) {
            if (field == show) return
            field = show
            val group = findViewById<LinearLayout>(R.id.itemPromptEvaluationServiceLL)
            togglePrompt(show, group)
        }

    /** 动卡爱豆类型说明弹层展示状态 */
    var isPromptLiveCardShow = false
        set(show) {
            if (field == show) return
            field = show
            val group = findViewById<LinearLayout>(R.id.itemPromptLiveCardLL)
            togglePrompt(show, group)
        }


    /** 商品详情数据 */
    lateinit var product: Product
    /** 是否第一次执行onResume,避免出现两次重复加载 */
    var firstResume = true

    /** 0 无可用地址 1 有可用地址  -1 未检查 */
    var addressStatus = -1

    /**
     * setContentView must come before setup, because setup and loadData reach the views through
     * synthetic properties of this layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_detail)

        setup()
        loadData()
    }

    /**
     * Only wires the header and cover here; content-specific listeners are set in inflateProduct.
     */
    private fun setup() {
        // header
        titleTV.text = "商品详情"
        backIV.onClick {
            finish()
        }

        // prompt
        coverV.onClick {
            // Tapping the dimmed cover closes whichever prompt is open; the setters ignore the
            // ones that are already closed.
            isPromptTeamupShow = false
            isPromptRandomShow = false
            isPromptLiveCardShow = false
            isPromptEvaluationServiceShow = false
        }
        // Prompt contents are filled once from AppShare.initInfo and are not refreshed by later
        // reloads.
        setupPrompts()
    }

    /**
     * refresh is false only when called from onResume; the retry lambda passed to with calls
     * loadData with its default of true.
     */
    internal fun loadData(refresh: Boolean = true) {
        // Without a session the address call is skipped and addressStatus keeps its current value,
        // -1 after creation or after onPause, so the bid count stays hidden.
        val request = if (getSession() == null) {
            Observable.just(true)
        } else {
            // The address result is stored before flatMap requests the product, so inflateProduct
            // already sees 0 or 1 when it decides whether bidEndCountTV is shown.
            Net.getAddresses().map {
                addressStatus = if (it.data.isNullOrEmpty()) 0 else 1
                true
            }
        }.flatMap {
            Net.getProduct(type, id)
        }

        request.with(stateL, null, refresh) {
            loadData()
        }
                .bindToLifecycle(this)
                .doOnError {
                    // Only an HTTP 400 is handled here: the empty layout appears, its button
                    // closes the screen, and stateL is switched back to content. Other errors are
                    // left to the with wrapper.
                    if (it is HttpException && it.code() == 400) {
                        emptyLL.visible()
                        emptyGoHomeTV.onClick {
                            finish()
                        }
                        stateL.showContent()
                    }
                }
                .subscribeNext {data ->
                    product = data.data!!

                    // 商品详情
                    inflateProduct()
                }

    }

    /**
     * Runs after every successful load, including each reload from onResume. That is why
     * containers are cleared before rows are added and the old timer is cancelled before a new one
     * starts.
     */
    private fun inflateProduct() {
        productLL.visible()

        // 图片 && 视频
        (banner as com.youth.banner.Banner<Image, ProductImageAdapter>).setAdapter(ProductImageAdapter(ArrayList<Image>().apply {
            // A video becomes the first banner entry, with its cover image as the thumbnail and
            // the video attached to it. The top images follow, and a null list adds nothing.
            product.video?.let {
                val thumb = Image(coverUrl = it.coverUrl)
                thumb.video = it
                add(thumb)
            }
            addAll(product.topImages ?: arrayListOf())
        }, this))
                .addBannerLifecycleObserver(this)
                .setIndicator(CircleIndicator(this))
        // 限时/无限时
        timer?.cancel()
        // Only bid products with status "comming_soon" count; that string is compared as the
        // server value stands.
        var isComingSoon = product.status == "comming_soon" && product.isTypeBid
        // This mutates the product, so the later isTimeLimit checks for noLimitLL and noLimitBidLL
        // also treat a coming-soon bid as time limited.
        if (isComingSoon) {
            product.isTimeLimit = true
        }
        limitLL.visibility = (product.isTimeLimit || isComingSoon).toVisibility()
        if (limitLL.isVisible) {
            // 限时商品
            limitTimeHeaderTV.text = if (isComingSoon) "距开售还剩" else "距结束还剩"
            limitTV.text = if (product.isTypeBid) "限时竞拍" else "限时组队"
            limitPriceTV.text = "¥${product.price?.toFloatOrNull().to2DecimalsString()}"
            // Receives the remaining time as a Long. getTimeDiffs splits it into four parts, with
            // index 0 to 3 feeding the day, hour, minute and second views. When the day part is 0,
            // the day view and its hint are hidden.
            val limit: (Long) -> Unit = {
                val diffs = it.getTimeDiffs()
                limitDayTV.text = diffs[0].getTimeFormat()
                limitHourTV.text = diffs[1].getTimeFormat()
                limitMinuteTV.text = diffs[2].getTimeFormat()
                limitSecondTV.text = diffs[3].getTimeFormat()
                limitDayTV.visibility = (diffs[0] > 0).toVisibility()
                limitDayHintTV.visibility = limitDayTV.visibility
            }
            // Chooses the start offset for a coming-soon bid and the end offset otherwise. The
            // same value is passed as both the first and second argument, with 100 and the
            // coming-soon flag.
            val diff = if (isComingSoon) product.localStartTimeDiff else product.localEndTimeDiff
            // Kept in timer so the next inflateProduct or onDestroy can cancel it.
            timer = LimitTimer(limit, diff, diff, 100, this, isComingSoon)
                    .start()
        }

        // 无限时商品
        noLimitLL.visibility = (!product.isTimeLimit && if (product.isTypeBid) product.isTypeBid && product.status == "fail" else true).toVisibility()
        // noLimitLL shows when the product is not time limited and is either not a bid, or a bid
        // whose status is "fail". For example, a non-limited bid with status "sellout" hides it,
        // and noLimitBidLL appears instead.
        if (noLimitLL.isVisible) {
            // 无限时商品
            if (product.isTypeBid) {
                // 无限时竞拍
                noLimitPriceTV.text = "¥${product.price?.toFloatOrNull().to2DecimalsString()}"
                // A bid shows no sales count and uses the main text colour; other products show
                // their buy count.
                noLimitCountTV.text = ""
                noLimitPriceTV.setTextColor(resColor(R.color.text_main))
            } else {
                // 无限时其他商品
                noLimitPriceTV.text = "¥${product.price?.toFloatOrNull().to2DecimalsString()}"
                noLimitCountTV.text = "销量：${product.buyCount}"
            }
        }
        // 限时/无限时综合
        limitS.visibility = (limitLL.isVisible || !limitLL.isVisible && !noLimitLL.isVisible).toVisibility()

        // 无限时竞拍&已售罄商品
        noLimitBidLL.visibility = (!product.isTimeLimit && product.isTypeBid && product.status == "sellout").toVisibility()
        // Filled on every inflate, even while noLimitBidLL is hidden.
        noLimitBidPriceTV.text = "¥${product.price?.toFloatOrNull().to2DecimalsString()}"

        // 商品编号
        numberTV.text = "商品编号：${product.number}"

        // 商品名称 & 商品描述
        nameTV.text = "${product.productTitle}"
        subNameTV.text = "${product.title}"

        // 竞拍时间
        bidTimeLL.visibility = product.isTypeBid.toVisibility()
        // The bid count needs three things: the product is not coming soon, its type is
        // "bid_auction", and the address check returned 1. A user without a session or without an
        // address never sees it.
        bidEndCountTV.visibility = (product.status != "comming_soon"
            && product.productType == "bid_auction" && addressStatus == 1).toVisibility()
        bidEndCountTV.text = "${product.bidCount}"
        // The count turns orange only while the product is on sale.
        bidEndCountTV.setTextColor(if (product.status == "onsale") Color.parseColor("#FF9B23") else resColor(R.color.text_main))
        // Opens BidActivity with the product's own id and type.
        bidEndCountTV.onClick {
            startActivity<BidActivity>(
                    "id" to product.id,
                    "type" to product.productType)
        }

        // The same view shows the start text before sale and the end text after.
        bidEndTimeTV.text = if (product.status == "comming_soon") product.availableAtText else product.endAtText

        bidEndTimeTV.setTextColor(when (product.status) {
            "comming_soon" -> Color.parseColor("#FF9B23")
            "onsale" -> Color.parseColor("#FF9B23")
            else -> resColor(R.color.text_main)
        })

        // 竞拍状态
        bidStatusIV.setImageResource(if (product.status == "fail") R.drawable.bid_status_fail else R.drawable.bid_status_sold)
        // The fail or sold drawable chosen above is only visible for status "fail" or "sellout".
        bidStatusIV.visibility = (product.status == "fail" || product.status == "sellout").toVisibility()

        // 随机抽提示事件
        itemPromptRandomLL.promptCloseIV.onClick {
            isPromptRandomShow = false
        }

        // 组队提示事件
        itemPromptTeamupLL.promptCloseIV.onClick {
            isPromptTeamupShow = false
        }

        itemPromptEvaluationServiceLL.promptCloseIV.onClick {
            isPromptEvaluationServiceShow = false
        }

        // 入圈提示事件
        itemPromptLiveCardLL.promptCloseIV.onClick {
            isPromptLiveCardShow = false
        }
        // 组队顶部信息
        itemTeamupTopLL.visibility = (product.productType == "teamup").toVisibility()
        // Inside run the container is the receiver, so the text views and listLL used here are
        // looked up within itemTeamupTopLL.
        itemTeamupTopLL.run {
            if (isVisible) {
                teamupTV.text = product.teamupTypeText
                stockTV.text  = product.stockText
                enableTV.text = product.enabledAt
                randomTV.text = product.randomTypeText

                teamupLL.onClick {
                    isPromptTeamupShow = true
                }

                randomLL.onClick {
                    isPromptRandomShow = true
                }

                listLL.onClick {
                    startActivity<CardListActivity>(
                            "id" to product.id,
                            "type" to product.productType,
                            "title" to (product.title ?: ""))
                }

                successAtTV.text = product.teamupSuccAt
                // The success-time row and its divider hide together when teamupSuccAt is null or
                // empty.
                successAtLL.visibility = product.teamupSuccAt.isNullOrEmpty().toVisibilityReverse()
                successAtDivider.visibility = successAtLL.visibility
            }
        }

        // 审核&鉴定顶部信息
        itemTopEvaluationLL.visibility = (product.productType == "evaluation").toVisibility()
        // Evaluation products only get the click that opens the service prompt.
        if (itemTopEvaluationLL.isVisible) {
            serviceListLL.onClick {
                isPromptEvaluationServiceShow = true
            }
        }

        // 动卡顶部信息
        itemMomentTopLL.visibility = (product.productType == "luckybox").toVisibility()
        // The stock, enable time, type prompt and card-list link are only set up for "luckybox"
        // products.
        itemMomentTopLL.run {
            if (isVisible) {
                stockTV.text  = product.stockText
                timeTV.text   = product.enabledAt
                typeLL.onClick {
                    isPromptLiveCardShow = true
                }
                listLL.onClick {
                    startActivity<CardListActivity>(
                            "id" to product.id,
                            "type" to product.productType,
                            "title" to (product.title ?: ""))
                }
            }
        }

        // 大仓顶部信息
        itemAuctionTopLL.visibility = (product.productType == "auction").toVisibility()
        // Auction products show either the live price-reduction layout or the ended layout, chosen
        // by available stock.
        itemAuctionTopLL.run {
            if (isVisible) {
                // The footer is looked up under the header container and toggled between GONE and
                // VISIBLE.
                introHeaderLL.onClick {
                    val introFooterLL: LinearLayout = findViewById(R.id.introFooterLL)
                    introFooterLL.visibility = if (introFooterLL.isVisible) View.GONE else View.VISIBLE
                }
                // Tapping the footer replays the header click, so either part collapses the intro.
                introFooterLL.onClick {
                    introHeaderLL.callOnClick()
                }

                // Positive stock means the price is still dropping, so the layer chart is drawn
                // and the price countdown is restarted.
                if (product.availableStock > 0) {
                    endLL.gone()
                    onLL.visible()

                    onTimeCycleTV.text = "${product.priceReductionCycle}分钟"
                    onMaxPriceTV.text = "¥${product.maxPrice}"
                    onMinPriceTV.text = "¥${product.minPrice}"

                    resetAuctionTime()
                }
                else {
                    onLL.gone()
                    endLL.visible()

                    // The ended layout shows the lowest trade price next to the configured max and
                    // min.
                    endPriceTV.text = "¥${product.minTradePrice}"
                    endMaxPriceTV.text = "¥${product.maxPrice}"
                    endMinPriceTV.text = "¥${product.minPrice}"
                    endTimeCycleTV.text = "${product.priceReductionCycle}分钟"
                }
            }
        }

        // 竞拍类型
        itemBidAuctionLL.visibility = (product.isTypeBid && !product.metas.isNullOrEmpty()).toVisibility()
        itemBidAuctionLL.run {
            // Cleared first because inflateProduct runs again on resume; otherwise the option rows
            // would pile up.
            removeAllViews()
            product.metas?.forEachIndexed { index, option ->
                val view = layoutInflater.inflate(R.layout.item_product_option, this, false)
                // The divider is hidden on the first row only, so dividers appear only between
                // rows.
                view.dv.visibility = (index > 0).toVisibility()
                view.nameTV.text = option.name
                view.valueTV.text = option.value
                addView(view)
            }
        }

        // 支付日志
        payLogTV.visibility = (product.productType != "auction" && !product.buyLogs.isNullOrEmpty()).toVisibility()
        // The log label and list share one visibility, and both are hidden for auction products.
        payLogLL.visibility = payLogTV.visibility
        payLogLL.removeAllViews()
        product.buyLogs?.forEach {
            val view = layoutInflater.inflate(R.layout.detail_pay_log, payLogLL, false)
            // Avatars are cropped to a circle; each row is inflated into payLogLL without being
            // attached until addView.
            Glide.with(view.avatarIV).load(it.avatar).transform(CircleCrop()).into(view.avatarIV)
            view.nameTV.text = it.userName + " " + it.productInfo
            view.countTV.text = "x" + it.nums
            view.timeTV.text = it.dateTime

            payLogLL.addView(view)
        }

        // 商家信息
        merchantLL.visibility = (product.productType != "auction" && product.merchant.isNotNull()).toVisibility()
        // Merchant views are filled even when the section is hidden for auction products.
        product.merchant?.let {
            Glide.with(merchantIV).load(it.logo?.thumbO).transform(CircleCrop()).into(merchantIV)
            merchantNameTV.text = it.name
            merchantCountTV.text = "已完成组队数：${it.historyBuyCount}组"
            merchantLevelTV.text = it.level?.name
            // Falls back to the level-0 drawable when the level or its icon is null.
            merchantLevelIV.setImageResource(it.level?.localIcon?:R.drawable.merchant_level_0)
        }

        // 商品详情
        detailLL.removeAllViews()
        // Empty paragraphs are dropped, then paragraph boundaries become line breaks. For example,
        // "<p>a</p><p></p><p>b</p>" becomes "<p>a</p><p>b</p>" and then "<p>a<br>b</p>". A null
        // detail gives empty text.
        detailTV.text = Html.fromHtml(product.detail?.replace("<p></p>", "")
            ?.replace("</p><p>", "<br>") ?: "")
        // Each detail image gets its own full-width ImageView, and DetailImageClick is given the
        // image's index.
        product.detailImages?.forEachIndexed { index, image ->
            val imageView = ImageView(this)
            // With adjustViewBounds and WRAP_CONTENT height, each view's height follows the loaded
            // image's aspect ratio.
            imageView.adjustViewBounds = true
            imageView.onClick(DetailImageClick(index, this))
            detailLL.addView(imageView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            // SIZE_ORIGINAL loads the full-resolution image rather than one scaled to the view,
            // and ALL keeps both source and result on disk.
            Glide.with(imageView).load(image.thumbL).diskCacheStrategy(DiskCacheStrategy.ALL).override(Target.SIZE_ORIGINAL).into(imageView)
        }

        // 立即购买
        val buy = product.wechatButtons?.buy
        // The buy button shows only when the buy entry exists and its status is true; the !! is
        // reached only after the null check passes.
        buyTV.visibility = (buy.isNotNull() && buy!!.status).toVisibility()
        if (buyTV.isVisible) {
            buyTV.text = buy?.text
            buyTV.isEnabled = !(buy?.disabled ?: false)
            // A disabled button gets the grey cancel background instead of the accent one.
            buyTV.setBackgroundResource(if (buyTV.isEnabled) R.drawable.accent_4 else R.drawable.order_cancel_bg)
            // onClickWithSession wraps the click, and BuyClick receives this activity and the buy
            // entry.
            buyTV.onClickWithSession(BuyClick(this, buy))
        }

        // 我要举报
        product.wechatButtons?.report?.let {
            // The report button reuses buyTV. When report is active it overwrites the text,
            // enabled state and click listener set above, so reporting replaces purchase when both
            // are present.
            if (it.status) {
                buyTV.visible()
                buyTV.isEnabled = it.disabled.not()
                buyTV.text = it.text
                buyTV.onClick {
                    startActivity<ReportActivity>(
                            "id" to product.id,
                            "type" to product.productType)
                }
            }
        }

        // 立即施法
        val bargin = product.wechatButtons?.bargainin
        // Same rule as buy: the button shows only for an existing entry with status true.
        barginTV.visibility = (bargin.isNotNull() && bargin!!.status).toVisibility()
        if (barginTV.isVisible) {
            barginTV.text = bargin?.text
            barginTV.isEnabled = !(bargin?.disabled ?: false)
            // Enabled "bid_auction" products use accent_4, other enabled products use bargin_4,
            // and any disabled button uses the cancel background.
            barginTV.setBackgroundResource(if (barginTV.isEnabled) if (product.productType == "bid_auction") R.drawable.accent_4 else R.drawable.bargin_4 else R.drawable.order_cancel_bg)
            barginTV.onClickWithSession(BarginClick(this, bargin))
        }
        // 操作按钮
        likeTV.gone()
        // Bid products get the collect button; every other type gets the service and share buttons
        // instead.
        collectTV.visibility = product.isTypeBid.toVisibility()
        serviceTV.visibility = (!product.isTypeBid).toVisibility()
        shareTV.visibility = (!product.isTypeBid).toVisibility()
        collectTV.isSelected = product.isCollect
        serviceTV.onClick {
            UnicornHelper.launch(this, product)
        }
        shareTV.onClick {
            share()
        }
        collectTV.onClick {
            toggleCollect()
        }

        // live
        liveFL.visibility = product.live.isNotNull().toVisibility()
        // The live window opens the room on tap and can also be dragged. The touch listener below
        // decides which of the two happens.
        liveFL.run {
            if (isVisible) {
                Glide.with(liveFL).load(product.live?.cover).transform(RoundedCorners(asDp(5))).into(liveCoverIV)
                liveFL.onClick {
                    Router.gotoLive(this@ProductDetailActivity, product.live?.roomid?:"")
                }
                // These values are captured by the listener and survive between its events. A
                // fresh set is created each time inflateProduct installs a new listener.
                var downX = 0
                var downY = 0
                var dragged = false
                var downTime : Long = 0
                setOnTouchListener { v, event ->
                    val touchX = event.x.toInt()
                    val touchY = event.y.toInt()
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            downX = touchX
                            downY = touchY
                            dragged = false
                            downTime =System.currentTimeMillis();
                        }
                        MotionEvent.ACTION_MOVE -> {
                            //移动的距离大于5才算移动
                            if (Math.abs(touchX - downX) > 5 || Math.abs(touchY - downY) > 5) {
                                // Once a drag starts, the release below no longer counts as a tap.
                                dragged = true
                                // All four edges shift by the same delta, so the size stays the
                                // same. Because event.x is relative to the moved view, the finger
                                // lands back near downX. For example, a press at 20 that moves to
                                // 30 shifts the view by 10, and the finger then reads 20 again, so
                                // each step moves only by the new offset.
                                v.setLeft(v.getLeft() + (touchX - downX))
                                v.setTop(v.getTop() + (touchY - downY))
                                v.setRight(v.getRight() + (touchX - downX))
                                v.setBottom(v.getBottom() + (touchY - downY))
                            }
                        }
                        // Only a release, not a cancel, counts as a tap, and only if no drag
                        // happened and the press lasted less than the long-press timeout minus
                        // 50 ms; then performClick fires the onClick set above. Returning true
                        // consumes every event, so this is the only path to that click.
                        MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_OUTSIDE, MotionEvent.ACTION_UP -> {
                            if (!dragged && event.action == MotionEvent.ACTION_UP) {
                                if((System.currentTimeMillis() - downTime) < (ViewConfiguration.getLongPressTimeout() - 50))
                                    v.performClick()
                            }
                        }
                    }
                    true
                }
            }
        }

        // Checked on every inflateProduct run, including reloads from onResume. The dialog appears
        // for auction products while Prefs.showAuctionProtocol is set, buying is active and stock
        // is positive.
        if (product.productType == "auction" && Prefs.showAuctionProtocol && product.wechatButtons?.buy?.status == true && product.availableStock > 0) {
            AuctionDialog().show(supportFragmentManager, AuctionProtocolCallback)
        }
    }

    /**
     * timer drives the limit countdown and auctionTimer drives the price-cycle countdown; each is
     * cancelled before it is replaced.
     */
    var timer: CountDownTimer? = null
    var auctionTimer: CountDownTimer? = null

    /**
     * Counts down to currentPriceEndAt in 1 s steps. An unparsable date makes the difference zero,
     * so no timer starts.
     */
    private fun resetAuctionTime() {
        // The layer is drawn from the current logs first, then any running countdown is cancelled
        // so only one AuctionTimer is alive.
        inflateAuctionLayer()
        auctionTimer?.cancel()
        val nowTimestamp = System.currentTimeMillis()
        val endTimestamp = product.currentPriceEndAt.getDate()?.time ?: nowTimestamp
        val diff = endTimestamp - nowTimestamp
        if (diff > 0)
            auctionTimer = AuctionTimer(this, diff, diff, 1000)
                    .start()
    }

    private fun inflateAuctionLayer() {
        // The current price is the first log flagged isCurrent; the lowest point is the last log
        // with a positive parsed price.
        val currentPriceLog = product.priceLogs?.firstOrNull {
            it.isCurrent
        }
        val minPriceLog = product.priceLogs?.lastOrNull {
            (it.price?.toFloatOrNull() ?: 0f) > 0
        }
        onCurrentPriceTV.text = "¥${currentPriceLog?.price?.toFloatOrNull().to2DecimalsString()}"
        // An unparsable or missing max price falls back to 10000, so the axis then reads 2000 to
        // 10000.
        val maxPrice = product.maxPrice?.toFloatOrNull() ?: 10000f
        // The axis has five evenly spaced labels. With a max of 500 the step is 100, and the
        // labels read 100, 200, 300, 400 and 500.
        val priceStep = maxPrice / 5

        // Starts from minPrice, or 0 if it is missing, and is replaced by the lowest positive
        // logged price when one exists.
        var layerPrice = product.minPrice?.toFloatOrNull() ?: 0f
        // Without a positive log the dot uses maxPrice and sits at the top of the track.
        var dotPrice = minPriceLog?.price?.toFloatOrNull() ?: maxPrice
        minPriceLog?.price?.toFloatOrNull()?.let {
            layerPrice = it
        }

        // This is the unfilled share of the chart above the lowest price. With a max of 500 and a
        // layer price of 300 it is 0.4, and the solid part gets 0.6. A layer price of 0 gives
        // weight 1, so no solid part is drawn.
        val weight = (maxPrice - layerPrice)/maxPrice
        onLayerIV.run {
            val params: LinearLayout.LayoutParams = layoutParams as LinearLayout.LayoutParams
            params.weight = weight
            onLayerIV.postInvalidate()
        }

        onLayerSolidV.run {
            val params: LinearLayout.LayoutParams = layoutParams as LinearLayout.LayoutParams
            params.weight = (1 - weight)
            onLayerSolidV.postInvalidate()
        }
        onPrice1TV.text = "¥${priceStep.to2DecimalsString()}"
        onPrice2TV.text = "¥${(2 * priceStep).to2DecimalsString()}"
        onPrice3TV.text = "¥${(3 * priceStep).to2DecimalsString()}"
        onPrice4TV.text = "¥${(4 * priceStep).to2DecimalsString()}"
        onPrice5TV.text = "¥${maxPrice.to2DecimalsString()}"
        //最低价格的坐标
        val minIndex = product.priceLogs?.indexOf(minPriceLog) ?: 0
        //当前价格的坐标
        val currentIndex = product.priceLogs?.indexOf(currentPriceLog) ?: 0

        // The defaults put the whole line on the right. This happens when the logs are null, when
        // indexOf gives -1 for a missing log, or when either index is 0.
        var lineLeftWeight = 0.0f
        var lineRightWeight = 1.0f
        if(minIndex > 0 && currentIndex > 0){
            // The left part is the current log's position as a fraction of the lowest log's
            // position. With current index 2 and lowest index 4, left is 0.5 and right is 0.5.
            lineLeftWeight = currentIndex.toFloat() / minIndex
            lineRightWeight = 1.0f - lineLeftWeight
        }
        onLineLeftS.run {
            val params: LinearLayout.LayoutParams = layoutParams as LinearLayout.LayoutParams
            params.weight = lineLeftWeight
            onLineLeftS.postInvalidate()
        }
        onLineRightS.run {
            val params: LinearLayout.LayoutParams = layoutParams as LinearLayout.LayoutParams
            params.weight = lineRightWeight
            onLineRightS.postInvalidate()
        }
        // Places the dot at the same fraction of a 175 dp track, less 5 dp. For 300 of 500 that is
        // 0.6 * 175 - 5 = 100 dp. Without a positive log dotPrice equals maxPrice, so the dot
        // sits at 170 dp.
        val dotBottomMargin = dotPrice/maxPrice  * asDp(175) - asDp(5)
        onDotV.run {
            val params: FrameLayout.LayoutParams = layoutParams as FrameLayout.LayoutParams
            params.bottomMargin = dotBottomMargin.toInt()
            onDotV.postInvalidate()
        }

    }


    /**
     * Sharing is handed entirely to ThirdHelper with the loaded product.
     */
    private fun share() {
        ThirdHelper.share(product)
    }

    /** 立即购买 */
    internal fun buy() {
        // Sends the id extra this screen was opened with, not product.id, along with the product's
        // type.
        startActivity<OrderCreateActivity>(
                "id" to id,
                "type" to product.productType
        )
    }

    /**
     * Both countdowns are cancelled so neither keeps running after the screen is gone.
     */
    override fun onDestroy() {
        timer?.cancel()
        auctionTimer?.cancel()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Marks the address state unknown, so the next checkAddress fetches again and picks up an
        // address added while the screen was paused. The onResume reload also refreshes it when a
        // session exists.
        addressStatus = -1
    }

    /** 0-无有效地址 1-有有效地址 */
    internal fun checkAddress(callback: () -> Unit) {
        // Values other than -1, 0 and 1 do nothing.
        when (addressStatus) {
            -1 -> {
                // After the fetch, the status becomes 0 or 1, and the recursive call then takes
                // one of the other branches, so it recurses only once.
                Net.getAddresses()
                    .bindToLifecycle(this)
                    .subscribeNext {
                        addressStatus = if (it.data.isNullOrEmpty()) 0 else 1
                        checkAddress(callback)
                    }
            }
            0 -> {
                // With no address, the callback is not run; the dialog's confirm button opens the
                // address editor instead.
                InfoDialog().show(supportFragmentManager, "无地址可用 请添加地址", "取消", "新增地址") { dialog, ok ->
                    dialog.dismissAllowingStateLoss()
                    if (ok) {
                        startActivity<AddressModifyActivity>()
                    }
                }
            }
            1 -> {
                // The action runs only once an address is known to exist.
                callback()
            }
        }
    }

    private fun setupPrompts() {
        itemPromptRandomLL.run {
            // A missing initInfo or key leaves info null, so the header text becomes null and the
            // loop runs zero times.
            val info = AppShare.initInfo?.optJSONObject("teamup")
                    ?.optJSONObject("random_type_info")
            headerTV.text = info?.optString("title")
            val items = info?.optJSONArray("items")

            // Rows are cleared before adding, although setupPrompts itself runs only once, from
            // setup.
            infoContainer.removeAllViews()
            (0 until (items?.length()?:0)).forEach {
                val item = items?.getJSONObject(it)
                val view = layoutInflater.inflate(R.layout.item_prompt_info, infoContainer, false)
                view.nameTV.text = item?.optString("name")
                view.descTV.text = item?.optString("desc")
                infoContainer.addView(view)
            }
        }

        itemPromptTeamupLL.run {
            val info = AppShare.initInfo?.optJSONObject("teamup")
                    ?.optJSONObject("team_type_info")
            headerTV.text = info?.optString("title")
            val items = info?.optJSONArray("items")

            infoContainer.removeAllViews()
            (0 until (items?.length()?:0)).forEach {
                val item = items?.getJSONObject(it)
                val view = layoutInflater.inflate(R.layout.item_prompt_info, infoContainer, false)
                view.nameTV.text = item?.optString("name")
                view.descTV.text = item?.optString("desc")
                infoContainer.addView(view)
            }
        }

        itemPromptEvaluationServiceLL.run {
            val info = AppShare.initInfo?.optJSONObject("evaluation")
            val title = info?.optString("title")
            val serverListUrl = info?.optString("service_list_url")

            headerTV.text = title
            // The evaluation prompt shows a single image loaded from service_list_url instead of a
            // list of rows.
            Glide.with(itemPromptEvaluationServiceLL).load(serverListUrl).into(serviceDetailIV)
        }
    }

    private fun togglePrompt(show: Boolean, group: View) {
        // The panel is made visible on both show and hide, so after closing it stays VISIBLE but
        // is moved down by its own height.
        group.visible()
        // The height is read at once. If the panel has not been laid out yet it is 0, and the
        // panel appears without sliding.
        val height = group.height
        // Showing slides the panel from its height down to 0 (up into place); hiding runs the
        // reverse over the same 200 ms.
        val animator = ObjectAnimator.ofFloat(group, "translationY", if (show) height.toFloat() else 0f, if (show) 0f else height.toFloat())
        animator.duration = 200
        animator.interpolator = DecelerateInterpolator()
        animator.start()
        // The cover's visibility follows show now and is set again after 200 ms, which matches the
        // animation length.
        coverV.visibility = show.toVisibility()
        coverV.postDelayed({
            coverV.visibility = show.toVisibility()
        }, 200)

        // The cover fades from 0 to 1 when showing and from 1 to 0 when hiding, over the same 200
        // ms.
        val alphaAnimator = ObjectAnimator.ofFloat(coverV, "alpha", if (show) 0f else 1f, if (show) 1f else 0f)
        alphaAnimator.duration = 200
        alphaAnimator.interpolator = DecelerateInterpolator()
        alphaAnimator.start()
    }

    private fun toggleCollect() {
        // The button is disabled while the request runs so repeated taps cannot send overlapping
        // toggles; doAfterTerminate re-enables it after success or error.
        collectTV.isEnabled = false
        Net.toggleProductCollect(product.id)
                .bindToLifecycle(this)
                .doAfterTerminate {
                    collectTV.isEnabled = true
                }
                .toastOnError()
                .subscribeNext {
                    // The local flag is flipped only after the server call succeeds, and the toast
                    // appears only when the product is now collected.
                    product.isCollect = !product.isCollect
                    collectTV.isSelected = product.isCollect
                    if (product.isCollect) SimpleToast.show("收藏成功\n可在我的-收藏查看", true)
                }
    }

    override fun onResume() {
        super.onResume()
        // The first resume follows onCreate, which has already called loadData, so it is skipped
        // to avoid a second load.
        if (firstResume) {
            firstResume = false
        } else {
            // Later resumes reload with refresh false, which re-runs the address check and
            // inflateProduct.
            loadData(false)
        }
    }

}

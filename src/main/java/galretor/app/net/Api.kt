/*
 * Declares the Retrofit service for the app's backend, where every endpoint is an HTTP POST to a
 * relative path under the base URL of whatever Retrofit instance builds this interface. The caller
 * encodes each request body as a ready OkHttp RequestBody, per the field lists in the method
 * comments. The few methods with no parameter send no caller data. Replies come back as NetResult
 * wrapped in an RxJava Observable, which with Retrofit's RxJava call adapter issues the request
 * only once subscribed. Paged lists come back as PageResult, and the login calls return
 * LoginResult.
 */
package galretor.app.net

import galretor.app.model.Address
import galretor.app.model.Banner
import galretor.app.model.BidLog
import galretor.app.model.CardItem
import galretor.app.model.CardOption
import galretor.app.model.ExternalCard
import galretor.app.model.HomeResult
import galretor.app.model.Image
import galretor.app.model.Live
import galretor.app.model.Notification
import galretor.app.model.Order
import galretor.app.model.OrderResult
import galretor.app.model.Product
import galretor.app.model.QA
import galretor.app.model.ReportItem
import galretor.app.model.TabData
import galretor.app.model.TabSections
import galretor.app.model.Version
import galretor.app.net.result.LoginResult
import galretor.app.net.result.PageResult
import galretor.core.model.User
import galretor.core.net.result.NetResult

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap
import retrofit2.http.Path

/**
 * Paths have no leading slash, so Retrofit appends them to the base URL's path, which must end in
 * "/". The methods with Path parameters (getProduct, searchProduct, getCheckList, getOrder) let
 * the caller choose the route. For example, type "a" and suffix "b" make getProduct post to "a/b".
 * Path values are URL-encoded by default, so a "/" inside one stays inside that segment as %2F.
 * For uploadImage, each map key becomes a multipart part name. JvmSuppressWildcards keeps the
 * Kotlin value type from compiling to a wildcard, which Retrofit cannot resolve as a RequestBody.
 */
interface Api {
    /**
     * 获取用户信息
     */
    @POST("user/detail")
    fun getProfile(): Observable<NetResult<User>>

    /**
     * 检查版本更新
     * @param body {"version": String, "platform": String}
     */
    @POST("app-check-update")
    fun getVersion(@Body body: RequestBody): Observable<NetResult<Version>>

    /**
     * 发送短信验证码
     */
    @POST("send-sms-code")
    fun sendCode(@Body body: RequestBody): Observable<NetResult<Any>>

    /**
     * 获取轮播图
     * @param  body {"slug":""}
     */
    @POST("banner/get-by-slug")
    fun getBanners(@Body body: RequestBody): Observable<NetResult<List<Banner>>>

    /**
     * 根据类型获取潮品详情
     * @param type 根据这个区分是一口价还是竞拍
     * @param body {"gid":"", "sku:""}
     */
    @POST("{type}/{suffix}")
    fun getProduct(@Path("type") type: String, @Path("suffix") suffix: String, @Body body: RequestBody): Observable<NetResult<Product>>

    /**
     * 获取推荐商品列表
     * @param body {"gid":"", "item_type":"", "c_id":"", "page":"", "pageSize":""}
     */
    @POST("related/index")
    fun getRelated(@Body body: RequestBody): Observable<NetResult<PageResult<Product>>>

    /**
     * 获取评论
     * @param body {"related_id":"", "page":"", "pageSize":"", "item_type":""}
     */
    @POST("evaluation/index")
    fun getEvaluation(@Body body: RequestBody): Observable<NetResult<PageResult<Product>>>

    /**
     * 切换某件商品的收藏状态
     * @param body {"gid":""}
     */
    @POST("collection/toggle")
    fun toggleProductCollect(@Body body: RequestBody): Observable<NetResult<Any>>

    /**
     * 获取收藏列表
     * @param body {"page":"", "pageSize":""}
     */
    @POST("collection/index")
    fun getCollectList(@Body body: RequestBody): Observable<NetResult<PageResult<Product>>>

    /**
     * 搜索商品
     * @param type 根据type的值来判断搜索哪一栏
     * @param body {"word":""}
     */
    @POST("{type}/search")
    fun searchProduct(@Path("type") type: String, @Body body: RequestBody): Observable<NetResult<PageResult<Product>>>

    /**
     * 根据订单的状态来获取订单列表
     * @param body {"taxon_id":"", "status":"", "page":"", "size":""}
     */
    @POST("order/index")
    fun getOrders(@Body body: RequestBody): Observable<NetResult<PageResult<Order>>>

    /**
     * 获取订单的详情
     * @param suffix 订单接口的路径后缀
     * @param body {"order_id|order_no":"", "type":"一口价数字0，竞拍字符串bid"}
     */
    @POST("order/{suffix}")
    fun getOrder(@Path("suffix") suffix: String, @Body body: RequestBody): Observable<NetResult<Order>>

    /**
     * 用户手动取消正在交易中的订单
     * @param body {"id":"", "type":""}
     */
    @POST("order/cancel")
    fun cancelOrder(@Body body: RequestBody): Observable<NetResult<Any>>

    /**
     * 直接购买
     * @param body {"gid":"", "remark":""}
     */
    @POST("checkout/product")
    fun checkoutProduct(@Body body: RequestBody): Observable<NetResult<Product>>

    /**
     * @param body {receiver_name,prov_name,city_name,county_name,town_name,address,zipcode,receiver_mobile,gid,ship_gid,payment_gid,use_points,amount,remark}
     */
    @POST("order/create")
    fun createOrder(@Body body: RequestBody): Observable<NetResult<OrderResult>>

    /**
     * 选择支付方式
     * @param body {"order_id":"", "payment_gid":"", "type":""}
     */
    @POST("order/pay")
    fun payOrder(@Body body: RequestBody): Observable<NetResult<OrderResult>>

    /**
     * 创建快递地址
     * @param body {"prov_name":"", "city_name":"", "county_name":"", "address":"", "zipcode":"", "name":"", "mobile":""}
     */
    @POST("address/create")
    fun createAddress(@Body body: RequestBody): Observable<NetResult<Address>>

    /**
     * 根据地址id获取地址详情
     * @param body {address_id: ""}
     */
    @POST("address/detail")
    fun getAddress(@Body body: RequestBody): Observable<NetResult<Address>>

    /**
     * 获取快递地址列表
     */
    @POST("address/index")
    fun getAddresses(): Observable<NetResult<List<Address>>>

    /**
     * 设置默认收货地址
     * @param body {"id":""}
     */
    @POST("address/set-default")
    fun setDefaultAddress(@Body body: RequestBody): Observable<NetResult<Any>>

    /**
     * 更新收货地址
     * @param body {"id":"", "prov_name":"", "city_name":"", "county_name":"", "address":"", "zipcode":"", "name":"", "mobile":""}
     */
    @POST("address/update")
    fun updateAddress(@Body body: RequestBody): Observable<NetResult<Address>>

    /**
     * 删除收货地址
     * @param body {"ids":[""]}
     */
    @POST("address/delete")
    fun deleteAddress(@Body body: RequestBody): Observable<NetResult<Any>>

    /**
     * 上传图片
     * @param params 表单各部分
     */
    @Multipart
    @POST("upload/image")
    fun uploadImage(@PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<NetResult<Image>>

    /**
     * 意见反馈
     */
    @POST("feedback/create")
    fun feedback(@Body body: RequestBody): Observable<NetResult<Any>>

    /**
     * app首页配置
     */
    @POST("app/homepage")
    fun getHomePage(): Observable<NetResult<HomeResult>>

    /**
     * 根据 cardmi card_no 和 card_pwd 获取卡密信息
     * @param body {"card_no": "", "card_pwd":""}
     */
    @POST("order/show-cardmi")
    fun getCarmiList(@Body body: RequestBody): Observable<NetResult<PageResult<CardItem>>>

    /**
     * 更改用户昵称或头像
     * @param body {"name": "", "icon": 头像id}
     */
    @POST("user/update-profile")
    fun updateProfile(@Body body: RequestBody): Observable<NetResult<User>>

    /**
     * 校验验证码
     */
    @POST("auth/login-with-mobile-code")
    fun loginMobileCode(@Body body: RequestBody): Observable<NetResult<LoginResult>>


    /**
     * 微信登录
     */
    @POST("auth/login-with-wechat")
    fun loginWechat(@Body body: RequestBody): Observable<NetResult<LoginResult>>

    /**
     * 手机验证码
     */
    @POST("auth/login-with-sms-code")
    fun login(@Body body: RequestBody): Observable<NetResult<LoginResult>>

    /**
     * 获取拍品列表
     * @param body  {'gid':'', 'sort_field':'', 'sort_type':'', 'page':'', 'pageSize':''}
     */
    @POST("bid/index")
    fun getBidProducts(@Body body: RequestBody): Observable<NetResult<PageResult<Product>>>

    /**
     * 获取顶部tab分组
     */
    @POST("bid/tabs")
    fun getBidTab(@Body body: RequestBody): Observable<NetResult<TabData>>

    /**
     * 获取通知列表
     */
    @POST("message/index")
    fun getNotifications(@Body body: RequestBody): Observable<NetResult<PageResult<Notification>>>

    /**
     * 获取最新一条通知
     */
    @POST("notification/last")
    fun getLastNotification(@Body body: RequestBody): Observable<NetResult<List<Notification>>>

    /**
     * 设置已读通知
     */
    @POST("message/mark-as-read")
    fun readNotification(@Body body: RequestBody): Observable<NetResult<Any>>

    /**
     * 全部通知设为已读
     */
    @POST("message/mark-all-as-read")
    fun readAllNotification(@Body body: RequestBody): Observable<NetResult<Any>>

    /**
     * 获取直播列表
     */
    @POST("live/index")
    fun getLiveIndex(@Body body: RequestBody): Observable<NetResult<PageResult<Live>>>


    /**
     *
     * 获取专场专题接口
     */
    @POST("teamup/index")
    fun getTeamupIndex(@Body body: RequestBody): Observable<NetResult<PageResult<Product>>>


    /**
     *
     * 获取买手索引接口
     */
    @POST("teamup/tabs")
    fun getTeamupTabs(): Observable<NetResult<List<TabSections>>>

    /**
     * 获取检查列表
     */
    @POST("{type}/checklist")
    fun getCheckList(@Path("type") type: String, @Body body: RequestBody): Observable<NetResult<PageResult<CardItem>>>


    /**
     * 获取外部卡密列表
     */
    @POST("external-card/index")
    fun getExternalCard(@Body body: RequestBody): Observable<NetResult<PageResult<ExternalCard>>>

    /**
     * 获取卡密的金额选项
     */
    @POST("external-card/options")
    fun getExternalCardOptions(@Body body: RequestBody): Observable<NetResult<CardOption>>

    /**
     * 获取常见问题
     */
    @POST("faq/index")
    fun getQA():Observable<NetResult<List<QA>>>

    /**
     * 非交易品反馈
     */
    @POST("report/index")
    fun getReport(@Body body: RequestBody): Observable<NetResult<PageResult<ReportItem>>>

    /**
     * 获取竞拍出价记录
     */
    @POST("bid/history")
    fun getBidPriceHistory(@Body body: RequestBody): Observable<NetResult<PageResult<BidLog>>>


    /**
     * 提交出价
     */
    @POST("bid/price/create")
    fun commitBidPrice(@Body body: RequestBody): Observable<NetResult<Any>>

    /**
     * 获取可出价金额
     */
    @POST("bid/price/check")
    fun checkBidPrice(@Body body: RequestBody): Observable<NetResult<Product>>


    /**
     * 初始化请求
     */
    @POST("init")
    fun getInit(@Body body: RequestBody): Observable<NetResult<Any>>
}

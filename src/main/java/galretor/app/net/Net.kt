package galretor.app.net

import galretor.app.config.Config
import galretor.core.Core
import galretor.core.net.result.NetResult
import galretor.core.utils.AppUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object Net {
    private val api = Retrofit.Builder().baseUrl(Config.info.baseUrl)
        .client(OkHttpClient.Builder().addInterceptor { c ->
            c.proceed(c.request().newBuilder().apply { Core.authToken?.let { header("Authorization", it) } }.build())
        }.build())
        .addConverterFactory(GsonConverterFactory.create(Core.gson))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build().create(Api::class.java)

    private fun b(vararg p: Pair<String, Any?>) = RequestBody.create(MediaType.parse("application/json"), Core.gson.toJson(mapOf(*p)))

    private fun <T : NetResult<*>> Observable<T>.r() = map { if (it.code != 0) throw IllegalStateException(it.message); it }
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    fun getVersion() = api.getVersion(b("version" to AppUtils.getVersionCode(Core.instance), "platform" to "android")).r()
    fun sendCode(mobile: String) = api.sendCode(b("mobile" to mobile)).r()
    fun login(mobile: String, code: String) = api.login(b("mobile" to mobile, "code" to code)).r()
    fun loginMobileCode(token: String) = api.loginMobileCode(b("token" to token)).r()
    fun getBanners(slug: String) = api.getBanners(b("slug" to slug)).r()
    fun getTeamupTabs() = api.getTeamupTabs().r()
    fun getTeamupIndex(filters: Map<String, String>, page: Int) = api.getTeamupIndex(b(*filters.toList().toTypedArray(), "page" to page, "pageSize" to 10)).r()
    fun getProduct(type: String, id: String) = api.getProduct(type, "detail", b("gid" to id, "sku" to "")).r()
    fun getHomePage() = api.getHomePage().r()
    fun searchProduct(type: String, keyword: String?, page: Int) = api.searchProduct(type, b("word" to keyword, "page" to page, "pageSize" to 10)).r()
    fun toggleProductCollect(gid: String) = api.toggleProductCollect(b("gid" to gid)).r()
    fun getCollectList(keyword: String?, status: String, page: Int) = api.getCollectList(b("page" to page, "pageSize" to 10, "word" to keyword, "status" to status)).r()
    val lastNotification get() = api.getLastNotification(b()).r().concatMap { Observable.fromIterable(it.data.orEmpty().take(1)) }
    fun readNotification(orderId: String) = api.readNotification(b("order_id" to orderId)).r()
    val init get() = api.getInit(b()).r()
    fun getAddresses() = api.getAddresses().r()
    fun createAddress(name: String, mobile: String, province: String, city: String, district: String, detail: String) = api.createAddress(b("name" to name, "mobile" to mobile, "prov_name" to province, "city_name" to city, "county_name" to district, "address" to detail, "zipcode" to "")).r()
    fun createOrder(productType: String, id: String, price: String, count: Int, addressId: String, method: String) = api.createOrder(b("gid" to id, "type" to productType, "amount" to price, "quantity" to count, "address_id" to addressId, "payment_gid" to method)).r()
    fun getOrder(id: String) = api.getOrder("detail", b("order_id" to id, "type" to "")).r()
    fun cancelOrder(id: String) = api.cancelOrder(b("id" to id, "type" to "")).r()
    fun payOrder(orderId: String, method: String) = api.payOrder(b("order_id" to orderId, "payment_gid" to method, "type" to "")).r()
    fun getCarmiList(orderId: String) = api.getCarmiList(b("order_id" to orderId, "card_no" to "", "card_pwd" to "")).r()
    fun getCheckList(type: String, id: String) = api.getCheckList(type, b("gid" to id, "page" to 1)).r()
    fun getLiveIndex(page: Int) = api.getLiveIndex(b("page" to page, "pageSize" to 10)).r()
    fun getReport(type: String) = api.getReport(b("type" to type)).r()
    fun feedback(id: String, type: String, content: String) = api.feedback(b("gid" to id, "type" to type, "content" to content)).r()
    fun getBidPriceHistory(id: String) = api.getBidPriceHistory(b("gid" to id, "page" to 1, "pageSize" to 10)).r()
    fun checkBidPrice(id: String) = api.checkBidPrice(b("gid" to id)).r()
    fun commitBidPrice(id: String, price: String) = api.commitBidPrice(b("gid" to id, "price" to price)).r()
}

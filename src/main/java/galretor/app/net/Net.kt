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
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().apply { Core.authToken?.let { header("Authorization", it) } }.build())
        }.build())
        .addConverterFactory(GsonConverterFactory.create(Core.gson))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build().create(Api::class.java)

    private fun body(vararg fields: Pair<String, Any?>) = RequestBody.create(MediaType.parse("application/json"), Core.gson.toJson(mapOf(*fields)))

    private fun <T : NetResult<*>> Observable<T>.checked() = map { if (it.code != 0) throw IllegalStateException(it.message); it }
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    fun getVersion() = api.getVersion(body("version" to AppUtils.getVersionCode(Core.instance), "platform" to "android")).checked()
    fun sendCode(mobile: String) = api.sendCode(body("mobile" to mobile)).checked()
    fun login(mobile: String, code: String) = api.login(body("mobile" to mobile, "code" to code)).checked()
    fun loginMobileCode(token: String) = api.loginMobileCode(body("token" to token)).checked()
    fun getBanners(slug: String) = api.getBanners(body("slug" to slug)).checked()
    fun getTeamupTabs() = api.getTeamupTabs().checked()
    fun getTeamupIndex(filters: Map<String, String>, page: Int) = api.getTeamupIndex(body(*filters.toList().toTypedArray(), "page" to page, "pageSize" to 10)).checked()
    fun getProduct(type: String, id: String) = api.getProduct(type, "detail", body("gid" to id, "sku" to "")).checked()
    fun getHomePage() = api.getHomePage().checked()
    fun searchProduct(type: String, keyword: String?, page: Int) = api.searchProduct(type, body("word" to keyword, "page" to page, "pageSize" to 10)).checked()
    fun toggleProductCollect(gid: String) = api.toggleProductCollect(body("gid" to gid)).checked()
    fun getCollectList(keyword: String?, status: String, page: Int) = api.getCollectList(body("page" to page, "pageSize" to 10, "word" to keyword, "status" to status)).checked()
    val lastNotification get() = api.getLastNotification(body()).checked().concatMap { Observable.fromIterable(it.data.orEmpty().take(1)) }
    fun readNotification(orderId: String) = api.readNotification(body("order_id" to orderId)).checked()
    val init get() = api.getInit(body()).checked()
    fun getAddresses() = api.getAddresses().checked()
    fun createAddress(name: String, mobile: String, province: String, city: String, district: String, detail: String) = api.createAddress(body("name" to name, "mobile" to mobile, "prov_name" to province, "city_name" to city, "county_name" to district, "address" to detail, "zipcode" to "")).checked()
    fun createOrder(productType: String, id: String, price: String, count: Int, addressId: String, method: String) = api.createOrder(body("gid" to id, "type" to productType, "amount" to price, "quantity" to count, "address_id" to addressId, "payment_gid" to method)).checked()
    fun getOrder(id: String) = api.getOrder("detail", body("order_id" to id, "type" to "")).checked()
    fun cancelOrder(id: String) = api.cancelOrder(body("id" to id, "type" to "")).checked()
    fun payOrder(orderId: String, method: String) = api.payOrder(body("order_id" to orderId, "payment_gid" to method, "type" to "")).checked()
    fun getCarmiList(orderId: String) = api.getCarmiList(body("order_id" to orderId, "card_no" to "", "card_pwd" to "")).checked()
    fun getCheckList(type: String, id: String) = api.getCheckList(type, body("gid" to id, "page" to 1)).checked()
    fun getLiveIndex(page: Int) = api.getLiveIndex(body("page" to page, "pageSize" to 10)).checked()
    fun getReport(type: String) = api.getReport(body("type" to type)).checked()
    fun feedback(id: String, type: String, content: String) = api.feedback(body("gid" to id, "type" to type, "content" to content)).checked()
    fun getBidPriceHistory(id: String) = api.getBidPriceHistory(body("gid" to id, "page" to 1, "pageSize" to 10)).checked()
    fun checkBidPrice(id: String) = api.checkBidPrice(body("gid" to id)).checked()
    fun commitBidPrice(id: String, price: String) = api.commitBidPrice(body("gid" to id, "price" to price)).checked()
}

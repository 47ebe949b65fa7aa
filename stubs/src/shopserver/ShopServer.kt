// Stands in for the app's shop server, which cannot be had: an in-memory store seeded from seed.json.
package shopserver

import com.google.gson.*
import com.sun.net.httpserver.*
import java.net.*
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.*

private class ApiError(val code: Int, message: String, val http: Int = 200) : Exception(message)

private class Account(val user: JsonObject) {
    val favourites = LinkedHashSet<String>()
    val addresses = JsonArray()
    val orders = HashMap<String, JsonObject>()
    val notifications = ArrayList<JsonObject>()
}

object ShopServer {
    private var server: HttpServer? = null

    @Synchronized
    fun start(port: Int): HttpServer = server ?: HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).also {
        Store.load(port)
        it.createContext("/", Store::serve)
        it.start()
        server = it
    }
}

private object Store {
    val gson = Gson()
    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    lateinit var db: JsonObject
    lateinit var baseUrl: String
    val smsCodes = HashMap<String, String>()
    val users = HashMap<String, Account>()
    val tokens = HashMap<String, Account>()
    val feedback = JsonArray()
    val paymentNames = mapOf("app-wechat" to "微信支付", "app-alipay" to "支付宝")
    var seq = 100

    fun load(port: Int) {
        baseUrl = "http://127.0.0.1:$port/"
        db = gson.fromJson(javaClass.getResource("/shopserver/seed.json")!!.readText().replace("@/", baseUrl), JsonObject::class.java)
        resolveTimes(db)
        val lives = db.array("lives")
        (products() + lives).forEach { item -> item.obj().add("merchant", db["merchant"]) }
        products().forEach { product ->
            val id = product.str("id")
            product.addProperty("bid_product_id", id)
            product.add("cover_image", image(id))
            product.add("top_images", gson.toJsonTree(listOf(image(id + "a"), image(id + "b"))))
            product.add("detail_images", gson.toJsonTree(listOf(image(id + "d"))))
            if (product.has("live")) product.add("live", lives.first { live -> live.obj().str("id") == product.str("live") })
        }
    }

    fun serve(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/')
        var http = 200
        val out = if (exchange.requestMethod == "GET") {
            if ("$baseUrl$path" == db["version"].obj().str("download_url")) ByteArray(65536) { (it * 7 xor it / 9).toByte() } else ByteArray(0).also { http = 404 }
        } else {
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            val body = gson.fromJson(exchange.requestBody.reader().readText(), JsonObject::class.java) ?: JsonObject()
            try {
                json("code" to 0, "message" to "ok", "data" to route(path, body, tokens[exchange.requestHeaders.getFirst("Authorization")]))
            } catch (e: ApiError) {
                http = e.http
                json("code" to e.code, "message" to e.message, "data" to null)
            }.toString().toByteArray()
        }
        exchange.sendResponseHeaders(http, if (out.isEmpty()) -1 else out.size.toLong())
        exchange.responseBody.use { it.write(out) }
    }

    fun route(path: String, body: JsonObject, caller: Account?): Any? {
        fun me() = caller ?: throw ApiError(401, "请先登录")
        val type = path.substringBefore('/')
        return when (path) {
            "app-check-update" -> db["version"]
            "send-sms-code" -> {
                val mobile = body.str("mobile")
                if (!mobile.matches(Regex("1\\d{10}"))) fail("手机号格式不正确")
                smsCodes[mobile] = "%06d".format(Random().nextInt(1000000))
                println("[shop] SMS code for $mobile: ${smsCodes[mobile]}")
                null
            }
            "auth/login-with-sms-code" -> {
                val mobile = body.str("mobile")
                if (smsCodes[mobile] != body.str("code")) fail("验证码错误")
                smsCodes.remove(mobile)
                val account = users.getOrPut(mobile) { Account(json("id" to "${++seq}", "name" to "用户" + mobile.takeLast(4), "mobile" to mobile, "avatar" to baseUrl + "img/avatar.png")) }
                val token = UUID.randomUUID().toString().replace("-", "")
                tokens[token] = account
                json("bind" to false, "user" to account.user, "auth_token" to token)
            }
            "auth/login-with-mobile-code" -> fail("本机号码认证不可用，请用验证码登录")
            "banner/get-by-slug" -> db["banners"].obj()[body.str("slug")] ?: JsonArray()
            "teamup/tabs" -> db["tabs"]
            "teamup/index" -> page(body, products().filter { it.str("product_type") == "teamup" && body.str("category").let { category -> category == "" || category == it.str("category") } })
            "app/homepage" -> json("products" to products())
            "collection/toggle" -> {
                val id = findProduct(body.str("gid")).str("id")
                val favourites = me().favourites
                val collected = !favourites.remove(id)
                if (collected) favourites.add(id)
                json("is_collect" to collected)
            }
            "collection/index" -> {
                val status = body.str("status")
                page(body, me().favourites.reversed().map(::findProduct).filter { (status == "" || status == "all" || it.str("status") == status) && matchesWord(it, body) })
            }
            "notification/last" -> me().notifications.reversed()
            "message/mark-as-read" -> me().notifications.removeIf { it.str("order_id") == body.str("order_id") }.let { null }
            "init" -> db["init"]
            "address/index" -> me().addresses
            "address/create" -> {
                val account = me()
                val address = json("id" to "${++seq}", "province" to body.str("prov_name"), "city" to body.str("city_name"), "district" to body.str("county_name"),
                        "detail" to body.str("address"), "contact" to body.str("name"), "mobile" to body.str("mobile"))
                if (address.entrySet().any { it.value.asString.isBlank() }) fail("请填写完整地址")
                account.addresses.add(address)
                address
            }
            "order/create" -> createOrder(me(), body)
            "order/detail" -> findOrder(me(), body.str("order_id"))
            "order/cancel" -> findOrder(me(), body.str("id")).let {
                if (it.str("status") != "unpaid") fail("订单不可取消")
                closeOrder(it, "已取消")
                null
            }
            "order/pay" -> findOrder(me(), body.str("order_id")).let {
                if (it.str("status") != "unpaid") fail("订单已关闭")
                pay(it, paymentMethod(body))
            }
            "order/show-cardmi" -> page(body, findOrder(me(), body.str("order_id")).array("cardmi_list").toList())
            "live/index" -> page(body, db.array("lives").toList())
            "report/index" -> page(body, db.array("reasons").toList())
            "feedback/create" -> feedback.add(json("user_id" to me().user.str("id"), "gid" to body.str("gid"), "type" to body.str("type"), "content" to body.str("content"))).let { null }
            "bid/history" -> page(body, bids(findProduct(body.str("gid"))).reversed())
            "bid/price/check" -> me().let { bidding(body).deepCopy().apply { addProperty("min_price", money(minBid(this))) } }
            "bid/price/create" -> {
                val account = me()
                val product = bidding(body)
                val price = body.str("price").toDoubleOrNull() ?: 0.0
                if (price < minBid(product)) fail("出价不能低于¥" + money(minBid(product)))
                product.addProperty("price", money(price))
                product.addProperty("bid_count", product.int("bid_count") + 1)
                bids(product).add(json("user_name" to account.user.str("name"), "price" to money(price), "created_at" to time()))
                null
            }
            "$type/detail" -> findProduct(body.str("gid")).deepCopy().apply { addProperty("is_collect", caller?.favourites?.contains(str("id")) == true) }
            "$type/search" -> page(body, products().filter { it.str("product_type").let { productType -> productType == type || type == "bid" && (productType == "auction" || productType == "bid_auction") } && matchesWord(it, body) })
            "$type/checklist" -> page(body, db.array("cards").toList().also { findProduct(body.str("gid")) })
            else -> throw ApiError(404, "未知接口", 404)
        }
    }

    fun createOrder(account: Account, body: JsonObject): JsonObject {
        val product = findProduct(body.str("gid"))
        val quantity = body.str("quantity").toIntOrNull() ?: 1
        val method = paymentMethod(body)
        if (quantity < 1 || quantity > product.int("available_stock")) fail("库存不足")
        val address = account.addresses.firstOrNull { it.obj().str("id") == body.str("address_id") } ?: fail("请选择收货地址")
        product.addProperty("available_stock", product.int("available_stock") - quantity)
        val id = "${++seq}"
        val order = json("id" to id, "trade_no" to SimpleDateFormat("yyyyMMddHHmmss").format(Date()) + id, "quantity" to quantity, "created_at" to time(),
                "status" to "unpaid", "status_text" to "待支付", "total_amount" to money(product.num("price") * quantity), "address" to address,
                "wechat_buttons" to json("pay" to button("立即支付"), "cancel" to button("取消订单"), "live" to product["live"]?.let { button("观看直播") }),
                "unpay_countdown_end_at" to time(System.currentTimeMillis() + 900_000), "product" to product, "live" to product["live"],
                "recommend_products" to products().filter { it.str("id") != product.str("id") }.take(3),
                "show_teamup_info" to (product.str("product_type") == "teamup"), "cardmi_list" to JsonArray())
        account.orders[id] = order
        account.notifications.add(json("id" to "${++seq}", "order_id" to id, "title" to "订单已创建，请在15分钟内支付"))
        return pay(order, method)
    }

    fun pay(order: JsonObject, method: String): JsonObject {
        order.addProperty("payment_method_text", paymentNames[method])
        order.addProperty("payment_method", method)
        val params: Any = if (method == "app-wechat") {
            val fields = sortedMapOf("appid" to "wx5f1c0a1b2c3d4e5f", "partnerid" to "1900000109", "prepayid" to "wx" + order.str("trade_no"),
                    "package" to "Sign=WXPay", "noncestr" to "%08x".format(Random().nextInt()), "timestamp" to "${System.currentTimeMillis() / 1000}")
            val signed = fields.map { "${it.key}=${it.value}" }.joinToString("&") + "&key=shopserverkey"
            fields + ("sign" to MessageDigest.getInstance("MD5").digest(signed.toByteArray()).joinToString("") { "%02X".format(it) })
        } else {
            val biz = json("out_trade_no" to order.str("trade_no"), "total_amount" to order.str("total_amount"), "subject" to order["product"].obj().str("product_title"))
            "app_id=2021000000000000&method=alipay.trade.app.pay&biz_content=" + URLEncoder.encode(biz.toString(), "UTF-8")
        }
        return json("order_id" to order.str("id"), "payment" to json("method" to method, "params" to params))
    }
    fun findOrder(account: Account, id: String) = (account.orders[id] ?: fail("订单不存在")).also {
        if (it.str("status") == "unpaid" && millis(it.str("unpay_countdown_end_at")) <= System.currentTimeMillis()) closeOrder(it, "已超时关闭")
    }

    fun closeOrder(order: JsonObject, text: String) {
        order.addProperty("status", "cancelled")
        order.addProperty("status_text", text)
        order.add("wechat_buttons", json("buy_again" to button("再次购买"), "live" to order["wechat_buttons"].obj()["live"]))
        findProduct(order["product"].obj().str("id")).run { addProperty("available_stock", int("available_stock") + order.int("quantity")) }
    }
    fun paymentMethod(body: JsonObject) = body.str("payment_gid").also { if (it !in paymentNames) fail("不支持的支付方式") }
    fun bidding(body: JsonObject) = findProduct(body.str("gid")).also { if (it.str("product_type") != "bid_auction" || it.str("status") != "onsale") fail("当前不可出价") }
    fun bids(product: JsonObject) = db["bids"].obj().run { array(product.str("id")) ?: JsonArray().also { add(product.str("id"), it) } }

    fun minBid(product: JsonObject) = product.num("price") + product.num("bid_step")

    
    fun matchesWord(product: JsonObject, body: JsonObject) = listOf("title", "product_title").any { product.str(it).contains(body.str("word"), true) }

    fun page(body: JsonObject, list: List<JsonElement>): JsonObject {
        val size = body.str("pageSize").toIntOrNull() ?: 10
        val number = maxOf(1, body.int("page"))
        return json("has_more" to (list.size > number * size), "data" to list.drop((number - 1) * size).take(size))
    }
    fun products() = db.array("products").map { it.obj().also(::tick) }

    fun findProduct(id: String) = products().firstOrNull { it.str("id") == id } ?: throw ApiError(400, "商品不存在", 400)

    fun tick(product: JsonObject) {
        val now = System.currentTimeMillis()
        if (product.str("status") == "comming_soon" && millis(product.str("start_at")) <= now) product.addProperty("status", "onsale")
        if (product.bool("is_time_limit") && millis(product.str("end_at")) <= now) {
            product.addProperty("is_time_limit", false)
            if (product.str("status") == "onsale") product.addProperty("status", if (product.int("bid_count") > 0) "sellout" else "fail")
            product["wechat_buttons"].obj().entrySet().forEach { it.value.obj().addProperty("disabled", true) }
        }
        val logs = product.array("price_logs")
        while (logs != null && millis(product.str("current_price_end_at")) <= now) {
            val current = logs.indexOfFirst { it.obj().bool("is_current") }
            if (current + 1 >= logs.size()) break
            logs[current].obj().addProperty("is_current", false)
            logs[current + 1].obj().addProperty("is_current", true)
            product.addProperty("price", logs[current + 1].obj().str("price"))
            product.addProperty("current_price_end_at", time(millis(product.str("current_price_end_at")) + product.int("price_reduction_cycle") * 60_000L))
        }
    }

    fun resolveTimes(element: JsonElement) {
        if (element.isJsonArray) element.asJsonArray.forEach(::resolveTimes)
        if (element.isJsonObject) element.obj().entrySet().forEach {
            val value = it.value
            if (value.isJsonPrimitive && value.asJsonPrimitive.isString && value.asString.matches(Regex("[+-]\\d+"))) it.setValue(JsonPrimitive(time(System.currentTimeMillis() + value.asLong * 1000))) else resolveTimes(value)
        }
    }
    fun image(name: String) = JsonObject().apply { "smlo".forEach { addProperty("thumb_$it", "${baseUrl}img/p$name.png") } }

    fun button(text: String) = json("text" to text, "status" to true, "disabled" to false)
    fun json(vararg fields: Pair<String, Any?>) = JsonObject().apply { fields.forEach { add(it.first, gson.toJsonTree(it.second)) } }

    fun fail(message: String): Nothing = throw ApiError(1, message)
    fun money(value: Double) = "%.2f".format(Locale.ROOT, value)

    fun time(ms: Long = System.currentTimeMillis()) = dateFormat.format(Date(ms))
    fun millis(text: String) = runCatching { dateFormat.parse(text).time }.getOrDefault(Long.MAX_VALUE)

    fun JsonElement.obj() = asJsonObject
    fun JsonObject.array(key: String) = getAsJsonArray(key)

    fun JsonObject.str(key: String): String = get(key)?.takeUnless { it.isJsonNull }?.asString ?: ""
    fun JsonObject.num(key: String) = str(key).toDoubleOrNull() ?: 0.0

    fun JsonObject.int(key: String) = str(key).toIntOrNull() ?: 0
    fun JsonObject.bool(key: String) = str(key) == "true"
}

fun main(args: Array<String>) {
    ShopServer.start((args.getOrNull(0) ?: System.getProperty("shop.port", "8765")).toInt())
    println("[shop] listening on 127.0.0.1")
}

// Stands in for the app's shop server, which cannot be had: an in-memory store seeded from seed.json.
package shopserver

import com.google.gson.*
import com.sun.net.httpserver.*
import java.net.*
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.*

private class E(val code: Int, m: String, val http: Int = 200) : Exception(m)

private class U(val user: JsonObject) {
    val fav = LinkedHashSet<String>()
    val addr = JsonArray()
    val orders = HashMap<String, JsonObject>()
    val notes = ArrayList<JsonObject>()
}

object ShopServer {
    private var srv: HttpServer? = null

    @Synchronized
    fun start(port: Int): HttpServer = srv ?: HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).also {
        S.load(port)
        it.createContext("/", S::serve)
        it.start()
        srv = it
    }
}

private object S {
    val g = Gson()
    val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    lateinit var db: JsonObject
    lateinit var base: String
    val codes = HashMap<String, String>()
    val users = HashMap<String, U>()
    val tokens = HashMap<String, U>()
    val feedback = JsonArray()
    val pays = mapOf("app-wechat" to "微信支付", "app-alipay" to "支付宝")
    var seq = 100

    fun load(port: Int) {
        base = "http://127.0.0.1:$port/"
        db = g.fromJson(javaClass.getResource("/shopserver/seed.json")!!.readText().replace("@/", base), JsonObject::class.java)
        fix(db)
        val lives = db.a("lives")
        (ps() + lives).forEach { p -> p.o().add("merchant", db["merchant"]) }
        ps().forEach { p ->
            val id = p.s("id")
            p.addProperty("bid_product_id", id)
            p.add("cover_image", img(id))
            p.add("top_images", g.toJsonTree(listOf(img(id + "a"), img(id + "b"))))
            p.add("detail_images", g.toJsonTree(listOf(img(id + "d"))))
            if (p.has("live")) p.add("live", lives.first { l -> l.o().s("id") == p.s("live") })
        }
    }

    fun serve(ex: HttpExchange) {
        val p = ex.requestURI.path.trim('/')
        var http = 200
        val out = if (ex.requestMethod == "GET") {
            if ("$base$p" == db["version"].o().s("download_url")) ByteArray(65536) { (it * 7 xor it / 9).toByte() } else ByteArray(0).also { http = 404 }
        } else {
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            val b = g.fromJson(ex.requestBody.reader().readText(), JsonObject::class.java) ?: JsonObject()
            try {
                o("code" to 0, "message" to "ok", "data" to route(p, b, tokens[ex.requestHeaders.getFirst("Authorization")]))
            } catch (e: E) {
                http = e.http
                o("code" to e.code, "message" to e.message, "data" to null)
            }.toString().toByteArray()
        }
        ex.sendResponseHeaders(http, if (out.isEmpty()) -1 else out.size.toLong())
        ex.responseBody.use { it.write(out) }
    }

    fun route(p: String, b: JsonObject, u: U?): Any? {
        fun me() = u ?: throw E(401, "请先登录")
        val type = p.substringBefore('/')
        return when (p) {
            "app-check-update" -> db["version"]
            "send-sms-code" -> {
                val m = b.s("mobile")
                if (!m.matches(Regex("1\\d{10}"))) fail("手机号格式不正确")
                codes[m] = "%06d".format(Random().nextInt(1000000))
                println("[shop] SMS code for $m: ${codes[m]}")
                null
            }
            "auth/login-with-sms-code" -> {
                val m = b.s("mobile")
                if (codes[m] != b.s("code")) fail("验证码错误")
                codes.remove(m)
                val x = users.getOrPut(m) { U(o("id" to "${++seq}", "name" to "用户" + m.takeLast(4), "mobile" to m, "avatar" to base + "img/avatar.png")) }
                val tk = UUID.randomUUID().toString().replace("-", "")
                tokens[tk] = x
                o("bind" to false, "user" to x.user, "auth_token" to tk)
            }
            "auth/login-with-mobile-code" -> fail("本机号码认证不可用，请用验证码登录")
            "banner/get-by-slug" -> db["banners"].o()[b.s("slug")] ?: JsonArray()
            "teamup/tabs" -> db["tabs"]
            "teamup/index" -> page(b, ps().filter { it.s("product_type") == "teamup" && b.s("category").let { c -> c == "" || c == it.s("category") } })
            "app/homepage" -> o("products" to ps())
            "collection/toggle" -> {
                val id = prod(b.s("gid")).s("id")
                val f = me().fav
                val c = !f.remove(id)
                if (c) f.add(id)
                o("is_collect" to c)
            }
            "collection/index" -> {
                val st = b.s("status")
                page(b, me().fav.reversed().map(::prod).filter { (st == "" || st == "all" || it.s("status") == st) && hit(it, b) })
            }
            "notification/last" -> me().notes.reversed()
            "message/mark-as-read" -> me().notes.removeIf { it.s("order_id") == b.s("order_id") }.let { null }
            "init" -> db["init"]
            "address/index" -> me().addr
            "address/create" -> {
                val x = me()
                val a = o("id" to "${++seq}", "province" to b.s("prov_name"), "city" to b.s("city_name"), "district" to b.s("county_name"),
                        "detail" to b.s("address"), "contact" to b.s("name"), "mobile" to b.s("mobile"))
                if (a.entrySet().any { it.value.asString.isBlank() }) fail("请填写完整地址")
                x.addr.add(a)
                a
            }
            "order/create" -> create(me(), b)
            "order/detail" -> order(me(), b.s("order_id"))
            "order/cancel" -> order(me(), b.s("id")).let {
                if (it.s("status") != "unpaid") fail("订单不可取消")
                close(it, "已取消")
                null
            }
            "order/pay" -> order(me(), b.s("order_id")).let {
                if (it.s("status") != "unpaid") fail("订单已关闭")
                pay(it, pm(b))
            }
            "order/show-cardmi" -> page(b, order(me(), b.s("order_id")).a("cardmi_list").toList())
            "live/index" -> page(b, db.a("lives").toList())
            "report/index" -> page(b, db.a("reasons").toList())
            "feedback/create" -> feedback.add(o("user_id" to me().user.s("id"), "gid" to b.s("gid"), "type" to b.s("type"), "content" to b.s("content"))).let { null }
            "bid/history" -> page(b, bids(prod(b.s("gid"))).reversed())
            "bid/price/check" -> me().let { bidding(b).deepCopy().apply { addProperty("min_price", f2(min(this))) } }
            "bid/price/create" -> {
                val x = me()
                val pr = bidding(b)
                val v = b.s("price").toDoubleOrNull() ?: 0.0
                if (v < min(pr)) fail("出价不能低于¥" + f2(min(pr)))
                pr.addProperty("price", f2(v))
                pr.addProperty("bid_count", pr.i("bid_count") + 1)
                bids(pr).add(o("user_name" to x.user.s("name"), "price" to f2(v), "created_at" to t()))
                null
            }
            "$type/detail" -> prod(b.s("gid")).deepCopy().apply { addProperty("is_collect", u?.fav?.contains(s("id")) == true) }
            "$type/search" -> page(b, ps().filter { it.s("product_type").let { t -> t == type || type == "bid" && (t == "auction" || t == "bid_auction") } && hit(it, b) })
            "$type/checklist" -> page(b, db.a("cards").toList().also { prod(b.s("gid")) })
            else -> throw E(404, "未知接口", 404)
        }
    }

    fun create(x: U, b: JsonObject): JsonObject {
        val p = prod(b.s("gid"))
        val q = b.s("quantity").toIntOrNull() ?: 1
        val pm = pm(b)
        if (q < 1 || q > p.i("available_stock")) fail("库存不足")
        val a = x.addr.firstOrNull { it.o().s("id") == b.s("address_id") } ?: fail("请选择收货地址")
        p.addProperty("available_stock", p.i("available_stock") - q)
        val id = "${++seq}"
        val od = o("id" to id, "trade_no" to SimpleDateFormat("yyyyMMddHHmmss").format(Date()) + id, "quantity" to q, "created_at" to t(),
                "status" to "unpaid", "status_text" to "待支付", "total_amount" to f2(p.n("price") * q), "address" to a,
                "wechat_buttons" to o("pay" to btn("立即支付"), "cancel" to btn("取消订单"), "live" to p["live"]?.let { btn("观看直播") }),
                "unpay_countdown_end_at" to t(System.currentTimeMillis() + 900_000), "product" to p, "live" to p["live"],
                "recommend_products" to ps().filter { it.s("id") != p.s("id") }.take(3),
                "show_teamup_info" to (p.s("product_type") == "teamup"), "cardmi_list" to JsonArray())
        x.orders[id] = od
        x.notes.add(o("id" to "${++seq}", "order_id" to id, "title" to "订单已创建，请在15分钟内支付"))
        return pay(od, pm)
    }

    fun pay(od: JsonObject, m: String): JsonObject {
        od.addProperty("payment_method_text", pays[m])
        od.addProperty("payment_method", m)
        val params: Any = if (m == "app-wechat") {
            val w = sortedMapOf("appid" to "wx5f1c0a1b2c3d4e5f", "partnerid" to "1900000109", "prepayid" to "wx" + od.s("trade_no"),
                    "package" to "Sign=WXPay", "noncestr" to "%08x".format(Random().nextInt()), "timestamp" to "${System.currentTimeMillis() / 1000}")
            val s = w.map { "${it.key}=${it.value}" }.joinToString("&") + "&key=shopserverkey"
            w + ("sign" to MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02X".format(it) })
        } else {
            val biz = o("out_trade_no" to od.s("trade_no"), "total_amount" to od.s("total_amount"), "subject" to od["product"].o().s("product_title"))
            "app_id=2021000000000000&method=alipay.trade.app.pay&biz_content=" + URLEncoder.encode(biz.toString(), "UTF-8")
        }
        return o("order_id" to od.s("id"), "payment" to o("method" to m, "params" to params))
    }
    fun order(x: U, id: String) = (x.orders[id] ?: fail("订单不存在")).also {
        if (it.s("status") == "unpaid" && d(it.s("unpay_countdown_end_at")) <= System.currentTimeMillis()) close(it, "已超时关闭")
    }

    fun close(od: JsonObject, text: String) {
        od.addProperty("status", "cancelled")
        od.addProperty("status_text", text)
        od.add("wechat_buttons", o("buy_again" to btn("再次购买"), "live" to od["wechat_buttons"].o()["live"]))
        prod(od["product"].o().s("id")).run { addProperty("available_stock", i("available_stock") + od.i("quantity")) }
    }
    fun pm(b: JsonObject) = b.s("payment_gid").also { if (it !in pays) fail("不支持的支付方式") }
    fun bidding(b: JsonObject) = prod(b.s("gid")).also { if (it.s("product_type") != "bid_auction" || it.s("status") != "onsale") fail("当前不可出价") }
    fun bids(p: JsonObject) = db["bids"].o().run { a(p.s("id")) ?: JsonArray().also { add(p.s("id"), it) } }

    fun min(p: JsonObject) = p.n("price") + p.n("bid_step")

    
    fun hit(p: JsonObject, b: JsonObject) = listOf("title", "product_title").any { p.s(it).contains(b.s("word"), true) }

    fun page(b: JsonObject, l: List<JsonElement>): JsonObject {
        val n = b.s("pageSize").toIntOrNull() ?: 10
        val k = maxOf(1, b.i("page"))
        return o("has_more" to (l.size > k * n), "data" to l.drop((k - 1) * n).take(n))
    }
    fun ps() = db.a("products").map { it.o().also(::tick) }

    fun prod(id: String) = ps().firstOrNull { it.s("id") == id } ?: throw E(400, "商品不存在", 400)

    fun tick(p: JsonObject) {
        val now = System.currentTimeMillis()
        if (p.s("status") == "comming_soon" && d(p.s("start_at")) <= now) p.addProperty("status", "onsale")
        if (p.b("is_time_limit") && d(p.s("end_at")) <= now) {
            p.addProperty("is_time_limit", false)
            if (p.s("status") == "onsale") p.addProperty("status", if (p.i("bid_count") > 0) "sellout" else "fail")
            p["wechat_buttons"].o().entrySet().forEach { it.value.o().addProperty("disabled", true) }
        }
        val l = p.a("price_logs")
        while (l != null && d(p.s("current_price_end_at")) <= now) {
            val i = l.indexOfFirst { it.o().b("is_current") }
            if (i + 1 >= l.size()) break
            l[i].o().addProperty("is_current", false)
            l[i + 1].o().addProperty("is_current", true)
            p.addProperty("price", l[i + 1].o().s("price"))
            p.addProperty("current_price_end_at", t(d(p.s("current_price_end_at")) + p.i("price_reduction_cycle") * 60_000L))
        }
    }

    fun fix(e: JsonElement) {
        if (e.isJsonArray) e.asJsonArray.forEach(::fix)
        if (e.isJsonObject) e.o().entrySet().forEach {
            val v = it.value
            if (v.isJsonPrimitive && v.asJsonPrimitive.isString && v.asString.matches(Regex("[+-]\\d+"))) it.setValue(JsonPrimitive(t(System.currentTimeMillis() + v.asLong * 1000))) else fix(v)
        }
    }
    fun img(n: String) = JsonObject().apply { "smlo".forEach { addProperty("thumb_$it", "${base}img/p$n.png") } }

    fun btn(t: String) = o("text" to t, "status" to true, "disabled" to false)
    fun o(vararg kv: Pair<String, Any?>) = JsonObject().apply { kv.forEach { add(it.first, g.toJsonTree(it.second)) } }

    fun fail(m: String): Nothing = throw E(1, m)
    fun f2(v: Double) = "%.2f".format(Locale.ROOT, v)

    fun t(ms: Long = System.currentTimeMillis()) = fmt.format(Date(ms))
    fun d(s: String) = runCatching { fmt.parse(s).time }.getOrDefault(Long.MAX_VALUE)

    fun JsonElement.o() = asJsonObject
    fun JsonObject.a(k: String) = getAsJsonArray(k)

    fun JsonObject.s(k: String): String = get(k)?.takeUnless { it.isJsonNull }?.asString ?: ""
    fun JsonObject.n(k: String) = s(k).toDoubleOrNull() ?: 0.0

    fun JsonObject.i(k: String) = s(k).toIntOrNull() ?: 0
    fun JsonObject.b(k: String) = s(k) == "true"
}

fun main(args: Array<String>) {
    ShopServer.start((args.getOrNull(0) ?: System.getProperty("shop.port", "8765")).toInt())
    println("[shop] listening on 127.0.0.1")
}

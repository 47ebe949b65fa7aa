/*
 * Preferences stored in the private "core" file, which is fetched through Core.instance on every
 * access. apply writes asynchronously. The auction protocol flag defaults to true. The user is
 * kept as a Gson JSON string, and setting it to null stores null for the key, which removes it, so
 * the next read returns null.
 */
package galretor.core.store

import android.content.Context
import galretor.core.Core
import galretor.core.model.User

object Prefs {
    private val sp get() = Core.instance.getSharedPreferences("core", Context.MODE_PRIVATE)
    var showAuctionProtocol: Boolean
        get() = sp.getBoolean("auction_protocol", true)
        set(v) = sp.edit().putBoolean("auction_protocol", v).apply()
    var authToken: String?
        get() = sp.getString("auth_token", null)
        set(v) = sp.edit().putString("auth_token", v).apply()
    var user: User?
        get() = Core.gson.fromJson(sp.getString("user", null), User::class.java)
        set(v) = sp.edit().putString("user", v?.let { Core.gson.toJson(it) }).apply()
}

// Stand-in for the phone-number one-click auth SDK: the token result parsed from its JSON.
package com.mobile.auth.gatewayauth.model

import org.json.JSONObject

class TokenRet(val token: String?) {
    companion object {
        fun fromJson(json: String?) = json?.let { TokenRet(JSONObject(it).optString("token", null)) }
    }
}

// Stand-in for Alipay's PayTask (billing): every payment answers unpaid, cancelled by the user.
package com.alipay.sdk.app

import android.app.Activity

class PayTask(activity: Activity) {
    fun payV2(orderInfo: String, showLoading: Boolean) = mapOf("resultStatus" to "6001", "memo" to "用户取消", "result" to "")
}

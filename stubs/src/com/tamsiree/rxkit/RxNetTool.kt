// Stand-in for RxTool's RxNetTool: connectivity check
package com.tamsiree.rxkit

import android.content.Context
import android.net.ConnectivityManager

object RxNetTool {
    @Suppress("DEPRECATION")
    fun isConnected(context: Context) =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
}

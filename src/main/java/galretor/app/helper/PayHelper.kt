package galretor.app.helper

import android.app.Activity
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import galretor.app.net.Net
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object PayHelper {
    fun pay(activity: Activity, orderId: String, method: String, cb: (Boolean, String?) -> Any?) {
        Net.payOrder(orderId, method).subscribe({
            val payment = it.data?.payment
            val done = { status: String, message: String -> cb(status == "success", message); Unit }
            if (payment?.method == "app-wechat") payThroughWechat(activity, payment.localWeChatPayData.payReq, done)
            else payThroughAlipay(activity, payment?.params.toString(), done)
        }, { cb(false, it.message) })
    }

    fun payThroughWechat(activity: Activity, req: PayReq, cb: (String, String) -> Unit) {
        if (!ThirdHelper.send(activity, req)) cb("fail", "未安装微信")
    }

    fun payThroughAlipay(activity: Activity, orderInfo: String, cb: (String, String) -> Unit) {
        Observable.fromCallable { PayTask(activity).payV2(orderInfo, true) }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe { if (it["resultStatus"] == "9000") cb("success", "支付成功") else cb("fail", it["memo"] ?: "支付失败") }
    }
}

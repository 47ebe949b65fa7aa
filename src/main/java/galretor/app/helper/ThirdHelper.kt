package galretor.app.helper

import android.content.Context
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import galretor.app.config.Config
import galretor.app.model.Product
import galretor.core.Core
import galretor.core.widget.SimpleToast

object ThirdHelper {
    private fun wx(c: Context) = WXAPIFactory.createWXAPI(c, Config.info.wechatAppId, true)

    fun setup() {
        wx(Core.instance).registerApp(Config.info.wechatAppId)
    }

    fun send(c: Context, req: BaseReq) = wx(c).run { isWXAppInstalled && sendReq(req) }

    fun sendOrToast(c: Context, req: BaseReq) {
        if (!send(c, req)) SimpleToast.show("未安装微信")
    }

    fun share(product: Product) = sendOrToast(Core.instance, SendMessageToWX.Req().apply {
        message = WXMediaMessage(WXWebpageObject("${Config.info.baseUrl}${product.productType}/${product.id}")).apply {
            title = product.title
            description = product.productTypeText
        }
    })
}

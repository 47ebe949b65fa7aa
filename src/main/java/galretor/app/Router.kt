package galretor.app

import android.content.Context
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import galretor.app.config.Config
import galretor.app.helper.ThirdHelper
import galretor.app.model.Notification
import galretor.app.ui.order.OrderDetailActivity
import org.jetbrains.anko.startActivity

object Router {
    fun navigate(context: Context, notification: Notification) {
        notification.orderId?.let { context.startActivity<OrderDetailActivity>("id" to it) }
    }

    fun gotoLive(context: Context, roomId: String) = ThirdHelper.sendOrToast(context, WXLaunchMiniProgram.Req().apply {
        userName = Config.info.miniProgramId
        path = "pages/live/live?room_id=$roomId"
    })
}

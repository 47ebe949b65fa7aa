// Stand-in for the customer-service chat SDK: knows the visitor and shows what is asked about.
package servicechat

import android.app.AlertDialog
import android.app.Application
import android.content.Context

object ServiceChat {
    private var app: Application? = null
    var visitor: String? = null

    fun init(app: Application) {
        this.app = app
    }

    fun open(context: Context, subject: String) {
        AlertDialog.Builder(context).setTitle("在线客服")
            .setMessage(if (app == null) "客服未初始化" else "${visitor ?: "访客"} 咨询\n$subject")
            .setPositiveButton("关闭", null).show()
    }
}

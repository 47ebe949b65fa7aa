package galretor.app.config

import galretor.app.BuildConfig

object Config {
    val info = Info

    object Info {
        val baseUrl = BuildConfig.SERVER_URL
        val protocolUrl = baseUrl + "protocol"
        val phoneNumberAuthSecret = ""
        val wechatAppId = "wx-app-id"
        val miniProgramId = "mini-program-id"
    }
}

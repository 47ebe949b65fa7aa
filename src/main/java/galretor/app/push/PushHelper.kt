package galretor.app.push

import galretor.app.AppShare
import galretor.app.model.Notification
import galretor.core.Core
import pushclient.PushClient

object PushHelper {
    fun init() = PushClient.register {
        AppShare.clickedNotification.postValue(Core.gson.fromJson(it, Notification::class.java))
    }

    fun bindAccount() = PushClient.bindAccount(Core.user?.id)
}

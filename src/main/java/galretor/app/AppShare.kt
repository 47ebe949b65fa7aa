package galretor.app

import androidx.lifecycle.MutableLiveData
import galretor.app.model.Notification
import org.json.JSONObject

object AppShare {
    var initInfo: JSONObject? = null
    val clickedNotification = MutableLiveData<Notification>()
    var statusBarHeight = 0
}

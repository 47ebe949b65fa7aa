package galretor.app

import androidx.lifecycle.MutableLiveData
import galretor.app.model.Notification
import org.json.JSONObject

object AppShare {
    var initInfo: JSONObject? = null
    val clickedNotification = MutableLiveData<Notification>()
    var statusBarHeight = 0

    /**
     * The init info's buy notices, each followed by a newline, e.g. ["a","b"] gives "a\nb\n"; no
     * notices gives "".
     */
    val orderNoticeText: String
        get() {
            val notice = initInfo?.optJSONObject("order")?.optJSONArray("notice")
            return (0 until (notice?.length() ?: 0)).fold("") { acc, i -> acc + notice?.optString(i) + "\n" }
        }
}

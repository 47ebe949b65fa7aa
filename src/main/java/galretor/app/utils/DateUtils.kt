package galretor.app.utils

import galretor.core.extensions.getDate
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {
    fun getDate(s: String) = s.getDate()
}

object RelativeDateFormat {
    fun format(date: Date?): String? {
        val m = (System.currentTimeMillis() - (date ?: return null).time) / 60000
        return when {
            m < 1 -> "刚刚"
            m < 60 -> "${m}分钟前"
            m < 1440 -> "${m / 60}小时前"
            m < 43200 -> "${m / 1440}天前"
            else -> SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date)
        }
    }
}

/*
 * Date helpers. One parses a string through the String.getDate extension. The other turns a past
 * Date into a relative label, falling back to a yyyy-MM-dd date after 30 days.
 */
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
        // Whole minutes elapsed, rounded down; a null date returns null at once. A future date
        // gives a negative count and falls into the first case.
        val minutes = (System.currentTimeMillis() - (date ?: return null).time) / 60000
        return when {
            minutes < 1 -> "刚刚"
            minutes < 60 -> "${minutes}分钟前"
            // Integer division: 90 minutes gives 1 hour. 43200 minutes is 30 days, the limit for
            // the day form.
            minutes < 1440 -> "${minutes / 60}小时前"
            minutes < 43200 -> "${minutes / 1440}天前"
            else -> SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date)
        }
    }
}

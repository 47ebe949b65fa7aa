/*
 * Null-tolerant String helpers: truncation with an ellipsis, image and video detection by file
 * extension, relative time formatting, and null-to-empty conversion.
 */
package galretor.app.extension

import galretor.app.utils.DateUtils
import galretor.app.utils.RelativeDateFormat

import java.io.File

/**
 * For example, "abcdef".maxLength(3) gives "abc...", so the result can be up to length + 3
 * characters; null gives "".
 */
fun String?.maxLength(length: Int): String =
        this?.let { text ->
            if (text.length > length) {
                "${text.substring(0, length)}..."
            } else {
                text
            }
        } ?: ""

val ImageExtensions = arrayOf("png", "jpg", "jpeg", "gif")
val VideoExtensions = arrayOf("mp4")

fun String?.isImage(): Boolean {
    // Takes the text after the last separator, then after its last dot: "a/b.JPG" yields "JPG",
    // which is lowercased to match. A name with no dot yields "" and false.
    val ext = (this?.split(File.separator)?.lastOrNull()?.substringAfterLast(".", "")) ?: ""
    return ImageExtensions.contains(ext.toLowerCase())
}

fun String?.isVideo(): Boolean {
    val ext = (this?.split(File.separator)?.lastOrNull()?.substringAfterLast(".", "")) ?: ""
    return VideoExtensions.contains(ext.toLowerCase())
}

fun String?.toFriendlyTime(): String? {
    return if (this == null) null else RelativeDateFormat.format(DateUtils.getDate(this))
}

val String?.value: String get() = this ?: ""

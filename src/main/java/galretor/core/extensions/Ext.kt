/*
 * Shared UI helpers that read resources and metrics through Core.instance, so Core.onCreate must
 * have run first. They cover dp conversion, padding with spaces, Glide image binding for
 * SlimAdapter rows, date parsing, number formatting, visibility toggles, lazy intent and argument
 * lookup, and a permission request. The permission request stores its callback in BaseActivity,
 * whose onRequestPermissionsResult calls it once.
 */
package galretor.core.extensions

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import galretor.core.Core
import galretor.core.ui.BaseActivity
import net.idik.lib.slimadapter.viewinjector.IViewInjector
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.ceil

/**
 * Adding 0.5 rounds to the nearest pixel: 15 dp at density 1.5 gives 22.5 + 0.5 = 23 px.
 */
fun Int.asDp() = (this * Core.instance.resources.displayMetrics.density + 0.5f).toInt()

@Suppress("DEPRECATION")
fun blanks(width: Int, textSp: Int): String {
    val paint = Paint().apply { textSize = textSp * Core.instance.resources.displayMetrics.scaledDensity }
    // width is in pixels and the count rounds up so the spaces cover it. For example, width 100
    // with a 12 px space gives 8.33, which becomes 9 spaces.
    return " ".repeat(ceil(width / paint.measureText(" ")).toInt())
}

/**
 * The requested transforms are applied in this order, and radius is in dp. A radius of 0 or less
 * adds no rounding.
 */
fun IViewInjector<*>.image(id: Int, url: String, circle: Boolean, radius: Int, centerCrop: Boolean, placeholder: Int): IViewInjector<*> {
    val v = findViewById<ImageView>(id)
    var request = Glide.with(v).load(url).placeholder(placeholder)
    if (centerCrop) request = request.centerCrop()
    if (circle) request = request.circleCrop()
    if (radius > 0) request = request.transform(RoundedCorners(radius.asDp()))
    request.into(v)
    return this
}

fun IViewInjector<*>.imageRadius(id: Int, url: String, radius: Int, placeholder: Int) = image(id, url, false, radius, false, placeholder)

fun resColor(id: Int) = ContextCompat.getColor(Core.instance, id)

fun resDrawable(id: Int) = ContextCompat.getDrawable(Core.instance, id)

/**
 * Returns null for null input or for text that does not match yyyy-MM-dd HH:mm:ss. A new formatter
 * is created on every call.
 */
fun String?.getDate(): Date? = this?.let { runCatching { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(it) }.getOrNull() }

/**
 * Pads to at least two digits: 5 becomes "05", while 123 stays "123".
 */
fun Long.getTimeFormat() = "%02d".format(this)

/**
 * A null value prints as "0.00". Locale.US keeps the decimal point as '.' on every device.
 */
fun Float?.to2DecimalsString() = "%.2f".format(Locale.US, this ?: 0f)

fun Boolean.toVisibility() = if (this) View.VISIBLE else View.GONE

fun Boolean.toVisibilityReverse() = (!this).toVisibility()

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

val View.isVisible get() = visibility == View.VISIBLE

fun Any?.isNull() = this == null

fun Any?.isNotNull() = this != null

@Suppress("UNCHECKED_CAST", "DEPRECATION")
fun <T> Activity.bindExtra(key: String): Lazy<T> = lazy { intent.extras?.get(key) as T }

@Suppress("UNCHECKED_CAST", "DEPRECATION")
fun <T> Fragment.bindArgument(key: String): Lazy<T> = lazy { arguments?.get(key) as T }

fun BaseActivity.requestPermissionsWithCallback(permissions: List<String>, callback: (Boolean) -> Unit) {
    // If every permission is already granted, the callback gets true right away and no dialog is
    // shown.
    if (permissions.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) return callback(true)
    // Any callback still pending is replaced. Request code 1 is fixed, and
    // onRequestPermissionsResult does not check it.
    permissionCallback = callback
    ActivityCompat.requestPermissions(this, permissions.toTypedArray(), 1)
}

// Stand-in for anko (org.jetbrains.anko): View.onClick and Context.startActivity with extras
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.View
import java.io.Serializable

fun View.onClick(l: (View?) -> Unit) = setOnClickListener { l(it) }

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(Intent(this, T::class.java).putExtras(params))

@PublishedApi
internal fun Intent.putExtras(params: Array<out Pair<String, Any?>>) = apply {
    // Values of any other type, null included, are dropped silently here; Anko throws on
    // unsupported types.
    for ((k, v) in params) when (v) {
        is String -> putExtra(k, v)
        is Int -> putExtra(k, v)
        is Long -> putExtra(k, v)
        is Boolean -> putExtra(k, v)
        is Float -> putExtra(k, v)
        is Serializable -> putExtra(k, v)
        is Parcelable -> putExtra(k, v)
    }
}

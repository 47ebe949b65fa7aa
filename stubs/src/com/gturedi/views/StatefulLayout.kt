// Stand-in for com.gturedi.views.StatefulLayout: shows its content child, or a loading / empty / error text in its place
package com.gturedi.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

class StatefulLayout(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val state by lazy {
        TextView(context).apply {
            gravity = Gravity.CENTER
            setTextColor(0xFF666666.toInt())
            addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
    }

    fun showContent() = show(null)
    fun showLoading() = show("加载中…")
    fun showEmpty() = show("暂无数据")
    /**
     * The message and the retry hint share one text view here, so a tap anywhere on it retries;
     * the library shows a separate retry button instead.
     */
    fun showError(message: String?, retry: OnClickListener) = show("${message ?: "加载失败"}\n点击重试", retry)

    private fun show(text: String?, click: OnClickListener? = null) {
        state.text = text
        state.setOnClickListener(click)
        state.visibility = if (text == null) GONE else VISIBLE
        getChildAt(0).visibility = if (text == null) VISIBLE else GONE
    }
}

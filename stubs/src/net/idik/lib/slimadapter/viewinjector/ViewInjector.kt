// Stand-in for SlimAdapter's default IViewInjector over a row view
package net.idik.lib.slimadapter.viewinjector

import android.view.View
import android.widget.TextView

class ViewInjector(private val view: View) : IViewInjector<ViewInjector> {
    override fun <V : View> findViewById(id: Int): V = view.findViewById(id)
    override fun text(id: Int, text: CharSequence?) = apply { findViewById<TextView>(id).text = text }
    override fun visibility(id: Int, visibility: Int) = apply { findViewById<View>(id).visibility = visibility }
    override fun clicked(id: Int, listener: View.OnClickListener) = apply { findViewById<View>(id).setOnClickListener(listener) }
}

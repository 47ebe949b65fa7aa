// Stand-in for SlimAdapter: a RecyclerView adapter binding each item through the injector registered for its class
package net.idik.lib.slimadapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.idik.lib.slimadapter.viewinjector.ViewInjector

class SlimAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    @PublishedApi
    internal val types = ArrayList<Triple<Class<*>, Int, SlimInjector<*>>>()
    var data: MutableList<Any?>? = null
        private set

    inline fun <reified T : Any> register(layout: Int, injector: SlimInjector<T>) = apply { types += Triple(T::class.java, layout, injector) }

    fun attachTo(view: RecyclerView) = apply {
        if (view.layoutManager == null) view.layoutManager = LinearLayoutManager(view.context)
        view.adapter = this
    }

    @Suppress("UNCHECKED_CAST")
    fun updateData(list: List<*>) = apply {
        data = list as? MutableList<Any?> ?: list.toMutableList()
        notifyDataSetChanged()
    }

    override fun getItemCount() = data?.size ?: 0

    override fun getItemViewType(position: Int) = types.indexOfFirst { it.first.isInstance(data!![position]) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType < 0) throw IllegalArgumentException("No injector registered for this item class")
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(types[viewType].second, parent, false)) {}
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        (types[holder.itemViewType].third as SlimInjector<Any?>).onInject(data!![position], ViewInjector(holder.itemView))

    companion object {
        fun create() = SlimAdapter()
    }
}

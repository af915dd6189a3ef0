package com.dravavia.init.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * An adapter whose rows are (item, layout id) pairs: the layout id is the view type, and the
 * factory makes the holder that binds the items of that layout.
 */
class MultiTypeAdapter(private val factory: (layoutId: Int, view: View) -> ViewHolder) :
    RecyclerView.Adapter<ViewHolder>() {

    val data = mutableListOf<Pair<Any, Int>>()

    /**
     * Called with the row view and its position when a row is tapped.
     */
    var onItemClick: ((View, Int) -> Unit)? = null

    /**
     * Called when the last row is bound, so the next page can be loaded.
     */
    private var onPreload: (() -> Unit)? = null

    @JvmName("setOnItemClickListener")
    fun setOnItemClick(listener: (View, Int) -> Unit) {
        onItemClick = listener
    }

    fun setOnPreload(listener: () -> Unit) {
        onPreload = listener
    }

    fun replaceAll(list: List<Pair<Any, Int>>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = data.size

    override fun getItemViewType(position: Int) = data[position].second

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return factory(viewType, view).apply {
            itemView.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) onItemClick?.invoke(it, adapterPosition)
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binder?.invoke(holder, data[position].first)
        if (position == data.size - 1) onPreload?.invoke()
    }
}

/**
 * A holder for [view] that binds items of type [T] with [bind].
 */
@Suppress("UNCHECKED_CAST")
fun <T> holderOf(view: View, bind: (ViewHolder, T) -> Unit) = ViewHolder(view).apply {
    binder = { holder, item -> bind(holder, item as T) }
}

/**
 * An adapter whose rows are made by [factory] from their layout id and inflated view.
 */
fun multiAdapterOf(factory: (layoutId: Int, view: View) -> ViewHolder) = MultiTypeAdapter(factory)

/**
 * An adapter whose rows all hold items of type [T], bound by [bind] whatever their layout. The rows
 * come with replaceAll; [items] only names their type.
 */
@Suppress("UNUSED_PARAMETER")
fun <T> adapterOf(items: List<T> = emptyList(), bind: (ViewHolder, T) -> Unit) =
    MultiTypeAdapter { _, view -> holderOf(view, bind) }

package com.dravavia.init.adapter

import android.util.SparseArray
import android.view.View
import android.view.ViewPropertyAnimator
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

/**
 * A holder that finds its views by id once and keeps them, with short setters for the rows.
 */
open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val views = SparseArray<View>()

    /**
     * Binds an item of this holder's row; set by holderOf.
     */
    internal var binder: ((ViewHolder, Any) -> Unit)? = null

    /**
     * Ends the observation this holder made for the item it showed before.
     */
    private var stopObserving: (() -> Unit)? = null

    fun view(@IdRes id: Int): View = views[id] ?: itemView.findViewById<View>(id).also { views.put(id, it) }

    @Suppress("UNCHECKED_CAST")
    @JvmName("viewAs")
    fun <T : View> view(@IdRes id: Int): T = view(id) as T

    fun text(@IdRes id: Int, text: CharSequence?) {
        view<TextView>(id).text = text
    }

    fun progress(@IdRes id: Int, progress: Int) {
        view<ProgressBar>(id).progress = progress
    }

    fun gone(@IdRes id: Int) {
        view(id).visibility = View.GONE
    }

    fun visible(@IdRes id: Int) {
        view(id).visibility = View.VISIBLE
    }

    fun imageResource(@IdRes id: Int, @DrawableRes resId: Int) {
        view<ImageView>(id).setImageResource(resId)
    }

    fun onClick(@IdRes id: Int, listener: (View) -> Unit) {
        view(id).setOnClickListener(listener)
    }

    fun check(@IdRes id: Int): Boolean = view<CompoundButton>(id).isChecked

    fun check(@IdRes id: Int, checked: Boolean) {
        view<CompoundButton>(id).isChecked = checked
    }

    fun onCheckedChange(@IdRes id: Int, listener: ((CompoundButton, Boolean) -> Unit)?) {
        view<CompoundButton>(id).setOnCheckedChangeListener(listener?.let { CompoundButton.OnCheckedChangeListener(it) })
    }

    fun alpha(@IdRes id: Int, alpha: Float) {
        view(id).alpha = alpha
    }

    fun scaleX(@IdRes id: Int, scale: Float) {
        view(id).scaleX = scale
    }

    fun scaleY(@IdRes id: Int, scale: Float) {
        view(id).scaleY = scale
    }

    fun animate(@IdRes id: Int): ViewPropertyAnimator = view(id).animate()

    fun transitionName(@IdRes id: Int, name: String) {
        view(id).transitionName = name
    }

    /**
     * Observes [liveData] for the item bound now and stops observing the one bound before, so a
     * recycled row follows only the item it shows.
     */
    fun <T> observe(owner: LifecycleOwner, liveData: LiveData<T>, observer: Observer<T>) {
        stopObserving?.invoke()
        liveData.observe(owner, observer)
        stopObserving = { liveData.removeObserver(observer) }
    }
}

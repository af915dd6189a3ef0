package com.dravavia.wallpaper.app.view.main2.pages

import android.widget.AbsListView
import androidx.recyclerview.widget.RecyclerView
import com.dravavia.init.util.getFirstItemPosition
import com.dravavia.init.util.getLastItemPosition
import kotlin.math.abs

/**
 * Turns the scrolls of a RecyclerView, a staggered grid included, into the ListView scroll calls a
 * Glide ListPreloader takes; a call is made only when the visible range or the item count changed.
 */
class RecyclerToListViewScrollListenerByStagger(
    private val scrollListener: AbsListView.OnScrollListener
) : RecyclerView.OnScrollListener() {

    private var lastFirstVisible = -1
    private var lastVisibleCount = -1
    private var lastItemCount = -1

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val firstVisible = recyclerView.getFirstItemPosition()
        val visibleCount = abs(firstVisible - recyclerView.getLastItemPosition())
        val itemCount = recyclerView.adapter?.itemCount ?: 0
        if (firstVisible != lastFirstVisible || visibleCount != lastVisibleCount || itemCount != lastItemCount) {
            scrollListener.onScroll(null, firstVisible, visibleCount, itemCount)
            lastFirstVisible = firstVisible
            lastVisibleCount = visibleCount
            lastItemCount = itemCount
        }
    }
}

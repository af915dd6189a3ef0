package com.dravavia.init.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Spacing for a staggered grid of [spanCount] columns: half a space around each item, so
 * neighbours are one space apart, and a whole space at the outer left and right edges.
 */
class SpaceItemDecoration(private val space: Int, private val spanCount: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val span = (view.layoutParams as StaggeredGridLayoutManager.LayoutParams).spanIndex
        outRect.set(
            if (span == 0) space else space / 2,
            space / 2,
            if (span == spanCount - 1) space else space / 2,
            space / 2
        )
    }
}

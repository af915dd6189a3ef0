package com.dravavia.init.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Spacing for a staggered grid of [spanCount] columns: one space between columns and at the outer
 * edges, shared so that every column keeps the same width, and half a space above and below each
 * item.
 */
class SpaceItemDecoration(private val space: Int, private val spanCount: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val span = (view.layoutParams as StaggeredGridLayoutManager.LayoutParams).spanIndex
        outRect.set(space - span * space / spanCount, space / 2, (span + 1) * space / spanCount, space / 2)
    }
}

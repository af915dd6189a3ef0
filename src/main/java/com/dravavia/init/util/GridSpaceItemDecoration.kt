/*
 * Adds spacing around RecyclerView grid items, with full space above the first row and below the
 * last row and half space on every other edge. Row indexes come from the adapter count and the
 * view's layout position, and the column from its GridLayoutManager span index.
 */
package com.dravavia.init.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridSpaceItemDecoration(private val space: Int,
                              private val spanCount: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val count = parent.adapter?.itemCount ?: 0
        val position = parent.getChildLayoutPosition(view)
        // Ceiling division: 10 items with spanCount 3 give 4 rows, and position 7 falls in row 2.
        val rows = (count + spanCount - 1) / spanCount
        val row = position / spanCount

        outRect.run {
            // When there is only one row, this first branch wins, so that row gets full space on
            // top and half space below.
            if (row == 0) {
                top = space
                bottom = space / 2
            } else if (row == rows - 1) {
                top = space / 2
                bottom = space
            } else {
                top = space / 2
                bottom = space / 2
            }
            // The cast throws unless the RecyclerView uses a GridLayoutManager.
            val span = (view.layoutParams as GridLayoutManager.LayoutParams).spanIndex
            when (span) {
                0 -> { // left
                    left = space / 2
                    right = space / 2
                }
                spanCount - 1 -> { // right
                    left = space / 2
                    right = space / 2
                }
                else -> { // center
                    left = space / 2
                    right = space / 2
                }
            }
        }
    }
}

package com.lanvalin.util

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

class SquareImageView : ImageView {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Set a square layout.
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)

        // Uses the width spec when height is UNSPECIFIED.
        var newMeasureSpec = widthMeasureSpec

        // A bounded height wins even over an EXACTLY width.
        if (heightMode == View.MeasureSpec.AT_MOST || heightMode == View.MeasureSpec.EXACTLY) {

            // A bounded height decides the size of both sides
            newMeasureSpec = heightMeasureSpec
        }

        // The same spec on both axes, e.g. height EXACTLY 200px measures 200x200. A bounded
        // spec lets the drawable's own shape through, so the longer side is taken for both.
        super.onMeasure(newMeasureSpec, newMeasureSpec)
        maxOf(measuredWidth, measuredHeight).let { setMeasuredDimension(it, it) }
    }
}

/*
 * Draws a left-to-right gradient shadow filling the whole view.
 */
package com.dravavia.navigation.swipeback

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View

class ShadowView @JvmOverloads constructor(
    context: Context
) : View(context) {

    private var drawable: Drawable = GradientDrawable(
        GradientDrawable.Orientation.LEFT_RIGHT,
        intArrayOf(Color.TRANSPARENT, 0x17000000, 0x43000000)
    )

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Bounds are reset on each draw, so the gradient follows the view's current measured size.
        drawable.setBounds(0, 0, measuredWidth, measuredHeight)
        drawable.draw(canvas)
    }

}

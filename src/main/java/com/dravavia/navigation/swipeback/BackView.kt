package com.dravavia.navigation.swipeback

import android.content.Context
import android.graphics.Canvas
import android.view.View

/**
 * Draws a snapshot of another view once per cacheView call.
 */
class BackView @JvmOverloads constructor(
    context: Context
) : View(context) {
    private var view: View? = null

    fun cacheView(view: View) {
        this.view = view
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The cached view is drawn once and then dropped; a redraw without a new cacheView call
        // draws nothing.
        view?.draw(canvas)
        view = null
    }

}

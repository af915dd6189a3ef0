/*
 * A FrameLayout that sends both interception and its own touch events to one callback.
 */
package com.dravavia.navigation.swipeback

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.widget.FrameLayout

class InterceptFrameLayout @JvmOverloads constructor(
    context: Context,
    private val handleTouchEvent: (ev: MotionEvent) -> Boolean
) : FrameLayout(context) {
    /**
     * Returning true takes the gesture from child views.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return handleTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return handleTouchEvent(ev)
    }

}

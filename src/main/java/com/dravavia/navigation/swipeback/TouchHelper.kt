/*
 * processTouchEventInternal routes each touch. A down goes to start, which checks the edge and
 * takes both views. A move goes to moveTo. An up or cancel goes to release, which animates and
 * then calls finish. A non-null current means a gesture is in progress. backView, shadowView and
 * previous live from start until finish. Events that come with no gesture in progress return
 * false, so they are not consumed.
 */
package com.dravavia.navigation.swipeback

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.lanvalin.util.dp2px
import com.lanvalin.util.getStatusBarHeight

/**
 * The swipe-back gesture: a drag that starts at the left edge slides the current screen to the
 * right over a picture of the previous one. Let go past a third of the width, the screen slides
 * out and [onBackListener] closes it; otherwise it springs back.
 */
class TouchHelper(
    private val currentView: () -> View?,
    private val previousView: () -> View?,
    private val onBackListener: () -> Unit
) {

    /**
     * Both views are read through lifecycleHelper's getters on each down, not kept from
     * construction.
     */
    constructor(lifecycleHelper: FragmentLifecycleHelper, onBackListener: () -> Unit) : this(
        lifecycleHelper::getCurrentFragmentView, lifecycleHelper::getPreviousFragmentView, onBackListener
    )

    companion object {
        /**
         * Whether the screens fill the whole display; when not, a touch on the status bar does not
         * start the gesture.
         */
        var isFullScreen = false

        const val EDGE_DP = 24
        const val SHADOW_DP = 16
        // With a width of 1080 pixels, the screen closes when released past 360 and springs back
        // otherwise.
        const val CLOSE_RATIO = 1 / 3f
    }

    private var current: View? = null
    private var previous: View? = null
    private var backView: BackView? = null
    private var shadowView: ShadowView? = null
    private var downX = 0f

    fun processTouchEventInternal(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> return start(ev)
            // moveTo returns Unit, so false is returned only when no gesture is in progress.
            MotionEvent.ACTION_MOVE -> current?.let { moveTo(it, ev.rawX - downX) } ?: return false
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> current?.let { release(it) } ?: return false
        }
        return true
    }

    private fun start(ev: MotionEvent): Boolean {
        val view = currentView() ?: return false
        val back = previousView() ?: return false
        val parent = view.parent as? ViewGroup ?: return false
        // A down farther from the left than the pixel value dp2px gives for EDGE_DP does not start
        // the gesture.
        if (ev.rawX > view.dp2px(EDGE_DP)) return false
        if (!isFullScreen && ev.rawY < getStatusBarHeight(view.context)) return false
        current = view
        previous = back
        downX = ev.rawX
        // The back view goes in at index 0, so it lies under the current screen. The shadow goes
        // in at index 1, just above it. -1 is MATCH_PARENT.
        backView = BackView(view.context).also { parent.addView(it, 0, ViewGroup.LayoutParams(-1, -1)) }
        shadowView = ShadowView(view.context).also {
            parent.addView(it, 1, ViewGroup.LayoutParams(view.dp2px(SHADOW_DP), -1))
        }
        moveTo(view, 0f)
        return true
    }

    private fun moveTo(view: View, x: Float) {
        // Dragging 1500 on a 1080-wide screen stops at 1080. A leftward drag stays at 0.
        val offset = x.coerceIn(0f, view.width.toFloat())
        view.translationX = offset
        // The shadow's right edge follows the screen's left edge: at offset 300, a 48-pixel shadow
        // sits at 252.
        shadowView?.translationX = offset - (shadowView?.layoutParams?.width ?: 0)
        previous?.let { backView?.cacheView(it) }
    }

    private fun release(view: View) {
        val close = view.translationX > view.width * CLOSE_RATIO
        // Each frame goes through moveTo, so the shadow keeps following the screen until it
        // settles.
        ValueAnimator.ofFloat(view.translationX, if (close) view.width.toFloat() else 0f).apply {
            duration = 200
            addUpdateListener { moveTo(view, it.animatedValue as Float) }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // finish runs before onBackListener, so the helper views are gone and the
                    // translation is reset before the screen closes.
                    finish(view)
                    if (close) onBackListener()
                }
            })
            start()
        }
        // current is cleared at once, while the animation still uses view, shadow and previous
        // until finish.
        current = null
    }

    private fun finish(view: View) {
        backView.removeInParent()
        shadowView.removeInParent()
        backView = null
        shadowView = null
        previous = null
        view.translationX = 0f
    }
}

/*
 * Ties the fragment tracker to the owner's lifecycle and gives that same tracker to TouchHelper,
 * so touch handling reads the fragments it records.
 */
package com.dravavia.navigation.swipeback

import android.view.MotionEvent
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

class FragmentSwipeBackHelper constructor(
    lifecycleOwner: LifecycleOwner,
    fm: FragmentManager,
    private val onBackListener: () -> Unit
) {
    private var lifecycleHelper = FragmentLifecycleHelper()
    private val touchHelper: TouchHelper =
        TouchHelper(
            lifecycleHelper,
            onBackListener
        )

    companion object {
        // Static and forwarded to TouchHelper, so setting it affects every instance.
        var isFullScreen: Boolean
            set(value) {
                TouchHelper.isFullScreen = value
            }
            get() = TouchHelper.isFullScreen
    }

    init {
        lifecycleOwner.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
            fun register() {
                // false limits tracking to fragments managed directly by fm, not their child
                // fragments.
                fm.registerFragmentLifecycleCallbacks(lifecycleHelper, false)
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun unRegister() {
                // Unregistering on destroy stops callbacks from reaching a dead owner's tracker.
                fm.unregisterFragmentLifecycleCallbacks(lifecycleHelper)
            }
        })
    }


    // passes the touch event on to the swipe-back handling
    fun processTouchEvent(ev: MotionEvent): Boolean {
        return touchHelper.processTouchEventInternal(ev)
    }

}

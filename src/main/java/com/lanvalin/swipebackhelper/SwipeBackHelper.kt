package com.lanvalin.swipebackhelper

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.MotionEvent
import android.view.ViewGroup
import com.dravavia.navigation.swipeback.TouchHelper

/**
 * Swipe back for activities: a drag from the left edge slides the top activity away over a picture
 * of the one below and finishes it. init must be called once with the application, which tracks the
 * open activities; each activity passes its touch events to processTouchEvent.
 */
class SwipeBackHelper {

    companion object {
        private val activities = mutableListOf<Activity>()

        fun init(application: Application) {
            application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                    activities.add(activity)
                }

                override fun onActivityDestroyed(activity: Activity) {
                    activities.remove(activity)
                }

                override fun onActivityStarted(activity: Activity) {}
                override fun onActivityResumed(activity: Activity) {}
                override fun onActivityPaused(activity: Activity) {}
                override fun onActivityStopped(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            })
        }

        private fun content(activity: Activity?) = (activity?.window?.decorView as? ViewGroup)?.getChildAt(0)
    }

    private val touchHelper = TouchHelper(
        { content(activities.lastOrNull()) },
        { content(activities.getOrNull(activities.size - 2)) },
        {
            activities.lastOrNull()?.run {
                finish()
                overridePendingTransition(0, 0)
            }
        }
    )

    fun setFullScreen(fullScreen: Boolean) {
        TouchHelper.isFullScreen = fullScreen
    }

    /**
     * True while the event belongs to a swipe-back gesture, which then must not reach the screen.
     */
    fun processTouchEvent(ev: MotionEvent) = touchHelper.processTouchEventInternal(ev)
}

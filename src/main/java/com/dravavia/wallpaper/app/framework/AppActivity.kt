/*
 * Base activity that routes every touch through a full-screen swipe-back helper before normal
 * dispatch.
 */
package com.dravavia.wallpaper.app.framework

import android.annotation.SuppressLint
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import com.lanvalin.swipebackhelper.SwipeBackHelper
import com.dravavia.wallpaper.app.view.main2.MainActivity2

@SuppressLint("Registered")
open class AppActivity : AppCompatActivity() {

    private val helper = SwipeBackHelper().apply {
        setFullScreen(true)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // When the helper consumes the event, false is returned and the activity's own views never
        // see it.
        return if (!skipActivity() && helper.processTouchEvent(ev)) false else super.dispatchTouchEvent(ev)
    }

    // The main screen has no swipe-back gesture.
    private fun skipActivity() = this is MainActivity2

}

/*
 * Shows a text message as a popup near the top of an activity's content view and dismisses it two
 * seconds later. The constructor inflates and fills the layout; show() computes the vertical
 * offset and posts display and dismissal to the content view. For a LifecycleOwner context, an
 * observer dismisses the popup on destroy.
 */
package com.lanvalin.util

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

class Tip(context: Activity, msg: CharSequence) : PopupWindow() {

    private var view: View? = null
    /**
     * Assigned only when the content view's context is a LifecycleOwner; reading it otherwise
     * throws.
     */
    private lateinit var observer: LifecycleObserver

    init {
        // Exceptions during setup are caught and dropped, so the constructor never throws.
        try {
            contentView = View.inflate(context, R.layout.tip, null)
            view = ActivityCompat.requireViewById(context, android.R.id.content)
            animationStyle = R.style.TipAnim
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            contentView.findViewById<TextView>(R.id.tip_msg).text = msg
            (view?.context)?.let {
                // The observer is registered only for LifecycleOwner contexts, so it dismisses the
                // popup when that owner is destroyed; a dismissed popup lets it go.
                if (it is LifecycleOwner) {
                    observer = getObserver()
                    it.lifecycle.addObserver(observer)
                    setOnDismissListener { it.lifecycle.removeObserver(observer) }
                }
            }
        } catch (ignore: Exception) {
        }
    }

    fun show() {
        // Offset is 9.2% of screen height plus the status bar: 2000 px tall with a 72 px bar gives
        // 184 + 72 = 256; with no view it is 0.
        val y = view?.let {
            (it.context.resources.displayMetrics.heightPixels * 0.092).toInt() + getStatusBarHeight(it.context)
        }?: 0
        // Showing is posted to the content view's queue instead of running immediately.
        view?.post {
            showAtLocation(view, Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, y)
        }
        view?.postDelayed({ dismiss() }, 2 * 1000)
    }

    private fun getObserver() : LifecycleObserver{
        return object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun destroy() {
                if (isShowing) {
                    dismiss()
                }
                view?.let {
                    (it.context as LifecycleOwner).lifecycle.removeObserver(observer)
                }
            }
        }
    }
}

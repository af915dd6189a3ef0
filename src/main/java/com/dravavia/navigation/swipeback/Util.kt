/*
 * Screen and view helpers for the swipe-back code: displayWidth fills one shared DisplayMetrics in
 * place and reads its pixel width, and removeInParent detaches a view from its parent group.
 */
package com.dravavia.navigation.swipeback

import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

val metrics by lazy { DisplayMetrics() }

val Context.windowManager
    get() = getSystemService(Context.WINDOW_SERVICE) as WindowManager

val Context.displayWidth: Int
    get() {
        windowManager.defaultDisplay.getMetrics(metrics)
        return metrics.widthPixels
    }

fun View?.removeInParent() {
    (this?.parent as? ViewGroup)?.removeView(this)
}

/*
 * Helpers that turn dp into pixels, read system dimensions and text, and resize views; the View
 * and top-level forms all route to the Context versions.
 */
package com.lanvalin.util

import android.content.Context
import android.content.res.AssetManager
import android.view.View
import androidx.annotation.StringRes

/**
 * Adding 0.5 before toInt rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5, plus 0.5 is
 * 5.0, so the result is 5.
 */
fun Context.dp2px(dp: Int) = (dp * resources.displayMetrics.density + 0.5f).toInt()

fun View.dp2px(dp: Int) = context.dp2px(dp)

@JvmName("dp2pxOf")
fun dp2px(view: View, dp: Int) = view.dp2px(dp)

/**
 * The status bar's height in pixels, 0 where the system names none.
 */
fun getStatusBarHeight(context: Context): Int {
    val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
}

val Context.statusBarHeight @JvmName("statusBarHeightOf") get() = getStatusBarHeight(this)

fun View.setSize(width: Int, height: Int) {
    // Changes the view's existing params in place and then assigns them back through
    // setLayoutParams, which makes the view lay out again. The view must already have layout
    // params.
    layoutParams = layoutParams.also {
        it.width = width
        it.height = height
    }
}

fun Context.string(@StringRes id: Int): String = getString(id)

/**
 * The text of the asset file [name].
 */
fun getString(assets: AssetManager, name: String) = assets.open(name).bufferedReader().use { it.readText() }

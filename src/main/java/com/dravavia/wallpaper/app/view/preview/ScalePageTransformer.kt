/*
 * Shrinks ViewPager2 pages as they leave the center: at position 0.1 the scale is 0.9, and any
 * page 0.15 or more away stays at 0.85.
 */
package com.dravavia.wallpaper.app.view.preview

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

/**
 * 画廊的切换动画
 */
class ScalePageTransformer : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        if (position <= 1) { // [-Infinity,1]
            val scaleFactor = 0.85f.coerceAtLeast(1 - abs(position))
            page.scaleX = scaleFactor
            page.scaleY = scaleFactor
        }
    }
}

/*
 * Glide asks the factory that withSaturationFade installs for a transition once per loaded
 * resource. The factory returns a fresh SaturationFade unless the resource came from the memory
 * cache. Each SaturationFade runs its own animator on the drawable it is given, so loads share no
 * state.
 */
package com.dravavia.init.glide.transition.colormatrix

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.drawable.Drawable
import com.bumptech.glide.TransitionOptions
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.transition.NoTransition
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.request.transition.TransitionFactory

/**
 * Glide transition options whose transition shows the image at once in grey and brings its colour
 * up to full saturation. Images from the memory cache show without it.
 */
class ColorMatrixTransitionOptions<T> : TransitionOptions<ColorMatrixTransitionOptions<T>, T>() {

    companion object {
        private const val DURATION = 800L

        /**
         * The cast lets these options carry a Drawable factory, so T must be a Drawable type.
         */
        @Suppress("UNCHECKED_CAST")
        fun <T> withSaturationFade() =
            ColorMatrixTransitionOptions<T>().transition(SaturationFadeFactory() as TransitionFactory<in T>)
    }

    private class SaturationFadeFactory : TransitionFactory<Drawable> {
        override fun build(dataSource: DataSource, isFirstResource: Boolean): Transition<Drawable> =
            if (dataSource == DataSource.MEMORY_CACHE) NoTransition.get() else SaturationFade()
    }

    private class SaturationFade : Transition<Drawable> {
        override fun transition(current: Drawable, adapter: Transition.ViewAdapter): Boolean {
            // mutate keeps the colour filter on this drawable alone, not on others that share its
            // constant state.
            val drawable = current.mutate()
            val matrix = ColorMatrix()
            adapter.setDrawable(drawable)
            ValueAnimator.ofFloat(0f, 1f).apply {
                duration = DURATION
                addUpdateListener {
                    // Saturation 0 is grey and 1 is the untouched colour, so at value 0.5 the
                    // image is half saturated.
                    matrix.setSaturation(it.animatedValue as Float)
                    drawable.colorFilter = ColorMatrixColorFilter(matrix)
                }
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // At value 1 the matrix is the identity, so dropping the filter leaves the
                        // same colours.
                        drawable.colorFilter = null
                    }
                })
                start()
            }
            // True tells Glide the drawable was already set through the adapter.
            return true
        }
    }
}

/*
 * Glide request listener that stores, for one adapter position, the intrinsic height of the first
 * drawable loaded into a SparseIntArray it shares with the page. Page binding code then reads that
 * height back for the same position.
 */
package com.dravavia.wallpaper.app.view.main2.pages

import android.graphics.drawable.Drawable
import android.util.SparseIntArray

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class Listener(
    val position: Int,
    private val heightCache: SparseIntArray
) : RequestListener<Drawable> {

    override fun onResourceReady(
        resource: Drawable,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        // Only the first loaded height is remembered for each position
        if (heightCache.indexOfKey(position) < 0) {
            heightCache.put(position, resource.intrinsicHeight)
        }
        // Returning false lets Glide carry on and set the resource on the target itself.
        return false
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        // False leaves failure handling to Glide, and nothing is cached, so a later bind still
        // finds no entry for this position.
        return false
    }

}

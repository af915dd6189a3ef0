/*
 * Binds each wallpaper item by loading its showImage into the item image view, then tags that view
 * with a transition name, after the base PageFragment binding runs.
 */
package com.dravavia.wallpaper.app.view.main2.pages

import com.dravavia.init.adapter.ViewHolder
import com.dravavia.init.util.load
import com.dravavia.wallpaper.R
import com.dravavia.wallpaper.model.Wallpaper

class DefaultPage : PageFragment() {

    override fun onBindViewHolder(holder: ViewHolder, item: Wallpaper) {
        super.onBindViewHolder(holder, item)
        holder.load(
            R.id.itemImageView,
            item.showImage,
            transitionOptions = transitionOptions,
            needLoad = true
        )
        // The image URL is also the transition name, so a shared-element target has to use the
        // same string.
        holder.transitionName(R.id.itemImageView, item.showImage)
    }
}

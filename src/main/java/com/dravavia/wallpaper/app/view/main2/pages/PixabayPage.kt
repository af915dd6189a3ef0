/*
 * Binds a wallpaper item with a preview image, a circular avatar and a user name. The avatar and
 * the name grow in with an overshoot animation. The preview's height comes from heightCache, which
 * Listener fills once a load finishes, so later binds of a position reuse the loaded height
 * instead of the 235dp default.
 */
package com.dravavia.wallpaper.app.view.main2.pages

import android.view.animation.AnticipateOvershootInterpolator
import android.widget.ImageView

import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.lanvalin.util.dp2px
import com.dravavia.init.adapter.ViewHolder
import com.dravavia.init.util.load
import com.dravavia.wallpaper.R
import com.dravavia.wallpaper.model.Wallpaper

class PixabayPage : PageFragment() {

    /**
     * Circle-crop options shared by every avatar load.
     */
    val option: RequestOptions = RequestOptions.bitmapTransform(CircleCrop())

    override val itemLayoutId: Int get() {
        return R.layout.item_pixabay_layout
    }

    override fun onBindViewHolder(holder: ViewHolder, item: Wallpaper) {
        super.onBindViewHolder(holder, item)
        // layoutPosition keys the height cache, and the same key goes to Listener, so its write
        // lands where this read looks.
        val position = holder.layoutPosition
        // Example: before any load finishes for position 3, get returns dp2px(235); after one
        // finishes, it returns that drawable's intrinsic height.
        val height = heightCache.get(position, context!!.dp2px(235))
        holder.load(
            R.id.itemImageView,
            item.previewURL,
            listener = Listener(position, heightCache),
            transitionOptions = transitionOptions,
            sizeOrigin = width to height,
            needLoad = true
        )
        val target = holder.view<ImageView>(R.id.avatarImageView)
        // Clearing the recycled view first keeps the previous item's avatar from showing while the
        // new one loads.
        target.setImageDrawable(null)
        holder.load(R.id.avatarImageView, item.userImageURL, requestOptions = option)
        // The avatar starts hidden at zero scale so the animation below grows it from nothing.
        holder.alpha(R.id.avatarImageView, 0f)
        holder.scaleX(R.id.avatarImageView, 0f)
        holder.scaleY(R.id.avatarImageView, 0f)
        holder.animate(R.id.avatarImageView)
            .setInterpolator(AnticipateOvershootInterpolator())
            .alpha(100f)
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(400)
            .start()
        holder.text(R.id.userNameTextView, "")
        holder.text(R.id.userNameTextView, item.userString)
        holder.alpha(R.id.userNameTextView, 0f)
        holder.scaleX(R.id.userNameTextView, 0f)
        holder.scaleY(R.id.userNameTextView, 0f)
        holder.animate(R.id.userNameTextView)
            .setInterpolator(AnticipateOvershootInterpolator())
            .alpha(100f)
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(400)
            .start()
        // The transition name uses showImage, not the loaded previewURL, which matches the naming
        // in DefaultPage.
        holder.transitionName(R.id.itemImageView, item.showImage)
    }
}

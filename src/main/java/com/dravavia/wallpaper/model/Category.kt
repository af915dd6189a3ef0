package com.dravavia.wallpaper.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * A category of a channel. [key] names it among all channels' categories (what the ignore list
 * keeps); [size] is the number of wallpapers the API gives for it.
 */
@Parcelize
data class Category(
    @SerializedName("id")
    val id: String = "",
    var key: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("cover")
    val cover: String = "",
    var channel: Int = -1,
    @SerializedName("count")
    val size: Int = 0
) : Parcelable

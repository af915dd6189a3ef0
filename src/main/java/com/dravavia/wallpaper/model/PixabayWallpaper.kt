package com.dravavia.wallpaper.model

import com.google.gson.annotations.SerializedName

/**
 * One entry of a Pixabay search's "hits"; [tags] is a comma separated list.
 */
data class PixabayWallpaper(
    @SerializedName("id")
    val id: Long = 0,
    @SerializedName("pageURL")
    val pageURL: String = "",
    @SerializedName("tags")
    val tags: String = "",
    @SerializedName("previewURL")
    val previewURL: String = "",
    @SerializedName("webformatURL")
    val webformatURL: String = "",
    @SerializedName("largeImageURL")
    val largeImageURL: String = "",
    @SerializedName("imageWidth")
    val imageWidth: Int = 0,
    @SerializedName("imageHeight")
    val imageHeight: Int = 0,
    @SerializedName("user")
    val user: String = "",
    @SerializedName("userImageURL")
    val userImageURL: String = ""
)

/*
 * Wallpaper model that Gson fills from JSON and that @Parcelize makes Parcelable so it can travel
 * between Android components. The showImage getter always returns previewURL.
 */
package com.dravavia.wallpaper.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Wallpaper(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("preview")
    val previewURL: String = "",
    @SerializedName("tag")
    val tags: List<String> = emptyList(),
    @SerializedName("thumb")
    val middleImageURL: String = "",
    @SerializedName("wp")
    val largeImageURL: String = "",
    val userString: String = "",
    val userImageURL: String = "",
    val pageURL: String = "",
    val imageHeight: Int = 0,
    val imageWidth: Int = 0,
    var channel: Int = -1,
    var category: String = ""
) : Parcelable {

    /**
     * Image URL to display; currently the preview image.
     */
    val showImage: String
        get() = previewURL

}

package com.dravavia.wallpaper.model.enity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Keyed by url, so each image URL is stored only once.
 */
@Entity
data class Favorite(
        val id: String = "",
        @PrimaryKey
        val url: String = "",
        val previewURL: String = "",
        val middleImageURL: String = "",
        val largeImageURL: String = "",
        var channel: Int = -1,
        var category: String = ""
) {
    fun getShowImage() = previewURL
}

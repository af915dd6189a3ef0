/*
 * Room entity for a saved image, keyed by url so there is one row per url; showImage returns
 * previewURL.
 */
package com.dravavia.wallpaper.model.enity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Favorite(
        var id: String = "",
        @PrimaryKey
        var url: String = "",
        var previewURL: String = "",
        var middleImageURL: String = "",
        var largeImageURL: String = "",
        var channel: Int = -1,
        var category: String = ""
) {
    val showImage get() = previewURL
}

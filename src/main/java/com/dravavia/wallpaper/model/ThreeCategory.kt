/*
 * Plain Gson model pairing a category id with its name.
 */
package com.dravavia.wallpaper.model

import com.google.gson.annotations.SerializedName

data class ThreeCategory(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("name")
    val name: String = ""
)

/*
 * Holds one wallpaper record that Gson reads from JSON. Each field is bound to its short JSON key
 * by @SerializedName, and every value, counts included, is kept as a String.
 */
package com.dravavia.wallpaper.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and keys missing from
 * the JSON leave their fields as empty strings.
 */
data class ThreeWallpaper(
    @SerializedName("c_t")
    val cT: String = "",
    @SerializedName("cid")
    val cid: String = "",
    @SerializedName("dl_cnt")
    val dlCnt: String = "",
    @SerializedName("fav_total")
    val favTotal: String = "",
    @SerializedName("imgcut")
    val imgcut: String = "",
    @SerializedName("pid")
    val pid: String = "",
    @SerializedName("tempdata")
    val tempdata: String = "",
    @SerializedName("url")
    val url: String = ""
)

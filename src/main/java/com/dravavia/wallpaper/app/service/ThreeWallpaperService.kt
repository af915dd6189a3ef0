/*
 * Retrofit interface whose methods return LiveData, so the client needs a call adapter that
 * produces LiveData. category defaults to a fixed endpoint URL.
 */
package com.dravavia.wallpaper.app.service

import androidx.lifecycle.LiveData

import com.dravavia.wallpaper.model.ThreeCategory
import com.dravavia.wallpaper.model.ThreeWallpaper

import retrofit2.http.GET
import retrofit2.http.Url

interface ThreeWallpaperService {


    @GET
    fun category(@Url url: String = "http://wallpaper.apc.360.cn/index.php?c=WallPaperAndroid&a=getAllCategories"): LiveData<List<ThreeCategory>>


    @GET
    fun wallpaper(@Url url: String = ""): LiveData<List<ThreeWallpaper>>
}

/*
 * Retrofit declarations for the wallpaper API, with two parallel category and listing pairs under
 * the v1/wallpaper and v1/vertical paths. Returning LiveData needs a LiveData call adapter
 * registered on the Retrofit instance.
 */
package com.dravavia.wallpaper.app.service

import androidx.lifecycle.LiveData
import com.dravavia.wallpaper.model.Category
import com.dravavia.wallpaper.model.Wallpaper
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface LoveWallpaperService {

    @GET("v1/wallpaper/category")
    fun category(): LiveData<List<Category>>

    /**
     * A null skip leaves the query parameter out of the request.
     */
    @GET("v1/wallpaper/category/{category}/wallpaper")
    fun wallpaper(
            @Path("category") category: String,
            @Query("skip") skip: Int? = null
    ): LiveData<List<Wallpaper>>

    @GET("v1/vertical/category")
    fun verticalCategory(): LiveData<List<Category>>

    @GET("v1/vertical/category/{category}/vertical")
    fun verticalWallpaper(
            @Path("category") category: String,
            @Query("skip") skip: Int? = null
    ): LiveData<List<Wallpaper>>

}

/*
 * Every call goes to one FavoriteRepository made for each model instance. Likes are looked up and
 * removed by url but added as a whole Favorite.
 */
package com.dravavia.wallpaper.app.viewmodel

import android.app.Application
import com.dravavia.init.util.CoroutineViewModel
import com.dravavia.wallpaper.app.repository.FavoriteRepository
import com.dravavia.wallpaper.model.enity.Favorite

class FavoriteModel(application: Application) : CoroutineViewModel(application) {

    /**
     * allFavorite reads this field when it is initialized, so this declaration must stay above it.
     */
    private val repository = FavoriteRepository()

    /**
     * The liked wallpapers, newest first.
     */
    val allFavorite = repository.getAllFavorite()

    fun isLiked(url: String) = repository.isLiked(url)

    fun like(favorite: Favorite) = repository.like(favorite)

    fun unlike(url: String) = repository.unlike(url)
}

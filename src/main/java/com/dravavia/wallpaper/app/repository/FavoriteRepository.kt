/*
 * Reads and writes liked wallpapers through the favorite DAO: lookups return LiveData, while like
 * and unlike hand their writes to executeAsync.
 */
package com.dravavia.wallpaper.app.repository

import androidx.lifecycle.LiveData
import com.dravavia.init.livedata.map
import com.dravavia.init.util.executeAsync
import com.dravavia.init.util.getCache
import com.dravavia.wallpaper.app.framework.appDatabase
import com.dravavia.wallpaper.model.enity.Favorite

class FavoriteRepository {

    private val favoriteService = appDatabase.favoriteService()

    private val cache = HashMap<String, Any>()

    /**
     * Emits true when at least one Favorite row matches the url. The LiveData is obtained through
     * getCache with the url as its key.
     */
    fun isLiked(url: String): LiveData<Boolean> {
        return getCache(cache, url) {
            favoriteService.findFavorite(url).map { it.isNotEmpty() }
        }
    }

    /**
     * Reversed, so the list comes out in the opposite order to the one the DAO returns.
     */
    fun getAllFavorite(): LiveData<List<Favorite>> {
        return favoriteService.getAllFavorite().map { it.reversed() }
    }

    fun like(favorite: Favorite) {
        executeAsync {
            favoriteService.insert(favorite)
        }
    }

    fun unlike(url: String) {
        executeAsync {
            favoriteService.delete(url)
        }
    }
}

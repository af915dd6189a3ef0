/*
 * Room DAO for Favorite rows that adds url-based lookup and deletion to the inherited writes.
 */
package com.dravavia.wallpaper.app.room.service

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import com.dravavia.wallpaper.model.enity.Favorite

@Dao
interface FavoriteService : BaseDao<Favorite> {

    @Query(value = "SELECT * FROM Favorite WHERE url=" + ":url ")
    fun findFavorite(url: String): LiveData<List<Favorite>>

    /**
     * Returns the count of deleted rows, which is 0 when no row matches url.
     */
    @Query(value = "DELETE FROM Favorite WHERE url=" + ":url ")
    fun delete(url: String): Int

    @Query(value = "SELECT * FROM Favorite ")
    fun getAllFavorite(): LiveData<List<Favorite>>

}

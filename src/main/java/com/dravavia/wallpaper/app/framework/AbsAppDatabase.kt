/*
 * Room database declaration for download tasks and favorites, with a companion that keeps the
 * Application handed over at startup so the lazily built database can be opened later without a
 * context argument.
 */
package com.dravavia.wallpaper.app.framework

import android.app.Application
import androidx.room.Database
import androidx.room.RoomDatabase
import com.dravavia.wallpaper.app.room.service.DownloadTaskService
import com.dravavia.wallpaper.app.room.service.FavoriteService
import com.dravavia.wallpaper.model.enity.DownloadTask
import com.dravavia.wallpaper.model.enity.Favorite

@Database(
    entities = [
        DownloadTask::class,
        Favorite::class
    ],
    exportSchema = true,
    version = 2
)
abstract class AbsAppDatabase : RoomDatabase() {

    companion object {
        /**
         * Null until init runs; appDatabase dereferences it with !!, so first use before init
         * throws.
         */
        internal var application: Application? = null

        fun init(application: Application) {
            this.application = application
        }
    }

    abstract fun downloadTaskService(): DownloadTaskService

    abstract fun favoriteService(): FavoriteService

}

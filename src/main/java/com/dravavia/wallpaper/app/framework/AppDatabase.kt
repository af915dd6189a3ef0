/*
 * Opens wallpaper.db on first access, upgrading version 1 to 2; AbsAppDatabase.init must have run
 * before.
 */
package com.dravavia.wallpaper.app.framework

import androidx.room.Room

val appDatabase by lazy {
    Room.databaseBuilder(
        AbsAppDatabase.application!!,
        AbsAppDatabase::class.java,
        "wallpaper.db"
    ).addMigrations(Migration_1_2()).build()
}

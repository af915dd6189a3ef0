/*
 * Room migration from schema version 1 to 2 that adds the Favorite table.
 */
package com.dravavia.wallpaper.app.framework

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration_1_2 : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // The primary key is url, not id, so one url can be stored only once; IF NOT EXISTS lets
        // the statement pass if the table already exists.
        database.execSQL("CREATE TABLE IF NOT EXISTS " +
                "`Favorite` (`id` TEXT NOT NULL," +
                "`url` TEXT NOT NULL, " +
                "`previewURL` TEXT NOT NULL, " +
                "`middleImageURL` TEXT NOT NULL, " +
                "`largeImageURL` TEXT NOT NULL, " +
                "`channel` INTEGER NOT NULL, " +
                "`category` TEXT NOT NULL, " +
                "PRIMARY KEY(`url`))")
    }
}

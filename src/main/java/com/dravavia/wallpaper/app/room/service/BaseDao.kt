/*
 * Generic Room write operations shared by entity DAOs: inserts replace any row with a conflicting
 * key and return row ids, while updates and deletes return affected-row counts.
 */
package com.dravavia.wallpaper.app.room.service

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

interface BaseDao<in T> {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg entity: T): List<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: T): Long

    @Update
    fun updateAll(vararg entities: T): Int

    @Update
    fun update(entity: T): Int

    @Delete
    fun deleteAll(vararg entities: T): Int

    @Delete
    fun delete(entity: T): Int
}

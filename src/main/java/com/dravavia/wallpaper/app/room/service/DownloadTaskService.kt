/*
 * Room DAO for DownloadTask rows that adds state-filtered queries to the inherited writes; each
 * list query returns LiveData that re-emits when the table changes, newest createTime first.
 */
package com.dravavia.wallpaper.app.room.service

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import com.dravavia.wallpaper.model.enity.DownloadTask

@Dao
interface DownloadTaskService : BaseDao<DownloadTask> {

    /**
     * Any taskState other than 1 counts here, so rows with state 0 also appear in getPausedTasks.
     */
    @Query(value = "SELECT *" +
            " FROM DownloadTask" +
            " WHERE taskState != 1" +
            " ORDER BY createTime DESC")
    fun getUnFinishedTasks(): LiveData<List<DownloadTask>>

    @Query(value = "SELECT *" +
            " FROM DownloadTask" +
            " WHERE taskState = 1" +
            " ORDER BY createTime DESC")
    fun getFinishedTasks(): LiveData<List<DownloadTask>>

    @Query(value = "SELECT *" +
            " FROM DownloadTask" +
            " WHERE taskState = 0" +
            " ORDER BY createTime DESC")
    fun getPausedTasks(): LiveData<List<DownloadTask>>

    /**
     * Clears the whole table and returns the number of rows removed.
     */
    @Query(value = "DELETE FROM DownloadTask")
    fun deleteAll(): Int

    @Query(value = "SELECT taskId" +
            " FROM DownloadTask" +
            " WHERE task=" + ":url")
    /**
     * Returns null when no row's task column equals url.
     */
    fun getTaskIdByUrl(url: String): Long?
}

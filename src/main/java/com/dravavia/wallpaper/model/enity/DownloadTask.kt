/*
 * Stores one download as a Room row, with task and taskId each kept unique by an index; bytesRead
 * is ignored by Room, so it lives only in memory. The getters work out the file name, percent done
 * and state from filePath, bytesRead, contentLength and taskState.
 */
package com.dravavia.wallpaper.model.enity

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import com.dravavia.init.util.toFormatString
import java.io.File
import java.util.Date

/**
 * Download Item
 */

@Entity(indices = [(Index(value = ["task"], unique = true)), (Index(value = ["taskId"], unique = true))])
data class DownloadTask(
        var task: String = "",
        @Ignore var bytesRead: Long = 0,
        var contentLength: Long = -1,
        var filePath: String = "",
        @PrimaryKey(autoGenerate = true)
        var taskId: Long? = null,
        var taskState: Int = CONTINUE,
        var createTime: String = Date().toFormatString()
) {

    val fileName: String
        get() = File(filePath).name

    val path: String
        get() = File(filePath).path

    // Multiplies before dividing so integer math keeps precision: 50 of 200 bytes gives 5000 / 200
    // = 25.
    val progress: Int
        get() = (bytesRead * 100 / contentLength).toInt()

    fun isPause() = taskState == PAUSED

    // Any state but PAUSED counts here, FINISHED included.
    fun isDownloading() = taskState != PAUSED

    val isDone get() = bytesRead == contentLength || taskState == FINISHED

    // A contentLength of -1, the default, means the length is not yet known.
    fun isStart() = contentLength != -1L

    companion object {
        @Ignore
        const val FINISHED = 1

        @Ignore
        const val PAUSED = 0

        @Ignore
        const val CONTINUE = 2
    }
}

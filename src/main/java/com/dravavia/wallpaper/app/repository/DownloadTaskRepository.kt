/*
 * Gathers download tasks from the running download service and from the stored paused and finished
 * rows into one LiveData list, newest first. It also passes pause, resume, start and in-progress
 * checks through to that service. The merged source is attached on the first tasks() call, and
 * every later call returns the same MediatorLiveData.
 */
package com.dravavia.wallpaper.app.repository

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.dravavia.init.livedata.map
import com.dravavia.init.livedata.mergeList
import com.dravavia.init.util.executeAsync
import com.dravavia.init.util.toDate
import com.dravavia.wallpaper.app.framework.appDatabase
import com.dravavia.wallpaper.app.service.download.DownloadListener
import com.dravavia.wallpaper.app.service.download.DownloadService2
import com.dravavia.wallpaper.app.service.download.IDownload
import com.dravavia.wallpaper.model.enity.DownloadTask
import java.util.Date

object DownloadTaskRepository {
    /**
     * Set by the first tasks() call so that later calls do not add a second source to the
     * mediator.
     */
    private var isAdd = false
    private var downloadService: IDownload = DownloadService2.op
    private var downloadTaskService = appDatabase.downloadTaskService()

    private val tasks = MediatorLiveData<List<MutableLiveData<DownloadTask>>>()

    fun tasks(): MediatorLiveData<List<MutableLiveData<DownloadTask>>> {
        if (!isAdd) {
            isAdd = true
            // Each stored row is wrapped in its own MutableLiveData so that it has the same
            // element type as the service's running tasks and the three lists can be merged.
            val pausedTask = downloadTaskService
                .getPausedTasks().map { list ->
                    list.map { task ->
                        MutableLiveData(task)
                    }
                }
            val finishedTask = downloadTaskService.getFinishedTasks().map { list ->
                list.map { task ->
                    MutableLiveData(task)
                }
            }
            val currentTask = downloadService.tasks()
            val target = mergeList(listOf(currentTask, pausedTask, finishedTask))
            tasks.addSource(target) {
                // The merged list is re-sorted each time it emits. A task whose value or
                // createTime is null sorts as if it were created now; for example, times 10:00,
                // null and 09:00 come out as null, 10:00, 09:00.
                tasks.value = it.sortedByDescending { taskLiveData ->
                    taskLiveData.value?.createTime?.toDate() ?: Date()
                }
            }
        }
        return tasks
    }

    fun isDownloading(url: String): Boolean = downloadService.isDownloading(url)

    fun pauseTask(url: String) = downloadService.pause(url)

    fun continueTask(task: DownloadTask) = downloadService.continueTask(task)

    fun download(url: String, savePath: String?, fileName: String?,
                 useServerFilename: Boolean, listener: DownloadListener?) {
        downloadService.download(url, savePath, fileName, useServerFilename, listener)
    }

    /**
     * The delete is handed to executeAsync rather than run on the caller's thread.
     */
    fun deleteAll() {
        executeAsync {
            downloadTaskService.deleteAll()
        }
    }
}

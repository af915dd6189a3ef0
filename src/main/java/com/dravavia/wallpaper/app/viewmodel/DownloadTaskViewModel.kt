/*
 * Every call goes straight to the DownloadTaskRepository object, and this model keeps no state of
 * its own. Its tasks are therefore the same ones DownloadActionModel starts through that
 * repository.
 */
package com.dravavia.wallpaper.app.viewmodel

import android.app.Application
import com.dravavia.init.util.CoroutineViewModel
import com.dravavia.wallpaper.app.repository.DownloadTaskRepository
import com.dravavia.wallpaper.model.enity.DownloadTask

class DownloadTaskViewModel(application: Application) : CoroutineViewModel(application) {

    fun tasks() = DownloadTaskRepository.tasks()

    fun isDownloading(url: String) = DownloadTaskRepository.isDownloading(url)

    fun pauseTask(url: String) = DownloadTaskRepository.pauseTask(url)

    /**
     * Pausing needs only the url, but continuing needs the whole DownloadTask, such as one from
     * tasks().
     */
    fun continueTask(task: DownloadTask) = DownloadTaskRepository.continueTask(task)

    fun deleteAll() = DownloadTaskRepository.deleteAll()
}

/*
 * Download contract: start by url, resume a stored DownloadTask, and pause or query by url.
 * tasks() puts each task in its own LiveData inside a LiveData list, so one task can update on its
 * own.
 */
package com.dravavia.wallpaper.app.service.download

import androidx.lifecycle.MutableLiveData
import com.dravavia.wallpaper.model.enity.DownloadTask

interface IDownload {
    fun download(
        url: String,
        savePath: String? = null,
        fileName: String? = null,
        useServerFilename: Boolean = true,
        listener: DownloadListener? = null
    )

    fun continueTask(task: DownloadTask,  listener: DownloadListener? = null)

    fun pause(url: String)

    fun isDownloading(url: String): Boolean

    fun tasks(): MutableLiveData<List<MutableLiveData<DownloadTask>>>
}

package com.dravavia.wallpaper.app.viewmodel

import android.app.Application
import com.dravavia.init.util.CoroutineViewModel
import com.dravavia.wallpaper.app.framework.AppSetting
import com.dravavia.wallpaper.app.repository.DownloadTaskRepository
import com.dravavia.wallpaper.app.service.download.DownloadListener

/**
 * Saves wallpapers into the folder set with setPath, else into AppSetting.savePath when one is
 * set, else where the downloader falls back to. A path ends with a separator.
 */
class DownloadActionModel(application: Application) : CoroutineViewModel(application) {

    private var path: String? = null

    fun setPath(path: String) {
        this.path = path
    }

    fun save(url: String, fileName: String, listener: DownloadListener? = null) =
        DownloadTaskRepository.download(url, path ?: AppSetting.savePath.ifEmpty { null }, fileName, false, listener)
}

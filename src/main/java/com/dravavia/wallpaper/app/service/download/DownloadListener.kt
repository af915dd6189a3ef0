/*
 * Download event callbacks; the empty defaults let implementers override only the ones they need.
 */
package com.dravavia.wallpaper.app.service.download

interface DownloadListener {
    fun onStart(filePath: String) {}
    fun onProgress(bytesRead: Long, contentLength: Long) {}
    fun onFinish(filePath: String) {}
    fun onError(throwable: Throwable) {}
}

/*
 * An Android bound service that downloads files into local paths, resumes partial files with HTTP
 * Range requests and publishes progress through LiveData. Clients bind to get an InnerBinder,
 * whose download runs the transfer on a background job via executeAsync and reports through an
 * inner listener. That listener posts fresh DownloadTask values into a per-URL map of
 * MutableLiveData, and TaskLiveData republishes the list of entries whenever an entry is added or
 * removed. A URL's presence in the map marks it as running, so removing it is how pause stops the
 * copy loop. Records go to the database on start, at 20, 40 and 60 percent, on pause and on
 * finish, and the shared references are nulled once the map is empty.
 */
package com.dravavia.wallpaper.app.service.download

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

import androidx.lifecycle.MutableLiveData

import com.dravavia.init.util.executeAsync
import com.dravavia.wallpaper.app.framework.AppNetwork
import com.dravavia.wallpaper.app.framework.appDatabase
import com.dravavia.wallpaper.app.room.service.DownloadTaskService
import com.dravavia.wallpaper.app.service.FileService
import com.dravavia.wallpaper.model.enity.DownloadTask

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

class DownloadService : Service() {
    private var taskLiveData: TaskLiveData? = null
    private var fileService: FileService? = null
    /**
     * Keyed by URL; a key's presence is what isDownloading and isContinue test, so an entry lives
     * from onStart until pause or finish removes it.
     */
    private var tasks: ConcurrentHashMap<String, MutableLiveData<DownloadTask>>? = null
    /**
     * URLs whose background job has been requested but not yet ended; this blocks duplicate
     * requests in the window before onStart creates the map entry, and is cleared in the job's
     * finally block.
     */
    private val starting = ConcurrentHashMap.newKeySet<String>()
    private var downloadTaskService: DownloadTaskService? = null
    // the application is only attached after construction
    private val cacheDir by lazy { application.cacheDir.canonicalPath + "/" }

    override fun onCreate() {
        super.onCreate()
        // The elvis keeps any existing instance, so only fields that are null get created.
        tasks = tasks ?: ConcurrentHashMap()
        taskLiveData = taskLiveData ?: TaskLiveData()
        fileService = fileService ?: AppNetwork.client.create(FileService::class.java)
        downloadTaskService = downloadTaskService ?: appDatabase.downloadTaskService()
    }

    override fun onDestroy() {
        super.onDestroy()
        releaseIfNoTasks()
    }

    override fun onBind(intent: Intent): IBinder {
        return InnerBinder()
    }

    /**
     * Only an empty map releases the references; a null map leaves them as they are.
     */
    private fun releaseIfNoTasks() {
        if (tasks?.size == 0) {
            tasks = null
            taskLiveData = null
            fileService = null
            downloadTaskService = null
        }
    }

    /**
     * The first call for a URL creates its entry and refreshes the list so observers see the new
     * task; later calls only post a new DownloadTask into the existing entry.
     */
    fun update(url: String, bytesRead: Long, contentLength: Long, filePath: String) {
        tasks?.let { tasks ->
            val current = tasks[url]
            if (current == null) {
                val task = DownloadTask(url, bytesRead, contentLength, filePath)
                tasks[url] = MutableLiveData(task)
                refresh()
            } else {
                current.postValue(DownloadTask(url, bytesRead, contentLength, filePath))
            }
        }
    }

    private fun refresh() {
        // Posted, as downloads start and end on their own threads.
        taskLiveData?.postValue(tasks?.values?.toList())
    }

    /**
     * The URL must be present, otherwise the !! throws; after removal the list is refreshed, and
     * an empty map releases the shared references.
     */
    fun remove(task: String): MutableLiveData<DownloadTask> {
        val data = tasks?.remove(task)!!
        refresh()
        if ((tasks?.size ?: 0) == 0) {
            releaseIfNoTasks()
        }
        return data
    }

    inner class TaskLiveData : MutableLiveData<List<MutableLiveData<DownloadTask>>>() {
        /**
         * Refreshing on activation gives a newly active observer the current list straight away.
         */
        override fun onActive() {
            super.onActive()
            refresh()
        }
    }

    inner class InnerBinder : Binder(), IDownload {
        override fun tasks(): MutableLiveData<List<MutableLiveData<DownloadTask>>> {
            return taskLiveData!!
        }

        override fun pause(url: String) {
            // Removing the entry makes isContinue false, which stops the copy loop.
            val task = remove(url).value!!
            // The state is set on the entry's latest value, and that object is then saved on a
            // background job.
            task.taskState = DownloadTask.PAUSED
            executeAsync {
                downloadTaskService?.insert(task)
            }
        }

        override fun continueTask(task: DownloadTask, listener: DownloadListener?) {
            val file = File(task.filePath)
            // Resumes into the same folder and file name, without the server name, so bytes are
            // appended to the existing file; download joins folder and name directly.
            download(task.task, file.parentFile.canonicalPath + File.separator, file.name, false, listener)
        }

        override fun isDownloading(url: String): Boolean {
            return tasks?.containsKey(url) ?: false
        }

        /**
         * The listener below wraps the caller's listener, adding map updates and database writes
         * before or after forwarding each event.
         */
        override fun download(url: String, savePath: String?, fileName: String?, useServerFilename: Boolean, listener: DownloadListener?) {
            // A URL already being downloaded, or still starting below, is ignored.
            if (tasks?.get(url) != null || !starting.add(url)) {
                return
            }

            val myListener = object : DownloadListener {
                private lateinit var filePath: String

                override fun onStart(filePath: String) {
                    this.filePath = filePath
                    // A content length of -1 marks the size as not yet known until the first
                    // progress call.
                    update(url, 0L, -1L, filePath)
                    executeAsync {
                        try {
                            tasks!![url]!!.value!!.let { task ->
                                downloadTaskService?.insert(task)
                            }
                        } catch (t: Exception) {
                            // failures are ignored
                        }
                    }
                    listener?.onStart(filePath)
                }

                override fun onProgress(bytesRead: Long, contentLength: Long) {
                    // Only a running entry is updated, so a paused download is not put back.
                    tasks?.get(url)?.postValue(DownloadTask(url, bytesRead, contentLength, filePath))
                    // For example, 20,480 of 102,400 bytes gives 20; with no known length the
                    // result is -1, which never matches.
                    val percent = if (contentLength > 0) (bytesRead * 100 / contentLength).toInt() else -1
                    // Only exact values trigger a save, so a percentage spanning several 1024-byte
                    // chunks saves several times and none is saved between these marks.
                    if (percent == 20 || percent == 40 || percent == 60) {
                        executeAsync {
                            try {
                                downloadTaskService!!.update(tasks!![url]!!.value!!)
                            } catch (t: Exception) {
                                // failures are ignored
                            }
                        }
                    }
                    listener?.onProgress(bytesRead, contentLength)
                }

                override fun onFinish(filePath: String) {
                    listener?.onFinish(filePath)
                    executeAsync {
                        try {
                            tasks!![url]!!.value!!.let {
                                // Progress reaches the LiveData through postValue, so its value
                                // may still be an earlier one; the finished file gives the real
                                // length.
                                it.contentLength = File(filePath).length()
                                // A stored id for this URL decides below whether the record is
                                // updated or inserted.
                                it.taskId = downloadTaskService!!.getTaskIdByUrl(it.task)
                                it.taskState = DownloadTask.FINISHED
                                if (it.createTime.isEmpty()) {
                                    val instance = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                                    it.createTime = instance.format(Date())
                                }
                                if (it.taskId != null) {
                                    downloadTaskService!!.update(it)
                                } else {
                                    it.taskId = downloadTaskService!!.insert(it)
                                }
                            }
                        } finally {
                            // The entry is removed even when the database write throws, which
                            // marks the download as ended.
                            remove(url)
                        }
                    }
                }

                override fun onError(throwable: Throwable) {
                    listener?.onError(throwable)
                }

                // Checked after each chunk, so a pause takes effect within one buffer read.
                fun isContinue(): Boolean {
                    return tasks?.containsKey(url) ?: false
                }
            }

            executeAsync {
                try {
                    // With no file name, the text after the last slash of the URL is used, e.g. a
                    // URL ending in /img/b.jpg gives b.jpg; cacheDir already ends with a slash.
                    val name = fileName ?: url.substring(url.lastIndexOf('/') + 1)
                    val dir = savePath ?: cacheDir
                    var filePath = "$dir$name"

                    // This first request serves only to read headers and the body length; its body
                    // is closed without reading.
                    val response = fileService!!.downloadFile(url).execute()
                    if (useServerFilename) {
                        val headerValue = response.headers().get("Content-Disposition")
                        val index = headerValue?.indexOf("filename") ?: -1
                        if (index >= 0) {
                            // Skipping 10 characters passes filename, the equals sign and the
                            // opening quote, so filename="x.png" yields x.png after quotes are
                            // stripped, and the saved name becomes x.png.jpg.
                            val serverFileName = headerValue!!.substring(index + 10)
                            filePath = "$dir${File(serverFileName.replace("\"", "")).name}.jpg"
                        }
                    }
                    val file = File(filePath)
                    // The length of an existing file is the offset that the Range request resumes
                    // from.
                    val fileLength = if (file.exists()) {
                        file.length()
                    } else {
                        file.parentFile.mkdirs()
                        file.createNewFile()
                        0L
                    }
                    val length = response.body()?.contentLength() ?: 0L
                    response.body()?.close()

                    // Nothing is fetched when the file on disk is already at least as long as the
                    // body; a length of 0 or -1 is unknown. In that case onStart and onFinish are
                    // never called.
                    if (length <= 0L || length > fileLength) {
                        var bytesWritten = fileLength
                        myListener.onStart(filePath)
                        // resume from the bytes already on disk; a server that ignores Range
                        // answers 200 with the whole file, which then replaces the file
                        val ranged = fileService!!.downloadFile(url, "bytes=$bytesWritten-").execute()
                        // Only 206 Partial Content means the server honoured the range; any other
                        // code restarts the count at zero and the stream below overwrites rather
                        // than appends.
                        val resumed = ranged.code() == 206
                        if (!resumed) bytesWritten = 0L
                        ranged
                                .body()!!
                                .byteStream()
                                .use { inputStream ->
                                    FileOutputStream(file, resumed).use { outputStream ->
                                        val buffer = ByteArray(1024)
                                        do {
                                            val read = inputStream.read(buffer)
                                            if (read > 0) {
                                                outputStream.write(buffer, 0, read)
                                                bytesWritten += read.toLong()
                                                // The reported total is the length from the first
                                                // request, not from the ranged response.
                                                myListener.onProgress(bytesWritten, length)
                                            }
                                        } while (read > 0 && myListener.isContinue())
                                    }
                                    // A paused download stops early and is not finished.
                                    if (myListener.isContinue()) myListener.onFinish(filePath)
                                }
                    }

                } catch (t: Throwable) {
                    // Any failure, including a thrown Error, is forwarded to the caller's listener
                    // only.
                    myListener.onError(t)
                } finally {
                    // Clearing the marker on every path lets a later request for the same URL
                    // start again.
                    starting.remove(url)
                }
            }
        }
    }
}

/*
 * Downloads files over HTTP to disk, resuming from the bytes already saved, and shows each running
 * download as LiveData while recording tasks in a database. download wraps the caller's listener.
 * On a background thread it then asks the server for the length, compares it with the file on disk
 * and streams the missing bytes with a Range request. The tasks map is the shared state: onStart
 * adds a URL through update, while onFinish and pause take it out through remove, and the copy
 * loop stops once its URL leaves the map. Every change to the map is posted as a snapshot list
 * through taskLiveData.
 */
package com.dravavia.wallpaper.app.service.download

import androidx.lifecycle.MutableLiveData
import com.dravavia.init.util.executeAsync
import com.dravavia.init.util.toFormatString
import com.dravavia.wallpaper.app.framework.AppNetwork
import com.dravavia.wallpaper.app.framework.appDatabase
import com.dravavia.wallpaper.app.service.FileService
import com.dravavia.wallpaper.model.enity.DownloadTask
import java.io.File
import java.io.FileOutputStream
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

object DownloadService2 {

  /**
   * One instance is created lazily and handed out through op; all its state lives in the enclosing
   * object.
   */
  class IDownloadImpl : IDownload {
    override fun tasks(): MutableLiveData<List<MutableLiveData<DownloadTask>>> {
      return taskLiveData
    }

    override fun pause(url: String) {
      // Taking the entry out of tasks makes isContinue false, so the copy loop stops after its
      // current chunk; the task is then saved as PAUSED.
      val task = remove(url).value!!
      task.taskState = DownloadTask.PAUSED
      executeAsync {
        downloadTaskService.insert(task)
      }
    }

    override fun continueTask(task: DownloadTask, listener: DownloadListener?) {
      val tag = task.task
      // Splits the stored path into a directory with a trailing separator and a name, so download
      // finds the partial file and resumes from its length.
      val file = File(task.filePath)
      download(tag, file.parentFile.canonicalPath + File.separator, file.name,
          false, listener)
    }

    override fun isDownloading(url: String): Boolean {
      // True only between onStart and finish or pause; a download still checking its length is in
      // starting, not here.
      return tasks.containsKey(url)
    }

    override fun download(
        url: String,
        savePath: String?,
        fileName: String?,
        useServerFilename: Boolean,
        listener: DownloadListener?
    ) {
      // starting holds the URL from here until the download below ends, so a second call before
      // onStart adds the entry is ignored too.
      if (tasks[url] != null || !starting.add(url)) {
        return
      }
      val myListener = object : DownloadListener {
        // Set in onStart, which download calls before any onProgress reads it.
        private lateinit var filePath: String

        override fun onStart(filePath: String) {
          this.filePath = filePath
          // Creates the entry with 0 bytes and length -1, so isContinue is already true when the
          // copy loop begins.
          update(url, 0, -1, filePath)
          executeAsync {
            try {
              with(tasks[url]!!.value!!){
                // A row is added only if none exists for the URL, so a resumed download keeps its
                // earlier row.
                if (downloadTaskService.getTaskIdByUrl(task) == null) {
                  taskId = downloadTaskService.insert(this)
                }
              }
            } catch (e: Exception) {
              // no-op
            }
          }
          listener?.onStart(filePath)
        }

        override fun onProgress(bytesRead: Long, contentLength: Long) {
          // Only a running entry is updated, so a paused download is not put back.
          tasks[url]?.postValue(DownloadTask(url, bytesRead, contentLength, filePath))
          // Persist progress at a few percentage checkpoints
          when (if (contentLength > 0) bytesRead * 100 / contentLength else -1L) {
            // Integer percent: 2048 bytes of 10000 gives 20 and triggers a save, while a read that
            // jumps past a whole checkpoint skips it; an unknown length gives -1 and never saves.
            20L, 40L, 60L -> {
              executeAsync {
                try {
                  val task = tasks[url]!!.value!!
                  downloadTaskService.update(task)
                } catch (e: Exception) {
                  // no-op
                }
              }
            }
          }
          listener?.onProgress(bytesRead, contentLength)
        }

        override fun onFinish(filePath: String) {
          // The caller hears of the finish before the database write, which runs on another
          // thread.
          listener?.onFinish(filePath)
          executeAsync {
            try {
              with(tasks[url]!!.value!!) {
                // Progress reaches the LiveData through postValue, so its value may still be an
                // earlier one; the finished file gives the real length.
                contentLength = File(filePath).length()
                // The row id is looked up again because the insert from onStart ran on its own
                // thread.
                taskId = downloadTaskService.getTaskIdByUrl(task)
                taskState = DownloadTask.FINISHED
                if (createTime.isEmpty()) {
                  createTime = Date().toFormatString()
                }
                if (taskId != null) {
                  downloadTaskService.update(this)
                } else {
                  taskId = downloadTaskService.insert(this)
                }
              }
            } finally {
              // The entry is dropped even when the database write throws.
              remove(url)
            }
          }
        }

        override fun onError(throwable: Throwable) {
          // Only forwards the error; tasks and the database are left as they are.
          listener?.onError(throwable)
        }

        fun isContinue(): Boolean {
          return tasks.containsKey(url)
        }

      }
      executeAsync {
        try {
          val fileNameTemp = fileName ?: url.substring(url.lastIndexOf('/') + 1)
          val savePathBase = savePath ?: defaultPath
          var savePathTemp = savePathBase + fileNameTemp
          // This first request is made only for its headers and length; its body is closed unread.
          val response = fileService.downloadFile(url).execute()
          if (useServerFilename) {
            val header = response.headers()["Content-Disposition"]
            var start = header?.indexOf("filename") ?: -1
            if (start >= 0) {
              // For the header value attachment; filename="pic.png", start moves past filename="
              // to "pic.png\"", the quotes are removed, and File.name drops any directories,
              // giving pic.png.jpg.
              start += "filename=\"".length
              val serverFileName = header!!.substring(start)
              savePathTemp = savePathBase + File(serverFileName.replace("\"", "")).name + ".jpg"
            }
          }
          val file = File(savePathTemp)
          // The bytes already on disk become the resume offset; a missing file is created empty
          // with its parent directories.
          val fileLoaded: Long = if (file.exists()) {
            file.length()
          } else {
            file.parentFile.mkdirs()
            file.createNewFile()
            0
          }

          val body = response.body()
          val length = body?.contentLength() ?: 0
          body?.close()
          // Zero or -1 means the length is unknown. If the file already holds at least the full
          // length, nothing is reported.
          if (length <= 0L || length > fileLoaded) {
            myListener.onStart(savePathTemp)

            // Request only the bytes not yet on disk; a server that ignores Range answers 200 with
            // the whole file, which then replaces the file.
            val countResponse = fileService
                .downloadFile(url, "bytes=$fileLoaded-")
                .execute()
            val responseBody = countResponse.body()!!
            // 206 Partial Content means the server honoured the Range, so the file is opened for
            // appending.
            val resumed = countResponse.code() == 206

            // Counting from the offset makes progress cover the whole file: 4000 bytes on disk
            // plus a 1024-byte read reports 5024.
            var bytesWritten = if (resumed) fileLoaded else 0
            responseBody.byteStream().use { inputStream ->
              FileOutputStream(file, resumed).use { outputStream ->
                val data = ByteArray(1024)
                var count: Int

                while (inputStream.read(data).also { count = it } > 0) {
                  outputStream.write(data, 0, count)
                  bytesWritten += count
                  myListener.onProgress(bytesWritten, length)
                  if (!myListener.isContinue()) break
                }
              }

              // A paused download stops early and is not finished.
              if (myListener.isContinue()) myListener.onFinish(savePathTemp)
            }
          }
        } catch (e: Throwable) {
          // Network, file and listener failures all end here; starting is cleared in finally so
          // the URL can be started again.
          myListener.onError(e)
        } finally {
          starting.remove(url)
        }
      }
    }
  }

  /**
   * Reposts the current snapshot when the first observer becomes active, so it sees downloads
   * already running.
   */
  class TaskLiveData : MutableLiveData<List<MutableLiveData<DownloadTask>>>() {
    override fun onActive() {
      super.onActive()
      refresh()
    }
  }

  private lateinit var defaultPath: String

  /**
   * Keyed by URL; holds only downloads between onStart and their finish or pause.
   */
  private val tasks = ConcurrentHashMap<String, MutableLiveData<DownloadTask>>()
  /**
   * URLs whose download call is still running, whether or not onStart has added them to tasks.
   */
  private val starting = ConcurrentHashMap.newKeySet<String>()
  private val taskLiveData = TaskLiveData()

  private val fileService = AppNetwork.client.create(FileService::class.java)
  private val downloadTaskService = appDatabase.downloadTaskService()


  private val downloadImpl by lazy {
    IDownloadImpl()
  }

  val op: IDownload
    get() = downloadImpl

  fun initDefaultPath(path: String) {
    defaultPath = path
  }

  /**
   * The first call for a URL adds a new LiveData and reposts the list; later calls post only to
   * that URL's LiveData, so the list observers are not notified again.
   */
  internal fun update(url: String, readBytes: Long, contentLength: Long, filePath: String) {
    val data = tasks[url]
    if (data == null) {
      tasks[url] = MutableLiveData(DownloadTask(url, readBytes, contentLength, filePath))
      refresh()
    } else {
      data.postValue(DownloadTask(url, readBytes, contentLength, filePath))
    }
  }

  private fun refresh() {
    // A snapshot, posted as downloads start and end on their own threads.
    taskLiveData.postValue(tasks.values.toList())
  }

  /**
   * Returns the removed LiveData so pause can read the last progress it held.
   */
  internal fun remove(task: String): MutableLiveData<DownloadTask> {
    val liveData = tasks.remove(task)!!
    refresh()
    return liveData
  }

}

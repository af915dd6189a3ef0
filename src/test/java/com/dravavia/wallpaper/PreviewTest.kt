/*
 * Robolectric tests of the wallpaper preview screen, the download-task list and the save-path
 * screen, with DownloadTaskRepository downloading from the server named by the wallpaper.api
 * property. Previews are built from an intent carrying a two-wallpaper list and a start position;
 * tests then act through the toolbar menu and the save chip. Results of background downloads are
 * read from the database's finished tasks, from the media scanner shadow or from the files on
 * disk, each behind waitFor. Several tests block a download's listener with a latch or semaphore
 * so the task stays mid-transfer while its row is checked. setUp resets the app before each test.
 */
package com.dravavia.wallpaper

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.text.format.Formatter
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dravavia.init.adapter.MultiTypeAdapter
import com.dravavia.wallpaper.StandIn.valueOf
import com.dravavia.wallpaper.StandIn.waitFor
import com.dravavia.wallpaper.app.framework.AppSetting
import com.dravavia.wallpaper.app.framework.appDatabase
import com.dravavia.wallpaper.app.repository.DownloadTaskRepository
import com.dravavia.wallpaper.app.service.download.DownloadListener
import com.dravavia.wallpaper.app.view.download.DownloadTaskActivity
import com.dravavia.wallpaper.app.view.preview.ImagePreviewActivity
import com.dravavia.wallpaper.app.view.setting.ChangeSavePathActivity
import com.dravavia.wallpaper.model.Wallpaper
import com.dravavia.wallpaper.model.enity.DownloadTask
import com.google.android.material.chip.Chip
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaScannerConnection
import java.io.File
import java.net.URL
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class PreviewTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val base get() = "http://" + System.getProperty("wallpaper.api")
    /**
     * Ends with a separator so a file name can be appended directly, as in folder + w0.jpg.
     */
    private val folder get() = File(app.filesDir, "saved").path + File.separator

    @Before
    fun setUp() = resetApp()

    /**
     * wallpaper(1) has id w1, tags tag1 and more1, and one URL in every image field; the id gives
     * the saved file name w1.jpg and the first tag shows as the preview title.
     */
    private fun wallpaper(n: Int) = "$base/img/adesk-w-$n.jpg".let { Wallpaper("w$n", it, listOf("tag$n", "more$n"), it, it) }

    /**
     * Returns only once the save chip is shown, so callers can click it at once; position picks
     * the page, and the default 0 opens w0.
     */
    private fun preview(position: Int = 0): ImagePreviewActivity {
        val intent = Intent(app, ImagePreviewActivity::class.java)
            .putParcelableArrayListExtra(ImagePreviewActivity.WALLPAPER_LIST, arrayListOf(wallpaper(0), wallpaper(1)))
            .putExtra(ImagePreviewActivity.WALLPAPER_POS, position)
        return Robolectric.buildActivity(ImagePreviewActivity::class.java, intent).setup().get()
            .also { activity -> waitFor { shown(activity, R.id.saveChip).isNotEmpty() } }
    }

    /**
     * Gives null for a missing file instead of throwing, so assertArrayEquals reports the
     * mismatch.
     */
    private fun onDisk(path: String) = File(path).takeIf { it.exists() }?.readBytes()

    /**
     * Runs the block on a new single-thread executor and blocks until it returns, which keeps Room
     * writes off the main thread.
     */
    private fun <T> inBackground(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    @Test
    fun tappingAWallpaperOpensThePreviewOnIt() {
        val main = launchMain()
        // The click goes to the parent of the first category title, which opens that category's
        // wallpaper list.
        shown(main, R.id.categoryTitleView)[0].let { it.parent as android.view.View }.performClick()
        waitFor { shown(main, R.id.itemImageView).size > 1 }
        val list = shown(main, R.id.wallpaperList).single() as RecyclerView
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val intent = shadowOf(main).nextStartedActivity
        // Tapping the row at adapter position 1 must start the preview with WALLPAPER_POS 1.
        assertEquals(1, intent.getIntExtra(ImagePreviewActivity.WALLPAPER_POS, -1))
        val preview = Robolectric.buildActivity(ImagePreviewActivity::class.java, intent).setup().get()
        waitFor { shown(preview, R.id.chipTwo).isNotEmpty() }
        assertEquals("风景", preview.findViewById<Toolbar>(R.id.toolbar).title)
        // The chip label counts from one, so page 1 carries 2 and moving the pager to page 2 makes
        // it carry 3.
        assertEquals("风景 2", (shown(preview, R.id.chipTwo).single() as Chip).text)
        preview.findViewById<ViewPager2>(R.id.pager2).currentItem = 2
        waitFor { shown(preview, R.id.chipTwo).any { (it as Chip).text == "风景 3" } }
    }

    @Test
    fun theMenuSwitchesZoomAndScaleAndOpensTheTasks() {
        var activity = preview(1)
        assertEquals("tag1", activity.findViewById<Toolbar>(R.id.toolbar).title)
        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        // Switching zoom off stores false and turns the item into the enable action.
        menu.performIdentifierAction(R.id.menu_zoom_toggle, 0)
        assertFalse(AppSetting.enableZoom)
        assertEquals(activity.getString(R.string.menu_zoom_enable), menu.findItem(R.id.menu_zoom_toggle).title)
        // The scale type is stored as the enum ordinal, applied to the shown image, and fit-center
        // gives the card rounded corners.
        menu.performIdentifierAction(R.id.menu_scale_fit_center, 0)
        assertEquals(ImageView.ScaleType.FIT_CENTER.ordinal, AppSetting.scaleType)
        assertEquals(ImageView.ScaleType.FIT_CENTER, (shown(activity, R.id.previewImageView)[0] as ImageView).scaleType)
        assertTrue((shown(activity, R.id.cardView)[0] as CardView).radius > 0)
        menu.performIdentifierAction(R.id.menu_download_task, 0)
        assertEquals(DownloadTaskActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // A new preview still offers enable zoom, which shows the zoom setting outlives the
        // activity that changed it.
        activity = preview()
        assertEquals(activity.getString(R.string.menu_zoom_enable),
            activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_zoom_toggle).title)
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_scale_scale_center_crop, 0)
        // Center-crop sets the card radius to 0.
        assertEquals(0f, (shown(activity, R.id.cardView)[0] as CardView).radius)
    }

    @Test
    fun theSaveChipDownloadsTheLargeImageIntoTheSavePath() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        AppSetting.savePath = folder
        val activity = preview()
        shown(activity, R.id.saveChip)[0].performClick()
        assertEquals(activity.getString(R.string.notice_add_download_task), latestToast())
        val path = folder + "w0.jpg"
        val served = URL(wallpaper(0).largeImageURL).readBytes()
        // The media scanner shadow records the path once the file is complete, which makes it the
        // signal to wait for.
        waitFor { ShadowMediaScannerConnection.getSavedPaths().contains(path) }
        assertArrayEquals(served, onDisk(path))
        waitFor { valueOf(appDatabase.downloadTaskService().getFinishedTasks())!!.isNotEmpty() }
        val finished = valueOf(appDatabase.downloadTaskService().getFinishedTasks())!!
        // Exactly one finished task must exist, with the target path and a length equal to the
        // bytes the server sent.
        assertEquals(listOf(path to served.size.toLong()), finished.map { it.filePath to it.contentLength })
        val tasks = Robolectric.buildActivity(DownloadTaskActivity::class.java).setup().get()
        waitFor { texts(tasks, R.id.statusTextView).isNotEmpty() }
        // The status of a finished task is its size formatted by Formatter.formatFileSize.
        assertEquals(listOf(Formatter.formatFileSize(app, served.size.toLong())), texts(tasks, R.id.statusTextView))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theSaveBarIsDrawnOverTheFullScreenImage() {
        val activity = preview()
        // Center-crop fills the window with the image, so whatever is drawn under the chip comes
        // from the bar or from the image.
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_scale_scale_center_crop, 0)
        idle()
        val chip = shown(activity, R.id.saveChip).single()
        // The pixel at the chip's centre must change once opBar is hidden, showing the bar is
        // painted over the image.
        val at = IntArray(2).also { chip.getLocationInWindow(it) }
        val root = activity.window.decorView
        fun pixel() = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            .also { root.draw(Canvas(it)) }.getPixel(at[0] + chip.width / 2, at[1] + chip.height / 2)
        val withBar = pixel()
        activity.findViewById<android.view.View>(R.id.opBar).visibility = android.view.View.INVISIBLE
        assertNotEquals(pixel(), withBar)
    }

    @Test
    fun withoutThePermissionNothingIsSaved() {
        AppSetting.savePath = folder
        val activity = preview()
        shown(activity, R.id.saveChip)[0].performClick()
        // Answers the permission request the screen last made with a denial.
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(activity.getString(R.string.notice_require_permission), latestToast())
        idle()
        assertFalse(File(folder + "w0.jpg").exists())
    }

    @Test
    fun withoutASavePathTheWallpaperGoesToTheAppsMediaFolder() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = preview()
        shown(activity, R.id.saveChip)[0].performClick()
        // With no save path set, the file goes to this folder under external storage;
        // canonicalPath is used so it matches the recorded scanner path.
        val path = android.os.Environment.getExternalStorageDirectory().canonicalPath + "/acmestudio/wallpaper/w0.jpg"
        waitFor { ShadowMediaScannerConnection.getSavedPaths().contains(path) }
    }

    @Test
    fun aRunningTaskShowsItsProgressAndPauses() {
        val url = wallpaper(7).largeImageURL
        val path = folder + "w7.jpg"
        // onStart blocks on the latch, holding the task in its running state until the test
        // releases it.
        val paused = java.util.concurrent.CountDownLatch(1)
        val starts = java.util.concurrent.atomic.AtomicInteger()
        val listener = object : DownloadListener {
            override fun onStart(filePath: String) {
                starts.incrementAndGet()
                paused.await()
            }
        }
        // A second tap on the same wallpaper before the first download starts adds nothing.
        repeat(2) { DownloadTaskRepository.download(url, folder, "w7.jpg", false, listener) }
        val activity = Robolectric.buildActivity(DownloadTaskActivity::class.java).setup().get()
        waitFor { texts(activity, R.id.statusTextView) == listOf("正在下载") }
        assertTrue(texts(activity, R.id.progressTextView).single().endsWith("%"))
        val pause = shown(activity, R.id.pauseButton).single() as ImageView
        assertEquals(R.drawable.ic_pause_black_24dp, shadowOf(pause.drawable).createdFromResId)
        // The pause is clicked while onStart is still blocked, and only then is the latch
        // released; the file on disk must end up shorter than the served image.
        pause.performClick()
        paused.countDown()
        waitFor { texts(activity, R.id.statusTextView) == listOf("已暂停") }
        assertFalse(DownloadTaskRepository.isDownloading(url))
        assertTrue(File(path).length() < URL(url).readBytes().size)
        assertEquals(1, starts.get())
    }

    @Test
    fun aTaskRowFollowsItsOwnTaskWhenTheRowsMove() {
        val gate = java.util.concurrent.Semaphore(0)
        DownloadTaskRepository.download(wallpaper(8).largeImageURL, folder, "w8.jpg", false, object : DownloadListener {
            // Each progress callback takes one permit, so the download advances one callback per
            // release.
            override fun onProgress(bytesRead: Long, contentLength: Long) = gate.acquire()
        })
        val activity = Robolectric.buildActivity(DownloadTaskActivity::class.java).setup().get()
        waitFor { texts(activity, R.id.filenameTextView) == listOf("w8.jpg") }
        // The inserted finished task is newer than the running one, so its row moves above w8.
        inBackground {
            appDatabase.downloadTaskService().insert(DownloadTask("n", 0, 10, "/x/n.jpg", taskState = DownloadTask.FINISHED, createTime = "2999-01-01"))
        }
        waitFor { texts(activity, R.id.filenameTextView) == listOf("n.jpg", "w8.jpg") }
        // One progress step after the rows moved must leave each row showing its own file name.
        gate.release()
        Thread.sleep(300)
        idle()
        assertEquals(listOf("n.jpg", "w8.jpg"), texts(activity, R.id.filenameTextView))
        // Releases 1,073,741,823 permits, enough for every remaining progress callback, so the
        // download can finish.
        gate.release(Int.MAX_VALUE / 2)
        waitFor { valueOf(appDatabase.downloadTaskService().getFinishedTasks())!!.size == 2 }
    }

    @Test
    fun theTasksScreenListsNewestFirstWithDateLinesAndClearsAllOnConfirmation() {
        // Two tasks on the later day and one on the earlier day give five rows: a date line before
        // each day's tasks, with the newest day first.
        inBackground {
            appDatabase.downloadTaskService().insertAll(
                DownloadTask("a", 0, 10, "/x/a.jpg", taskState = DownloadTask.FINISHED, createTime = "2026-12-15"),
                DownloadTask("b", 0, 10, "/x/b.jpg", taskState = DownloadTask.FINISHED, createTime = "2026-12-16"),
                DownloadTask("c", 0, 10, "/x/c.jpg", taskState = DownloadTask.PAUSED, createTime = "2026-12-16")
            )
        }
        val activity = Robolectric.buildActivity(DownloadTaskActivity::class.java).setup().get()
        val rows = (activity.findViewById<RecyclerView>(R.id.tasksView).adapter as MultiTypeAdapter).data
        waitFor { rows.size == 5 }
        // Each row holds either a date String, for a date line, or the LiveData of a DownloadTask,
        // whose createTime is read.
        assertEquals(listOf("2026-12-16", "2026-12-16", "2026-12-16", "2026-12-15", "2026-12-15"),
            rows.map { (it.first as? String) ?: (it.first as androidx.lifecycle.LiveData<*>).value.let { t -> (t as DownloadTask).createTime } })
        // Date lines sit at positions 0 and 3, ahead of each day's tasks.
        assertEquals(listOf(true, false, false, true, false), rows.map { it.second == R.layout.item_download_time_line_layout })
        assertTrue(texts(activity, R.id.statusTextView).contains("已暂停"))
        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        menu.performIdentifierAction(R.id.menu_change_save_path, 0)
        assertEquals(ChangeSavePathActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Clearing waits for the snackbar action, so all five rows stay until it is pressed.
        menu.performIdentifierAction(R.id.menu_clear_all_download_task, 0)
        assertEquals(5, rows.size)
        idle()
        activity.window.decorView.findViewById<android.view.View>(R.id.snackbar_action).performClick()
        waitFor { rows.isEmpty() }
        // After confirmation no finished task is left in the database.
        assertTrue(valueOf(appDatabase.downloadTaskService().getFinishedTasks())!!.isEmpty())
    }

    @Test
    fun aPausedTaskResumesFromTheBytesOnDisk() {
        val url = wallpaper(5).largeImageURL
        val served = URL(url).readBytes()
        val path = folder + "w5.jpg"
        File(folder).mkdirs()
        // Half of the served bytes are already on disk, and the paused task records the full
        // length.
        File(path).writeBytes(served.copyOf(served.size / 2))
        val task = DownloadTask(url, 0, served.size.toLong(), path, taskState = DownloadTask.PAUSED)
        inBackground { appDatabase.downloadTaskService().insert(task) }
        val activity = Robolectric.buildActivity(DownloadTaskActivity::class.java).setup().get()
        waitFor { shown(activity, R.id.pauseButton).isNotEmpty() }
        // On a paused task the same button resumes it, and the finished file must equal the served
        // bytes, not half of them twice.
        shown(activity, R.id.pauseButton)[0].performClick()
        waitFor { valueOf(appDatabase.downloadTaskService().getFinishedTasks())!!.isNotEmpty() }
        assertArrayEquals(served, onDisk(path))

        // A server that knows neither Range nor the length sends the whole file again.
        val plain = folder + "w9.jpg"
        File(plain).writeBytes(served.copyOf(100))
        // A length of -1 marks an unknown size; the 100 bytes already on disk are replaced, not
        // appended to.
        DownloadTaskRepository.continueTask(DownloadTask("$base/chunked/adesk-w-5.jpg", 0, -1, plain, taskState = DownloadTask.PAUSED))
        waitFor { valueOf(appDatabase.downloadTaskService().getFinishedTasks())!!.size == 2 }
        assertArrayEquals(served, onDisk(plain))
    }

    @Test
    fun aCompleteFileIsNotFetchedAgain() {
        val url = wallpaper(6).largeImageURL
        val path = folder + "w6.jpg"
        File(folder).mkdirs()
        // The whole image is already on disk before the download is asked for.
        File(path).writeBytes(URL(url).readBytes())
        var started = false
        DownloadTaskRepository.download(url, folder, "w6.jpg", false, object : DownloadListener {
            override fun onStart(filePath: String) {
                started = true
            }
        })
        // Waits 500 ms and runs the main looper so a download could have started, then checks
        // onStart never ran and nothing is downloading.
        Thread.sleep(500)
        idle()
        assertFalse(started)
        assertFalse(DownloadTaskRepository.isDownloading(url))
    }

    @Test
    fun theSavePathScreenSetsThePathTheNextSaveUses() {
        AppSetting.savePath = "/old/"
        val screen = Robolectric.buildActivity(ChangeSavePathActivity::class.java).setup().get()
        val edit = screen.findViewById<android.widget.EditText>(R.id.savePathEdit)
        assertEquals("/old/", edit.text.toString())
        // The path is entered without its trailing slash and must be stored with one.
        edit.setText(folder.removeSuffix("/"))
        screen.findViewById<android.view.View>(R.id.saveButton).performClick()
        assertEquals(folder, AppSetting.savePath)
        assertTrue(screen.isFinishing)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The next save from a new preview must land in the new folder as w1.jpg, and the wait
        // also lasts until that download has ended.
        shown(preview(1), R.id.saveChip)[0].performClick()
        waitFor { File(folder + "w1.jpg").length() > 0 && !DownloadTaskRepository.isDownloading(wallpaper(1).largeImageURL) }
    }
}

/*
 * Robolectric tests that drive the app end to end: the favorites list, the settings screen,
 * swipe-back on activities and fragments, back handling, the version 1 to 2 database migration,
 * and the bound download service. Each test starts from resetApp() in setUp, opens screens through
 * launchMain or Robolectric builders, acts on views found by id, and uses waitFor around work that
 * ends off the main thread (Room queries, downloads) before asserting. Downloads fetch from the
 * host named by the wallpaper.api system property. The tests share appDatabase and AppSetting, so
 * a screen left open by one test can still react to the next test's data.
 */
package com.dravavia.wallpaper

import android.Manifest
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.text.Html
import android.view.MotionEvent
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import com.dravavia.init.adapter.MultiTypeAdapter
import com.dravavia.init.util.GlideConfig
import com.dravavia.navigation.swipeback.FragmentSwipeBackHelper
import com.dravavia.wallpaper.StandIn.valueOf
import com.dravavia.wallpaper.StandIn.waitFor
import com.dravavia.wallpaper.app.framework.AbsAppDatabase
import com.dravavia.wallpaper.app.framework.AppActivity
import com.dravavia.wallpaper.app.framework.AppSetting
import com.dravavia.wallpaper.app.framework.BackFragment
import com.dravavia.wallpaper.app.framework.Migration_1_2
import com.dravavia.wallpaper.app.framework.appDatabase
import com.dravavia.wallpaper.app.repository.FavoriteRepository
import com.dravavia.wallpaper.app.service.download.DownloadService
import com.dravavia.wallpaper.app.service.download.IDownload
import com.dravavia.wallpaper.app.view.setting.ChangeSavePathActivity
import com.dravavia.wallpaper.model.enity.Favorite
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class MoreTest {

    /**
     * A getter rather than a stored value, so each access reads the application of the test that
     * is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Built from the wallpaper.api system property on every access; if the property is not set,
     * Kotlin string concatenation puts the text null into the URL.
     */
    private val base get() = "http://" + System.getProperty("wallpaper.api")

    @Before
    fun setUp() = resetApp()

    /**
     * Fires the toolbar menu item with the given id on a freshly launched main screen, then calls
     * idle() so the screen that item opens is in place before the activity is returned.
     */
    private fun open(menuItem: Int) = launchMain().also {
        it.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(menuItem, 0)
        idle()
    }

    /**
     * Gives every image field the same URL, so favorite(2) has id f2 and points at
     * .../img/fav-2.jpg; the id later becomes the saved file name.
     */
    private fun favorite(n: Int) = "$base/img/fav-$n.jpg".let { Favorite("f$n", it, it, it, it) }

    @Test
    fun favoritesListNewestFirstUnlikeAfterConfirmationAndDownload() {
        // The second like is made only after the first is stored, so f2 is always the newer entry
        // and the list must show f2 before f1.
        val repository = FavoriteRepository()
        repository.like(favorite(1))
        waitFor { valueOf(repository.isLiked(favorite(1).url)) == true }
        repository.like(favorite(2))
        waitFor { valueOf(repository.isLiked(favorite(2).url)) == true }
        val activity = open(R.id.menu_my_favorite)
        // Other RecyclerViews sharing this id sit in pages whose grandparent is a ViewPager;
        // single() fails unless exactly one other list, the favorites grid, is on screen.
        val grid = shown(activity, R.id.recyclerView).single { it.parent.parent !is androidx.viewpager.widget.ViewPager } as RecyclerView
        val rows = (grid.adapter as MultiTypeAdapter).data
        waitFor { rows.size == 2 }
        assertEquals(listOf("f2", "f1"), rows.map { (it.first as Favorite).id })

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The trailing separator matters because the file name is appended directly, giving
        // .../fav/f2.jpg for the first row.
        AppSetting.savePath = File(app.filesDir, "fav").path + File.separator
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.downloadButton).performClick()
        assertEquals(activity.getString(R.string.notice_add_download_task), latestToast())
        waitFor { File(AppSetting.savePath + "f2.jpg").length() > 0 }

        // Tapping the heart does not remove the row by itself; the row count stays at 2 until the
        // snackbar action confirms the unlike.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.likeButton).performClick()
        idle()
        assertEquals(2, rows.size)
        activity.window.decorView.findViewById<android.view.View>(R.id.snackbar_action).performClick()
        waitFor { rows.size == 1 }
        assertEquals(listOf("f1"), valueOf(appDatabase.favoriteService().getAllFavorite())!!.map { it.id })

        // The first ImageButton inside the toolbar is pressed to leave the favorites screen, and
        // the channel tabs of the main screen must be showing afterwards.
        views(shown(activity, R.id.toolbar).single()).first { it is ImageButton }.performClick()
        idle()
        assertTrue(shown(activity, R.id.channelTabs).isNotEmpty())
    }

    @Test
    fun afterScrollingAndUnlikingEveryFavoriteLeftShowsARedHeart() {
        val repository = FavoriteRepository()
        (1..16).forEach { repository.like(favorite(it)) }
        // Waits on the database count instead of the adapter, because the grid only loads once the
        // screen is opened below.
        waitFor { valueOf(appDatabase.favoriteService().getAllFavorite())!!.size == 16 }
        val activity = open(R.id.menu_my_favorite)
        val grid = shown(activity, R.id.recyclerView).single { it.parent.parent !is androidx.viewpager.widget.ViewPager } as RecyclerView
        val rows = (grid.adapter as MultiTypeAdapter).data
        waitFor { rows.size == 16 }
        // Scrolling out to rows 5, 10 and 15 and back to 0 makes the grid recycle and rebind view
        // holders before any unlike happens.
        listOf(5, 10, 15, 0).forEach { grid.scrollToPosition(it); idle() }
        // Each pass unlikes the top row and confirms it, so the expected count goes 16, 15, 14.
        for (left in listOf(15, 14)) {
            grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.likeButton).performClick()
            idle()
            activity.window.decorView.findViewById<android.view.View>(R.id.snackbar_action).performClick()
            waitFor { rows.size == left }
        }
        // Ten rounds of idle() with a 20 ms sleep give queued rebinding time to finish before the
        // drawables are read.
        repeat(10) { idle(); Thread.sleep(20) }
        val hearts = (0 until grid.childCount).map { grid.getChildAt(it).findViewById<ImageView>(R.id.likeButton) }
        // Every visible like button must have been built from the red heart resource, including
        // rows that were rebound after the scrolling.
        assertEquals(hearts.map { R.drawable.ic_favorite_red_400_24dp }, hearts.map { shadowOf(it.drawable).createdFromResId })
        // Leaves the list, which would otherwise follow the database that the next test shares.
        views(shown(activity, R.id.toolbar).single()).first { it is ImageButton }.performClick()
        idle()
    }

    @Test
    fun settingsShowAndStoreTheirValues() {
        val cache = File(app.cacheDir, GlideConfig.CACHE_FOLDER_NAME).apply { mkdirs() }
        // 3 * 1024 * 1024 = 3,145,728 bytes, which the settings screen must show as 3M.
        File(cache, "entry").writeBytes(ByteArray(3 * 1024 * 1024))
        val activity = open(R.id.menu_setting)
        val switch = shown(activity, R.id.animSwitch).single() as Switch
        assertTrue(switch.isChecked)
        switch.performClick()
        assertFalse(AppSetting.enableAnim)
        assertFalse(AppSetting.animLiveData.value!!)

        // The cache size appears only after a wait, while after clearing it reads 0M at once with
        // no wait.
        waitFor { texts(activity, R.id.currentCacheSizeView) == listOf("3M") }
        shown(activity, R.id.clearCacheView).single().performClick()
        assertEquals(listOf("0M"), texts(activity, R.id.currentCacheSizeView))

        // Opens the cache-size dialog, types the text into its only EditText, presses the positive
        // button and lets the main looper run.
        fun setCacheSize(text: String) {
            shown(activity, R.id.changeCacheSizeView).single().performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            views(dialog.window!!.decorView).filterIsInstance<EditText>().single().setText(text)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle()
        }
        // 150 becomes 150 * 1024 * 1024 = 157,286,400 bytes, and the summary reads 150M.
        setCacheSize("150")
        assertEquals(150L * 1024 * 1024, GlideConfig.diskCacheSizeBytes)
        assertEquals(listOf("150M"), texts(activity, R.id.cacheSizeView))
        // Empty input leaves the stored size at the previous 150 MB.
        setCacheSize("")
        assertEquals(150L * 1024 * 1024, GlideConfig.diskCacheSizeBytes)
        // A value under the minimum shows a toast, and the stored size is set to the 100 MB floor
        // rather than to 50 MB.
        setCacheSize("50")
        assertEquals("缓存大小不得小于100MB", latestToast())
        assertEquals(100L * 1024 * 1024, GlideConfig.diskCacheSizeBytes)

        shown(activity, R.id.updateLogView).single().performClick()
        idle()
        // The expected text is rendered from the same asset in compact mode, so it matches the
        // text of the dialog's TextView character for character.
        val log = Html.fromHtml(app.assets.open("update_log.html").reader().readText(), Html.FROM_HTML_MODE_COMPACT)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(views(dialog.window!!.decorView).filterIsInstance<TextView>().any { it.text.toString() == log.toString() })
    }

    /**
     * Sends down at x = 4 near the left edge, a move to half of toX, a move to toX and an up, all
     * at one fixed y and time, then runs 500 ms of main-looper time so any settle or close
     * animation finishes.
     */
    private fun drag(target: (MotionEvent) -> Boolean, toX: Float) {
        val time = SystemClock.uptimeMillis()
        val y = 600f
        listOf(MotionEvent.ACTION_DOWN to 4f, MotionEvent.ACTION_MOVE to toX / 2, MotionEvent.ACTION_MOVE to toX, MotionEvent.ACTION_UP to toX)
            .forEach { (action, x) -> target(MotionEvent.obtain(time, time, action, x, y, 0)) }
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS)
    }

    @Test
    fun swipeBackClosesAScreenPastTheThresholdOnly() {
        val main = launchMain()
        val screen = Robolectric.buildActivity(ChangeSavePathActivity::class.java).setup().get()
        val width = screen.window.decorView.width.toFloat()
        // A drag to 20% of the width must leave the screen open and slide its content back to
        // translationX 0, while 60% must finish it; for a 1000 px window that is 200 px against
        // 600 px.
        drag(screen::dispatchTouchEvent, width * 0.2f)
        assertFalse(screen.isFinishing)
        assertEquals(0f, (screen.window.decorView as android.view.ViewGroup).getChildAt(0).translationX)
        drag(screen::dispatchTouchEvent, width * 0.6f)
        assertTrue(screen.isFinishing)
        // The same 60% drag on the main screen must not finish it.
        drag(main::dispatchTouchEvent, width * 0.6f)
        assertFalse(main.isFinishing)
    }

    @Test
    fun fragmentSwipeBackGoesBackThroughTheSameGesture() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        var backs = 0
        // The helper is built from the not-yet-created activity, before setup(), and each back it
        // triggers increments backs.
        val helper = FragmentSwipeBackHelper(controller.get(), controller.get().supportFragmentManager) { backs++ }
        val activity = controller.setup().get()
        // A fragment with no view is added under the two screens; the last check shows it never
        // counts as a screen to go back to.
        activity.supportFragmentManager.beginTransaction().add(Fragment(), "headless").commitNow()
        val screens = listOf(Fragment(R.layout.tip), Fragment(R.layout.toast2_layout))
        screens.forEach {
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
        }
        // A 100 px drag stays under the threshold, while one to 60% of the width causes exactly
        // one back.
        drag(helper::processTouchEvent, 100f)
        assertEquals(0, backs)
        drag(helper::processTouchEvent, activity.window.decorView.width * 0.6f)
        assertEquals(1, backs)

        // The window may be drawn again while a finger rests at the edge.
        val time = SystemClock.uptimeMillis()
        // A finger is held at the edge while the window is drawn twice, then lifted without
        // moving; the later count of 1 also shows that this press added no back.
        helper.processTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 4f, 600f, 0))
        idle()
        val root = activity.window.decorView
        repeat(2) { root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888))) }
        helper.processTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 4f, 600f, 0))
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS)

        // With the top screen gone, the one left has nothing to go back to.
        activity.supportFragmentManager.beginTransaction().remove(screens[1]).commitNow()
        // With only screens[0] and the view-less fragment left, a drag past the threshold does not
        // call back again.
        drag(helper::processTouchEvent, activity.window.decorView.width * 0.6f)
        assertEquals(1, backs)
    }

    @Test
    fun backFromAFragmentThatKeepsTheDefaultGoesOnToTheActivity() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(BackFragment(), "back").commitNow()
        // BackFragment is shown not to consume back here, so the press reaches the activity and
        // finishes it.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aVersionOneDatabaseOpensAtVersionTwo() {
        // The parent directory is created first, since openOrCreateDatabase does not create
        // missing folders.
        val file = app.getDatabasePath("old.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use {
            // Builds a version 1 file holding only the DownloadTask table and one row, then marks
            // it as version 1 so Room has to run Migration_1_2 when it opens the file.
            it.execSQL("CREATE TABLE `DownloadTask` (`task` TEXT NOT NULL, `contentLength` INTEGER NOT NULL, `filePath` TEXT NOT NULL, `taskId` INTEGER PRIMARY KEY AUTOINCREMENT, `taskState` INTEGER NOT NULL, `createTime` TEXT NOT NULL)")
            it.execSQL("CREATE UNIQUE INDEX `index_DownloadTask_task` ON `DownloadTask` (`task`)")
            it.execSQL("CREATE UNIQUE INDEX `index_DownloadTask_taskId` ON `DownloadTask` (`taskId`)")
            it.execSQL("INSERT INTO DownloadTask VALUES ('http://x/a.jpg', 10, '/x/a.jpg', 1, 1, '2026-12-01')")
            it.version = 1
        }
        val database = Room.databaseBuilder(app, AbsAppDatabase::class.java, "old.db").addMigrations(Migration_1_2()).build()
        // The first query opens and migrates the database; it runs on another thread because Room
        // rejects main-thread queries unless allowMainThreadQueries was set on the builder.
        Executors.newSingleThreadExecutor().submit {
            database.favoriteService().insert(Favorite("f", "http://x/f.jpg"))
        }.get()
        // The row written before the migration must survive it, and the favorite insert must work
        // on the migrated file.
        assertEquals(listOf("http://x/a.jpg"), valueOf(database.downloadTaskService().getFinishedTasks())!!.map { it.task })
        assertEquals(listOf("f"), valueOf(database.favoriteService().getAllFavorite())!!.map { it.id })
    }

    @Test
    fun theBoundDownloadServiceDownloadsThroughItsBinder() {
        val service = Robolectric.buildService(DownloadService::class.java).create().get()
        val binder = service.onBind(Intent()) as IDownload
        val folder = File(app.filesDir, "bound").path + File.separator
        // The folder ends with a separator, and the file is written as folder + bound.jpg.
        binder.download("$base/img/bound.jpg", folder, "bound.jpg", false)
        waitFor { valueOf(appDatabase.downloadTaskService().getFinishedTasks())!!.isNotEmpty() }
        // The expected length comes from fetching the same URL directly from the test server.
        val size = java.net.URL("$base/img/bound.jpg").readBytes().size.toLong()
        assertEquals(size, File(folder + "bound.jpg").length())
        assertEquals(size, valueOf(appDatabase.downloadTaskService().getFinishedTasks())!!.single().contentLength)
        // The service lets its references go once its last download ends, so a new one serves this.
        val next = Robolectric.buildService(DownloadService::class.java).create().get().onBind(Intent()) as IDownload
        // The /chunked/ path of the same server must give a file of exactly the size of the first
        // download.
        next.download("$base/chunked/bound.jpg", folder, "chunked.jpg", false)
        waitFor { valueOf(appDatabase.downloadTaskService().getFinishedTasks())!!.size == 2 }
        assertEquals(size, File(folder + "chunked.jpg").length())
    }
}

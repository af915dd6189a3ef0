package com.dravavia.wallpaper

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.dravavia.wallpaper.app.framework.appDatabase
import com.dravavia.wallpaper.app.view.main2.MainActivity2
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import standin.ApiStandIn
import java.net.BindException
import java.nio.file.Paths
import java.util.concurrent.Executors

/**
 * Test helpers: the API stand-in, started once on the port the build gives the app, and waiting
 * for what the app's background threads post to the main thread.
 */
object StandIn {
    private val server by lazy {
        val port = System.getProperty("wallpaper.api").substringAfterLast(':').toInt()
        // A test in another graphics mode runs in a sandbox of its own, whose StandIn finds the
        // port taken by the first one, which goes on serving.
        try {
            ApiStandIn(Paths.get("stubs/server/catalog.txt")).also { it.start(port) }
        } catch (e: BindException) {
            null
        }
    }

    fun start() {
        server
    }

    /**
     * Runs the main looper until [done] holds, for at most ten seconds.
     */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /**
     * The first value [liveData] gets while observed.
     */
    fun <T> valueOf(liveData: LiveData<T>): T? {
        var received = false
        var value: T? = null
        val observer = Observer<T> {
            received = true
            value = it
        }
        liveData.observeForever(observer)
        waitFor { received }
        liveData.removeObserver(observer)
        return value
    }
}

/**
 * What the app keeps in objects outlives one test's application: the database and Glide start
 * anew for each test.
 */
fun resetApp() {
    StandIn.start()
    Executors.newSingleThreadExecutor().submit { appDatabase.clearAllTables() }.get()
    Glide.tearDown()
}

/**
 * The main screen as Android starts it, from the launcher intent, once its first categories show.
 */
fun launchMain(): MainActivity2 {
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val activity = Robolectric.buildActivity(MainActivity2::class.java, intent).setup().get()
    StandIn.waitFor { shown(activity, R.id.categoryTitleView).isNotEmpty() }
    return activity
}

fun views(view: View): Sequence<View> = sequenceOf(view) +
    ((view as? ViewGroup)?.let { group ->
        (0 until group.childCount).asSequence().flatMap { views(group.getChildAt(it)) }
    } ?: emptySequence())

/**
 * The views with [id] that show on screen.
 */
fun shown(activity: Activity, id: Int) = views(activity.window.decorView)
    .filter { it.id == id && it.isShown && it.getGlobalVisibleRect(Rect()) }.toList()

fun texts(activity: Activity, id: Int) =
    shown(activity, id).map { (it as TextView).text.toString() }

/**
 * The text of the newest toast2 or system toast.
 */
fun latestToast(): String {
    val toast = ShadowToast.getLatestToast()!!
    return toast.view?.findViewById<TextView>(R.id.toastTextView)?.text?.toString()
        ?: ShadowToast.getTextOfLatestToast()
}

fun idle() = StandIn.waitFor { true }

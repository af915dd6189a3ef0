package com.dravavia.wallpaper

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import org.robolectric.shadows.ShadowLooper
import standin.ApiStandIn
import java.nio.file.Paths

/**
 * Test helpers: the API stand-in, started once on the port the build gives the app, and waiting
 * for what the app's background threads post to the main thread.
 */
object StandIn {
    private val server by lazy {
        val port = System.getProperty("wallpaper.api").substringAfterLast(':').toInt()
        ApiStandIn(Paths.get("stubs/server/catalog.txt")).also { it.start(port) }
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
    java.util.concurrent.Executors.newSingleThreadExecutor().submit { com.dravavia.wallpaper.app.framework.appDatabase.clearAllTables() }.get()
    com.bumptech.glide.Glide.tearDown()
}

/**
 * The main screen as Android starts it, from the launcher intent, once its first categories show.
 */
fun launchMain(): com.dravavia.wallpaper.app.view.main2.MainActivity2 {
    val app = org.robolectric.RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val activity = org.robolectric.Robolectric.buildActivity(
        com.dravavia.wallpaper.app.view.main2.MainActivity2::class.java, intent
    ).setup().get()
    StandIn.waitFor { shown(activity, R.id.categoryTitleView).isNotEmpty() }
    return activity
}

fun views(view: android.view.View): Sequence<android.view.View> = sequenceOf(view) +
    ((view as? android.view.ViewGroup)?.let { group ->
        (0 until group.childCount).asSequence().flatMap { views(group.getChildAt(it)) }
    } ?: emptySequence())

/**
 * The views with [id] that show on screen.
 */
fun shown(activity: android.app.Activity, id: Int) = views(activity.window.decorView)
    .filter { it.id == id && it.isShown && it.getGlobalVisibleRect(android.graphics.Rect()) }.toList()

fun texts(activity: android.app.Activity, id: Int) =
    shown(activity, id).map { (it as android.widget.TextView).text.toString() }

/**
 * The text of the newest toast2 or system toast.
 */
fun latestToast(): String {
    val toast = org.robolectric.shadows.ShadowToast.getLatestToast()!!
    return toast.view?.findViewById<android.widget.TextView>(R.id.toastTextView)?.text?.toString()
        ?: org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
}

fun idle() = StandIn.waitFor { true }

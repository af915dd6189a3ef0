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

/*
 * Application entry that sets up preferences, image loading, the database handle, download path,
 * view-model factory and wallpaper service in onCreate, then starts crash reporting, and forwards
 * memory pressure to Glide's caches.
 */
package com.dravavia.wallpaper.app.framework

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import com.lanvalin.swipebackhelper.SwipeBackHelper
import com.dravavia.init.util.CoroutineViewModelFactory
import com.dravavia.init.util.GlideApp
import com.dravavia.init.util.GlideConfig
import com.dravavia.init.util.Preference
import com.dravavia.wallpaper.app.service.PixabayWallpaperService
import com.dravavia.wallpaper.app.service.download.DownloadService2
import com.tencent.bugly.Bugly

class AppContext : Application() {

    companion object {
        @SuppressLint("StaticFieldLeak")
        var testContext: Context? = null
    }

    override fun onCreate() {
        super.onCreate()
        SwipeBackHelper.init(this)
        Preference.init(this)
        GlideConfig.init(this)
        AbsAppDatabase.init(this)
        // The path ends in a slash so callers can append file names directly.
        DownloadService2.initDefaultPath("${cacheDir.canonicalPath}/")
        CoroutineViewModelFactory.init(this)
        // Reading AppNetwork.gson first touches the AppNetwork object, which builds the Retrofit
        // client during this call.
        PixabayWallpaperService.init(this, AppNetwork.gson)

        Bugly.init(this, AppConfig.BUGLY_APP_ID, false)
        Bugly.setIsDevelopmentDevice(this, false)
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Lets Glide shrink its caches to match the trim level.
        GlideApp.get(this).onTrimMemory(level)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        GlideApp.get(this).clearMemory()
    }
}

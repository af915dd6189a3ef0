/*
 * Sets up Glide for the app: a disk cache of adjustable size in the app's cache folder, default
 * decode and caching options chosen when Glide is built, and a log level picked from the build
 * config. The companion object holds the shared Application, which init must receive before any
 * helper that uses context runs. It also clears the memory and disk caches and reports the disk
 * cache size as LiveData.
 */
package com.dravavia.init.util

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.util.Log
import androidx.annotation.MainThread
import androidx.lifecycle.MutableLiveData
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import com.dravavia.init.BuildConfig
import java.io.File
import kotlinx.coroutines.Deferred

@GlideModule
class GlideConfig : AppGlideModule() {

    /**
     * Returning false stops Glide from reading modules from the manifest, so this annotated module
     * is the only configuration source.
     */
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        super.applyOptions(context, builder)
        // Glide calls applyOptions once, when it first builds its singleton, so the size read here
        // stays in force until the next process start.
        builder.setDiskCache(InternalCacheDiskCacheFactory(context, CACHE_FOLDER_NAME, diskCacheSizeBytes))
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mi = ActivityManager.MemoryInfo()
        am.getMemoryInfo(mi)
        builder.setDefaultRequestOptions(RequestOptions().apply {
            // When the system reports low memory, RGB_565 decoding uses 2 bytes per pixel instead
            // of 4 and has no alpha channel.
            format(if (mi.lowMemory) DecodeFormat.PREFER_RGB_565 else DecodeFormat.PREFER_ARGB_8888)
            // With the 100 MB default, 104857600 is below 209715200, so AUTOMATIC is chosen; ALL
            // needs a size of at least 200 MB.
            diskCacheStrategy(if (diskCacheSizeBytes >= 200 * 1024 * 1024) DiskCacheStrategy.ALL else DiskCacheStrategy.AUTOMATIC)
        })
        if (BuildConfig.GLIDE_DEBUG) {
            builder.setLogLevel(Log.DEBUG)
        } else {
            builder.setLogLevel(Log.ERROR)
        }
    }

    companion object {
        const val CACHE_FOLDER_NAME = "glide_cache"

        var diskCacheSizeBytes by Preference(100 * 1024 * 1024L) // 100MB

        @MainThread
        fun clearMemoryCache() {
            Glide.get(context).clearMemory()
        }

        fun clearCache() {
            // Setting zero at once lets observers show an empty cache before the background clear
            // finishes.
            cacheSize.value = 0L
            // clear the disk cache in the background
            executeAsync {
                Glide.get(context).clearDiskCache()
            }
        }

        /**
         * Each time the LiveData gains an active observer, the total length of the cache folder
         * tree is measured off the calling thread and posted.
         */
        val cacheSize = object : MutableLiveData<Long>() {
            private var job: Deferred<*>? = null

            override fun onActive() {
                super.onActive()
                val cacheDir = File(context.cacheDir, CACHE_FOLDER_NAME)
                job = executeAsync {
                    var size = 0L
                    cacheDir.walk().forEach {
                        size += it.length()
                    }
                    postValue(size)
                }
            }

            // Cancelling when no observer remains drops a measurement nobody will read.
            override fun onInactive() {
                super.onInactive()
                try {
                    job?.cancel()
                } catch (e: Exception) {
                }
            }
        }

        private var application: Application? = null

        fun init(application: Application) {
            this.application = application
        }

        /**
         * Throws NullPointerException if init has not been called.
         */
        private val context: Application
            get() = application!!
    }
}

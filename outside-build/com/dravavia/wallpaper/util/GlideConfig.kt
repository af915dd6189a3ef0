/*
 * Sets Glide's app-wide defaults once at startup: a 100 MB internal disk cache, a bitmap decode
 * format picked from the system's low-memory flag, and error-only logging.
 */
package com.dravavia.wallpaper.util

import android.app.ActivityManager
import android.content.Context
import android.util.Log

import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions

@GlideModule
class GlideConfig : AppGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // The L suffix makes the size a Long: 100 × 1024 × 1024 = 104,857,600 bytes in the
        // "glide_cache" folder.
        builder.setDiskCache(
            InternalCacheDiskCacheFactory(
                context,
                "glide_cache",
                100L * 1024 * 1024
            )
        )
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        // The flag is read only once, when Glide builds, so later memory changes do not switch the
        // format.
        am.getMemoryInfo(memoryInfo)
        // Use the smaller bitmap format when the system reports low memory
        val format =
            if (memoryInfo.lowMemory) DecodeFormat.PREFER_RGB_565 else DecodeFormat.PREFER_ARGB_8888
        builder.setDefaultRequestOptions(
            RequestOptions().format(format)
        )
        builder.setLogLevel(Log.ERROR)
    }

    /**
     * Returning false makes Glide skip modules declared in the manifest.
     */
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }
}

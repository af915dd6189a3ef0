/*
 * Holds app settings: most are persisted through Preference delegates, the shared-element
 * positions live only in memory, and the animation flag mirrors every write into a LiveData for
 * observers.
 */
package com.dravavia.wallpaper.app.framework

import android.content.Context
import android.os.Build
import android.widget.ImageView
import androidx.lifecycle.MutableLiveData
import androidx.viewpager2.widget.ViewPager2
import com.dravavia.init.util.Preference
import com.dravavia.init.util.PreferenceX

object AppSetting {

    /**
     * Stored as the enum's ordinal, not the enum itself.
     */
    var scaleType by Preference(ImageView.ScaleType.CENTER_CROP.ordinal)

    var enableZoom by Preference(true)

    var orientation by Preference(ViewPager2.ORIENTATION_HORIZONTAL)

    var ignores by Preference(setOf<String>())

    var savePath by Preference("")

    var leastVersionCode by Preference(0L)

    var initChannel by Preference(AppConfig.WALLPAPER_MOBILE)

    /**
     * Not persisted; starts at 0 each time the process starts.
     */
    var sharedElementMinPosition = 0

    var sharedElementMaxPosition = 0

    var sharedElementExitPosition = 0

    var sharedElementEnterPosition = 0

    var enableAnim: Boolean by PreferenceX(true, null) { _, _, enableAnim ->
        animLiveData.value = enableAnim
    }

    /**
     * Declared after enableAnim and seeded from it; the delegate's callback updates it on each
     * later write.
     */
    val animLiveData = MutableLiveData<Boolean>(enableAnim)

    fun getCurrentVersionCode(context: Context): Long {
        val packageInfo = context.packageManager
            .getPackageInfo(context.packageName, 0)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode
        } else {
            packageInfo.versionCode.toLong()
        }
    }

}

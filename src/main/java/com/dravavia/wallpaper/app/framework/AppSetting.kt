package com.dravavia.wallpaper.app.framework

import android.content.Context
import android.os.Build
import androidx.lifecycle.MutableLiveData
import com.dravavia.init.util.Preference
import com.dravavia.init.util.PreferenceX

object AppSetting {

    var scaleType by Preference(6)

    var enableZoom by Preference(true)

    var orientation by Preference(0)

    var ignores by Preference(setOf<String>())

    var savePath by Preference("")

    var leastVersionCode by Preference(0L)

    var initChannel by Preference(0x0001)

    var sharedElementMinPosition = 0

    var sharedElementMaxPosition = 0

    var sharedElementExitPosition = 0

    var sharedElementEnterPosition = 0

    var enableAnim: Boolean by PreferenceX(true, null) { _, _, enableAnim ->
        animLiveData.value = enableAnim
    }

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

/*
 * Shared constants: the crash-reporting app id and four wallpaper channel codes numbered 0 to 3.
 */
package com.dravavia.wallpaper.app.framework

object AppConfig {

    const val BUGLY_APP_ID = "YOUR_BUGLY_APP_ID"

    const val WALLPAPER_DESKTOP = 0

    const val WALLPAPER_MOBILE = 1

    const val WALLPAPER_THREE = 2

    const val WALLPAPER_PIXABAY = 3

}

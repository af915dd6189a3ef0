/*
 * Exposes Android system services as extension properties, each a getter that calls
 * getSystemService with a service-name constant and casts the result; nothing is cached, and a
 * null lookup makes the cast throw.
 */
package com.lanvalin.util

import android.app.Activity
import android.app.NotificationManager
import android.app.WallpaperManager
import android.content.Context
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

val Context.windowManager get() = getSystemService(Context.WINDOW_SERVICE) as WindowManager

val Context.inputMethodManager get() = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

val Context.notificationManager get() = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

val Context.wallpaperManager get() = getSystemService(Context.WALLPAPER_SERVICE) as WallpaperManager

/**
 * Calls on an Activity receiver resolve to this more specific extension rather than the Context
 * one; both read the same service.
 */
val Activity.wallpaperManager get() = getSystemService(Context.WALLPAPER_SERVICE) as WallpaperManager

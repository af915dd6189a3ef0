/*
 * Open base for the app's fragments; it adds nothing to Fragment.
 */
package com.dravavia.wallpaper.app.framework

import androidx.fragment.app.Fragment

open class AppFragment : Fragment()

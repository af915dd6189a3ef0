/*
 * fromBundle reads the one Int under the key "channel" and wraps it. A bundle without that key
 * throws, because the argument has no default value.
 */
package com.dravavia.wallpaper.app.view.main2.category

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The Safe-Args arguments of categoryFragment in res/xml/nav_category.xml, as the generator writes
 * them.
 */
data class CategoryFragmentArgs(val channel: Int) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CategoryFragmentArgs {
            bundle.setClassLoader(CategoryFragmentArgs::class.java.classLoader)
            val __channel: Int
            // The key is checked first because getInt gives 0 for a missing key instead of
            // failing.
            if (bundle.containsKey("channel")) {
                __channel = bundle.getInt("channel")
            } else {
                throw IllegalArgumentException("Required argument \"channel\" is missing and does not have an android:defaultValue")
            }
            return CategoryFragmentArgs(__channel)
        }
    }
}

/*
 * Hosts the main screen and, when an activity it launched comes back with result data, points the
 * return shared-element transition at the wallpaper image at AppSetting.sharedElementExitPosition.
 * onActivityReenter sets a flag that the exit callback reads and then clears, so the remapping
 * happens only on the mapping right after such a return. The callback walks from the channel pager
 * to its current channel fragment, then the category pager, its current page fragment and finally
 * that page's wallpaper list.
 */
package com.dravavia.wallpaper.app.view.main2

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.app.SharedElementCallback
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dravavia.init.adapter.ViewHolder
import com.dravavia.init.util.isPortrait
import com.dravavia.wallpaper.R
import com.dravavia.wallpaper.app.framework.AppActivity
import com.dravavia.wallpaper.app.framework.AppSetting
import com.dravavia.wallpaper.app.view.main2.category.CategoryAdapter
import com.dravavia.wallpaper.app.view.main2.channel.ChannelAdapter

class MainActivity2 : AppActivity() {

    /**
     * Set by onActivityReenter when the returning activity supplied data, and reset to false at
     * the end of onMapSharedElements, so later ordinary transitions keep the default mapping.
     */
    private var isReenter = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme_NoActionBar)
        setContentView(R.layout.activity_main2)
        setExitSharedElementCallback()
    }

    private fun setUiOptions() {
        val visibility = if (isPortrait(this)) {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE
        }
        window.decorView.systemUiVisibility = visibility
    }

    private fun setExitSharedElementCallback() {
        setExitSharedElementCallback(object : SharedElementCallback() {
            override fun onMapSharedElements(
                names: MutableList<String>,
                sharedElements: MutableMap<String, View>
            ) {
                super.onMapSharedElements(names, sharedElements)
                // Without the flag the mapping that super produced is kept unchanged.
                if (!isReenter) return
                // On return, map the shared element to the image of the item that was opened
                val mainViewPager = window.decorView.findViewById<ViewPager>(R.id.channelViewPager)
                val channelFragment = (mainViewPager.adapter as ChannelAdapter).getCurrentFragment()
                val categoryViewPager =
                    channelFragment.view!!.findViewById<ViewPager>(R.id.categoryViewPager)
                // currentFragment is null until the category pager has run setPrimaryItem, hence
                // the null check below.
                val pageFragment =
                    (categoryViewPager.adapter as CategoryAdapter).currentFragment
                if (pageFragment != null) {
                    val recyclerView =
                        pageFragment.view!!.findViewById<RecyclerView>(R.id.wallpaperList)
                    // If no view holder is attached at that position, or it has no image, the
                    // default mapping is left in place.
                    recyclerView.scrollToPosition(AppSetting.sharedElementExitPosition)
                    val viewHolder =
                        recyclerView.findViewHolderForAdapterPosition(AppSetting.sharedElementExitPosition)
                    val view = (viewHolder as? ViewHolder)?.view(R.id.itemImageView)
                    if (view != null) {
                        // Replace whatever super mapped with one entry keyed by the image's
                        // transition name, so the returning transition lands on that image.
                        names.clear()
                        names.add(view.transitionName)
                        sharedElements.clear()
                        sharedElements[view.transitionName] = view
                    }
                }
                isReenter = false
            }
        })
    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        // A null result intent means the next mapping keeps its default.
        isReenter = data != null
    }
}

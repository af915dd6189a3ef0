/*
 * Feeds a ViewPager2 with one ImagePreviewFragment per Wallpaper, in list order, and lets callers
 * look up the fragment already attached for a given page.
 */
package com.dravavia.wallpaper.app.view.preview

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.dravavia.wallpaper.model.Wallpaper

class PreviewListAdapter(
    private val manager: FragmentManager,
    lifecycle: Lifecycle, private val list: List<Wallpaper>
) : FragmentStateAdapter(manager, lifecycle) {

    private val sb: StringBuilder by lazy {
        StringBuilder()
    }

    override fun createFragment(position: Int): Fragment {
        return ImagePreviewFragment.create(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun getFragment(position: Int): Fragment? {
        // The tag is "f" plus the item id, which is the position because getItemId is not
        // overridden. The result is null when that page's fragment isn't attached.
        val tag = sb.clear().append("f").append(getItemId(position)).toString()
        return manager.findFragmentByTag(tag)
    }

}

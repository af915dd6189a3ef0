/*
 * Pager adapter that builds one HostFragment per channel id and uses the paired string as the page
 * title. setData swaps the whole list and notifies the pager. The fragment most recently made
 * primary by the pager is remembered, and getCurrentFragment throws until that has happened once.
 */
package com.dravavia.wallpaper.app.view.main2.channel

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.dravavia.wallpaper.app.view.main2.host.HostFragment

import kotlin.Pair

class ChannelAdapter(private val fm: FragmentManager,
                     private val data: MutableList<Pair<Int, String>> = mutableListOf())
    : FragmentPagerAdapter(fm) {

    private var currentFragment: Fragment? = null

    /**
     * Throws NullPointerException if the pager has not yet called setPrimaryItem.
     */
    fun getCurrentFragment(): Fragment {
        return currentFragment!!
    }

    fun setData(newData: List<Pair<Int, String>>) {
        data.clear()
        data.addAll(newData)
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment {
        return HostFragment.newInstance(data[position].first)
    }

    override fun getCount(): Int {
        return data.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return data[position].second
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
        // The cast holds because getItem only ever creates fragments.
        currentFragment = `object` as Fragment
    }
}

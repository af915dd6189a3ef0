/*
 * State pager adapter that builds one PageFragment per category in its list and remembers the
 * fragment the pager last made primary. Callers use that fragment to scroll it to the top or to
 * reach its views.
 */
package com.dravavia.wallpaper.app.view.main2.category

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.dravavia.wallpaper.app.view.main2.pages.PageFragment
import com.dravavia.wallpaper.model.Category

class CategoryAdapter(
    private val manager: FragmentManager,
    private val categories: MutableList<Category> = mutableListOf()
) : FragmentStatePagerAdapter(manager) {

    /**
     * Null until the pager's first setPrimaryItem, then replaced on every later call.
     */
    var currentFragment: PageFragment? = null
        private set

    fun scrollTop() {
        currentFragment?.scrollTop()
    }

    fun setData(categories: List<Category>) {
        this.categories.clear()
        this.categories.addAll(categories)
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment {
        val category = categories[position]
        return PageFragment.newInstance(category.channel, category)
    }

    override fun getCount(): Int {
        return categories.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return categories[position].name
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)
        // The cast holds because getItem only ever creates PageFragment instances.
        currentFragment = obj as PageFragment
        currentFragment!!.setUserVisibleHint(true)
    }

    override fun getItemPosition(obj: Any): Int {
        // POSITION_NONE makes notifyDataSetChanged in setData drop and recreate every page, so no
        // old fragment stays at a position whose category changed.
        return POSITION_NONE
    }
}

/*
 * Shows one channel's categories as tabs over a pager of page fragments, set up lazily the first
 * time the fragment is visible and its view exists. The category list comes from the
 * activity-scoped WallpaperModel as an observed stream, and each delivery refreshes the adapter
 * and the tabs. The selected category for each channel is written to the model's categoryIndexs on
 * every page change and when the view is destroyed. It is read back on the first delivery, so the
 * choice survives the view being rebuilt.
 */
package com.dravavia.wallpaper.app.view.main2.category

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.dravavia.init.util.CoroutineViewModelFactory
import com.dravavia.wallpaper.R
import com.dravavia.wallpaper.app.framework.LazyFragment
import com.dravavia.wallpaper.app.viewmodel.WallpaperModel
import com.dravavia.wallpaper.model.Category
import java.lang.ref.WeakReference

class CategoryFragment : LazyFragment(), TabLayout.BaseOnTabSelectedListener<TabLayout.Tab>,
        ViewPager.OnPageChangeListener {

    private lateinit var viewModel: WallpaperModel

    /**
     * A "channel" argument put there by newInstance wins, and -1 means it is absent. In that case
     * the value comes from CategoryFragmentArgs read from the same bundle.
     */
    internal val channel by lazy {
        var idx = arguments!!.getInt("channel", -1)
        if (idx == -1) {
            val args = CategoryFragmentArgs.fromBundle(arguments!!)
            idx = args.channel
        }
        idx
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Scoped to the activity, so the activity and every CategoryFragment share one
        // WallpaperModel and its categoryIndexs.
        viewModel = ViewModelProviders.of(activity!!, CoroutineViewModelFactory).get(WallpaperModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_category_pager, container, false)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Setup waits for both visibility and an inflated pager. onViewCreated calls this with
        // true to cover a hint that arrived before the view existed.
        if (!isVisibleToUser || view?.findViewById<ViewPager>(R.id.categoryViewPager) == null) return
        with(view!!.findViewById<ViewPager>(R.id.categoryViewPager)) {
            // An adapter that is already set means setup has run, so repeated visibility hints do
            // not register another observer.
            if (adapter != null) return
            var first = true
            val adapter = CategoryAdapter(childFragmentManager)
            // The observer reaches the adapter only through this weak reference, and once the
            // adapter has been collected, deliveries skip setData.
            val adapterRef = WeakReference(adapter)
            viewModel.getCategory(channel).observe(viewLifecycleOwner, Observer<List<Category>> {
                adapterRef.get()?.setData(it)
                // Relinking after each update rebuilds the tabs from the adapter's page titles.
                view!!.findViewById<TabLayout>(R.id.categoryTabs).setupWithViewPager(view!!.findViewById(R.id.categoryViewPager))
                // Restore the last selected category only on the first delivery
                if (first) {
                    first = false
                    // For example, if categoryIndexs[3] is 2, channel 3 opens on its third
                    // category.
                    view!!.findViewById<ViewPager>(R.id.categoryViewPager).currentItem = viewModel.categoryIndexs[channel]
                }
            })
            // Assigned after the observer is registered, and from then on this adapter makes the
            // check above return early.
            this.adapter = adapter
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TabLayout>(R.id.categoryTabs).addOnTabSelectedListener(this)
        view.findViewById<ViewPager>(R.id.categoryViewPager).addOnPageChangeListener(this)
        // Keeps two pages on each side of the current one alive.
        view.findViewById<ViewPager>(R.id.categoryViewPager).offscreenPageLimit = 2
        setUserVisibleHint(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.categoryIndexs.put(channel, view!!.findViewById<ViewPager>(R.id.categoryViewPager).currentItem)
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    /**
     * Tapping the tab that is already selected scrolls the current page back to its top.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {
        val pager = view!!.findViewById<ViewPager>(R.id.categoryViewPager)
        (pager.adapter as CategoryAdapter).scrollTop()
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        // Saved on each selection so that the restore in setUserVisibleHint has the latest
        // position.
        viewModel.categoryIndexs.put(channel, position)
    }

    companion object {
        fun newInstance(channel: Int): CategoryFragment {
            val fragment = CategoryFragment()
            val args = Bundle()
            args.putInt("channel", channel)
            fragment.arguments = args
            return fragment
        }
    }
}

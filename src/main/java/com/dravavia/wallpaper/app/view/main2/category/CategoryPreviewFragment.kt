/*
 * Shows the categories of one channel as a staggered grid of covers and titles, and opening one
 * records its position and navigates to the category screen. The channel comes from the
 * HostFragment two fragment levels up, and the WallpaperModel is shared at activity scope, so
 * category choices are stored per channel in that model. The canBack flag is set only after
 * navigating forward, survives recreation through the saved state, and lets a back press navigate
 * up only while this fragment's channel is the one the model marks as current.
 */
package com.dravavia.wallpaper.app.view.main2.category

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.lanvalin.util.dp2px
import com.dravavia.init.adapter.ViewHolder
import com.dravavia.init.adapter.MultiTypeAdapter
import com.dravavia.init.adapter.adapterOf
import com.dravavia.init.util.CoroutineViewModelFactory
import com.dravavia.init.util.SpaceItemDecoration
import com.dravavia.init.util.isPortrait
import com.dravavia.init.util.load
import com.dravavia.wallpaper.R
import com.dravavia.wallpaper.app.framework.BackFragment
import com.dravavia.wallpaper.app.view.main2.host.HostFragment
import com.dravavia.wallpaper.app.viewmodel.WallpaperModel
import com.dravavia.wallpaper.model.Category

class CategoryPreviewFragment : BackFragment() {

    /**
     * Recomputed on each read; throws unless the grandparent fragment is a HostFragment.
     */
    private val channel: Int
        get() = (parentFragment!!.parentFragment as HostFragment).channel

    private lateinit var viewModel: WallpaperModel

    private var canBack = false

    /**
     * Returns true only after a category was opened from here and while the model's selected
     * channel, looked up by channelIndex in allChannel, equals this channel; otherwise back
     * handling is left to others.
     */
    override fun handleOnBackPressed(): Boolean {
        if (canBack && viewModel.allChannel.value?.get(viewModel.channelIndex)?.first == channel) {
            NavHostFragment.findNavController(this).navigateUp()
            canBack = false
            return true
        }
        return false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Activity scope means every fragment of the same activity gets the same model instance.
        viewModel = ViewModelProviders.of(activity!!, CoroutineViewModelFactory)[WallpaperModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_category_preview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Restores the flag after recreation, so back still returns from an opened category.
        savedInstanceState?.let {
            canBack = it.getBoolean("canBack")
        }
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        // Portrait gives 3 columns and landscape 6; the decoration gets the same count to space
        // the columns.
        val spanCount = if (isPortrait) {
            3
        } else 6
        recyclerView.layoutManager = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.addItemDecoration(SpaceItemDecoration(dp2px(recyclerView, 12), spanCount))
        recyclerView.adapter = adapterOf { holder: ViewHolder, item: Category ->
            holder.load(R.id.categoryImageView, item.cover)
            holder.text(R.id.categoryTitleView, item.name)
        }.apply {
            // The position is stored under this channel's key before navigating, and canBack is
            // set only after navigate returns.
            onItemClick = { _, position ->
                viewModel.categoryIndexs.put(channel, position)
                val action = CategoryPreviewFragmentDirections.actionCategoryPreviewFragmentToCategoryFragment(channel)
                NavHostFragment.findNavController(this@CategoryPreviewFragment).navigate(action)
                canBack = true
            }
        }
        // Fetches the adapter from the current view on each update and replaces all items, pairing
        // each category with the item layout.
        viewModel.getCategory(channel).observe(viewLifecycleOwner, Observer { list ->
            val adapter = this@CategoryPreviewFragment.view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter
            (adapter as MultiTypeAdapter).replaceAll(list.map { it to R.layout.item_category_layout })
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("canBack", canBack)
    }
}

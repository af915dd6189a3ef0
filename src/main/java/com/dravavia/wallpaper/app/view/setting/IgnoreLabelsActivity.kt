/*
 * Shows the categories in a grid grouped under full-width channel headers, with a checkbox per
 * category, and stores unchecked categories as the ignore set in AppSetting. Each emission of the
 * view model's category LiveData is rebuilt into (item, layout) pairs and a position-to-span
 * table, which the grid's span lookup reads. Each checkbox change writes the whole set back at
 * once and marks the screen as changed. Leaving by back then reports RESULT_OK.
 */
package com.dravavia.wallpaper.app.view.setting

import android.app.Activity
import android.os.Bundle
import android.util.SparseIntArray

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager

import com.lanvalin.util.dp2px
import com.dravavia.init.adapter.MultiTypeAdapter
import com.dravavia.init.adapter.holderOf
import com.dravavia.init.adapter.multiAdapterOf
import com.dravavia.init.util.CoroutineViewModelFactory
import com.dravavia.init.util.GridSpaceItemDecoration
import com.dravavia.init.util.isPortrait
import com.dravavia.init.util.load
import com.dravavia.wallpaper.R
import com.dravavia.wallpaper.app.framework.AppActivity
import com.dravavia.wallpaper.app.framework.AppSetting
import com.dravavia.wallpaper.app.viewmodel.WallpaperModel
import com.dravavia.wallpaper.model.Category

import kotlinx.android.synthetic.main.activity_ignore_labels.*

class IgnoreLabelsActivity : AppActivity() {

    private lateinit var viewModel: WallpaperModel

    // Maps adapter position to span width. Positions missing from it get 1, so only header
    // positions are stored.
    private val spanSizeLookupArray: SparseIntArray = SparseIntArray(4)

    private var isChanged = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ignore_labels)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // Cleared before any listener exists, so only a checkbox change on this screen raises it.
        isChanged = false

        // Working copy of the ignored keys. The checkbox listeners mutate it and assign it back to
        // AppSetting.ignores after each change.
        val ignoreSet = AppSetting.ignores.toMutableSet()

        viewModel = ViewModelProviders.of(this, CoroutineViewModelFactory)
            .get(WallpaperModel::class.java)

        adapter = multiAdapterOf { viewType, view ->
            when (viewType) {
                R.layout.item_label_channel_layout -> holderOf(view) { holder, channel: Int ->
                    holder.observe(
                        this@IgnoreLabelsActivity, viewModel.allChannel,
                        Observer { list ->
                            for (pair in list) {
                                // A header binds a channel id, and its name is set from each
                                // allChannel pair whose first matches that id.
                                if (pair.first == channel) {
                                    holder.text(R.id.labelChannelTextView, pair.second)
                                }
                            }
                        })
                }
                R.layout.item_label_layout -> holderOf(view) { holder, category: Category ->
                    val key = category.key
                    holder.load(
                        R.id.categoryImageView,
                        category.cover
                    )
                    holder.text(R.id.categoryTitleView, category.name)
                    // Tapping the image toggles the checkbox, which fires the checked-change
                    // listener set below.
                    holder.onClick(R.id.categoryImageView) {
                        holder.check(
                            R.id.checkBox, !holder.check(R.id.checkBox)
                        )
                    }
                    // Checked means shown: a category is checked unless its key is in the ignore
                    // set.
                    val check = !ignoreSet.contains(key)
                    // Detaching the listener first keeps this programmatic check from firing a
                    // listener from an earlier bind, which would change the ignore set.
                    holder.onCheckedChange(R.id.checkBox, null)
                    holder.check(R.id.checkBox, check)
                    holder.onCheckedChange(R.id.checkBox) { _, isChecked ->
                        if (isChecked) {
                            // Skips the write when the key is already absent.
                            if (ignoreSet.contains(key)) {
                                ignoreSet.remove(key)
                                AppSetting.ignores = ignoreSet
                            }
                        } else {
                            ignoreSet.add(key)
                            AppSetting.ignores = ignoreSet
                        }
                        isChanged = true
                    }
                }
                else -> throw  IllegalArgumentException()
            }
        }

        labelsView.adapter = adapter

        // Headers use this count as their span, so they fill a whole row: 3 columns in portrait, 6
        // in landscape.
        val spanCount = if (isPortrait()) 3 else 6
        labelsView.layoutManager = GridLayoutManager(this, spanCount).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // For example, in portrait a header at position 0 takes 3 spans and each
                    // category after it takes 1.
                    return spanSizeLookupArray[position, 1]
                }
            }
        }

        labelsView.addItemDecoration(GridSpaceItemDecoration(dp2px(12), spanCount))

        viewModel.getAllCategory().observe(this, Observer { list ->
            // The channel lists arrive one by one, so the headers of an earlier, partial list are
            // dropped.
            spanSizeLookupArray.clear()
            // Each entry pairs the bound item with its layout id, which the adapter's when block
            // receives as viewType.
            val wrappedList = mutableListOf<Pair<Any, Int>>()
            list.forEachIndexed { index, category ->
                // A full-width channel header precedes each new channel
                if (index == 0) {
                    wrappedList.add(category.channel to R.layout.item_label_channel_layout)
                    // The header's index in wrappedList is its adapter position. For example,
                    // channels A, A, B give header A at 0, categories at 1 and 2, header B at 3
                    // and a category at 4. A channel that appears again after another one gets a
                    // second header.
                    spanSizeLookupArray.put(wrappedList.size - 1, spanCount)
                } else if (category.channel != list[index - 1].channel) {
                    wrappedList.add(category.channel to R.layout.item_label_channel_layout)
                    spanSizeLookupArray.put(wrappedList.size - 1, spanCount)
                }
                wrappedList.add(category to R.layout.item_label_layout)
            }
            adapter.replaceAll(wrappedList)
        })

    }

    override fun onBackPressed() {
        // RESULT_OK is set only when a checkbox changed since onCreate, and the flag is cleared so
        // the result is set once.
        if (isChanged) {
            isChanged = false
            setResult(Activity.RESULT_OK)
        }
        super.onBackPressed()
    }

    private lateinit var adapter: MultiTypeAdapter
}

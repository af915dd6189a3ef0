/*
 * The companion's factory wraps a channel in a private NavDirections. Its action id leads to the
 * category screen, and its bundle carries the channel under "channel", the key
 * CategoryFragmentArgs.fromBundle reads back.
 */
package com.dravavia.wallpaper.app.view.main2.category

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dravavia.wallpaper.R

/**
 * The Safe-Args directions of categoryPreviewFragment in res/xml/nav_category.xml, as the generator
 * writes them.
 */
class CategoryPreviewFragmentDirections private constructor() {
    /**
     * As a data class, two directions with the same channel are equal.
     */
    private data class ActionCategoryPreviewFragmentToCategoryFragment(val channel: Int) : NavDirections {
        override fun getActionId(): Int = R.id.action_categoryPreviewFragment_to_categoryFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putInt("channel", this.channel)
            return result
        }
    }

    companion object {
        fun actionCategoryPreviewFragmentToCategoryFragment(channel: Int): NavDirections =
            ActionCategoryPreviewFragmentToCategoryFragment(channel)
    }
}

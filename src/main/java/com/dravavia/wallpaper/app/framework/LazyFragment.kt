/*
 * Remembers the last user-visible hint this fragment received and keeps it across recreation by
 * writing it into the saved state bundle, then reading it back once the view exists.
 */
package com.dravavia.wallpaper.app.framework

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment

open class LazyFragment : Fragment() {

    companion object {
        const val ARG_IS_VISIBLE_TO_USER = "isVisibleToUser"
    }

    private var isVisibleToUser = false

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        savedInstanceState?.let {
            isVisibleToUser = savedInstanceState.getBoolean(ARG_IS_VISIBLE_TO_USER)
        }
        // Re-applying the hint calls setUserVisibleHint again, so subclasses that override it see
        // the visible state after a rebuild; a false value is not sent again.
        if (isVisibleToUser) {
            userVisibleHint = true
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(ARG_IS_VISIBLE_TO_USER, isVisibleToUser)
    }
}

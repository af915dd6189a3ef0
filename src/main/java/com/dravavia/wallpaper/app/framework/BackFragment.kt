package com.dravavia.wallpaper.app.framework

import android.content.Context
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment

/**
 * Registers itself as the activity's back callback while attached and routes back presses to
 * onBackPressed(), which subclasses can override.
 */
open class BackFragment : Fragment() {

    private lateinit var cancelable: OnBackPressedCallback

    open fun onBackPressed() {
        // The callback stands aside meanwhile, so the press goes on past this fragment.
        cancelable.isEnabled = false
        activity?.onBackPressed()
        cancelable.isEnabled = true
    }

    /**
     * Returning true marks the press as consumed by this fragment; false lets it go on to the
     * callbacks registered before this one and then to the activity.
     */
    open fun handleOnBackPressed(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * The callback registered here is the one onDetach removes, so onAttach must run before
     * onDetach.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        cancelable = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (!this@BackFragment.handleOnBackPressed()) {
                    isEnabled = false
                    activity?.onBackPressed()
                    isEnabled = true
                }
            }
        }
        activity!!.onBackPressedDispatcher.addCallback(cancelable)
    }

    override fun onDetach() {
        super.onDetach()
        cancelable.remove()
    }
}

package com.dravavia.wallpaper.app.framework

import android.content.Context
import androidx.activity.OnBackPressedCallback
import androidx.arch.core.util.Cancellable
import androidx.fragment.app.Fragment

/**
 * Registers itself as the activity's back callback while attached and routes back presses to
 * onBackPressed(), which subclasses can override.
 */
open class BackFragment : Fragment(), OnBackPressedCallback {

    private lateinit var cancelable: Cancellable

    open fun onBackPressed() {
        activity?.onBackPressed()
    }

    /**
     * Returning true marks the press as consumed by this fragment.
     */
    override fun handleOnBackPressed(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * The dispatcher keeps the Cancellable that onDetach uses to unregister, so onAttach must run
     * before onDetach.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        cancelable = activity!!.onBackPressedDispatcher.addCallback(this)
    }

    override fun onDetach() {
        super.onDetach()
        // The check keeps cancel() from running twice on the same registration.
        if (!cancelable.isCancelled) {
            cancelable.cancel()
        }
    }
}

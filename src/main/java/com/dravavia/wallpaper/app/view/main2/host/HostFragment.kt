/*
 * Shows one channel page: newInstance stores the channel number in the fragment arguments, which
 * survive recreation, and channel reads it back lazily on first access.
 */
package com.dravavia.wallpaper.app.view.main2.host

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dravavia.wallpaper.R

class HostFragment : Fragment() {

    /**
     * Throws if arguments were never set, so instances should come from newInstance; a missing key
     * reads as 0.
     */
    val channel by lazy {
        arguments!!.getInt("channel")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_host, container, false)
    }

    companion object {
        fun newInstance(channel: Int): HostFragment {
            return HostFragment().apply {
                arguments = Bundle().also { it.putInt("channel", channel) }
            }
        }
    }

}

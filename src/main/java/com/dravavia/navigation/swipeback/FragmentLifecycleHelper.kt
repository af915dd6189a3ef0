/*
 * Keeps, in creation order, the fragments a FragmentManager reports and the root views they
 * create, so swipe-back code can ask for the current (last) and previous (second-to-last) fragment
 * and view; it only sees events after it is registered as lifecycle callbacks.
 */
package com.dravavia.navigation.swipeback

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class FragmentLifecycleHelper : FragmentManager.FragmentLifecycleCallbacks() {

    private val fragments = mutableListOf<Fragment>()
    private val fragmentsView = mutableListOf<View>()

    override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
        fragments.add(f)
    }

    override fun onFragmentViewCreated(
        fm: FragmentManager,
        f: Fragment,
        v: View,
        savedInstanceState: Bundle?
    ) {
        // With two fragments and one view, the new view is appended at index 1; once both have
        // views, a recreated view overwrites index fragments.size - 1.
        if (fragmentsView.size < fragments.size) {
            fragmentsView.add(v)
        } else {
            fragmentsView[fragments.size - 1] = v
        }
    }

    /**
     * Views are removed before the fragment, so both lists shrink together.
     */
    override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
        // A fragment's root view keeps the fragment as its tag, so only its own view goes; a
        // fragment without a view removes none.
        fragmentsView.removeAll { FragmentManager.findFragment<Fragment>(it) === f }
        fragments.remove(f)
    }

    fun getPreviousFragment(): Fragment? {
        // Returns null with fewer than two fragments.
        return if (fragments.size < 2) null else fragments[fragments.size - 2]
    }

    fun getPreviousFragmentView(): View? {
        return if (fragmentsView.size < 2) null else fragmentsView[fragmentsView.size - 2]
    }

    fun getCurrentFragment(): Fragment? {
        return if (fragments.size == 0) null else fragments[fragments.size - 1]
    }

    fun getCurrentFragmentView(): View? {
        return if (fragmentsView.size == 0) null else fragmentsView[fragmentsView.size - 1]
    }

}

/*
 * Scroll listener that drives Glide's ListPreloader from a RecyclerView by passing each scroll
 * event to a RecyclerToListViewScrollListenerByStagger that wraps the preloader. Every constructor
 * ends in the RequestManager one, which builds the ListPreloader from the model provider, size
 * provider and maxPreload. The Activity, FragmentActivity and Fragment variants differ only in
 * which Glide.with scope the preload requests are tied to.
 */
package com.dravavia.wallpaper.app.view.main2.pages

import android.app.Activity

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.RequestManager

class RecyclerViewPreloaderByStagger<T> : RecyclerView.OnScrollListener {

    /**
     * Built once in the primary constructor and never replaced; all scroll handling goes through
     * it.
     */
    private val recyclerScrollListener: RecyclerToListViewScrollListenerByStagger

    constructor(
        requestManager: RequestManager,
        preloadModelProvider: ListPreloader.PreloadModelProvider<T>,
        preloadDimensionProvider: ListPreloader.PreloadSizeProvider<T>,
        maxPreload: Int
    ) {
        // maxPreload goes straight to ListPreloader as the maximum number of items it preloads.
        val preloader = ListPreloader(requestManager, preloadModelProvider, preloadDimensionProvider, maxPreload)
        recyclerScrollListener = RecyclerToListViewScrollListenerByStagger(preloader)
    }

    constructor(
        activity: Activity,
        preloadModelProvider: ListPreloader.PreloadModelProvider<T>,
        preloadDimensionProvider: ListPreloader.PreloadSizeProvider<T>,
        maxPreload: Int
    ) : this(Glide.with(activity), preloadModelProvider, preloadDimensionProvider, maxPreload)

    constructor(
        fragmentActivity: FragmentActivity,
        preloadModelProvider: ListPreloader.PreloadModelProvider<T>,
        preloadDimensionProvider: ListPreloader.PreloadSizeProvider<T>,
        maxPreload: Int
    ) : this(Glide.with(fragmentActivity), preloadModelProvider, preloadDimensionProvider, maxPreload)

    constructor(
        fragment: Fragment,
        preloadModelProvider: ListPreloader.PreloadModelProvider<T>,
        preloadDimensionProvider: ListPreloader.PreloadSizeProvider<T>,
        maxPreload: Int
    ) : this(Glide.with(fragment), preloadModelProvider, preloadDimensionProvider, maxPreload)

    /**
     * Only onScrolled is forwarded; this class does not override onScrollStateChanged.
     */
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        recyclerScrollListener.onScrolled(recyclerView, dx, dy)
    }
}

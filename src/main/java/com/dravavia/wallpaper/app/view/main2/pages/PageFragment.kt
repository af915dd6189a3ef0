/*
 * Shows one category's wallpapers in a scrolling list and loads the data only when the page first
 * becomes visible to the user. Activity-scoped view models supply the data: WallpaperModel gives a
 * LiveData list for the category, and each update replaces the adapter contents and removes the
 * loading overlay. FavoriteModel drives the like button on each row. Glide preloading runs from a
 * scroll listener whose sizes come from heightCache, with 235 dp as the fallback height. The
 * layout manager's scroll state is saved when the view is destroyed and restored when it is
 * recreated.
 */
package com.dravavia.wallpaper.app.view.main2.pages

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.lanvalin.util.dp2px
import com.dravavia.init.adapter.MultiTypeAdapter
import com.dravavia.init.adapter.ViewHolder
import com.dravavia.init.adapter.adapterOf
import com.dravavia.init.glide.transition.colormatrix.ColorMatrixTransitionOptions
import com.dravavia.init.util.CoroutineViewModelFactory
import com.dravavia.init.util.GlideApp
import com.dravavia.init.util.SpaceItemDecoration
import com.dravavia.init.util.getFirstItemPosition
import com.dravavia.init.util.getLastItemPosition
import com.dravavia.init.util.isPortrait
import com.dravavia.wallpaper.R
import com.dravavia.wallpaper.app.framework.AppConfig
import com.dravavia.wallpaper.app.framework.AppSetting
import com.dravavia.wallpaper.app.framework.LazyFragment
import com.dravavia.wallpaper.app.view.preview.ImagePreviewActivity
import com.dravavia.wallpaper.app.viewmodel.FavoriteModel
import com.dravavia.wallpaper.app.viewmodel.WallpaperModel
import com.dravavia.wallpaper.model.Category
import com.dravavia.wallpaper.model.Wallpaper
import com.dravavia.wallpaper.model.enity.Favorite
import java.util.Collections

open class PageFragment : LazyFragment() {
    /**
     * Read from the arguments in onCreate. If it stays null, setUserVisibleHint never attaches an
     * adapter.
     */
    private var category: Category? = null
    /**
     * Kept as a fragment field rather than in a Bundle, so it survives view destruction but not
     * recreation of the fragment.
     */
    private var saveStates: Parcelable? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Called from onViewCreated after the layout manager is set, so it applies the state captured
     * by the last onDestroyView.
     */
    fun restoreStates() {
        recyclerView?.layoutManager?.onRestoreInstanceState(saveStates)
    }

    /**
     * Runs in onDestroyView before the adapter is detached, while the layout manager still holds
     * the scroll position.
     */
    fun saveStates() {
        saveStates = recyclerView?.layoutManager?.onSaveInstanceState()
    }

    fun scrollTop() {
        recyclerView?.smoothScrollToPosition(0)
    }

    /**
     * Open so subclasses can change row binding. The icon is reset to the border drawable first
     * because holders are recycled. holder.observe then switches the icon whenever the liked state
     * for showImage changes.
     */
    open fun onBindViewHolder(holder: ViewHolder, item: Wallpaper) {
        holder.imageResource(R.id.likeButton, R.drawable.ic_favorite_border_white_24dp)
        holder.observe(this, favoriteModel.isLiked(item.showImage), Observer {
            if (it) {
                holder.imageResource(R.id.likeButton, R.drawable.ic_favorite_red_400_24dp)
            } else {
                holder.imageResource(R.id.likeButton, R.drawable.ic_favorite_border_white_24dp)
            }
        })
        // Each click attaches a fresh ObserverLiked. It toggles the favorite based on the first
        // liked value it receives.
        holder.onClick(R.id.likeButton) {
            val liveData = favoriteModel.isLiked(item.showImage)
            liveData.observe(this, ObserverLiked(favoriteModel, item))
        }
    }

    private var adapter: MultiTypeAdapter? = null

    /**
     * Rebuilds the list from the adapter's pairs on every call, casting each first element to
     * Wallpaper. It returns an empty list before the adapter exists.
     */
    protected fun getData(): List<Wallpaper> {
        return adapter?.data?.map { it.first as Wallpaper } ?: emptyList()
    }

    /**
     * Paired with every wallpaper in replaceAll, so subclasses can override it to change the row
     * layout.
     */
    open val itemLayoutId: Int = R.layout.item_normal_layout
    private lateinit var viewModel: WallpaperModel
    private lateinit var favoriteModel: FavoriteModel

    /**
     * Screen width in pixels, used as the preload width for every item. It is computed on first
     * use and needs an attached context.
     */
    val width by lazy(LazyThreadSafetyMode.NONE) { context!!.resources.displayMetrics.widthPixels }
    /**
     * Maps adapter position to a row height in pixels. Both preload providers read it, and a
     * position with no entry falls back to 235 dp.
     */
    val heightCache = SparseIntArray(20)
    /**
     * Returns the width and cached height for the item's position. For example, position 4 with
     * 600 stored in heightCache gives [width, 600].
     */
    inner class MySizePreloadProvider : ListPreloader.PreloadSizeProvider<Pair<Wallpaper, Int>> {
        override fun getPreloadSize(item: Pair<Wallpaper, Int>, adapterPosition: Int, perItemPosition: Int): IntArray? {
            val position = item.second
            val height: Int = heightCache.get(position, context!!.dp2px(235))
            // 将缓存的Item的Height作为预加载的Height
            return intArrayOf(width, height)
        }
    }

    /**
     * Returns exactly one pair per adapter position. Carrying the position lets the size provider
     * and request builder look up the height from heightCache.
     */
    inner class DefaultPreloadModelProvider : ListPreloader.PreloadModelProvider<Pair<Wallpaper, Int>> {
        override fun getPreloadItems(position: Int): MutableList<Pair<Wallpaper, Int>> {
            // getData rebuilds the whole list on each call, and the position must lie within the
            // adapter's data.
            return Collections.singletonList(getData()[position] to position)
        }

        /**
         * Builds the preload request for the preview URL at the same width and height the size
         * provider reports, with the memory cache enabled and no animation.
         */
        override fun getPreloadRequestBuilder(item: Pair<Wallpaper, Int>): RequestBuilder<*>? {
            val position = item.second
            val height = heightCache.get(position, context!!.dp2px(235))
            return GlideApp.with(context!!)
                    .load(item.first.previewURL)
                    .override(width, height)
                    .skipMemoryCache(false)
                    .dontAnimate()
        }
    }

    /**
     * Both view models are scoped to the activity, so every page in that activity shares one
     * WallpaperModel and one FavoriteModel. They are assigned before any view is created.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        viewModel = ViewModelProviders.of(activity!!, CoroutineViewModelFactory).get(WallpaperModel::class.java)
        favoriteModel = ViewModelProviders.of(activity!!, CoroutineViewModelFactory).get(FavoriteModel::class.java)
    }

    val transitionOptions = ColorMatrixTransitionOptions.withSaturationFade<Drawable>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            category = it.getParcelable(ARG_CATEGORY)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wallpaper_pager, container, false)
    }

    /**
     * The loading overlay is inflated only when no adapter has been built. A page whose adapter
     * survived an earlier view already has data.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        recyclerView = view.findViewById(R.id.wallpaperList)
        if (adapter == null) {
            LayoutInflater.from(context!!).inflate(R.layout.loading_page, view as ViewGroup, true)
        }

        // Local copy so the nullable field can be used inside the lambda without repeated null
        // checks.
        val recyclerView = recyclerView
        super.onViewCreated(view, savedInstanceState)
        recyclerView?.let {
            val onScrollListener: RecyclerView.OnScrollListener
            // Portrait uses a linear list with a divider and preloads 6 items ahead. Landscape
            // uses a 3-column staggered grid with 12 dp spacing and a stagger-specific preloader
            // with 9.
            if (isPortrait) {// 如果方向为竖屏显示，列表显示
                it.layoutManager = LinearLayoutManager(it.context)
                val decoration = DividerItemDecoration(it.context, DividerItemDecoration.VERTICAL)
                decoration.setDrawable(it.context.getDrawable(R.drawable.horizontal_line)!!)
                recyclerView.addItemDecoration(decoration)
                onScrollListener = RecyclerViewPreloader(this, DefaultPreloadModelProvider(), MySizePreloadProvider(), 6)
            } else {
                it.layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
                it.addItemDecoration(SpaceItemDecoration(dp2px(it, 12), 3))
                onScrollListener = RecyclerViewPreloaderByStagger(
                        this, DefaultPreloadModelProvider(), MySizePreloadProvider(), 9)
            }

            // Must follow the layout manager assignment above, or there is nothing to restore
            // into.
            restoreStates()
            it.addOnScrollListener(onScrollListener)
        }

    }

    /**
     * Attaches an adapter only when the page becomes visible and the list has none. Because
     * getAdapter returns the stored adapter when one exists, a recreated view gets the same data
     * back without a second observer.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && recyclerView?.adapter == null) {
            category?.let { recyclerView?.adapter = getAdapter(viewModel.getWallpaper(it)) }
        }
    }

    /**
     * Builds the adapter once, starting with an empty list and binding rows through
     * onBindViewHolder. Later calls return the stored instance and ignore the liveData argument.
     */
    private fun getAdapter(liveData: LiveData<List<Wallpaper>>): MultiTypeAdapter {
        return adapter
                ?: adapterOf(ArrayList<Wallpaper>(), this::onBindViewHolder)
                        .apply {
                            // Records the clicked position and the visible range in AppSetting for
                            // the shared-element transition. It then opens the preview with a copy
                            // of all wallpapers and the clicked image as the shared view. Clicks
                            // on views whose parent is not a RecyclerView do nothing.
                            setOnItemClick { view, position ->
                                val previewImage = view.findViewById<View>(R.id.itemImageView)!!
                                val recyclerView = view.parent as? RecyclerView
                                if (null != recyclerView) {
                                    AppSetting.sharedElementEnterPosition = position
                                    AppSetting.sharedElementExitPosition = position
                                    AppSetting.sharedElementMinPosition = recyclerView.getFirstItemPosition()
                                    AppSetting.sharedElementMaxPosition = recyclerView.getLastItemPosition()
                                    val data = (recyclerView.adapter as? MultiTypeAdapter)?.data
                                    if (null != data) {
                                        val currentActivity = activity
                                        if (null != currentActivity) {
                                            val list = ArrayList(data.map { it.first as Wallpaper })
                                            ImagePreviewActivity.navigate(currentActivity, list, position, previewImage, previewImage.transitionName
                                                    ?: "")
                                        }
                                    }
                                }
                            }
                            // When the adapter signals a preload, it calls the model's skip for
                            // this category. Without a category, nothing happens.
                            setOnPreload {
                                category?.let {
                                    viewModel.skip(it)
                                }
                            }
                            // Observed against the fragment's lifecycle. Each emission replaces
                            // every item, then removes the loading overlay if it is still
                            // attached. requireView assumes the view exists when a value arrives.
                            liveData.observe(this@PageFragment, Observer {
                                this.replaceAll(it.map { it to itemLayoutId })
                                val loadingView = requireView().findViewById<ConstraintLayout>(R.id.loadingPage)
                                val parent = loadingView?.parent as? ViewGroup
                                parent?.removeView(loadingView)
                            })
                            adapter = this
                        }
    }

    /**
     * A one-shot toggle. If the item is liked it unlikes it; otherwise it likes it with a Favorite
     * built from the wallpaper's fields.
     */
    private class ObserverLiked(private val favoriteModel: FavoriteModel, private val item: Wallpaper) : Observer<Boolean> {
        override fun onChanged(t: Boolean) {
            if (t) {
                favoriteModel.unlike(item.showImage)
            } else {
                favoriteModel.like(Favorite(item.id, item.showImage, item.previewURL, item.middleImageURL, item.largeImageURL, item.channel, item.category))
            }
            // Detaching here keeps the state change just made from reaching this observer and
            // toggling the favorite back.
            favoriteModel.isLiked(item.showImage).removeObserver(this)
        }
    }

    /**
     * Saves the scroll state, then detaches the adapter from the RecyclerView. The adapter field
     * and its LiveData observer are kept for the next view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        saveStates()
        recyclerView?.adapter = null
    }

    companion object {
        private const val ARG_CATEGORY = "param1"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment PageFragment.
         */
        @JvmStatic
        fun newInstance(channel: Int, category: Category): PageFragment {
            val pageFragment: PageFragment = when (channel) {
                // The Pixabay channel gets PixabayPage. Every other channel gets DefaultPage.
                AppConfig.WALLPAPER_PIXABAY -> PixabayPage()
                else -> DefaultPage()
            }
            // The category goes into the arguments, so it is restored with the fragment and read
            // back in onCreate.
            val args = Bundle()
            args.putParcelable(ARG_CATEGORY, category)
            pageFragment.arguments = args
            return pageFragment
        }
    }
}

/*
 * Shows saved favorites in a staggered grid where each picture can be unliked or downloaded. Both
 * view models are fetched when the fragment attaches; onViewCreated then wires the toolbar, builds
 * the grid adapter and observes the favorite list. Each list emission replaces the adapter data
 * and dispatches a diff keyed by url. Binding reads heightCache and widthCache to size image
 * loads, the like button works through a one-shot observer, and downloads report to
 * downloadListener, which hands each finished file to scanFile.
 */
package com.dravavia.wallpaper.app.view.favorite

import android.Manifest
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.google.android.material.snackbar.Snackbar
import com.lanvalin.util.dp2px
import com.dravavia.init.adapter.adapterOf
import com.dravavia.init.adapter.MultiTypeAdapter
import com.dravavia.init.util.CoroutineViewModelFactory
import com.dravavia.init.util.scanFile
import com.dravavia.init.util.requestPermissions
import com.dravavia.init.util.SpaceItemDecoration
import com.dravavia.init.util.isPortrait
import com.dravavia.init.util.load
import com.dravavia.init.util.toast2
import com.dravavia.wallpaper.BuildConfig
import com.dravavia.wallpaper.R
import com.dravavia.wallpaper.app.service.download.DownloadListener
import com.dravavia.wallpaper.app.view.main2.pages.Listener
import com.dravavia.wallpaper.app.viewmodel.DownloadActionModel
import com.dravavia.wallpaper.app.viewmodel.FavoriteModel
import com.dravavia.wallpaper.model.enity.Favorite

import kotlin.LazyThreadSafetyMode

class FavoriteFragment : Fragment() {

    /**
     * Per-position item heights keyed by layout position; binding falls back to 235dp when a
     * position has no entry, and the cache is passed with the position to Listener during image
     * loads.
     */
    internal val heightCache = SparseIntArray(50)

    /**
     * Screen width in pixels, computed on first use; it needs an attached context because of the
     * non-null assertion, and the lazy delegate does no synchronization.
     */
    private val widthCache by lazy(LazyThreadSafetyMode.NONE) {
        context!!.resources.displayMetrics.widthPixels
    }


    private lateinit var viewModel: FavoriteModel
    private lateinit var downloadActionModel: DownloadActionModel


    /**
     * The view models are obtained here, scoped to this fragment through the shared factory, so
     * they exist before onViewCreated reads them.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        viewModel =
            ViewModelProviders.of(
                this,
                CoroutineViewModelFactory
            ).get(FavoriteModel::class.java)
        downloadActionModel =
            ViewModelProviders.of(
                this,
                CoroutineViewModelFactory
            ).get(DownloadActionModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_favorite, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            findNavController().navigateUp()
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            // Portrait gives 2 columns and landscape 3; the same count is passed to the spacing
            // decoration so gaps match the columns.
            val spanCount = if (isPortrait()) 2 else 3
            layoutManager = StaggeredGridLayoutManager(spanCount, RecyclerView.VERTICAL)
            addItemDecoration(SpaceItemDecoration(dp2px(12), spanCount))
            // Runs once per bound item; holders are reused, so every visual state and click
            // handler is set again here for the new item.
            adapter = adapterOf<Favorite> { holder, item ->
                with(holder) {
                    val position = layoutPosition
                    // A position first bound with nothing cached gets 235dp converted to pixels as
                    // its requested height.
                    val itemHeight = heightCache.get(position, this@apply.context!!.dp2px(235))

                    load(
                        R.id.itemImageView,
                        item.previewURL,
                        listener = Listener(
                            position,
                            heightCache
                        ),
                        size = widthCache to itemHeight,
                        centerCrop = true
                    )

                    // Reset to the empty heart first so a recycled holder does not show the
                    // previous item's state before the liked value arrives.
                    imageResource(R.id.likeButton, R.drawable.ic_favorite_border_white_24dp)
                    observe(this@FavoriteFragment, viewModel.isLiked(item.showImage), Observer { liked ->
                        if (liked) {
                            imageResource(R.id.likeButton, R.drawable.ic_favorite_red_400_24dp)
                        } else {
                            imageResource(R.id.likeButton, R.drawable.ic_favorite_border_white_24dp)
                        }
                    })

                    // Reacts once to the current liked state, then detaches itself
                    lateinit var observer: Observer<Boolean>
                    // A liked item asks for confirmation in a white snackbar with black text, and
                    // only its action calls unlike; an unliked item is liked at once.
                    observer = Observer<Boolean> { liked ->
                        if (liked) {
                            Snackbar.make(view, "确定要取消收藏吗", Snackbar.LENGTH_LONG)
                                .also {
                                    it.view.setBackgroundColor(Color.WHITE)
                                    it.view.findViewById<TextView>(R.id.snackbar_text)
                                        .setTextColor(Color.BLACK)
                                }
                                .setAction("确定") {
                                    viewModel.unlike(item.showImage)
                                }
                                .show()
                        } else {
                            viewModel.like(item)
                        }

                        viewModel.isLiked(item.showImage).removeObserver(observer)
                    }

                    // Each tap attaches the one-shot observer, so the current liked value is read
                    // and acted on once per tap.
                    onClick(R.id.likeButton) {
                        viewModel.isLiked(item.showImage).observe(this@FavoriteFragment, observer)
                    }

                    onClick(R.id.downloadButton) {
                        // Writing to external storage needs this permission; if it is refused, no
                        // download starts and only a notice toast is shown.
                        requestPermissions(
                            arrayOf(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                        ) { granted ->
                            if (granted) {
                                // The saved file is named from the item id, so an item with id 42
                                // becomes 42.jpg.
                                downloadActionModel.save(
                                    item.largeImageURL,
                                    "${item.id}.jpg",
                                    listener = downloadListener
                                )
                                toast2(getString(R.string.notice_add_download_task))
                            } else {
                                toast2(getString(R.string.notice_require_permission))
                            }
                        }
                    }
                }
            }
        }

        // Tied to the view lifecycle so updates stop when the view is destroyed, even if the
        // fragment itself survives.
        viewModel.allFavorite.observe(viewLifecycleOwner, Observer { list ->
            with(requireView().findViewById<RecyclerView>(R.id.recyclerView)) {
                // The old items are copied before the data is cleared, because the diff below must
                // compare the previous list with the new one.
                val oldList = (adapter as MultiTypeAdapter).data.map {
                    it.first as Favorite
                }
                requireView().findViewById<RecyclerView>(R.id.recyclerView).run {
                    (adapter as MultiTypeAdapter).data.clear()
                    (adapter as MultiTypeAdapter).data.addAll(
                        list.map { it to R.layout.item_favorite_layout }
                    )
                }
                // Items match by url, and contents always count as equal, so only inserts,
                // removals and moves are dispatched; for example old [a,b,c] and new [a,c] yield a
                // single removal at position 1.
                DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                    override fun areItemsTheSame(
                        oldItemPosition: Int,
                        newItemPosition: Int
                    ) = oldList[oldItemPosition].url ==
                            list[newItemPosition].url

                    override fun getOldListSize() = oldList.size

                    override fun getNewListSize() = list.size

                    override fun areContentsTheSame(
                        oldItemPosition: Int,
                        newItemPosition: Int
                    ) = true
                }).dispatchUpdatesTo(adapter!!)


                post {
                    // 通知 RecyclerView 自己高度更新
                    requestLayout()
                }
            }
        })

    }

    /**
     * The progress and start callbacks just defer to the interface defaults; only finish and error
     * add behaviour.
     */
    internal val downloadListener = object : DownloadListener {
        override fun onProgress(downloaded: Long, total: Long) {
            super.onProgress(downloaded, total)
        }

        override fun onStart(filePath: String) {
            super.onStart(filePath)
        }

        override fun onFinish(filePath: String) {
            // The context is null once the fragment detaches, so a download that finishes after
            // that point skips the scan.
            context?.applicationContext?.scanFile(filePath, "image/jpeg")
        }

        override fun onError(throwable: Throwable) {
            // Errors are printed only when the build enables debug logging; otherwise they are
            // dropped.
            if (BuildConfig.LOG_DEBUG) {
                Log.d("FavoriteFragment", "onError: ERROR")
                throwable.printStackTrace()
            }
        }

    }
}

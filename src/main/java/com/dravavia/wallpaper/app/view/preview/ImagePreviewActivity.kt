/*
 * Shows a swipeable, full-screen preview of a list of wallpapers passed in the launching intent.
 * It is entered and exited through a shared-element transition. onCreate sets the download model's
 * save path, builds the toolbar and wires a ViewPager2 whose page callback and shared-element
 * callback both write the current page to AppSetting.sharedElementExitPosition. Menu items toggle
 * zoom, switch the scale layout through applyCardView, or open the download task screen. Callers
 * should start it through navigate, which fills the two extras onCreate reads.
 */
package com.dravavia.wallpaper.app.view.preview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.app.SharedElementCallback
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.widget.ViewPager2
import com.github.chrisbanes.photoview.PhotoView
import com.lanvalin.util.dp2px
import com.lanvalin.util.statusBarHeight
import com.lanvalin.util.setSize
import com.dravavia.init.util.CoroutineViewModelFactory
import com.dravavia.init.util.setNavigationBarColor
import com.dravavia.wallpaper.R
import com.dravavia.wallpaper.app.framework.AppActivity
import com.dravavia.wallpaper.app.framework.AppSetting
import com.dravavia.wallpaper.app.view.download.DownloadTaskActivity
import com.dravavia.wallpaper.app.viewmodel.DownloadActionModel
import com.dravavia.wallpaper.model.Wallpaper
import kotlinx.android.synthetic.main.activity_image_preview.*

class ImagePreviewActivity : AppActivity(), Toolbar.OnMenuItemClickListener {

    // Read from the WALLPAPER_LIST extra and indexed directly by pager position, so page indexes
    // and list indexes must match.
    private lateinit var wallpapers: List<Wallpaper>
    private lateinit var pagerAdapter: PreviewListAdapter
    private lateinit var viewModel: DownloadActionModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setNavigationBarColor()
        setContentView(R.layout.activity_image_preview)
        viewModel =
            ViewModelProviders.of(this, CoroutineViewModelFactory).get(DownloadActionModel::class.java)
        // A user-chosen save path wins; otherwise the first app media directory is used, with a
        // fixed folder under external storage as the last fallback.
        val savePath = AppSetting.savePath
        if (savePath.isNotEmpty()) {
            viewModel.setPath(savePath)
        } else {
            try {
                // Any exception here, such as an empty media directory array, drops through to the
                // external storage path below.
                val mediaStorage = externalMediaDirs[0]
                viewModel.setPath(mediaStorage.canonicalPath + '/')
            } catch (e: Exception) {
                val storage = Environment.getExternalStorageDirectory()
                viewModel.setPath(storage.canonicalPath + "/acmestudio/wallpaper/")
            }
        }

        // Keeps the stub's current width and sets its height to the status bar height.
        statusStub.setSize(statusStub.width, statusBarHeight)

        // mutate() gives this toolbar its own drawable state, so the white tint does not spread to
        // other users of the same icon resource.
        toolbar.navigationIcon!!.mutate().setTint(Color.WHITE)
        toolbar.setNavigationOnClickListener {
            this.onBackPressed()
        }
        toolbar.inflateMenu(R.menu.app_preview_menu)
        toolbar.setOnMenuItemClickListener(this)

        //adjust zoom mode
        if (AppSetting.enableZoom) {
            toolbar.menu.findItem(R.id.menu_zoom_toggle).setTitle(R.string.menu_zoom_disable)
        } else {
            toolbar.menu.findItem(R.id.menu_zoom_toggle).setTitle(R.string.menu_zoom_enable)
        }

        wallpapers = intent.getParcelableArrayListExtra(WALLPAPER_LIST)
        // The transition waits for the pager's first page, and the runnable starts it after 200 ms
        // at the latest; onDestroy cancels it if it is still pending.
        postponeEnterTransition()
        pager2.postDelayed(startPostponedTransition, 200)
        pagerAdapter = PreviewListAdapter(supportFragmentManager, lifecycle, wallpapers)
        pager2.adapter = pagerAdapter
        val position = intent.getIntExtra(WALLPAPER_POS, 0)
        pager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Kept in sync on every swipe so the exit transition knows which page is showing.
                AppSetting.sharedElementExitPosition = position
                val wallpaper = wallpapers[position]
                // A wallpaper with no tags leaves the previous title in place.
                if (wallpaper.tags.isNotEmpty()) toolbar.title = wallpaper.tags[0]
                // The safe cast yields null for a missing or different fragment, and startAnim is
                // then skipped.
                val fragment = pagerAdapter.getFragment(position) as? ImagePreviewFragment
                fragment?.startAnim()
            }
        })
        // The callback is registered first, so a jump to a different start position also passes
        // through onPageSelected.
        pager2.setCurrentItem(position, false)
        pager2.setPageTransformer(ScalePageTransformer())
        pager2.orientation = AppSetting.orientation
        setEnterSharedElementCallback(object : SharedElementCallback() {
            // Maps a shared element only when the current page lies in the stored min..max range,
            // inclusive of max. For example, min 3 and max 8 give a half-open bound of 9: page 5
            // is mapped and page 9 is cleared, so the exit runs without a shared element.
            override fun onMapSharedElements(names: MutableList<String>, sharedElements: MutableMap<String, View>) {
                super.onMapSharedElements(names, sharedElements)
                AppSetting.sharedElementExitPosition = pager2.currentItem
                val min = AppSetting.sharedElementMinPosition
                val max = AppSetting.sharedElementMaxPosition + 1
                if (min <= AppSetting.sharedElementExitPosition && max > AppSetting.sharedElementExitPosition) {
                    val pageView = pagerAdapter.getFragment(pager2.currentItem)?.view
                    if (pageView != null) {
                        // Requires names to hold at least one entry; the page's showImage becomes
                        // both the name and the key for its preview view.
                        names[0] = wallpapers[AppSetting.sharedElementExitPosition].showImage
                        sharedElements[names[0]] = pageView.findViewById(R.id.previewImageView)
                    }
                } else {
                    names.clear()
                    sharedElements.clear()
                }
            }
        })
    }

    // Every item counts as handled, because the method returns true for ids it does not match as
    // well.
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val photoView =
            pager2.findViewById<PhotoView>(R.id.previewImageView)
        val cardView = pager2.findViewById<CardView>(R.id.cardView)
        when (item.itemId) {
            R.id.menu_zoom_toggle -> {
                // The new zoom state is saved to AppSetting, so later previews start the same way.
                photoView.isZoomable = !photoView.isZoomable
                AppSetting.enableZoom = photoView.isZoomable
                if (photoView.isZoomable) {
                    item.setTitle(R.string.menu_zoom_disable)
                } else {
                    item.setTitle(R.string.menu_zoom_enable)
                }
            }
            R.id.menu_scale_fit_center -> applyCardView(this, photoView, cardView, ImageView.ScaleType.FIT_CENTER)
            R.id.menu_scale_scale_center_crop -> applyCardView(this, photoView, cardView, ImageView.ScaleType.CENTER_CROP)
            R.id.menu_download_task -> {
                val intent = Intent(this, DownloadTaskActivity::class.java)
                startActivity(intent)
            }
        }
        return true
    }

    // Removing the delayed runnable stops it from starting a transition on a destroyed activity.
    override fun onDestroy() {
        super.onDestroy()
        pager2.removeCallbacks(startPostponedTransition)
    }

    // Starts the postponed enter transition after a fixed delay
    val startPostponedTransition = Runnable {
        supportStartPostponedEnterTransition()
    }

    // Reports RESULT_OK with an empty intent, then finishes after the shared-element return
    // transition instead of at once.
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK, Intent())
        supportFinishAfterTransition()
    }

    companion object {
        const val WALLPAPER_LIST = "wallpaper_list"
        const val WALLPAPER_POS = "wallpaper_pos"

        /**
         * Puts the list and start index into the extras onCreate reads, and passes view under
         * transitionName as the shared element.
         */
        fun navigate(context: Activity, list: java.util.ArrayList<Wallpaper>, position: Int, view: View, transitionName: String) {
            val intent = Intent(context, ImagePreviewActivity::class.java)
            intent.putParcelableArrayListExtra(WALLPAPER_LIST, list)
            intent.putExtra(WALLPAPER_POS, position)
            val bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(context, view, transitionName).toBundle()
            context.startActivity(intent, bundle)
        }

        /**
         * Saves the scale type's ordinal, then styles the card for it. FIT_CENTER insets the card
         * by 36 dp at the sides and 120 dp at the top and bottom, with 18 dp corners. Any other
         * type gets no margins and square corners. requestLayout is needed because editing the
         * existing margin params does not trigger a new layout on its own.
         */
        fun applyCardView(context: Context, photoView: PhotoView, cardView: CardView, scaleType: ImageView.ScaleType) {
            AppSetting.scaleType = scaleType.ordinal
            if (scaleType == ImageView.ScaleType.FIT_CENTER) {
                photoView.scaleType = ImageView.ScaleType.FIT_CENTER
                (cardView.layoutParams as ViewGroup.MarginLayoutParams).setMargins(context.dp2px(36), context.dp2px(120), context.dp2px(36), context.dp2px(120))
                cardView.radius = context.dp2px(18).toFloat()
            } else {
                photoView.scaleType = ImageView.ScaleType.CENTER_CROP
                (cardView.layoutParams as ViewGroup.MarginLayoutParams).setMargins(0, 0, 0, 0)
                cardView.radius = 0f
            }
            cardView.requestLayout()
        }
    }

}

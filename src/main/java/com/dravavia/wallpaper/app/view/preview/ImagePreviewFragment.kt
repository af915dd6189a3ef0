/*
 * Shows one wallpaper in a zoomable PhotoView and an action bar of chips for it. The image is
 * loaded with a Glide listener that, on success or failure, applies the saved scale type and card
 * layout and then lets the host activity start its postponed enter transition. The save chip asks
 * for storage permission and then queues a download through the activity-scoped
 * DownloadActionModel; the finished file is scanned as a JPEG. The host can call startAnim to
 * replay the bar's pop-in, which is gated by a flag kept in step with AppSetting.animLiveData.
 */
package com.dravavia.wallpaper.app.view.preview

import android.Manifest
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnticipateOvershootInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.material.chip.Chip
import com.dravavia.init.util.CoroutineViewModelFactory
import com.dravavia.init.util.load
import com.dravavia.init.util.requestPermissions
import com.dravavia.init.util.scanFile
import com.dravavia.init.util.toast2
import com.dravavia.wallpaper.BuildConfig
import com.dravavia.wallpaper.R
import com.dravavia.wallpaper.app.framework.AppSetting
import com.dravavia.wallpaper.app.service.download.DownloadListener
import com.dravavia.wallpaper.app.viewmodel.DownloadActionModel
import com.dravavia.wallpaper.model.Wallpaper
import java.lang.ref.WeakReference

class ImagePreviewFragment : Fragment() {

    companion object {
        const val ARG_PIC = "pic"
        /**
         * Indexed by AppSetting.scaleType in process, so that setting is taken as an enum ordinal
         * and must lie within the values array.
         */
        val SCALE_TYPE by lazy { ImageView.ScaleType.values() }

        /**
         * onViewCreated reads ARG_PIC with a non-null assertion, so the fragment needs the parcel
         * that this factory puts in its arguments.
         */
        fun create(wallpaper: Wallpaper): ImagePreviewFragment {
            return ImagePreviewFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_PIC, wallpaper)
                }
            }
        }
    }

    private lateinit var viewModel: DownloadActionModel
    private lateinit var wallpaper: Wallpaper
    private var enableAnimation: Boolean = true
    /**
     * Handed to viewModel.save; when the fragment is no longer attached, context is null and the
     * media scan is skipped.
     */
    private val downloadListener = object : DownloadListener {
        override fun onFinish(filePath: String) {
            context?.applicationContext?.let {
                scanFile(it, filePath, "image/jpeg")
            }
        }

        // Failures are only logged, and only in builds with LOG_DEBUG set.
        override fun onError(throwable: Throwable) {
            if (BuildConfig.LOG_DEBUG) {
                Log.d("ImagePreviewFragment", "onError: ERROR")
                throwable.printStackTrace()
            }
        }
    }

    /**
     * Posting to the view defers the animation until the view has been laid out; if there is no
     * view yet, nothing runs. The bar is first set to zero scale and alpha, then grows to full
     * size over 400 ms with an overshoot.
     */
    fun startAnim() {
        if (!enableAnimation) {
            return
        }
        view?.post {
            requireView().findViewById<LinearLayout>(R.id.opBar).apply {
                scaleX = 0f
                scaleY = 0f
                alpha = 0f
            }
            requireView().findViewById<LinearLayout>(R.id.opBar).animate()
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .setDuration(400)
                .setInterpolator(AnticipateOvershootInterpolator())
                .start()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_image_preview, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<LinearLayout>(R.id.opBar).alpha = 0f
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so all fragments in the same activity share one
        // DownloadActionModel.
        viewModel = requireActivity().run {
            ViewModelProviders.of(this, CoroutineViewModelFactory)[DownloadActionModel::class.java]
        }
        wallpaper = requireArguments().getParcelable(ARG_PIC)!!
        // Naming the view by its image URL lets a shared-element transition pair it with the
        // matching view.
        requireView().findViewById<PhotoView>(R.id.previewImageView).transitionName = wallpaper.showImage
        // The zoom setting is read once here, so a later change takes effect only when the view is
        // created again.
        requireView().findViewById<PhotoView>(R.id.previewImageView).setZoomable(AppSetting.enableZoom)
        requireView().findViewById<ImageView>(R.id.previewImageView).load(
            wallpaper.showImage,
            requestListener = createRequestListener()
        )
        // Bounces the bar from half size back to full size; it is shared by all three chips as tap
        // feedback.
        val listener = View.OnClickListener { v ->
            requireView().findViewById<LinearLayout>(R.id.opBar).apply {
                scaleX = 0.5f
                scaleY = 0.5f
            }.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(400)
                .setInterpolator(AnticipateOvershootInterpolator())
                .start()
        }
        requireView().findViewById<Chip>(R.id.saveChip).setOnClickListener {
            listener.onClick(it)
            // The callback's boolean says whether permission was granted; if so, the large image
            // is saved as "<id>.jpg".
            requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (it) {
                    viewModel.save(wallpaper.largeImageURL, "${wallpaper.id}.jpg", listener = downloadListener)
                    toast2(getString(R.string.notice_add_download_task))
                } else {
                    toast2(getString(R.string.notice_require_permission))
                }
            }
        }
        requireView().findViewById<Chip>(R.id.chipOne).setOnClickListener(listener)
        requireView().findViewById<Chip>(R.id.chipTwo).setOnClickListener(listener)

        // With one tag, both chips show it; with no tags, the chips keep their layout text.
        val tags = wallpaper.tags.take(2)
        if (tags.size == 1) {
            requireView().findViewById<Chip>(R.id.chipOne).text = tags[0]
            requireView().findViewById<Chip>(R.id.chipTwo).text = tags[0]
        } else if (tags.size == 2) {
            requireView().findViewById<Chip>(R.id.chipOne).text = tags[0]
            requireView().findViewById<Chip>(R.id.chipTwo).text = tags[1]
        }
        // Observed with the fragment itself as owner, so the flag that startAnim checks keeps
        // updating for the fragment's whole lifecycle.
        AppSetting.animLiveData.observe(this, {
            enableAnimation = it
        })
    }

    private fun createRequestListener(): RequestListener<Drawable> {
        return object : RequestListener<Drawable> {

            /**
             * Holds the activity weakly, so a pending Glide request does not keep it alive.
             */
            private val mActivity = WeakReference<FragmentActivity>(activity)

            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                // Failure runs the same step as success, so the enter transition still starts;
                // returning false leaves Glide to handle the error as usual.
                process()
                return false
            }

            override fun onResourceReady(
                resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                // Returning false lets Glide set the drawable itself.
                process()
                return false
            }

            private fun process() {
                requireView().findViewById<PhotoView>(R.id.previewImageView).scaleType =
                    SCALE_TYPE[AppSetting.scaleType]
                ImagePreviewActivity.applyCardView(
                    requireContext(),
                    requireView().findViewById(R.id.previewImageView),
                    requireView().findViewById(R.id.cardView),
                    requireView().findViewById<PhotoView>(R.id.previewImageView).scaleType
                )
                val activity = mActivity.get()
                // Posting to the card delays the transition until after the layout change from
                // applyCardView; it is skipped if the activity is gone.
                requireView().findViewById<CardView>(R.id.cardView).post {
                    activity?.supportStartPostponedEnterTransition()
                }
                if (activity is ImagePreviewActivity) {
                    // The transition has now been started here, so the activity's pending
                    // startPostponedTransition runnable is removed.
                    activity.window.decorView.removeCallbacks(activity.startPostponedTransition)
                }
            }
        }
    }
}

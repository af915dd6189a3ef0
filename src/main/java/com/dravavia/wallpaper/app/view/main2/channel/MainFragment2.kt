/*
 * Builds the main screen: a toolbar with a menu, plus tabs over a ViewPager whose pages come from
 * the activity-scoped WallpaperModel's channel list. The model is fetched in onAttach, so it
 * exists before onViewCreated wires the observer and before page changes or view teardown write
 * channelIndex. The selected tab is saved to the model on every page change and when the view is
 * destroyed. It is restored only on the first channel delivery after each view creation. Menu
 * items open settings activities or navigate to the favorite and setting destinations.
 */
package com.dravavia.wallpaper.app.view.main2.channel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import com.lanvalin.util.string
import com.dravavia.init.util.CoroutineViewModelFactory
import com.dravavia.init.util.startActivityForResult
import com.dravavia.init.util.toast2
import com.dravavia.wallpaper.R
import com.dravavia.wallpaper.app.framework.AppFragment
import com.dravavia.wallpaper.app.framework.AppSetting
import com.dravavia.wallpaper.app.view.download.DownloadTaskActivity
import com.dravavia.wallpaper.app.view.main2.MainActivity2
import com.dravavia.wallpaper.app.view.setting.ChangeSavePathActivity
import com.dravavia.wallpaper.app.view.setting.IgnoreLabelsActivity
import com.dravavia.wallpaper.app.view.update.UpdateDialog
import com.dravavia.wallpaper.app.viewmodel.WallpaperModel
import kotlinx.android.synthetic.main.fragment_main2.*
import java.lang.ref.WeakReference

class MainFragment2 : AppFragment(), Toolbar.OnMenuItemClickListener, ViewPager.OnPageChangeListener {

    /**
     * Scoped to the host activity, so the channel list and channelIndex outlive this fragment's
     * view and can be shared with other fragments of that activity.
     */
    lateinit var viewModel: WallpaperModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
        viewModel = ViewModelProviders.of(activity!!, CoroutineViewModelFactory).get(WallpaperModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initialize toolbar
        toolbar.setOnMenuItemClickListener(this)
        toolbar.setNavigationOnClickListener {
            toast2(context!!.string(R.string.text_bulb))
        }
        // init channel tab
        channelTabs.setupWithViewPager(channelViewPager)
        // Local to each view creation, so every new view restores the saved tab once; later
        // emissions only refresh the adapter without moving the user's current page.
        var isFirst = true
        channelViewPager.adapter = ChannelAdapter(childFragmentManager).also { adapter ->
            val adapterRef = WeakReference(adapter)
            viewModel.allChannel.observe(viewLifecycleOwner, Observer { channels ->
                adapterRef.get()?.setData(channels)
                if (isFirst) {
                    isFirst = false
                    // Restored here rather than right after setting the adapter, because pages
                    // exist only once channels arrive; setting currentItem on an empty adapter
                    // would have no effect.
                    channelViewPager.currentItem = viewModel.channelIndex
                }
            })
        }
        // Keeps four pages on each side of the current one alive, so switching to a nearby tab
        // does not recreate its fragment.
        channelViewPager.offscreenPageLimit = 4
        channelViewPager.addOnPageChangeListener(this)
        ifNeedShowUpdateLog()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Saves the tab position so the next view restores it in the observer above.
        viewModel.channelIndex = channelViewPager.currentItem
    }

    private fun ifNeedShowUpdateLog() {
        // Shows the update dialog once per new version: for example, stored 5 and installed 6
        // shows it and stores 6, so the next launch compares 6 < 6 and skips it.
        if (AppSetting.leastVersionCode < AppSetting.getCurrentVersionCode(context!!)) {
            UpdateDialog().show(childFragmentManager, UpdateDialog::class.java.simpleName)
            AppSetting.leastVersionCode = AppSetting.getCurrentVersionCode(context!!)
        }
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_change_save_path -> startActivity(
                Intent(
                    context,
                    ChangeSavePathActivity::class.java
                )
            )

            R.id.menu_ignore_labels -> startActivityForResult(
                Intent(context, IgnoreLabelsActivity::class.java)
            ) { resultCode, _ ->
                if (resultCode == Activity.RESULT_OK) activity?.let {
                    it.finish()
                    startActivity(Intent(activity, MainActivity2::class.java))
                }
            }

            R.id.menu_my_favorite -> findNavController()
                .navigate(MainFragment2Directions.actionMainFragment2ToFavoriteFragment())

            R.id.menu_download_task -> startActivity(Intent(context, DownloadTaskActivity::class.java))

            R.id.menu_setting -> findNavController()
                .navigate(MainFragment2Directions.actionMainFragment2ToSettingFragment())
        }
        // Returns false, reporting the click to the toolbar as not consumed even when a matching
        // item was handled.
        return false
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        // Keeps the model's index in step with the visible tab, so a destroyed or recreated view
        // returns to it.
        viewModel.channelIndex = position
    }

}

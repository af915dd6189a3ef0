/*
 * Builds the settings screen and ties each control to a shared setting holder. The animation
 * switch reads and writes AppSetting. The cache rows read, change and clear GlideConfig's disk
 * cache. The update-log row opens UpdateDialog. Every view is looked up in onViewCreated, so all
 * wiring depends on the layout inflated in onCreateView.
 */
package com.dravavia.wallpaper.app.view.setting

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.method.DigitsKeyListener
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment
import com.lanvalin.util.dp2px
import com.dravavia.init.util.GlideConfig
import com.dravavia.init.util.toast2
import com.dravavia.wallpaper.R
import com.dravavia.wallpaper.app.framework.AppFragment
import com.dravavia.wallpaper.app.framework.AppSetting
import com.dravavia.wallpaper.app.view.update.UpdateDialog

class SettingFragment : AppFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Toolbar>(R.id.toolbar).apply {
            setNavigationOnClickListener {
                NavHostFragment.findNavController(this@SettingFragment).navigateUp()
            }
        }

        // The switch state is set before the listener is attached, so this initial assignment does
        // not write back into AppSetting.enableAnim.
        requireView().findViewById<Switch>(R.id.animSwitch).apply {
            isChecked = AppSetting.enableAnim
        }.setOnCheckedChangeListener { _, isChecked ->
            AppSetting.enableAnim = isChecked
        }

        // The observer is bound to the view lifecycle, so it stops when the view is destroyed.
        // Sizes are shown in whole MB with integer division, so 157286400 bytes shows as "150M"
        // and anything under 1 MB shows as "0M".
        GlideConfig.cacheSize.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<TextView>(R.id.currentCacheSizeView).apply {
                text = "${it / (1024 * 1024)}M"
            }
        })

        requireView().findViewById<TextView>(R.id.clearCacheView).setOnClickListener {
            // This row displays nothing new by itself; the current-size label changes only when
            // cacheSize emits to the observer above.
            GlideConfig.clearCache()
        }

        // The limit label is read once here, so the dialog below must refresh it by hand after
        // changing the limit.
        requireView().findViewById<TextView>(R.id.cacheSizeView).apply {
            text = "${GlideConfig.diskCacheSizeBytes / (1024 * 1024)}M"
        }

        requireView().findViewById<TextView>(R.id.changeCacheSizeView)
            .setOnClickListener {
                val editText = EditText(requireContext()).apply {
                    // The field accepts digits only, so it cannot hold a sign or a decimal point.
                    // It can still be empty or too long for a Long.
                    keyListener = DigitsKeyListener.getInstance("0123456789")
                    layoutParams = ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    ).apply {
                        setMargins(dp2px(24), 0, dp2px(24), 0)
                    }
                }
                val content = FrameLayout(requireContext()).also { it.addView(editText) }
                AlertDialog.Builder(requireContext())
                    .setTitle("自定义缓存大小(MB)")
                    .setView(content)
                    .setPositiveButton("确认") { dialog, _ ->
                        var inputSize =
                            try {
                                // An empty or overflowing entry throws. The size then falls back
                                // to the current limit in MB, so the limit stays as it was.
                                editText.text.toString().toLong()
                            } catch (e: Exception) {
                                GlideConfig.diskCacheSizeBytes / 1024 / 1024
                            }
                        // Values below 100 are raised to 100 with a toast. For example, entering
                        // "50" stores 104857600 bytes and shows "100M".
                        if (inputSize < 100L) {
                            toast2("缓存大小不得小于100MB")
                            inputSize = 100L
                        }
                        GlideConfig.diskCacheSizeBytes = inputSize * 1024L * 1024L
                        requireView().findViewById<TextView>(R.id.cacheSizeView).apply {
                            text = "${inputSize}M"
                        }
                        dialog.dismiss()
                    }
                    .create()
                    .show()
            }

        requireView().findViewById<TextView>(R.id.updateLogView).apply {
            setOnClickListener {
                // The dialog is shown through the child fragment manager, tagged with its class
                // name.
                UpdateDialog()
                    .show(childFragmentManager, UpdateDialog::class.java.simpleName)
            }
        }

    }
}

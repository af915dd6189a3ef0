/*
 * Shows a release log bundled as an HTML asset inside a modal AlertDialog. The HTML becomes styled
 * text in a padded black TextView, wrapped in a NestedScrollView so long logs can scroll. The
 * confirm button only dismisses the dialog.
 */
package com.dravavia.wallpaper.app.view.update

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import com.lanvalin.util.dp2px
import com.lanvalin.util.getString

class UpdateDialog : DialogFragment() {
    companion object {
        private const val UPDATE_LOG = "update_log.html"
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val content = TextView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setPadding(dp2px(24), dp2px(24), dp2px(24), 0)
            text = htmlToText()
            setTextColor(Color.BLACK)
            textSize = 12f
        }
        val scrollView = NestedScrollView(requireContext()).also {
            it.addView(content)
        }

        return AlertDialog.Builder(requireContext())
            .setView(scrollView)
            .setPositiveButton("确认") { dialog, _ ->
                dialog.dismiss()
            }
            .create().apply {
                // This only stops taps outside the dialog from closing it; the back key can still
                // cancel it as usual.
                setCanceledOnTouchOutside(false)
            }

    }

    /**
     * Compact mode separates block-level HTML elements with single line breaks rather than blank
     * lines.
     */
    private fun htmlToText() =
        Html.fromHtml(getString(requireContext().assets, UPDATE_LOG), Html.FROM_HTML_MODE_COMPACT)
}

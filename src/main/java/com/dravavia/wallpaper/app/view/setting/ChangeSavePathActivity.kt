package com.dravavia.wallpaper.app.view.setting

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.dravavia.wallpaper.R
import com.dravavia.wallpaper.app.framework.AppActivity
import com.dravavia.wallpaper.app.framework.AppSetting
import java.io.File

/**
 * Shows the folder wallpapers are saved in and sets a new one; empty goes back to the default.
 */
class ChangeSavePathActivity : AppActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_save_path)
        val editText = findViewById<EditText>(R.id.savePathEdit)
        editText.setText(AppSetting.savePath)
        findViewById<Button>(R.id.saveButton).setOnClickListener {
            val path = editText.text.toString().trim()
            // The downloader joins the path and the file name directly, so a path ends with a
            // separator.
            AppSetting.savePath = if (path.isEmpty() || path.endsWith(File.separator)) path else path + File.separator
            finish()
        }
    }
}

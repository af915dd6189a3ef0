package com.dravavia.wallpaper

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.appcompat.widget.Toolbar
import com.google.android.material.tabs.TabLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The app's start in its host, Robolectric, against the API stand-in: Android's part is to create
 * the application and then the activity of the launcher intent (launchMain). Prints what the main
 * screen shows and writes target/main-screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {

    @Test
    fun start() {
        StandIn.start()
        val activity = launchMain()
        // Lets Glide bring the covers in.
        repeat(50) { idle(); Thread.sleep(20) }
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        println("Toolbar: ${toolbar.title}; menu: " + (0 until toolbar.menu.size()).joinToString { toolbar.menu.getItem(it).title })
        val tabs = activity.findViewById<TabLayout>(R.id.channelTabs)
        println("Channel tabs: " + (0 until tabs.tabCount).joinToString { tabs.getTabAt(it)!!.text!! } +
                "; selected: ${tabs.getTabAt(tabs.selectedTabPosition)!!.text}")
        println("Categories: " + texts(activity, R.id.categoryTitleView).joinToString())
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/main-screen.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }
}

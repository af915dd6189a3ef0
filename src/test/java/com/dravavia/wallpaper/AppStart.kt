package com.dravavia.wallpaper

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The app's start in its host, Robolectric, against the API stand-in: Android's part is to create
 * the application and then the activity of the launcher intent. Prints what the main screen shows
 * and writes target/main-screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {

    @Test
    fun start() {
        StandIn.start()
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        StandIn.waitFor { categories(activity).isNotEmpty() }
        // Lets Glide bring the covers in.
        repeat(50) { StandIn.waitFor { true }; Thread.sleep(20) }
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        println("Toolbar: ${toolbar.title}; menu: " + (0 until toolbar.menu.size()).joinToString { toolbar.menu.getItem(it).title })
        val tabs = activity.findViewById<TabLayout>(R.id.channelTabs)
        println("Channel tabs: " + (0 until tabs.tabCount).joinToString { tabs.getTabAt(it)!!.text!! } +
                "; selected: ${tabs.getTabAt(tabs.selectedTabPosition)!!.text}")
        println("Categories: " + categories(activity).joinToString())
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/main-screen.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    /**
     * The category names shown on the selected channel's page.
     */
    private fun categories(activity: Activity): List<String> {
        val pager = activity.findViewById<ViewPager>(R.id.channelViewPager)
        return views(pager).filter { it.id == R.id.categoryTitleView && it.isShown && it.globalVisible() }
            .map { (it as TextView).text.toString() }.toList()
    }

    private fun View.globalVisible() = getGlobalVisibleRect(Rect())

    private fun views(view: View): Sequence<View> = sequenceOf(view) +
        ((view as? ViewGroup)?.let { group -> (0 until group.childCount).asSequence().flatMap { views(group.getChildAt(it)) } } ?: emptySequence())
}

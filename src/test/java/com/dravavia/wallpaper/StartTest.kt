package com.dravavia.wallpaper

import androidx.viewpager.widget.ViewPager
import com.dravavia.wallpaper.app.view.main2.MainActivity2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun opensMainScreenWithOneTabPerChannel() {
        val activity = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val pager = activity.findViewById<ViewPager>(R.id.channelViewPager)
        assertEquals(4, pager.adapter!!.count)
    }
}

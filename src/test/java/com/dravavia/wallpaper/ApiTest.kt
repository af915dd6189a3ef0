/*
 * Calls each service created from AppNetwork.client and checks the parsed answers: the category
 * lists and wallpaper pages of every channel, an error for an unknown category, and the file cache
 * of Pixabay categories. The tests read each result through valueOf and take null as an error.
 * StandIn.start() runs before every test.
 */
package com.dravavia.wallpaper

import org.robolectric.RuntimeEnvironment
import com.dravavia.wallpaper.StandIn.valueOf
import com.dravavia.wallpaper.StandIn.waitFor
import com.dravavia.wallpaper.app.framework.AppNetwork
import com.dravavia.wallpaper.app.service.LoveWallpaperService
import com.dravavia.wallpaper.app.service.PixabayWallpaperService
import com.dravavia.wallpaper.app.service.ThreeWallpaperService
import com.dravavia.wallpaper.app.viewmodel.WallpaperModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The three APIs through the app's services and interceptors, answered by the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class ApiTest {
    /**
     * Each service is created from the shared client once for each test instance.
     */
    private val love = AppNetwork.client.create(LoveWallpaperService::class.java)
    private val three = AppNetwork.client.create(ThreeWallpaperService::class.java)
    private val pixabay = AppNetwork.client.create(PixabayWallpaperService::class.java)

    @Before
    fun setUp() = StandIn.start()

    @Test
    fun eachChannelGivesItsCategoriesAndAPageOfWallpapers() {
        val desktop = valueOf(love.category())!!
        assertEquals(listOf("风景", "动漫", "城市", "空的"), desktop.map { it.name })
        // The request takes the category's id, not its name; the first desktop category answers
        // with 5 wallpapers.
        assertEquals(5, valueOf(love.wallpaper(desktop[0].id, 20))!!.size)
        val mobile = valueOf(love.verticalCategory())!!
        assertEquals(listOf("风景", "萌宠", "文字"), mobile.map { it.name })
        assertEquals(10, valueOf(love.verticalWallpaper(mobile[1].id, 0))!!.size)
        assertEquals(listOf("26", "9", "36"), valueOf(three.category())!!.map { it.id })
        // threeWallpaperUrl builds the whole request URL from the category id, the start and the
        // count, and that URL is passed to the service as it stands.
        assertEquals(8, valueOf(three.wallpaper(WallpaperModel.threeWallpaperUrl("36", 0, 20)))!!.size)
        val hits = valueOf(pixabay.wallpaper(WallpaperModel.pixabayWallpaperUrl("nature", 2)))!!
        assertEquals(listOf(1020, 1021, 1022, 1023, 1024).map { it.toLong() }, hits.map { it.id })
    }

    @Test
    fun anUnknownCategoryComesBackAsAnError() {
        // An unknown category id must give an error result, which valueOf reports as null.
        assertNull(valueOf(love.wallpaper("none", 0)))
        assertNull(valueOf(three.wallpaper(WallpaperModel.threeWallpaperUrl("none", 0, 20))))
    }

    @Test
    fun thePixabayCategoryListIsCachedInAFile() {
        // The category list is written to this file in cacheDir; waitFor blocks until the file
        // exists.
        val cache = File(RuntimeEnvironment.getApplication().cacheDir, "pixabay_category_key")
        val live = PixabayWallpaperService.category()
        live.observeForever { }
        waitFor { cache.exists() }
        val nature = live.value!!.first { it.key == "nature" }
        assertTrue(nature.cover.endsWith("/img/pixabay-nature-0.jpg"))
        // Once the file exists, a fresh category() call must give a nature entry equal to the live
        // one, so the cached copy keeps every field.
        assertEquals(nature, valueOf(PixabayWallpaperService.category())!!.first { it.key == "nature" })
    }
}

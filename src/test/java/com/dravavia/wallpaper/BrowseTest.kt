/*
 * Robolectric tests of browsing: the main screen with its channel tabs and menu, opening a
 * category and paging through its wallpapers, likes stored in the app database, the ignore-labels
 * screen and the result it returns, and WallpaperModel's paging and filters. Each test begins from
 * resetApp(). It then drives views by id through helpers such as launchMain, shown, texts and
 * waitFor, and checks what they show or store. Loads finish asynchronously, so most checks wait on
 * a condition rather than asserting at once.
 */
package com.dravavia.wallpaper

import android.app.Activity
import android.content.Intent
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager.widget.ViewPager
import com.dravavia.init.adapter.MultiTypeAdapter
import com.dravavia.init.util.CoroutineViewModelFactory
import com.dravavia.wallpaper.StandIn.valueOf
import com.dravavia.wallpaper.StandIn.waitFor
import com.dravavia.wallpaper.app.framework.AppConfig
import com.dravavia.wallpaper.app.framework.AppSetting
import com.dravavia.wallpaper.app.framework.appDatabase
import com.dravavia.wallpaper.app.repository.FavoriteRepository
import com.dravavia.wallpaper.app.view.main2.MainActivity2
import com.dravavia.wallpaper.app.view.setting.IgnoreLabelsActivity
import com.dravavia.wallpaper.app.view.update.UpdateDialog
import com.dravavia.wallpaper.app.viewmodel.WallpaperModel
import com.dravavia.wallpaper.model.Category
import com.dravavia.wallpaper.model.enity.Favorite
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class BrowseTest {

    /**
     * Runs before each test, so likes, ignores and the update log's shown state do not carry over
     * between tests.
     */
    @Before
    fun setUp() = resetApp()

    /**
     * The texts of all tabs in the TabLayout with this id, in tab order.
     */
    private fun tabs(activity: Activity, id: Int) = activity.findViewById<TabLayout>(id).let { tabs ->
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
    }

    /**
     * The UpdateDialog sits two fragment levels down: in the activity's first fragment, then in
     * that fragment's first child, whose child manager holds the dialog under its simple class
     * name.
     */
    private fun updateDialog(activity: MainActivity2) = activity.supportFragmentManager.fragments[0]
        .childFragmentManager.fragments[0].childFragmentManager.findFragmentByTag(UpdateDialog::class.java.simpleName)

    @Test
    fun mainScreenShowsChannelsMenuTipAndTheUpdateLogOnce() {
        val activity = launchMain()
        assertEquals(listOf("电脑壁纸", "手机壁纸", "360壁纸", "Pixabay"), tabs(activity, R.id.channelTabs))
        assertNotNull(updateDialog(activity))
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        // Presses the first ImageButton in the toolbar, which is expected to toast the bulb text.
        views(toolbar).first { it is ImageButton }.performClick()
        assertEquals(activity.getString(R.string.text_bulb), latestToast())
        toolbar.menu.performIdentifierAction(R.id.menu_download_task, 0)
        assertEquals(
            "com.dravavia.wallpaper.app.view.download.DownloadTaskActivity",
            shadowOf(activity).nextStartedActivity.component!!.className
        )
        // A second launch finds no dialog, so the update log is shown only once.
        assertNull(updateDialog(launchMain()))
    }

    @Test
    fun aCategoryOpensItsPagesWhichLoadMoreAtTheEndAndBackReturnsToTheGrid() {
        val activity = launchMain()
        // The first channel page shows three categories. Clicking the row that holds the second
        // title opens that category, so the category pager starts at index 1.
        assertEquals(listOf("风景", "萌宠", "文字"), texts(activity, R.id.categoryTitleView))
        shown(activity, R.id.categoryTitleView)[1].let { it.parent as android.view.View }.performClick()
        waitFor { shown(activity, R.id.itemImageView).isNotEmpty() }
        assertEquals(listOf("风景", "萌宠", "文字"), tabs(activity, R.id.categoryTabs))
        assertEquals(1, activity.findViewById<ViewPager>(R.id.categoryViewPager).currentItem)
        val list = shown(activity, R.id.wallpaperList).single() as RecyclerView
        // A page holds 10 wallpapers. Scrolling to row 9 loads 2 more, giving 12; scrolling to row
        // 11 then loads none, so this category ends at 12.
        assertEquals(10, list.adapter!!.itemCount)
        list.scrollToPosition(9)
        waitFor { list.adapter!!.itemCount == 12 }
        list.scrollToPosition(11)
        idle()
        assertEquals(12, list.adapter!!.itemCount)

        // Selecting the tab that is already current scrolls its list back to the top.
        activity.findViewById<TabLayout>(R.id.categoryTabs).getTabAt(1)!!.select()
        idle()
        assertEquals(0, (list.layoutManager as androidx.recyclerview.widget.LinearLayoutManager).findFirstVisibleItemPosition())

        // The first back closes the category pages and returns to the grid without finishing; only
        // the second back finishes the activity.
        activity.onBackPressed()
        idle()
        assertEquals(listOf("风景", "萌宠", "文字"), texts(activity, R.id.categoryTitleView))
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theHeartLikesAndUnlikesAWallpaper() {
        val activity = launchMain()
        shown(activity, R.id.categoryTitleView)[0].let { it.parent as android.view.View }.performClick()
        waitFor { shown(activity, R.id.likeButton).isNotEmpty() }
        val heart = shown(activity, R.id.likeButton)[0] as ImageView
        heart.performClick()
        // The heart's state is read from the resource id of its drawable: red when liked, white
        // border when not.
        waitFor { shadowOf(heart.drawable).createdFromResId == R.drawable.ic_favorite_red_400_24dp }
        val liked = appDatabase.favoriteService().getAllFavorite().let { valueOf(it)!! }
        assertEquals(listOf("adesk-vertical-4e4d610cdf714d2966000100-0"), liked.map { it.id })
        // A new launch must show the same wallpaper as liked, read back from the database.
        val again = launchMain()
        shown(again, R.id.categoryTitleView)[0].let { it.parent as android.view.View }.performClick()
        waitFor { shown(again, R.id.likeButton).isNotEmpty() }
        waitFor { shadowOf((shown(again, R.id.likeButton)[0] as ImageView).drawable).createdFromResId == R.drawable.ic_favorite_red_400_24dp }
        // Clicking the first activity's heart again unlikes the wallpaper and empties the
        // favorites table.
        heart.performClick()
        waitFor { shadowOf(heart.drawable).createdFromResId == R.drawable.ic_favorite_border_white_24dp }
        assertTrue(valueOf(appDatabase.favoriteService().getAllFavorite())!!.isEmpty())
    }

    @Test
    @Config(qualifiers = "h800dp")
    fun afterScrollingEachHeartFollowsTheWallpaperItShows() {
        val activity = launchMain()
        shown(activity, R.id.categoryTitleView)[0].let { it.parent as android.view.View }.performClick()
        waitFor { shown(activity, R.id.likeButton).size > 1 }
        val list = shown(activity, R.id.wallpaperList).single() as RecyclerView
        for (count in listOf(10, 20, 25)) {
            list.scrollToPosition(count - 1)
            // Pages of 10 from a category of 25: scrolling to row 9 loads to 20, to row 19 loads
            // to 25, and to row 24 stays at 25, since minOf(30, 25) is 25.
            waitFor { list.adapter!!.itemCount == minOf(count + 10, 25) }
        }
        list.scrollToPosition(0)
        idle()
        val hearts = shown(activity, R.id.likeButton).take(2).map { it as ImageView }
        hearts.forEach { it.performClick() }
        waitFor { valueOf(appDatabase.favoriteService().getAllFavorite())!!.size == 2 }
        // Gives the bound rows time to redraw after the likes reach the database.
        repeat(10) { idle(); Thread.sleep(20) }
        // Both hearts must turn red, which shows that after scrolling and rebinding each row still
        // belongs to the wallpaper it displays.
        assertEquals(listOf(R.drawable.ic_favorite_red_400_24dp, R.drawable.ic_favorite_red_400_24dp),
            hearts.map { shadowOf(it.drawable).createdFromResId })
    }

    @Test
    fun pixabayRowsShowTheirAuthorAndACategoryWithoutWallpapersShowsAnEmptyList() {
        val activity = launchMain()
        // Page 3 is the Pixabay channel; its categories load asynchronously, hence the wait for
        // one title by name.
        activity.findViewById<ViewPager>(R.id.channelViewPager).setCurrentItem(3, false)
        waitFor { texts(activity, R.id.categoryTitleView).contains("自然") }
        shown(activity, R.id.categoryTitleView).first { (it as android.widget.TextView).text == "自然" }
            .let { it.parent as android.view.View }.performClick()
        waitFor { texts(activity, R.id.userNameTextView).isNotEmpty() }
        assertEquals("user1", texts(activity, R.id.userNameTextView)[0])
        // The category at index 0 of this channel has no wallpapers, so once loading ends the list
        // is shown with no items.
        activity.findViewById<ViewPager>(R.id.categoryViewPager).setCurrentItem(0, false)
        waitFor { shown(activity, R.id.loadingPage).isEmpty() && shown(activity, R.id.wallpaperList).size == 1 }
        assertEquals(0, (shown(activity, R.id.wallpaperList).single() as RecyclerView).adapter!!.itemCount)
    }

    @Test
    fun ignoreLabelsListsEveryChannelAndAChangeRestartsTheMainScreen() {
        val main = launchMain()
        main.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_ignore_labels, 0)
        val intent = shadowOf(main).nextStartedActivityForResult.intent
        val labels = Robolectric.buildActivity(IgnoreLabelsActivity::class.java, intent).setup().get()
        val rows = (labels.findViewById<RecyclerView>(R.id.labelsView).adapter as MultiTypeAdapter).data
        // 34 rows: four channel headers plus 30 categories, 4 + 3 + 3 + 20.
        waitFor { rows.size == 34 }
        // Header rows carry the channel number as their item, 0 to 3 in order.
        assertEquals(listOf(0, 1, 2, 3), rows.filter { it.second == R.layout.item_label_channel_layout }.map { it.first })
        assertEquals("电脑壁纸", texts(labels, R.id.labelChannelTextView)[0])
        val boxes = shown(labels, R.id.checkBox).map { it as CheckBox }
        assertTrue(boxes.all { it.isChecked })
        // Every box starts checked. Unchecking the second, channel 0's second category, adds its
        // key (channel number, underscore, category id) to AppSetting.ignores.
        boxes[1].performClick()
        assertEquals(setOf("0_4e4d610cdf714d2966000001"), AppSetting.ignores)
        labels.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(labels).resultCode)
        // Delivering RESULT_OK to the main screen makes it finish and start a fresh MainActivity2.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null)
        assertTrue(main.isFinishing)
        assertEquals(MainActivity2::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun onlyChannelHeadersTakeTheWholeRowWhenTheChannelListsArriveOneAfterAnother() {
        val controller = Robolectric.buildActivity(IgnoreLabelsActivity::class.java)
        // Fetching channels 1 and 2 on this model before setup changes the order in which the
        // channel lists arrive.
        val model = ViewModelProviders.of(controller.get(), CoroutineViewModelFactory).get(WallpaperModel::class.java)
        valueOf(model.getCategory(1))
        valueOf(model.getCategory(2))
        val labelsView = controller.setup().get().findViewById<RecyclerView>(R.id.labelsView)
        val rows = (labelsView.adapter as MultiTypeAdapter).data
        waitFor { rows.size == 34 }
        val spans = (labelsView.layoutManager as GridLayoutManager).spanSizeLookup
        // Headers must span all three columns and category rows one, whatever order the rows were
        // added in.
        assertEquals(rows.map { if (it.second == R.layout.item_label_channel_layout) 3 else 1 },
            rows.indices.map { spans.getSpanSize(it) })
    }

    @Test
    fun goingBackFromIgnoreLabelsWithoutAChangeGivesNoResult() {
        val labels = Robolectric.buildActivity(IgnoreLabelsActivity::class.java).setup().get()
        labels.onBackPressed()
        // With nothing changed the screen leaves RESULT_CANCELED, so the main screen is not
        // restarted.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(labels).resultCode)
    }

    @Test
    fun ignoredCategoriesAreLeftOutByKey() {
        // This key belongs to channel 1's second category, so that name drops out of channel 1's
        // list.
        AppSetting.ignores = setOf("1_4e4d610cdf714d2966000101")
        val model = WallpaperModel(RuntimeEnvironment.getApplication())
        assertEquals(listOf("风景", "文字"), valueOf(model.getCategory(1))!!.map { it.name })
        val all = model.getAllCategory()
        all.observeForever { }
        // getAllCategory still holds every channel's categories, the ignored one included: 4 + 3 +
        // 3 + 20 = 30.
        waitFor { all.value?.size == 4 + 3 + 3 + 20 }
    }

    @Test
    fun pagingStopsAtTheEnd() {
        val model = WallpaperModel(RuntimeEnvironment.getApplication())
        val category = valueOf(model.getCategory(2))!!.last()
        val wallpapers = model.getWallpaper(category)
        wallpapers.observeForever { }
        waitFor { wallpapers.value?.size == 8 }
        // The last category of channel 2 has only 8 wallpapers, so three more skips add nothing.
        repeat(3) { model.skip(category); idle() }
        assertEquals(8, wallpapers.value!!.size)
        assertEquals(listOf("汽车"), wallpapers.value!![0].tags)
        // A Pixabay category built by hand, with id, key and name all "animals"; the first load
        // gives 12, and skipping must find no further page.
        val animals = Category("animals", "animals", "animals", channel = AppConfig.WALLPAPER_PIXABAY)
        val photos = model.getWallpaper(animals)
        photos.observeForever { }
        waitFor { photos.value?.size == 12 }
        model.skip(animals)
        // The sleep and idle let any background load finish before the count is checked to still
        // be 12.
        Thread.sleep(300)
        idle()
        assertEquals(12, photos.value!!.size)
    }

    @Test
    fun oneLikePerUrl() {
        val repository = FavoriteRepository()
        // The same URL is liked twice, which must leave a single row; isLiked looks the like up by
        // URL.
        repeat(2) { repository.like(Favorite("a", "http://x/a.jpg")) }
        waitFor { valueOf(repository.isLiked("http://x/a.jpg")) == true }
        assertEquals(1, valueOf(repository.getAllFavorite())!!.size)
    }

    @Test
    @Config(qualifiers = "land")
    fun landscapeListsAreStaggeredGrids() {
        val activity = launchMain()
        shown(activity, R.id.categoryTitleView)[0].let { it.parent as android.view.View }.performClick()
        waitFor { shown(activity, R.id.itemImageView).isNotEmpty() }
        val list = shown(activity, R.id.wallpaperList).single() as RecyclerView
        // In landscape the wallpaper list is a staggered grid of three columns.
        assertEquals(3, (list.layoutManager as StaggeredGridLayoutManager).spanCount)
    }
}

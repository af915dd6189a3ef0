/*
 * Robolectric tests of the shared helpers: Rx shortcuts, the multi-type adapter, preference
 * delegates, merged LiveData, the network cache headers, coroutine execution, item decorations,
 * the square image view, date text, toasts and tips. Each test builds its own input, drives one
 * helper and checks the result. Some tests run the main looper or wait for background work before
 * they assert. The preference objects share the SharedPreferences file named "preference".
 */
package com.dravavia.init

import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.dravavia.init.adapter.holderOf
import com.dravavia.init.adapter.multiAdapterOf
import com.dravavia.init.livedata.mergeList
import com.dravavia.init.util.CoroutineViewModel
import com.dravavia.init.util.GridSpaceItemDecoration
import com.dravavia.init.util.Preference
import com.dravavia.init.util.PreferenceX
import com.dravavia.init.util.SpaceItemDecoration
import com.dravavia.init.util.executeAsync
import com.dravavia.init.util.executeSync
import com.dravavia.init.util.toDate
import com.dravavia.init.util.toFormatString
import com.dravavia.init.util.toast2
import com.dravavia.wallpaper.R
import com.dravavia.wallpaper.StandIn
import com.dravavia.wallpaper.app.framework.AppNetwork
import com.dravavia.wallpaper.idle
import com.dravavia.wallpaper.latestToast
import com.lanvalin.util.SquareImageView
import com.lanvalin.util.disposeChecked
import com.lanvalin.util.next
import com.lanvalin.util.once
import com.lanvalin.util.showTip
import com.lanvalin.util.start
import io.reactivex.Observable
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LibraryTest {

    /**
     * A getter, so each access returns the application of the current test run.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun onceDeliversOneItemAndThenDisposes() {
        val subject = PublishSubject.create<Int>()
        val got = mutableListOf<Int>()
        // once should take only the first item and then drop its subscription, so the second
        // onNext reaches no one and the subject is left with no observers.
        subject.once { got += it }
        subject.onNext(1)
        subject.onNext(2)
        assertEquals(listOf(1), got)
        assertFalse(subject.hasObservers())
    }

    @Test
    fun startAndNextDeliverEveryItem() {
        val got = mutableListOf<Int>()
        // Both sources emit synchronously when subscribed, so got is complete by the assertion; 4
        // comes last because start's subscription is made only by done().
        Observable.just(1, 2, 3).next { got += it }
        Observable.just(4).start { got += it }.done()
        assertEquals(listOf(1, 2, 3, 4), got)
        val disposable = Disposables.empty()
        // disposeChecked must dispose a live Disposable and also accept a null receiver without
        // throwing.
        disposable.disposeChecked()
        assertTrue(disposable.isDisposed)
        null.disposeChecked()
    }

    @Test
    fun multiTypeAdapterBindsEachItemWithTheHolderOfItsLayout() {
        val parent = FrameLayout(app)
        // The factory picks a holder by layout id. In replaceAll each pair is an item together
        // with the layout it is shown with, so the Int row gets the channel holder and the String
        // row gets the time holder.
        val adapter = multiAdapterOf { layout, view ->
            when (layout) {
                R.layout.item_label_channel_layout -> holderOf<Int>(view) { holder, item -> holder.text(R.id.labelChannelTextView, "channel $item") }
                else -> holderOf<String>(view) { holder, item -> holder.text(R.id.timeTextView, item) }
            }
        }
        // Both are set only by the callbacks; clicked stays -1 because no row is clicked here.
        var clicked = -1
        var preloads = 0
        adapter.setOnItemClick { _, position -> clicked = position }
        adapter.setOnPreload { preloads++ }
        adapter.replaceAll(listOf(3 to R.layout.item_label_channel_layout, "2026-12-17" to R.layout.item_download_time_line_layout))
        // Creates and binds each row by hand, as a RecyclerView would, without laying out a list.
        val rows = (0 until adapter.itemCount).map { position ->
            adapter.createViewHolder(parent, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }
        }
        assertEquals("channel 3", rows[0].view<android.widget.TextView>(R.id.labelChannelTextView).text)
        assertEquals("2026-12-17", rows[1].view<android.widget.TextView>(R.id.timeTextView).text)
        assertEquals(1, preloads)
    }

    /**
     * First and Second each declare a property named size. The test expects Preference to key the
     * value by property name, so a write through First.size is read back through Second.size.
     */
    object First {
        var size by Preference(10)
    }

    object Second {
        var size by Preference(10)
        var ignores by Preference(setOf<String>())
        var changes = mutableListOf<Pair<Boolean, Boolean>>()
        /**
         * PreferenceX is given an explicit key and a callback that records each old/new pair when
         * the value is written.
         */
        var flag: Boolean by PreferenceX(true, "flagKey") { _, old, new -> changes.add(old to new) }
    }

    @Test
    fun preferencesKeepTheirValuesUnderTheirNames() {
        First.size = 42
        assertEquals(42, Second.size)
        Second.ignores = setOf("a", "b")
        assertEquals(setOf("a", "b"), Second.ignores)
        Second.flag = false
        // Only one write happened, so exactly one change is recorded: the default true changing to
        // false.
        assertEquals(listOf(true to false), Second.changes)
        // Reads the raw preference file to check that flag was stored under flagKey and not under
        // its property name.
        assertFalse(app.getSharedPreferences("preference", 0).getBoolean("flagKey", true))
    }

    @Test
    fun mergeListJoinsTheLatestListsInOrder() {
        val a = MutableLiveData(listOf(1, 2))
        val b = MutableLiveData<List<Int>>()
        val merged = mergeList(listOf(a, b))
        // Observing forever makes the merged LiveData active, so it follows its sources.
        merged.observeForever { }
        // b has no value yet and adds nothing, so the result is a's list alone: [1, 2].
        assertEquals(listOf(1, 2), merged.value)
        b.value = listOf(3)
        a.value = listOf(0)
        // b is set to [3] before a is set to [0], yet the result is a's list then b's, [0, 3],
        // because the lists follow the order of the sources, not the order of the updates.
        assertEquals(listOf(0, 3), merged.value)
    }

    @Test
    fun categoryListsAreCachedFifteenDaysAndOtherAnswersFourHours() {
        StandIn.start()
        // Calls made through the client's call factory pass through the app's interceptors, which
        // put Cache-Control on each answer.
        val client = AppNetwork.client.callFactory()
        fun cacheControl(url: String) = client.newCall(Request.Builder().url(url).build()).execute().use { it.header("Cache-Control") }
        // 1296000 s is 15 days (15 × 86400) and 14400 s is 4 hours; category lists and Pixabay
        // searches get the long time, while a category's wallpaper page gets the short one.
        assertEquals("public, max-age=1296000", cacheControl("http://service.aibizhi.adesk.com/v1/wallpaper/category"))
        assertEquals("public, max-age=1296000", cacheControl("https://pixabay.com/api/?key=k&q=nature"))
        assertEquals("public, max-age=14400", cacheControl("http://service.aibizhi.adesk.com/v1/wallpaper/category/4e4d610cdf714d2966000000/wallpaper"))
    }

    @Test
    fun executeRunsItsTaskOffTheMainThread() {
        val model = CoroutineViewModel(app)
        // Awaiting the result inside runBlocking gives the thread the block ran on, which must
        // differ from the test thread.
        val thread = runBlocking { model.execute { Thread.currentThread() }.await() }
        assertTrue(thread != Thread.currentThread())
        val order = java.util.Collections.synchronizedList(mutableListOf<String>())
        // The 300 ms sleep means the ui step can only come second if executeSync truly waits for
        // the background step to end.
        val job = executeAsync { Thread.sleep(300); order += "background" }.executeSync { order += "ui" }
        // Waits for the whole chain to finish before checking the order.
        StandIn.waitFor { job.isCompleted }
        assertEquals(listOf("background", "ui"), order)
    }

    @Test
    fun itemDecorationsSpaceTheColumns() {
        // Lays out a 300 × 900 list with count empty rows, then asks the decoration for the
        // offsets of each laid-out child.
        fun offsets(manager: RecyclerView.LayoutManager, decoration: RecyclerView.ItemDecoration, count: Int): List<Rect> {
            val list = RecyclerView(app).apply {
                layoutManager = manager
                adapter = multiAdapterOf { _, view -> holderOf<String>(view) { _, _ -> } }.apply {
                    replaceAll(List(count) { "" to R.layout.item_download_time_line_layout })
                }
                addItemDecoration(decoration)
                measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY))
                layout(0, 0, 300, 900)
            }
            return (0 until list.childCount).map { Rect().also { r -> decoration.getItemOffsets(r, list.getChildAt(it), list, RecyclerView.State()) } }
        }
        val staggered = offsets(StaggeredGridLayoutManager(3, RecyclerView.VERTICAL), SpaceItemDecoration(12, 3), 3)
        // Three columns with space 12: the left column gets 12 and 4, the middle 8 and 8, the
        // right 4 and 12. So every item gives up 16 across, the inner gaps are 12 (4 + 8, then 8 +
        // 4), and top and bottom are each half the space, 6.
        assertEquals(listOf(Rect(12, 6, 4, 6), Rect(8, 6, 8, 6), Rect(4, 6, 12, 6)), staggered)
        val grid = offsets(GridLayoutManager(app, 2), GridSpaceItemDecoration(12, 2), 4)
        // Two columns and four items: the first row gets 12 above and 6 below, the second row 6
        // above and 12 below, so the gap between the rows is 12, the same as the outer edges.
        assertEquals(listOf(12, 12, 6, 6), grid.map { it.top })
        assertEquals(listOf(6, 6, 12, 12), grid.map { it.bottom })
    }

    @Test
    fun squareImageViewTakesTheBoundedHeightForBothSides() {
        val view = SquareImageView(app)
        // With an exact height of 200 and a width of 300, both sides take 200.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        assertEquals(200 to 200, view.measuredWidth to view.measuredHeight)
        // With no bound on the height, the width of 300 is used for both sides.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        assertEquals(300 to 300, view.measuredWidth to view.measuredHeight)
        // With a 100 × 50 drawable and a height of at most 200, the view is expected to measure as
        // 100 square.
        view.setImageDrawable(android.graphics.drawable.GradientDrawable().apply { setSize(100, 50) })
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST))
        assertEquals(100 to 100, view.measuredWidth to view.measuredHeight)
    }

    @Test
    fun datesRoundTripThroughTheirText() {
        // A yyyy-MM-dd string parses and is written back in the same pattern by default, or in the
        // pattern that is passed.
        assertEquals("2026-12-17", "2026-12-17".toDate().toFormatString())
        assertEquals("17.12.2026", "2026-12-17".toDate().toFormatString("dd.MM.yyyy"))
    }

    @Test
    fun tipsAndToastsShowTheirText() {
        val activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        activity.toast2("saved")
        assertEquals("saved", latestToast())
        val tip: PopupWindow = activity.showTip("hello")
        // Runs pending main-thread work so the tip is on screen before the check.
        idle()
        assertTrue(tip.isShowing)
        assertEquals("hello", tip.contentView.findViewById<android.widget.TextView>(R.id.tip_msg).text)
        // Moving the main clock on by two seconds lets the tip's own timed dismissal run, so it
        // must hide itself within that time.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertFalse(tip.isShowing)
    }
}

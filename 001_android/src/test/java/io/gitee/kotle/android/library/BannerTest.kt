/*
 * Tests IBanner and its oldBanner variant on ViewPager2 in a 400 by 200 container: loading image
 * files, endless and repeated paging, timed auto-scroll, lifecycle pausing, click rules and custom
 * layouts. The shared scrollsEndlesslyFromTheLast runs both variants through the same start, wrap
 * and click checks. Time is advanced on Robolectric's main looper, while waitUntil polls in real
 * time for image loads.
 */
package io.gitee.kotle.android.library

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import io.gitee.kotle.android.R
import io.gitee.kotle.android.databinding.TestLibraryBannerItemBinding
import io.gitee.kotle.android.library.banner.IBanner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BannerTest {

    /**
     * bannerUrl holds a File here, or a plain string in the custom layout test.
     */
    data class Pic(override val bannerUrl: Any, override val bannerTitle: String? = null) : IBanner.BannerData

    /** Records the real indexes the banner reports */
    class Recorder : IBanner.Listener<Pic> {
        val selected = mutableListOf<Int>()
        val clicked = mutableListOf<Int>()
        override fun onBannerSelected(bannerData: Pic, position: Int) { selected += position }
        override fun onBannerClick(bannerItemView: View, bannerData: Pic, position: Int) { clicked += position }
    }

    /**
     * Built and resumed at construction, so each test gets its own activity, whose pause and
     * resume drive the banner.
     */
    private val activity: ActivityController<AppCompatActivity> =
        Robolectric.buildActivity(AppCompatActivity::class.java).setup()

    private val container = FrameLayout(activity.get()).also {
        activity.get().setContentView(it, ViewGroup.LayoutParams(400, 200))
    }

    /** Three PNG files of widths 30, 40, 50 */
    private fun pics() = listOf(30, 40, 50).map { width ->
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "banner$width.png")
        // Each picture is a real PNG in the cache dir, and its width tells which picture a page
        // shows.
        file.outputStream().use {
            Bitmap.createBitmap(width, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        Pic(file)
    }

    /**
     * Moves the main looper's clock forward by millis and runs the tasks that become due.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun waitUntil(condition: () -> Boolean) {
        // Polls up to 500 times with 10 ms real sleeps, about five seconds in all, idling the
        // looper before each check.
        repeat(500) { idle(); if (condition()) return; Thread.sleep(10) }
        fail("condition not reached")
    }

    private fun ViewPager2.rcv() = getChildAt(0) as RecyclerView

    /**
     * Throws if that position has no bound holder.
     */
    private fun ViewPager2.pageAt(position: Int = currentItem) = rcv().findViewHolderForAdapterPosition(position)!!.itemView

    private fun View.text() = TestLibraryBannerItemBinding.bind(this).libraryBannerText.text.toString()

    /**
     * Null until the page's image has loaded.
     */
    private fun ViewPager2.shownWidth(): Int? = (pageAt() as ImageView).drawable?.intrinsicWidth

    /** Auto-scrolls [banner] from the last of [pics]: its image loads, the first follows it, a click reports 0 */
    private fun scrollsEndlesslyFromTheLast(banner: IBanner<Pic>, recorder: Recorder = Recorder()): ViewPager2 {
        banner.setListener(recorder)
        banner.setAutoScrollInterval(1000)
        banner.setAutoScrollDuration(200)
        banner.setDatas(pics(), startIndex = 2)
        val pager = banner.getViewPager2()

        waitUntil { pager.shownWidth() != null }
        assertEquals(50, pager.shownWidth())
        assertEquals(2, recorder.selected.last())

        // 1500 ms covers one interval of 1000 ms plus the 200 ms scroll, moving one page past
        // index 2.
        idle(1500)
        assertEquals(0, recorder.selected.last()) // endless: after the last comes the first
        pager.pageAt().performClick()
        assertEquals(listOf(0), recorder.clicked)
        return pager
    }

    @Test
    fun defaultBannerLoadsImagesAutoScrollsAndPausesWithLifecycle() {
        val recorder = Recorder()
        val pager = scrollsEndlesslyFromTheLast(IBanner(container), recorder)
        // Endless mode reports Int.MAX_VALUE items.
        assertEquals(Int.MAX_VALUE, pager.adapter!!.itemCount)

        activity.pause()
        val paused = pager.currentItem
        idle(5000)
        // While paused, the banner does not move, even over 5000 ms.
        assertEquals(paused, pager.currentItem)
        activity.resume()
        idle(1500)
        assertEquals(paused + 1, pager.currentItem)
        // After resuming, one step runs and the real index goes from 0 to 1.
        assertEquals(1, recorder.selected.last())
    }

    @Test
    fun repeatCountCustomLayoutAndClickOnlyCurrentItem() {
        val banner = IBanner<Pic>(container)
        val created = mutableListOf<View>()
        val recorder = object : IBanner.Listener<Pic> {
            val clicked = mutableListOf<Int>()
            override fun onBannerCreated(bannerItemView: View) { created += bannerItemView }
            override fun onLoadBanner(bannerItemView: View, bannerData: Pic, position: Int) {
                TestLibraryBannerItemBinding.bind(bannerItemView).libraryBannerText.text = bannerData.bannerTitle
            }
            override fun onBannerClick(bannerItemView: View, bannerData: Pic, position: Int) { clicked += position }
        }
        banner.setListener(recorder)
        banner.setCanAutoScroll(false)
        banner.setItemPadding(Rect(50, 0, 50, 0)) // neighbours show in the padding
        banner.setRepeatCount(2)
        val items = listOf(Pic("a", "A"), Pic("b", "B"), Pic("c", "C"))
        banner.setDatas(items, R.layout.test_library_banner_item, isCanInfiniteScroll = false, startIndex = 1)
        val pager = banner.getViewPager2()
        idle()
        // A repeat count of 2 times 3 items gives 6 positions without endless scroll.
        assertEquals(6, pager.adapter!!.itemCount)
        // startIndex 1 opens on B.
        assertEquals("B", pager.pageAt().text())
        pager.setCurrentItem(4, false)
        idle(3000)
        assertEquals(4, pager.currentItem) // auto scroll is off
        // Positions 3 to 5 repeat A, B, C, so each position maps to its real index modulo 3.
        assertEquals(listOf("A", "B", "C"), (3..5).map { pager.pageAt(it).text() })
        assertTrue(pager.pageAt(4) in created)

        pager.pageAt(5).performClick()
        // Position 5 is not the current item, which is 4, so its click is ignored.
        assertEquals(emptyList<Int>(), recorder.clicked)
        banner.canOnlyClickCurrentItem(false)
        pager.pageAt(5).performClick()
        // With that rule lifted, position 5 reports real index 2.
        assertEquals(listOf(2), recorder.clicked)

        banner.setDatas(emptyList())
        idle()
        assertEquals(0, pager.adapter!!.itemCount)
        // An empty list clears both the pager and the stored data.
        assertEquals(emptyList<Pic>(), banner.getDatas())
    }

    @Test
    fun oldBannerLoadsImagesScrollsEndlesslyAndReportsRealIndex() {
        val banner = IBanner.oldBanner<Pic>(container)
        val pager = scrollsEndlesslyFromTheLast(banner)

        // stopAutoScroll halts paging, so 3000 ms later the page is unchanged.
        banner.stopAutoScroll()
        val stopped = pager.currentItem
        idle(3000)
        assertEquals(stopped, pager.currentItem)

        banner.setDatas(emptyList())
        idle()
        assertEquals(0, pager.adapter!!.itemCount)
    }

    @Test
    fun oldBannerFiniteListStopsAutoScrollAndNullListenerKeepsDefaultLoading() {
        val banner = IBanner.oldBanner<Pic>(container)
        banner.setListener(null)
        banner.setAutoScrollInterval(500)
        banner.setItemPadding(Rect(0, 0, 50, 0)) // the old banner reads only the width
        val pics = pics()
        banner.setDatas(pics, isCanInfiniteScroll = false)
        val pager = banner.getViewPager2()

        waitUntil { pager.shownWidth() != null }
        // A null listener still loads images, and the finite list opens on the first picture,
        // width 30.
        assertEquals(30, pager.shownWidth())
        assertEquals(3, pager.adapter!!.itemCount)
        assertEquals(pics, banner.getDatas())
        idle(3000)
        // The 500 ms interval passes six times in 3000 ms, but a finite list does not auto-scroll.
        assertEquals(0, pager.currentItem)
        // ScaleInTransformer: the current page is full size, its neighbour smaller
        assertEquals(1f, pager.pageAt(0).scaleX)
        assertTrue(pager.pageAt(1).scaleX < 1f)
    }
}

/*
 * Drives BottomNavigateView with a test adapter in three setups: linked to a ViewPager2, linked to
 * a classic ViewPager, and on its own. Clicks go through the item views, and idle runs the main
 * looper. The tests then compare the pager page, the view's current index and the selection flags
 * the adapter was given when binding.
 */
package io.gitee.kotle.android.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import io.gitee.kotle.android.databinding.TestWidgetBottomNavBinding
import io.gitee.kotle.android.view.BottomNavigateView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BottomNavigateViewTest {

    private lateinit var b: TestWidgetBottomNavBinding

    /**
     * Records the selection state each position was last bound with. A click on position consumed
     * is reported as handled, and the default of -1 matches no position.
     */
    private class Items(datas: List<String>, val consumed: Int = -1) : BottomNavigateView.BottomNavigateAdapter<String>(datas) {
        val selected = HashMap<Int, Boolean>()
        override fun getItemView(parent: ViewGroup, lp: ViewGroup.LayoutParams, viewType: Int) = TextView(parent.context)
        override fun onBindItemView(itemView: View, data: String, position: Int, isSelect: Boolean) {
            (itemView as TextView).text = data
            selected[position] = isSelect
        }
        override fun onItemViewClick(itemView: View, data: String, position: Int) = position == consumed
    }

    private fun show() {
        showInActivity { b = TestWidgetBottomNavBinding.inflate(LayoutInflater.from(it)); b.root }
    }

    /**
     * Clicks the item view at position, then idles so the resulting selection and pager changes
     * have run.
     */
    private fun BottomNavigateView.click(position: Int) {
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    /**
     * The current index, or null when no index data has been set.
     */
    private val BottomNavigateView.index get() = currentIndexData.value?.data

    @Test
    fun bottomNavigationAndViewPager2FollowEachOther() {
        show()
        b.pager2.adapter = Pages(3)
        val items = Items(listOf("home", "find", "me"))
        b.navPager2.setBottomNavigateAdapter(items)
        b.navPager2.setupWithViewPager(b.pager2)
        idle()
        // The items share the bar's width equally: 100 px each for three items here and 75 px each
        // for four below, 300 px in both cases.
        assertEquals(100, b.navPager2.getChildAt(0).width)
        // Before any click, the first item is bound as selected.
        assertEquals(mapOf(0 to true, 1 to false, 2 to false), items.selected)

        // A click moves the pager to the same page and rebinds the items so that only the clicked
        // one is selected, both in the adapter and in each view's selected state.
        b.navPager2.click(2)
        assertEquals(2, b.pager2.currentItem)
        assertEquals(2, b.navPager2.index)
        assertEquals(mapOf(0 to false, 1 to false, 2 to true), items.selected)
        assertEquals(listOf(false, false, true), (0..2).map { b.navPager2.findViewHolderForAdapterPosition(it)!!.itemView.isSelected })

        // Changing the page from the pager side moves the bar's index to match.
        b.pager2.setCurrentItem(1, false)
        idle()
        assertEquals(1, b.navPager2.index)
        assertEquals(true, items.selected[1])
    }

    @Test
    fun viewPagerNoPagerConsumedClickAndChangedData() {
        show()
        b.pager.adapter = object : PagerAdapter() {
            override fun getCount() = 3
            override fun isViewFromObject(view: View, obj: Any) = view === obj
            override fun instantiateItem(container: ViewGroup, position: Int) = View(container.context).also { container.addView(it) }
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
        }
        // The pager is already on page 1 when it is linked, and the adapter is set after linking;
        // a click still moves both to 2.
        b.pager.currentItem = 1
        b.navPager.setupWithViewPager(b.pager)
        b.navPager.setBottomNavigateAdapter(Items(listOf("a", "b", "c")))
        idle()
        b.navPager.click(2)
        assertEquals(2 to 2, b.pager.currentItem to b.navPager.index)

        // without a pager the click selects; a click the adapter consumes changes nothing
        val datas = mutableListOf("a", "b", "c")
        val alone = Items(datas, consumed = 2)
        b.navAlone.setBottomNavigateAdapter(alone)
        idle()
        // Without a pager the click alone changes the index. The later click on position 2 is
        // consumed and leaves it at 1.
        b.navAlone.click(1)
        assertEquals(1, b.navAlone.index)
        b.navAlone.click(2)
        assertEquals(1, b.navAlone.index)
        // the adapter's list changed since: the items are rebuilt with the new selection
        datas += "d"
        // The adapter holds this same list, so adding "d" changed its data without telling the
        // view. This click finds four items and rebuilds them, the fourth then 300 / 4 = 75 px
        // wide.
        b.navAlone.click(0)
        assertEquals(4, b.navAlone.adapter!!.itemCount)
        assertEquals(0, b.navAlone.index)
        assertEquals(75, b.navAlone.getChildAt(3).width)
    }
}

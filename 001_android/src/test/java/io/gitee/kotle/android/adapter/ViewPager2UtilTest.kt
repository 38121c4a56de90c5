/*
 * Tests simplePagerAdapter on ViewPager2 with two kinds of owner: an activity with one page per
 * data item, and a fragment with a fixed page count whose pages live in its childFragmentManager.
 * Each page is a fragment showing a TextView built from its text argument, and shownText reads
 * whichever page fragment is resumed.
 */
package io.gitee.kotle.android.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2
import io.gitee.kotle.android.utils.simplePagerAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

class TestAdapterPageFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply { text = requireArguments().getString("text") }
}

class TestAdapterHostFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ViewPager2(inflater.context).apply {
            // Passing the fragment as owner puts the pages in its child manager, and page receives
            // positions 0 to 2.
            simplePagerAdapter(this@TestAdapterHostFragment, 3) { page(">$it") }
        }
}

private fun page(text: String) = TestAdapterPageFragment().apply { arguments = bundleOf("text" to text) }

/**
 * single throws unless exactly one fragment is resumed, which holds when only the current page is
 * resumed.
 */
private fun FragmentManager.shownText(): String =
    (fragments.single { it.isResumed }.view as TextView).text.toString()

@RunWith(RobolectricTestRunner::class)
class ViewPager2UtilTest {

    @Test
    fun activityPagerShowsItsDataPages() {
        val activity = hostActivity()
        val pager = ViewPager2(activity)
        activity.setContentView(pager)
        // The factory gets each position and its data, so page 0 shows 0a.
        val adapter = pager.simplePagerAdapter(activity, listOf("a", "b")) { position, data -> page("$position$data") }
        idle()
        assertSame(adapter, pager.adapter)
        assertEquals("0a", activity.supportFragmentManager.shownText())
        pager.currentItem = 1
        idle()
        assertEquals("1b", activity.supportFragmentManager.shownText())

        assertNotSame(pager.simplePagerAdapter(activity, 1) { page("new") }, pager.adapter)
    }

    @Test
    fun fragmentPagerShowsPagesInItsChildManager() {
        val activity = hostActivity()
        val host = TestAdapterHostFragment()
        // commitNow runs the transaction at once, so the host's ViewPager2 exists when it is read
        // below.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        idle()
        val pager = host.view as ViewPager2
        assertEquals(3, pager.adapter!!.itemCount)
        pager.currentItem = 2
        idle()
        // Page 2 received position 2 and therefore shows >2.
        assertEquals(">2", host.childFragmentManager.shownText())
    }
}

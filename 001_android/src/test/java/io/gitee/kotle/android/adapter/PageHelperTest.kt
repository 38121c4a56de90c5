/*
 * Tests the page helper held in the LiveData made by pageHelperData. updatePageHelper stores a
 * page under its index, success publishes a helper, and refreshPageHelper submits the merged pages
 * to an adapter, optionally through a transform. The second test shows the helper's scroll-end
 * hook asking for more only while hasNextPage is true.
 */
package io.gitee.kotle.android.adapter

import io.gitee.kotle.android.utils.clearPageHelper
import io.gitee.kotle.android.utils.data
import io.gitee.kotle.android.utils.pageHelperData
import io.gitee.kotle.android.utils.refreshPageHelper
import io.gitee.kotle.android.utils.success
import io.gitee.kotle.android.utils.updatePageHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PageHelperTest {

    @Test
    fun pagesMergeInPageOrderIntoTheAdapter() {
        val live = pageHelperData<String>()
        val adapter = recyclerViewAdapter<String>()
        // Page 1 arrives before page 0, yet the merged list reads a, b, c, so pages are ordered by
        // index rather than by arrival.
        live.success(live.updatePageHelper(1, listOf("c"), isFirstPage = false, hasNextPage = false))
        val helper = live.updatePageHelper(0, listOf("a", "b"), isFirstPage = true, hasNextPage = true)
        // Without a helper argument, updatePageHelper reuses the helper already held in live.
        assertSame(live.data, helper)
        adapter.refreshPageHelper(live.data)
        assertEquals(listOf("a", "b", "c"), adapter.currentList)

        adapter.refreshPageHelper(helper) { list -> list.filter { it != "b" } }
        assertEquals(listOf("a", "c"), adapter.currentList)

        live.clearPageHelper()
        assertEquals(0, helper.currentPageIndex)
        adapter.refreshPageHelper(live.data)
        assertEquals(emptyList<String>(), adapter.currentList)
    }

    @Test
    fun scrollEndLoadsOnlyWhileThereIsANextPage() {
        val rv = hostRecyclerView()
        val adapter = recyclerViewListAdapter(TextHolder::class.java)
        rv.adapter = adapter
        val live = pageHelperData<String>()
        val helper = live.updatePageHelper(0, listOf("a"), isFirstPage = true, hasNextPage = true)
        var loads = 0
        helper.setOnListScrollEndListener(adapter) { loads++ }
        adapter.refreshPageHelper(helper)
        waitUntil { loads == 1 }
        assertEquals(listOf("a"), rv.rows())

        live.updatePageHelper(1, listOf("b"), isFirstPage = false, hasNextPage = false, helper = helper)
        adapter.refreshPageHelper(helper)
        waitUntil { adapter.itemCount == 2 }
        assertEquals(listOf("a", "b"), rv.rows())
        // Page 1 set hasNextPage to false, so binding row b as the new end loaded nothing more.
        assertEquals(1, loads)
        assertFalse(helper.hasNextPage)
    }
}

/*
 * Tests the list adapter variant, whose refreshList submits asynchronously. The test waits for
 * each commit callback before reading rows, and a null list empties the adapter.
 */
package io.gitee.kotle.android.adapter

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecyclerViewListAdapterTest {

    @Test
    fun listAdapterShowsEachSubmittedListAndCallsBack() {
        val rv = hostRecyclerView()
        val adapter = recyclerViewListAdapter(TextHolder::class.java)
        rv.adapter = adapter
        var commits = 0
        adapter.refreshList(listOf("a", "b")) { commits++ }
        waitUntil { commits == 1 }
        assertEquals(listOf("a", "b"), rv.rows())
        adapter.refreshList(listOf("b", "c")) { commits++ }
        waitUntil { commits == 2 }
        assertEquals(listOf("b", "c"), rv.rows())
        adapter.refreshList(null)
        // The null submit passes no callback, so the test polls itemCount instead.
        waitUntil { adapter.itemCount == 0 }
    }
}

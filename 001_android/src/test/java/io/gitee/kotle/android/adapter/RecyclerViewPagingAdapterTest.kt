/*
 * Tests the paging adapter with a PagingSource built by createPagingLoadData and bound through the
 * activity. It then replaces the paged rows with a plain list via refreshList.
 */
package io.gitee.kotle.android.adapter

import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecyclerViewPagingAdapterTest {

    @Test
    fun pagingAdapterShowsFirstPageThenLoadsTheNext() {
        val activity = hostActivity()
        val rv = hostRecyclerView(activity)
        val adapter = recyclerViewPagingAdapter(TextHolder::class.java)
        rv.adapter = adapter
        val loadedKeys = mutableListOf<Int>()
        val pages = createPagingLoadData<Int, String>(
            PagingConfig(pageSize = 3, prefetchDistance = 1, enablePlaceholders = false, initialLoadSize = 3),
            initialKey = 0
        ) { params ->
            val key = params.key!!
            loadedKeys += key
            // Each page has three items, and only key 0 offers a next key, so loading stops after
            // key 1.
            PagingSource.LoadResult.Page((0 until 3).map { "p$key-$it" }, null, if (key < 1) key + 1 else null)
        }
        activity.bindPagingAdapter(adapter, pages)
        waitUntil { adapter.itemCount == 6 }
        // Six rows and keys 0 then 1 show that the second page was pulled in after the first.
        assertEquals(listOf(0, 1), loadedKeys)
        assertEquals(listOf("p0-0", "p0-1", "p0-2", "p1-0", "p1-1", "p1-2"), rv.rows())

        adapter.refreshList(listOf("x"), activity)
        waitUntil { adapter.itemCount == 1 }
        assertEquals(listOf("x"), rv.rows())
    }
}

/*
 * Keeps the item list and an optional extra value for each loaded page in two SparseArrays keyed
 * by page index, together with the cursor state of the most recent load: current index, first-page
 * flag and has-next flag. A loader calls updatePageValue each time a page arrives and
 * clearPageValue before loading again from the start. Readers walk the pages in ascending index
 * order through eachPageList and eachPageData. setOnListScrollEndListener hooks an adapter's
 * scroll-end event so that more pages are requested only while hasNextPage holds.
 */
package io.gitee.kotle.android.utils

import android.util.SparseArray

import io.gitee.kotle.android.adapter.IRecyclerViewAdapter

/**分页数据辅助类*/
open class PageHelper<T, P> {
    /**
     * updatePageValue stores datas even when it is null, so a page key can map to a null list.
     */
    private val _datasMap: SparseArray<List<T>> = SparseArray()
    private val _pageMap: SparseArray<P> = SparseArray()

    private var _isFirstPage: Boolean = true
    private var _hasNextPage: Boolean = true
    /**
     * Only updatePageValue and clearPageValue move this; removePage leaves it alone, so
     * currentPageList can be null after the current page is removed.
     */
    private var _pageIndex = 0

    val isFirstPage: Boolean
        get() = _isFirstPage

    /**当前的页数*/
    val currentPageIndex: Int
        get() = _pageIndex

    val hasNextPage: Boolean
        get() = _hasNextPage

    /**
     * Comes only from the flag passed to updatePageValue, not from whether lower page keys exist.
     */
    val hasPrePage: Boolean
        get() = !isFirstPage

    val currentPageData: P?
        get() = getPageData(currentPageIndex)

    val currentPageList: List<T>?
        get() = getPageList(currentPageIndex)

    val pageDataMap: SparseArray<P>
        get() = _pageMap

    val pageListMap: SparseArray<List<T>>
        get() = _datasMap

    fun eachPageData(action: (page: Int, data: P) -> Unit) {
        // SparseArray keeps its keys sorted, so walking by position visits page 0 before page 1
        // and so on.
        for (index in 0 until _pageMap.size()) {
            action(_pageMap.keyAt(index), _pageMap.valueAt(index))
        }
    }

    fun getPageData(index: Int): P? {
        return _pageMap.get(index)
    }

    /**
     * A null index clears every extra value; lists and cursor flags stay as they are.
     */
    fun removePageData(index: Int?) {
        if (index == null) {
            _pageMap.clear()
        } else {
            _pageMap.remove(index)
        }
    }

    fun removePageList(index: Int?) {
        if (index == null) {
            _datasMap.clear()
        } else {
            _datasMap.remove(index)
        }
    }

    fun getPageList(index: Int): List<T>? {
        return _datasMap.get(index)
    }

    fun eachPageList(action: (page: Int, data: List<T>?) -> Unit) {
        for (index in 0 until _datasMap.size()) {
            action(_datasMap.keyAt(index), _datasMap.valueAt(index))
        }
    }

    /**
     * A null index clears both maps, but the cursor state is kept.
     */
    fun removePage(pageIndex: Int?) {
        if (pageIndex == null) {
            _datasMap.clear()
            _pageMap.clear()
        } else {
            _datasMap.remove(pageIndex)
            _pageMap.remove(pageIndex)
        }
    }

    /**
     * Replaces any list already stored at pageIndex. A null pageData keeps that page's earlier
     * extra value rather than removing it.
     */
    fun updatePageValue(
        pageIndex: Int, datas: List<T>?,
        isFirstPage: Boolean, hasNextPage: Boolean, pageData: P? = null
    ) {
        this._pageIndex = pageIndex
        this._isFirstPage = isFirstPage
        this._hasNextPage = hasNextPage
        this._datasMap.put(pageIndex, datas)
        if (pageData != null) {
            this._pageMap.put(pageIndex, pageData)
        }
    }

    /**
     * Leaves the helper in the same state as a new instance.
     */
    fun clearPageValue() {
        this._pageIndex = 0
        this._isFirstPage = true
        this._datasMap.clear()
        this._pageMap.clear()
        this._hasNextPage = true
    }

    fun setOnListScrollEndListener(adapter: IRecyclerViewAdapter<T>, call: (() -> Unit)?) {
        if (call == null) {
            adapter.setOnScrollEndListener(null)
        } else {
            // hasNextPage is read at each scroll-end event, so a later update with hasNextPage
            // false stops the calls.
            adapter.setOnScrollEndListener { if (hasNextPage) call() }
        }
    }
}

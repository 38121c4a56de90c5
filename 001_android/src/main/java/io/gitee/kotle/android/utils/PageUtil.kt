/*
 * Creates LiveData that holds a StatusData of a PageHelper, updates or clears that helper, and
 * flattens all stored pages into one list to refresh a RecyclerView adapter. The update and clear
 * helpers pick their target in this order: the helper argument, then this.data, then a new H made
 * by reflection. They change that helper and return it, but they never set it back on the
 * LiveData.
 */
package io.gitee.kotle.android.utils

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import io.gitee.kotle.android.adapter.RecyclerViewAdapter
import io.gitee.kotle.android.adapter.RecyclerViewListAdapter
import io.gitee.kotle.android.adapter.refreshList

//** 创建最新的分页辅助数据 */
fun <T, P, H : PageHelper<T, P>> createPageHelperData(): MutableLiveData<StatusData<H>> {
    return createStatusLiveData()
}

fun <T, P, H : PageHelper<T, P>> createPageHelperMediatorData(): MediatorLiveData<StatusData<H>> {
    return createStatusMediatorLiveData()
}

/**
 * Fixes P to Any? for callers that keep no extra value per page.
 */
fun <T> pageHelperData(): MutableLiveData<StatusData<PageHelper<T, Any?>>> {
    return createPageHelperData()
}

fun <T> pageHelperMediatorData(): MediatorLiveData<StatusData<PageHelper<T, Any?>>> {
    return createPageHelperMediatorData()
}

// < 更新分页辅助数据 >
inline fun <T, P, reified H : PageHelper<T, P>> MutableLiveData<StatusData<H>>.updatePageHelper(
    pageIndex: Int, datas: List<T>?,
    isFirstPage: Boolean, hasNextPage: Boolean,
    pageData: P? = null,
    helper: H? = null
): H {
    // newInstance needs H to have a public no-argument constructor; reified H makes H::class
    // available.
    val page = helper ?: this.data ?: H::class.java.newInstance()
    page.updatePageValue(pageIndex, datas, isFirstPage, hasNextPage, pageData)
    return page
}


// <清空分页数据>
inline fun <T, P, reified H : PageHelper<T, P>> MutableLiveData<StatusData<H>>.clearPageHelper(
    helper: H? = null
): H {
    val page = helper ?: this.data ?: H::class.java.newInstance()
    page.clearPageValue()
    return page
}

/** 利用分页数据刷新适配器[RecyclerViewAdapter] */
fun <T : Any, Helper : PageHelper<T, *>> RecyclerViewAdapter<T>.refreshPageHelper(
    helper: Helper?,
    isReplaceDatas: Boolean = false,
    block: (List<T>) -> List<T> = { it }
) {
    // Pages are joined in ascending index order and null page lists are skipped; a null helper
    // gives an empty list, so the adapter is refreshed to empty.
    val newList = arrayListOf<T>()
    helper?.eachPageList { _, value -> value?.let { newList.addAll(it) } }
    // block gets the merged list before the refresh, and isReplaceDatas is passed on unchanged.
    this.refreshList(block(newList), isReplaceDatas)
}

/** 利用分页数据刷新适配器[RecyclerViewListAdapter] */
fun <T : Any, Helper : PageHelper<T, *>> RecyclerViewListAdapter<T>.refreshPageHelper(
    helper: Helper?
) {
    val newList = arrayListOf<T>()
    helper?.eachPageList { _, value -> value?.let { newList.addAll(it) } }
    this.refreshList(newList)
}

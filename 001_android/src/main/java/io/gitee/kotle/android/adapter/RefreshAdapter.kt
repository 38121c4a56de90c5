/*
 * Builds and feeds three adapter kinds (RecyclerViewAdapter, RecyclerViewListAdapter and
 * RecyclerViewPagingAdapter) and configures a RecyclerView around them. The factory functions pass
 * the optional DiffUtil callbacks straight to each constructor, and when a holder Class is given
 * they call register on the new adapter before returning it. Every bindHolder overload ends in
 * registerData with the reified RealData class and -1, which stores a factory the adapter can call
 * later to build holders. The ViewBinding and plain-View variants wrap a caller lambda in an
 * anonymous holder whose bindData forwards to that lambda. The paging helpers run from a
 * PagingConfig through Pager.liveData to bindPagingAdapter, which observes the LiveData and
 * submits each PagingData against the owner's lifecycle.
 */
package io.gitee.kotle.android.adapter

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.liveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewbinding.ViewBinding
import io.gitee.kotle.android.adapter.decoration.LinearLayoutManagerDivider
import io.gitee.kotle.android.utils.createViewBindingInstance
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * 创建自定义的[RecyclerViewAdapter]
 * @param areItemTheSame 给[DiffUtil]设置的[DiffUtil.ItemCallback.areItemsTheSame]回调
 * @param areContentsTheSame 给[DiffUtil]设置的[DiffUtil.ItemCallback.areContentsTheSame]回调
 * */
fun <Data : Any> recyclerViewAdapter(
        areItemTheSame: ((old: Data, new: Data) -> Boolean)? = null,
        areContentsTheSame: ((old: Data, new: Data) -> Boolean)? = null
): RecyclerViewAdapter<Data> = RecyclerViewAdapter(areItemTheSame, areContentsTheSame)

/**
 * 创建自定义的[RecyclerViewListAdapter]
 * @param areItemTheSame 给[DiffUtil]设置的[DiffUtil.ItemCallback.areItemsTheSame]回调
 * @param areContentsTheSame 给[DiffUtil]设置的[DiffUtil.ItemCallback.areContentsTheSame]回调
 * */
fun <Data : Any> recyclerViewListAdapter(
        areItemTheSame: ((old: Data, new: Data) -> Boolean)? = null,
        areContentsTheSame: ((old: Data, new: Data) -> Boolean)? = null
): RecyclerViewListAdapter<Data> = RecyclerViewListAdapter(areItemTheSame, areContentsTheSame)

/**
 * 创建一个[RecyclerViewAdapter]并设置holder类
 * */
fun <Data : Any, Holder : RecyclerViewHolder<Data, *>> recyclerViewAdapter(
        holder: Class<Holder>,
        areItemTheSame: ((old: Data, new: Data) -> Boolean)? = null,
        areContentsTheSame: ((old: Data, new: Data) -> Boolean)? = null
): RecyclerViewAdapter<Data> =
        RecyclerViewAdapter<Data>(areItemTheSame, areContentsTheSame).apply { register(holder) }

/**
 * 创建一个[RecyclerViewListAdapter]并设置holder类
 * */
fun <Data : Any, Holder : RecyclerViewHolder<Data, *>> recyclerViewListAdapter(
        holder: Class<Holder>,
        areItemTheSame: ((old: Data, new: Data) -> Boolean)? = null,
        areContentsTheSame: ((old: Data, new: Data) -> Boolean)? = null
): RecyclerViewListAdapter<Data> =
        RecyclerViewListAdapter<Data>(areItemTheSame, areContentsTheSame)
                .apply { register(holder) }

/**
 * 为数据类型[RealData]注册创建[RecyclerViewHolder]的回调
 * */
inline fun <Data : Any, reified RealData : Data> IRecyclerViewAdapter<Data>.bindHolder(
        noinline block: (inflater: LayoutInflater, parent: ViewGroup, viewType: Int) -> RecyclerViewHolder<RealData, *>
) = registerData(RealData::class.java, -1, block)

/**
 * 为数据类型[RealData]注册使用ViewBinding[Binding]的[RecyclerViewHolder]
 * */
inline fun <Data : Any, reified RealData : Data, reified Binding : ViewBinding> IRecyclerViewAdapter<Data>.bindHolder(
        noinline onHolderCreated: ((RecyclerViewHolder<RealData, Binding>) -> Unit)? = null,
        noinline block: (RecyclerViewHolder<RealData, Binding>, RealData) -> Unit
) = bindHolder<Data, RealData> { inflater: LayoutInflater, parent: ViewGroup, _: Int ->
    val binding = createViewBindingInstance(Binding::class.java, inflater, parent, false)!!
    // The Binding is inflated with attachToParent set to false, and the !! makes holder creation
    // throw if createViewBindingInstance returns null. Each registration gets its own anonymous
    // subclass, whose bindData closes over that registration's block.
    val holder = object : RecyclerViewHolder<RealData, Binding>(binding) {
        // The holder passes itself as the first argument, so block can reach the binding and the
        // other holder members together with the data.
        override fun bindData(data: RealData) = block(this, data)
    }
    // The hook runs once for each created holder, right after construction and before the holder
    // goes back to the adapter, while block runs whenever bindData is called.
    onHolderCreated?.invoke(holder)
    // The holder is the lambda's last expression, so it becomes the factory's return value.
    holder
}

/**
 * 为数据类型[RealData]注册由[onHolderView]创建View的[RecyclerViewHolder]
 * */
inline fun <Data : Any, reified RealData : Data> IRecyclerViewAdapter<Data>.bindHolder(
        noinline onHolderView: (inflater: LayoutInflater, parent: ViewGroup) -> View,
        noinline onHolderCreated: ((RecyclerViewHolder<RealData, ViewBinding>) -> Unit)? = null,
        noinline block: (RecyclerViewHolder<RealData, ViewBinding>, RealData) -> Unit
) = bindHolder<Data, RealData> { inflater: LayoutInflater, parent: ViewGroup, _: Int ->
    val view = onHolderView(inflater, parent)
    // Here the View comes from onHolderView instead of an inflated binding, so the holder is built
    // from that View and is typed only with the base ViewBinding.
    val holder = object : RecyclerViewHolder<RealData, ViewBinding>(view) {
        // The forwarding works as in the binding variant: block receives this holder and the data.
        override fun bindData(data: RealData) = block(this, data)
    }
    // As in the binding variant, the optional hook sees the holder once, before any data is bound
    // to it.
    onHolderCreated?.invoke(holder)
    holder
}

/**
 * This is shorthand for the binding bindHolder without an onHolderCreated hook. RealData and
 * Binding must be given explicitly or inferred from block's parameter types, because
 * Binding::class.java needs the reified type.
 */
inline fun <Data : Any, reified RealData : Data, reified Binding : ViewBinding> IRecyclerViewAdapter<Data>.recyclerViewHolder(
        noinline block: (RecyclerViewHolder<RealData, Binding>, RealData) -> Unit
) = bindHolder<Data, RealData, Binding>(null, block)

/**
 * This is shorthand for the View-based bindHolder, and it passes null for onHolderCreated.
 */
inline fun <Data : Any, reified RealData : Data> IRecyclerViewAdapter<Data>.recyclerViewHolder(
        noinline onHolderView: (inflater: LayoutInflater, parent: ViewGroup) -> View,
        noinline block: (RecyclerViewHolder<RealData, ViewBinding>, RealData) -> Unit
) = bindHolder<Data, RealData>(onHolderView, null, block)

/**
 * 刷新[RecyclerViewAdapter]的数据
 * @param isReplaceDatas 是否直接替换[RecyclerViewAdapter]原有的数据，则不进行SetList更新
 * */
fun <Data : Any> RecyclerViewAdapter<Data>.refreshList(
        newList: List<Data>?,
        isReplaceDatas: Boolean = false
) = submitList(newList, isReplaceDatas)

/**
 * 异步刷新[RecyclerViewAdapter]的数据
 * @param isReplaceDatas 是否直接替换[RecyclerViewAdapter]原有的数据，则不进行SetList更新
 * */
suspend fun <Data : Any> RecyclerViewAdapter<Data>.refreshListAsync(
        newList: List<Data>?,
        isReplaceDatas: Boolean = false
) {
    // The block body makes this function return Unit whatever submitListAsync returns, unlike the
    // expression-bodied refreshList above. The function suspends until that call returns.
    submitListAsync(newList, isReplaceDatas)
}

/**
 * 刷新[RecyclerViewListAdapter]的数据
 * @param commitCallback SetList完成时候的回调
 * */
fun <Data : Any> RecyclerViewListAdapter<Data>.refreshList(
        newList: List<Data>?,
        commitCallback: Runnable? = null
) {
    // With no callback the single-argument submitList is used; otherwise the two-argument overload
    // receives commitCallback.
    if (commitCallback == null) submitList(newList) else submitList(newList, commitCallback)
}

/**
 * 给[RecyclerViewPagingAdapter]刷新传入的数据
 * @param lifecycleOwner 给[RecyclerViewPagingAdapter.submitData]传入的[Lifecycle]
 * */
fun <Data : Any> RecyclerViewPagingAdapter<Data>.refreshList(
        newList: List<Data>?,
        lifecycleOwner: LifecycleOwner
) = submitData(lifecycleOwner.lifecycle, PagingData.from(newList ?: emptyList()))

/**
 * 创建自定义的[RecyclerViewPagingAdapter]
 * @param areItemTheSame 给[DiffUtil]设置的[DiffUtil.ItemCallback.areItemsTheSame]回调
 * @param areContentsTheSame 给[DiffUtil]设置的[DiffUtil.ItemCallback.areContentsTheSame]回调
 * @param mainDispatcher 主协程，对于大多数库需要在UI线程上交付[CombinedLoadStates]事件，传入[Dispatchers.Main]
 * @param workerDispatcher 如果[RecyclerViewPagingAdapter.submitData]需要计算屏幕上项目的差异，请传入[Dispatchers.Default]
 * */
fun <Data : Any> recyclerViewPagingAdapter(
        areItemTheSame: ((old: Data, new: Data) -> Boolean)? = null,
        areContentsTheSame: ((old: Data, new: Data) -> Boolean)? = null,
        mainDispatcher: CoroutineDispatcher = Dispatchers.Main.immediate,
        workerDispatcher: CoroutineDispatcher = Dispatchers.Default
): RecyclerViewPagingAdapter<Data> = RecyclerViewPagingAdapter(
        areItemTheSame,
        areContentsTheSame,
        mainDispatcher,
        workerDispatcher
)

/**
 * 创建一个[RecyclerViewPagingAdapter]并设置holder类
 * */
fun <Data : Any, Holder : RecyclerViewHolder<Data, *>> recyclerViewPagingAdapter(
        holder: Class<Holder>,
        areItemTheSame: ((old: Data, new: Data) -> Boolean)? = null,
        areContentsTheSame: ((old: Data, new: Data) -> Boolean)? = null,
        mainDispatcher: CoroutineDispatcher = Dispatchers.Main.immediate,
        workerDispatcher: CoroutineDispatcher = Dispatchers.Default
): RecyclerViewPagingAdapter<Data> = RecyclerViewPagingAdapter<Data>(
        areItemTheSame, areContentsTheSame, mainDispatcher, workerDispatcher
).apply { register(holder) }

/**
 * 给[RecyclerViewPagingAdapter]绑定数据
 * @param lifecycleOwner 给[RecyclerViewPagingAdapter.submitData]传入的[Lifecycle]
 * */
fun <Data : Any, Adapter : RecyclerViewPagingAdapter<Data>> LifecycleOwner.bindPagingAdapter(
        adapter: Adapter,
        pagingData: LiveData<PagingData<Data>>
) = pagingData.observe(this) { adapter.submitData(lifecycle, it) }

/**
 * 获取给[RecyclerViewPagingAdapter]绑定的数据
 * */
fun <Key : Any, Value : Any> createPagingData(
        config: PagingConfig,
        initialKey: Key? = null,
        pagingSourceFactory: () -> PagingSource<Key, Value>
): LiveData<PagingData<Value>> = Pager(
        config = config,
        initialKey = initialKey,
        pagingSourceFactory = pagingSourceFactory
).liveData

/**
 * 使用官方获取数据的[PagingSource.load]来获取[PagingSource]
 *
 * @param onRefreshBlock 刷新的时候调用
 * @param onLoadBlock 加载的时候调用
 * */
fun <Key : Any, Value : Any> createPagingLoadData(
        config: PagingConfig,
        initialKey: Key? = null,
        onRefreshBlock: (PagingState<Key, Value>) -> Key? = { initialKey },
        onLoadBlock: (PagingSource.LoadParams<Key>) -> PagingSource.LoadResult<Key, Value>
): LiveData<PagingData<Value>> = createPagingData(config, initialKey) {
    // Each time Pager invokes the factory, a fresh anonymous PagingSource is created, and every
    // such source shares the same two caller blocks.
    object : PagingSource<Key, Value>() {
        /**
         * The default onRefreshBlock ignores state and returns initialKey, so a refresh reloads
         * from the initial key rather than near the current scroll position. If initialKey is
         * null, that refresh load receives a null key.
         */
        override fun getRefreshKey(state: PagingState<Key, Value>): Key? = onRefreshBlock(state)
        /**
         * onLoadBlock is not a suspend function, so it must do its work synchronously inside this
         * suspending load. Whatever LoadResult it returns, Page or Error, goes to Paging
         * unchanged.
         */
        override suspend fun load(params: LoadParams<Key>): LoadResult<Key, Value> = onLoadBlock(params)
    }
}

/**
 * 获取Item Holder
 * */
inline fun <reified Holder : RecyclerViewHolder<*, *>> RecyclerView.findViewHolderForAdapterPosition(
        position: Int
) = findViewHolderForAdapterPosition(position) as? Holder

/**
 * Add dividing line to [RecyclerView] for [LinearLayoutManager]
 *
 * @param size in pixels
 * @param color in ARGB format
 * @param radius line radius
 * @param orientation line orientation
 * @see LinearLayoutManagerDivider.drawLastDivider
 * */
fun RecyclerView.addDividingWithLinearLayoutManager(
        size: Int,
        @ColorInt color: Int,
        radius: Float = 0F,
        orientation: Int = RecyclerView.VERTICAL,
        startMargin: Int = 0,
        endMargin: Int = 0,
        drawLastDivider: Boolean = false
) = addItemDecoration(layoutManager.let { lm ->
    val direction = if (lm is LinearLayoutManager) lm.orientation else orientation
    // The let also covers a missing layout manager: a null lm is not a LinearLayoutManager, so the
    // orientation argument is used. GridLayoutManager extends LinearLayoutManager, so grids also
    // take their own orientation.
    LinearLayoutManagerDivider(
            context,
            direction
    ).also {
        // The divider's direction, and the drawable's size below, follow the layout manager when
        // it is a LinearLayoutManager and the orientation argument otherwise.
        it.setDrawable(GradientDrawable().apply {
            // The colour is a solid fill of the rectangle.
            setColor(color)
            // The radius applies to all four corners, and the default of 0 gives square ends.
            cornerRadius = radius
            shape = GradientDrawable.RECTANGLE
            // The divider size sets only the thickness across the direction. For a vertical list
            // with size 2, the width is MATCH_PARENT (-1) and the height is 2. A horizontal list
            // gives width 2 and height MATCH_PARENT.
            setSize(
                    if (direction == RecyclerView.VERTICAL) ViewGroup.LayoutParams.MATCH_PARENT else size,
                    if (direction == RecyclerView.VERTICAL) size else ViewGroup.LayoutParams.MATCH_PARENT
            )
        })
        // The margins and the last-divider flag are set on the divider before addItemDecoration
        // receives it.
        it.startMargin = startMargin
        it.endMargin = endMargin
        it.drawLastDivider = drawLastDivider
    }
})

/**
 * 直接滚动到一个[position]和像素的偏移
 * */
fun RecyclerView.scrollToPositionWithOffset(position: Int, offset: Int = 0) {
    // Inside with, this is the nullable layout manager, so a RecyclerView without one reaches the
    // else branch.
    with(layoutManager) {
        // Linear-family and staggered layout managers use their own offset scrolling. Any other
        // layout manager, or none, falls back to RecyclerView.scrollToPosition, which takes no
        // offset, so offset is ignored there.
        when (this) {
            is LinearLayoutManager -> scrollToPositionWithOffset(position, offset)
            is GridLayoutManager -> scrollToPositionWithOffset(position, offset)
            is StaggeredGridLayoutManager -> scrollToPositionWithOffset(position, offset)
            else -> this@scrollToPositionWithOffset.scrollToPosition(position)
        }
    }
}

/**
 * 获取保证不为null的Data
 * */
fun <Data : Any> RecyclerViewHolder<Data, *>.requireData(): Data =
        dataWhenBind ?: bindingData ?: throw Exception("no data")

/**
 * 默认情况下 [SimpleItemAnimator] 会播放不同的动画来更改条目。
 * 如果不需要此动画，请将此标志设置为false
 * */
fun RecyclerView.setSupportsChangeAnimations(supportsChangeAnimations: Boolean) {
    (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = supportsChangeAnimations
}

/*
 * Connects a Paging 3 list adapter to an IRecyclerViewAdapter implementation by forwarding
 * view-type lookup, holder creation, binding, registration, listeners and holder lifecycle events
 * to one DefaultRecyclerViewAdapterImpl. RecyclerView calls enter through the PagingDataAdapter
 * overrides at the bottom of the class. Those overrides fetch the current item with getItem when
 * needed and pass it to the IRecyclerViewAdapter methods, which then call the delegate. Diffing
 * uses the optional lambdas passed to the constructor and falls back to simple defaults when they
 * are absent.
 */
package io.gitee.kotle.android.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * 基于paging3的分页加载适配器
 *
 * @property areItemTheSame ((Data, Data) -> Boolean)?
 * @property areContentsTheSame ((Data, Data) -> Boolean)?
 * @property delegate IRecyclerViewAdapter<Data>
 */
open class RecyclerViewPagingAdapter<Data : Any>(
    private val areItemTheSame: (
        (oldItem: Data, newItem: Data) -> Boolean
    )? = null,
    private val areContentsTheSame: (
        (oldItem: Data, newItem: Data) -> Boolean
    )? = null,
    mainDispatcher: CoroutineDispatcher = Dispatchers.Main.immediate,
    workerDispatcher: CoroutineDispatcher = Dispatchers.Default
) : PagingDataAdapter<Data, RecyclerViewHolder<Data, *>>(
    diffCallback = object : DiffUtil.ItemCallback<Data>() {
        override fun areItemsTheSame(
            oldItem: Data,
            newItem: Data
        ): Boolean {
            // With no areItemTheSame lambda, identity falls back to equals, so two data-class
            // items with equal fields are treated as the same item.
            return areItemTheSame?.invoke(
                oldItem, newItem
            ) ?: (oldItem == newItem)
        }

        override fun areContentsTheSame(
            oldItem: Data,
            newItem: Data
        ): Boolean {
            // With no areContentsTheSame lambda, contents are always reported as different, so
            // every item that DiffUtil matches is rebound after each submitted page.
            return areContentsTheSame?.invoke(
                oldItem, newItem
            ) ?: false
        }
    }, mainDispatcher, workerDispatcher
),IRecyclerViewAdapter<Data> {

    // Each adapter gets its own delegate, so registrations and listeners set on one adapter are
    // not shared with another.
    private val delegate: IRecyclerViewAdapter<Data> = DefaultRecyclerViewAdapterImpl()

    override fun getRecyclerViewItemViewType(position: Int, data: Data?): Int {
        return delegate.getRecyclerViewItemViewType(position, data)
    }

    override fun onBindRecyclerViewHolder(
        holder: RecyclerViewHolder<Data, *>,
        position: Int,
        payloads: MutableList<Any>,
        isScrollEnd: Boolean,
        item: Data?
    ) {
        delegate.onBindRecyclerViewHolder(holder, position, payloads, isScrollEnd, item)
    }

    override fun onCreateRecyclerViewHolder(
        parent: ViewGroup, viewType: Int
    ): RecyclerViewHolder<Data, *> {
        return delegate.onCreateRecyclerViewHolder(parent, viewType)
    }

    override fun onRecyclerViewHolderAttachedToWindow(holder: RecyclerViewHolder<Data, *>) {
        delegate.onRecyclerViewHolderAttachedToWindow(holder)
    }

    override fun onRecyclerViewHolderDetachedFromWindow(holder: RecyclerViewHolder<Data, *>) {
        delegate.onRecyclerViewHolderDetachedFromWindow(holder)
    }

    override fun onRecyclerViewHolderFailedToRecycleView(holder: RecyclerViewHolder<Data, *>) {
        delegate.onRecyclerViewHolderFailedToRecycleView(holder)
    }

    override fun onRecyclerViewHolderRecycled(holder: RecyclerViewHolder<Data, *>) {
        delegate.onRecyclerViewHolderRecycled(holder)
    }

    override fun <DataType : Data, Holder : RecyclerViewHolder<DataType, *>> register(holderClassInfo: RecyclerRegisterInfo.HolderClass<DataType, Holder>): Boolean {
        return delegate.register(holderClassInfo)
    }

    override fun <DataType : Data, Holder : RecyclerViewHolder<DataType, *>> register(
        holderCls: Class<Holder>,
        viewType: Int
    ): Boolean {
        return delegate.register(holderCls, viewType)
    }

    override fun <DataType : Data> registerData(dataTypeInfo: RecyclerRegisterInfo.HolderDataType<DataType>): Boolean {
        return delegate.registerData(dataTypeInfo)
    }

    override fun <DataType : Data> registerData(
        dataType: Class<DataType>,
        viewType: Int,
        onCreateHolderListener: (LayoutInflater, ViewGroup, Int) -> RecyclerViewHolder<DataType, *>
    ): Boolean {
        return delegate.registerData(dataType, viewType, onCreateHolderListener)
    }

    override fun setOnHolderClickListener(
        clickId: Int?,
        listener: (RecyclerViewHolder<Data, *>, View) -> Unit
    ) {
        delegate.setOnHolderClickListener(clickId, listener)
    }

    override fun setOnHolderLongClickListener(
        clickId: Int?,
        listener: (RecyclerViewHolder<Data, *>, View) -> Unit
    ) {
        delegate.setOnHolderLongClickListener(clickId, listener)
    }

    override fun setOnScrollEndListener(l: ((Int) -> Unit)?) {
        delegate.setOnScrollEndListener(l)
    }

    override fun <DataType : Data, Holder : RecyclerViewHolder<DataType, *>> unRegister(holderClass: Class<Holder>?) {
        delegate.unRegister(holderClass)
    }

    override fun <DataType : Data> unRegisterData(dataType: Class<DataType>?) {
        delegate.unRegisterData(dataType)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerViewHolder<Data, *> {
        // Creation goes through onCreateRecyclerViewHolder rather than straight to the delegate,
        // so a subclass that overrides that method also changes how RecyclerView creates holders.
        return onCreateRecyclerViewHolder(parent, viewType)
    }

    // Binding is done in the payloads overload below
    override fun onBindViewHolder(
        holder: RecyclerViewHolder<Data, *>,
        position: Int
    ) {
    }

    // RecyclerView calls this overload for every bind, and passes an empty payloads list for full
    // binds.
    override fun onBindViewHolder(
        holder: RecyclerViewHolder<Data, *>,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // The base payload overload only forwards to the empty two-argument overload above, so
        // this call adds no binding of its own.
        super.onBindViewHolder(holder, position, payloads)
        // isScrollEnd is true only for the last position, for example position 19 when itemCount
        // is 20. getItem can return null for placeholders, and Paging counts the call as an access
        // that may trigger loading nearby pages.
        onBindRecyclerViewHolder(
            holder, position, payloads, itemCount - 1 == position, getItem(position)
        )
    }

    override fun getItemViewType(position: Int): Int {
        // The item passed here can be null for a placeholder position, so the view-type lookup
        // must handle null data.
        return getRecyclerViewItemViewType(
            position, getItem(position)
        )
    }

    override fun onViewAttachedToWindow(holder: RecyclerViewHolder<Data, *>) {
        super.onViewAttachedToWindow(holder)
        onRecyclerViewHolderAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerViewHolder<Data, *>) {
        super.onViewDetachedFromWindow(holder)
        onRecyclerViewHolderDetachedFromWindow(holder)
    }

    override fun onViewRecycled(holder: RecyclerViewHolder<Data, *>) {
        super.onViewRecycled(holder)
        onRecyclerViewHolderRecycled(holder)
    }

    override fun onFailedToRecycleView(holder: RecyclerViewHolder<Data, *>): Boolean {
        // The delegate is told about the failure before the base class decides the result, and
        // that result is what RecyclerView receives.
        onRecyclerViewHolderFailedToRecycleView(holder)
        return super.onFailedToRecycleView(holder)
    }

    override fun getItemData(position: Int): Data? {
        // This returns null for placeholders, and like getItem it counts as an access that can
        // make Paging load more data.
        return getItem(position)
    }
}

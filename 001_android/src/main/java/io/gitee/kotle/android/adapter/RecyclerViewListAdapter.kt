/*
 * ListAdapter that diffs submitted lists and routes each RecyclerView callback to its own
 * IRecyclerViewAdapter methods, which hand off to a DefaultRecyclerViewAdapterImpl delegate.
 * Holder creation, view types, binding, click and scroll-end listeners, and holder or data
 * registration all live in that delegate. Binding goes through the payload overload, which adds
 * the item and whether it is at the last position. The framework callbacks call the
 * onRecyclerView* methods rather than the delegate, so a subclass overriding one of those replaces
 * the delegate's handling for that step.
 */
package io.gitee.kotle.android.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

open class RecyclerViewListAdapter<Data : Any>(
    private val areItemTheSame:((Data, Data) -> Boolean)? = null,
    private val areContentsTheSame:((Data, Data) -> Boolean)? = null
) : ListAdapter<Data, RecyclerViewHolder<Data, *>>(object : DiffUtil.ItemCallback<Data>() {
    /**
     * Without a lambda, items match only when equals returns true; for example, two data-class
     * instances with equal fields count as the same item.
     */
    override fun areItemsTheSame(oldItem: Data, newItem: Data): Boolean {
        return areItemTheSame?.invoke(oldItem, newItem) ?: (oldItem == newItem)
    }

    /**
     * Without a lambda this is always false, so every item matched by areItemsTheSame is still
     * reported as changed and rebound after submitList.
     */
    override fun areContentsTheSame(oldItem: Data, newItem: Data): Boolean {
        return areContentsTheSame?.invoke(oldItem, newItem) ?: false
    }
}), IRecyclerViewAdapter<Data> {

    // Holds all registrations and listeners; each IRecyclerViewAdapter override below passes its
    // arguments to it unchanged.
    private val delegate: DefaultRecyclerViewAdapterImpl<Data> = DefaultRecyclerViewAdapterImpl()


    override fun getRecyclerViewItemViewType(position: Int, data: Data?): Int {
        return delegate.getRecyclerViewItemViewType(position, data)
    }

    // payloads is the list RecyclerView passed, which is empty for a full bind.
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
        parent: ViewGroup,
        viewType: Int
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

    override fun <DataType : Data, Holder : RecyclerViewHolder<DataType, *>> register(
        holderClassInfo: RecyclerRegisterInfo.HolderClass<DataType, Holder>
    ): Boolean {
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
        onCreateHolderListener: (
            inflater: LayoutInflater,
            parent: ViewGroup,
            viewType: Int
        ) -> RecyclerViewHolder<DataType, *>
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

    override fun setOnScrollEndListener(l: ((lastVisibleItemPos: Int) -> Unit)?) {
        delegate.setOnScrollEndListener(l)
    }

    override fun <DataType : Data, Holder : RecyclerViewHolder<DataType, *>> unRegister(holderClass: Class<Holder>?) {
        delegate.unRegister(holderClass)
    }

    override fun <DataType : Data> unRegisterData(dataType: Class<DataType>?) {
        delegate.unRegisterData(dataType)
    }

    // Goes through onCreateRecyclerViewHolder rather than the delegate directly, so a subclass can
    // override creation at that level.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder<Data, *> {
        return onCreateRecyclerViewHolder(parent, viewType)
    }

    // Left empty because binding happens in the payload overload. RecyclerView's default payload
    // overload calls this one, so the super call below lands here and does nothing unless a
    // subclass overrides it.
    override fun onBindViewHolder(holder: RecyclerViewHolder<Data, *>, position: Int) {
        // do nothing
    }

    override fun getCurrentList(): MutableList<Data> {
        return super.getCurrentList()
    }

    override fun onBindViewHolder(
        holder: RecyclerViewHolder<Data, *>,
        position: Int,
        payloads: MutableList<Any>
    ) {
        super.onBindViewHolder(holder, position, payloads)
        // isScrollEnd is true only for the last position: with itemCount 5, position 4 passes true
        // and positions 0 to 3 pass false.
        onBindRecyclerViewHolder(holder, position, payloads, (itemCount - 1) == position, getItem(position))
    }

    override fun getItemViewType(position: Int): Int {
        // Passes the current list's item along with the position to the delegate.
        return getRecyclerViewItemViewType(position, getItem(position))
    }

    override fun onViewAttachedToWindow(holder: RecyclerViewHolder<Data, *>) {
        // super runs before the forwarded hook, which is the same order as in the detach and
        // recycle callbacks below.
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
        // Unlike the other callbacks, the hook runs before super. The result is RecyclerView's
        // default, which is false.
        onRecyclerViewHolderFailedToRecycleView(holder)
        return super.onFailedToRecycleView(holder)
    }


    // Backs RecyclerViewHolder.bindingData; the position is used as given, with no range check
    // here.
    override fun getItemData(position: Int): Data? {
        return getItem(position)
    }
}

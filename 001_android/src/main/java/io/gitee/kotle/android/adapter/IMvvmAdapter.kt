/*
 * Declares the contract that a RecyclerView adapter delegates to: viewType lookup, holder creation
 * and binding, lifecycle forwarding, holder registration and listener setup. getItemData is also
 * what MvvmHolder.getBindingData calls when the RecyclerView's adapter implements this interface.
 */
package io.gitee.kotle.android.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

interface IMvvmAdapter<Data> {


    /**
     * 根据 [viewType] 创建对应的holder
     */
    fun onMvvmCreateViewHolder(parent: ViewGroup, viewType: Int): MvvmHolder<Data, *>

    /**
     * 将 [position] 位置对应的数据[item]绑定到holder上
     */
    fun onMvvmBindViewHolder(
        holder: MvvmHolder<Data, *>,
        position: Int,
        payloads: List<Any>,
        isScrollEnd: Boolean,
        item: @UnsafeVariance Data?,
    )

    /**
     * 返回 [position] 位置对应的数据 [item] 的 viewType(用于判断显示哪个 holder)
     */
    fun getMvvmItemViewType(position: Int, item: Data?): Int

    /**
     * 当View添加到屏幕上时
     */
    fun onMvvmViewAttachedToWindow(holder: MvvmHolder<Data, *>)

    /**
     * 当View从屏幕上移除时
     */
    fun onMvvmViewDetachedFromWindow(holder: MvvmHolder<Data, *>)

    /**
     * 当view已经被回收时调用
     * [onMvvmViewRecycled] 可以用来释放资源
     */
    fun onMvvmViewRecycled(holder: MvvmHolder<Data, *>)

    /**
     * 当view不能被回收时调用
     */
    fun onMvvmFailedToRecycleView(holder: MvvmHolder<Data, *>)

    /**
     * Registers a holder class whose data type is taken from the holder's generic arguments.
     */
    fun <DataType : Data, Holder : MvvmHolder<DataType, *>> register(holderCls: Class<Holder>)

    /**
     * Registers a factory that builds holders for items whose class is dataCls, without creating
     * them through the holder class.
     */
    fun <DataType : Data> register(
        dataCls: Class<DataType>,
        block: (LayoutInflater, ViewGroup) -> MvvmHolder<DataType, *>,
    )

    /**
     * Removes registrations made with this holder class.
     */
    fun <DataType : Data, Holder : MvvmHolder<DataType, *>> unRegister(holderCls: Class<Holder>)

    /**
     * A null clickId targets the holder's root itemView.
     */
    fun setOnHolderClickListener(
        clickId: Int? = null,
        listener: (MvvmHolder<Data, *>, View) -> Unit,
    )

    fun setOnHolderLongClickListener(
        clickId: Int? = null,
        listener: (MvvmHolder<Data, *>, View) -> Unit,
    )

    /**
     * Passing null removes the scroll-end callback.
     */
    fun setOnScrollEndListener(l: ((Int) -> Unit)?)

    fun getItemData(position: Int): Data?
}

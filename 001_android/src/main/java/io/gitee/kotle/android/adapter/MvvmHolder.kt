/*
 * Base ViewHolder that may carry a ViewBinding and records the position and data of its most
 * recent bind. The adapter calls onBindData, which stores both before calling the bindData
 * overloads, so subclasses can read getPositionWhenBind and getDataWhenBind inside bindData. The
 * lifecycle hooks are empty defaults that the adapter forwards to.
 */
package io.gitee.kotle.android.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/**
 * 首先了解要知道,itemView 其实是[RecyclerView.ViewHolder]的根View
 */
abstract class MvvmHolder<DataType, Binding : ViewBinding> : RecyclerView.ViewHolder {

    /**
     * 构造时传入的[ViewBinding],未传入时为null
     */
    private var _binding: Binding? = null

    /**
     *   [MvvmHolder]所在的[ViewGroup]
     */
    internal var parent: ViewGroup? = null


    constructor(itemView: View) : super(itemView) {

    }

    /**
     * A null binding fails here with a NullPointerException from !!, before the holder is
     * constructed.
     */
    constructor(binding: Binding?) : this(binding!!.root) {
        this._binding = binding
    }

    /**
     * 通过构造器传入的[ViewBinding],未传入时抛出异常
     */
    @Suppress("UNCHECKED_CAST")
    val mBinding: Binding
        get() = _binding ?: throw IllegalArgumentException("binding is null")


    /**
     * 返回[MvvmHolder]的实际父布局
     */
    fun getBindingParent(): ViewGroup? {
        // Before itemView is attached its parent is not a ViewGroup, so the ViewGroup the adapter
        // stored at creation is returned instead.
        val view = itemView.parent
        return if (view is ViewGroup) view else parent
    }

    /**
     * 返回此项目所附加的实例[RecyclerView.Adapter]
     */
    fun getAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder>? = bindingAdapter

    /**
     * 返回此ViewHolder已绑定到[RecyclerView]的当前Adapter位置。
     */
    fun getBindingPosition(): Int = bindingAdapterPosition


    /**
     * 返回此ViewHolder的当前adapter绝对位置。
     */
    fun getAbsolutePosition():Int = absoluteAdapterPosition


    /**
     * [getAdapter] 中 的 [getBindingPosition] 返回的 绑定数据,可能会为null
     */
    fun getBindingData(): DataType? {
        // Returns null when the adapter is missing or does not implement IMvvmAdapter; while the
        // holder is unbound, RecyclerView.NO_POSITION is the position passed.
        return (getAdapter() as? IMvvmAdapter<DataType>)?.getItemData(getBindingPosition())
    }

    /**
     * 绑定时的数据
     */
    private var _currentBindData: DataType? = null
    fun getDataWhenBind(): DataType? = _currentBindData

    //绑定时的位置
    private var _positionWhenBind: Int? = null
    fun getPositionWhenBind(): Int? = _positionWhenBind


    /**
     * payloads come from the adapter and are empty for a full rebind.
     */
    internal fun onBindData(position: Int, data: DataType, payloads: List<Any>?) {
        this._positionWhenBind = position
        this._currentBindData = data
        bindData(data, payloads)
    }

    /**
     * 绑定数据
     */
    abstract fun bindData(data: DataType)


    /**
     * 绑定数据
     */
    open fun bindData(data: DataType, payloads: List<Any>?) {
        // Payloads are ignored by default; overriding this overload allows partial updates.
        bindData(data)
    }

    /**
     * 当View添加到屏幕上时
     */
    open fun onViewAttachedToWindow() {

    }

    /**
     * 当View从屏幕上移除时
     */
    open fun onViewDetachedFromWindow() {

    }

    /**
     * 当view已经被回收时调用
     * [onViewRecycled] 可以用来释放资源
     */
    open fun onViewRecycled() {

    }

    /**
     * 当view不能被回收时调用
     */
    open fun onFailedToRecycleView() {

    }
}

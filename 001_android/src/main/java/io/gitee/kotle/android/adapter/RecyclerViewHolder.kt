/*
 * Base ViewHolder that may own a ViewBinding and remembers the data and position from its latest
 * bind. The adapter calls onBindData, which records both and then calls bindData with payloads,
 * which forwards to the abstract bindData(data) by default. bindingData instead asks the owning
 * adapter at the live position, so it can differ from dataWhenBind after items move.
 */
package io.gitee.kotle.android.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/**
 * @param DataType holder 的数据类型，如果要设置的数据存在继承关系，可以用DataType的父类作为ViewHolder的数据类型
 * @param Binding ViewBinding
 */
@Suppress("unused", "MemberVisibilityCanBePrivate")
abstract class RecyclerViewHolder<DataType, Binding : ViewBinding> : RecyclerView.ViewHolder {

    private var _binding: Binding? = null
    /**
     * Only the binding constructor sets this, so a holder built from a plain View throws here.
     */
    val mBinding: Binding
        get() = _binding ?: throw IllegalArgumentException("binding is null")


    /**
     * onCreateViewHolder 方法中传入的parent
     * */
    internal var parent: ViewGroup? = null

    /**
     * Uses the attached item view's parent and falls back to the parent stored at creation while
     * the view is detached.
     */
    val bindingParent: ViewGroup?
        get() = (itemView.parent as? ViewGroup) ?: parent

    /**
     * see [RecyclerView.ViewHolder.getBindingAdapterPosition]
     * */
    val bindingPosition:Int
        get() = bindingAdapterPosition

    val absolutePosition: Int
        get() = absoluteAdapterPosition


    /**
     * 根据绑定position获取ViewHolder绑定的数据
     * */
    val bindingData: DataType?
        get() {
            // Null when the adapter does not implement IRecyclerViewAdapter, and bindingData is
            // then null too.
            val adapter = bindingAdapter as? IRecyclerViewAdapter<*>
            val data: Any? = adapter?.getItemData(bindingPosition)
            return data as? DataType
        }


    private var _currentBindData: DataType? = null

    /**
     * 当前绑定的数据
     * */
    val dataWhenBind:DataType?
        get() = _currentBindData


    private var _positionWhenBind:Int? = null

    /**
     * 当前绑定的position
     * */
    val positionWhenBind: Int?
        get() = _positionWhenBind

    /**
     * A null binding throws on !! before anything is stored.
     */
    constructor(binding: Binding?) : this(binding!!.root) {
        _binding = binding
    }

    constructor(itemView: View) : super(itemView)

    internal fun onBindData(position: Int, data: DataType, payloads:List<Any>?) {
        // Stored before bindData runs, so dataWhenBind and positionWhenBind already reflect this
        // bind inside it.
        _positionWhenBind = position
        _currentBindData = data
        bindData(data, payloads)
    }

    /**
     * 可选重写该方法进行数据绑定
     *
     * @param data 传入position绑定的数据
     * @param payloads notifyItemChange 传入的payloads
     * */
    open fun bindData(data: DataType, payloads:List<Any>?) {
        // Payloads are dropped here; override this overload to apply partial updates.
        bindData(data)
    }


    abstract fun bindData(data: DataType)


    /**
     * 当ViewHolder附加到该窗口时调用
     * */
    open fun onViewAttachedToWindow() {}

    /**
     * 当ViewHolder从窗口剥离时调用
     * */
    open fun onViewDetachedFromWindow() {}

    /**
     * 当ViewHolder回收时调用
     * */
    open fun onViewRecycled() {}

    /**
     * 返回从onViewRecycled方法中捕获到异常的ViewHolder时调用
     * */
    open fun onFailedToRecycleView() {}


    /**
     * 当一个根视图调用初始化工作，比如findViewById等完成时，调用
     * 建议使用ViewBinding来简化View初始化
     * */
    open fun onInitFinished(parent: ViewGroup) {
    }
}

package io.gitee.kotle.android.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 *
 * 无数据，只自己手动传递
 * */
interface IRecyclerViewAdapter<Data> {

    /**
     * 创建ViewHolder
     * @param parent 父布局
     * @param viewType [Int]
     */
    fun onCreateRecyclerViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder<Data, *>

    /**
     * 绑定数据
     * @param holder [RecyclerView.ViewHolder]
     * @param position 数据对应的索引
     */
    fun onBindRecyclerViewHolder(
        holder: RecyclerViewHolder<Data, *>,
        position: Int,
        payloads: MutableList<Any>,
        isScrollEnd: Boolean,
        item: Data?
    )

    /**
     * 返回不同的ViewType
     * @param position 当前的索引
     * @param data 数据，如果需要根据数据进行区分则对[data]判空
     */
    fun getRecyclerViewItemViewType(position: Int, data: Data?): Int


    /**
     * 当RecyclerView attach窗口时
     */
    fun onRecyclerViewHolderAttachedToWindow(holder: RecyclerViewHolder<Data, *>)

    /**
     * 当RecyclerView detach窗口时
     */
    fun onRecyclerViewHolderDetachedFromWindow(holder: RecyclerViewHolder<Data, *>)

    /**
     * 当RecyclerView的item被回收时
     */
    fun onRecyclerViewHolderRecycled(holder: RecyclerViewHolder<Data, *>)

    /**
     * 当RecyclerView的item回收失败时
     */
    fun onRecyclerViewHolderFailedToRecycleView(holder: RecyclerViewHolder<Data, *>)

    /**
     * 注册一个Holder
     * @param holderCls Holder的类型
     * @param viewType 当前`Holder`对应的`viewType`，
     *  注意：此方法注册会生成一个全新的[viewType]且不允许传递[viewType]，
     *  如果传递[viewType]则会导致多个[DataType]转变为单一[DataType],
     *  所以如果要多种[Data]对应一个[Holder]时则需要使用[registerData]注册[Data]
     * @return 如果不是正确的泛型类型则会返回[false]
     */
    fun <DataType : Data, Holder : RecyclerViewHolder<DataType, *>> register(
        holderCls: Class<Holder>,
        viewType: Int = -1
    ): Boolean {
        // -1 means "assign a new view type". DefaultRecyclerViewAdapterImpl replaces it with -2,
        // -3, ... in registration order. Any other value is kept as given, so two holders
        // registered with the same value share one viewType, and creation uses whichever matches
        // last.
        return register(RecyclerRegisterInfo.HolderClass(holderCls, viewType))
    }

    /**
     * 注册一个Holder
     * @param holderClassInfo Holder的注册信息，
     * 注意：此方法注册会生成一个全新的[viewType]且不允许传递[viewType]，
     * 如果传递[viewType]则会导致多个[DataType]转变为单一[DataType],
     * 所以如果要多种[Data]对应一个[Holder]时则需要使用[registerData]注册[Data]
     * @return 如果不是正确的泛型类型则会返回[false]
     */
    fun <DataType : Data, Holder : RecyclerViewHolder<DataType, *>> register(
        holderClassInfo: RecyclerRegisterInfo.HolderClass<DataType, Holder>
    ): Boolean

    /**
     * 注册一个数据与一个Holder自定义转变
     * @param dataType 需要特殊处理的[Data]类型
     * @param viewType 当前`Holder`对应的`viewType`，
     * 注意：此方法注册如果不传递[viewType]会生成一个全新的[viewType]
     * @param onCreateHolderListener [Holder]的实现，如果此[Holder]曾经注册过，
     * 并且原[Holder]中有接收数据则不必重新对数据进行接收
     * @return 如果是正确的泛型类型则会返回[true]
     */
    fun <DataType : Data> registerData(
        dataType: Class<DataType>,
        viewType: Int = -1,
        onCreateHolderListener: (
            inflater: LayoutInflater, parent: ViewGroup, viewType: Int
        ) -> RecyclerViewHolder<DataType, *>
    ): Boolean {
        // The callback is stored, not run here. It is invoked on each holder creation for this
        // view type and receives the resolved viewType, not the -1 default. dataType is the lookup
        // key as is, so an instance of a subclass misses this entry, and registering the same
        // class again replaces it.
        return registerData(
            RecyclerRegisterInfo.HolderDataType<DataType>(
                dataType, viewType, onCreateHolderListener
            )
        )
    }

    /**
     * 注册一个数据与一个Holder自定义转变
     * @param dataTypeInfo
     */
    fun <DataType : Data> registerData(
        dataTypeInfo: RecyclerRegisterInfo.HolderDataType<DataType>
    ): Boolean


    /**
     * 取消注册一个Holder
     * @param holderClass Holder的类型
     */
    fun <DataType : Data, Holder : RecyclerViewHolder<DataType, *>> unRegister(
        holderClass: Class<Holder>?
    )

    /**
     * 取消注册一个数据
     * @param dataType 需要特殊处理的[Data]类型
     */
    fun <DataType : Data> unRegisterData(dataType: Class<DataType>?)

    //region 事件相关

    /**
     * 设置item点击事件
     */
    fun setOnHolderClickListener(
        clickId: Int? = null,
        listener: (RecyclerViewHolder<Data, *>, View) -> Unit
    )

    /**
     * 设置item长按事件
     */
    fun setOnHolderLongClickListener(
        clickId: Int? = null,
        listener: (RecyclerViewHolder<Data, *>, View) -> Unit
    )


    /**
     * [position] 当前滑动到最后一条的position了，如果数据改变则会重新回调此方法
     * 如果要多次执行需要判断 [position]是否相同
     * */
    fun setOnScrollEndListener(l: ((position: Int) -> Unit)?)

    /**
     * 获取数据
     * position 不会越界
     * */
    fun getItemData(position: Int): Data?
    //endregion
}

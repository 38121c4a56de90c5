/*
 * Keeps a table from data classes to view types and builds RecyclerView holders from it. An entry
 * comes from register, which reads the data class from the holder class's first generic argument,
 * or from registerData, which takes an explicit class and a factory. Both paths assign a generated
 * view type when none is given. getRecyclerViewItemViewType looks up an item's view type by its
 * runtime class, and onCreateRecyclerViewHolder finds the entry with that view type, builds the
 * holder and attaches the stored click listeners. Listeners are read only when a holder is
 * created, so set them before the list first lays out.
 */
package io.gitee.kotle.android.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.gitee.kotle.android.utils.getParameterizedType
import io.gitee.kotle.android.utils.onClick
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class DefaultRecyclerViewAdapterImpl<Data> : IRecyclerViewAdapter<Data> {

    /**
     * Keyed by data type, so registering the same data type again replaces its earlier entry and
     * view type.
     */
    private val registerHolderMap = mutableMapOf<Type, RecyclerRegisterInfo>()
    /**
     * Decremented before each use, so generated view types run -2, -3 and so on; -1 stays free to
     * mean "unset" here and "no data" in getRecyclerViewItemViewType.
     */
    private var mViewType = -1

    override fun onCreateRecyclerViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerViewHolder<Data, *> {
        var holder: RecyclerViewHolder<*, *>? = null
        val inflater = LayoutInflater.from(parent.context)

        // mutableMapOf keeps insertion order, so if several entries share this view type, the last
        // one registered builds the holder.
        registerHolderMap.forEach { (_, info) ->
            if (info.viewType == viewType) {
                holder = when (info) {
                    is RecyclerRegisterInfo.HolderClass<*, *> -> {
                        createHolderInstance(info.holderCls, inflater, parent, false)
                    }
                    is RecyclerRegisterInfo.HolderDataType<*> -> {
                        info.onCreateHolderListener(inflater, parent, viewType)
                    }
                }
            }
        }

        // Throws when no entry has this view type, for example when the view type is -1 from a
        // null item.
        return initHandleEvent(
            holder as? RecyclerViewHolder<Data, *> ?: throw IllegalArgumentException(
                "不能找到[viewType $viewType],对应的MvvmHolder，请检查是否注册对应的MvvmHolder"
            ),
            parent
        )

    }

    override fun onBindRecyclerViewHolder(
        holder: RecyclerViewHolder<Data, *>,
        position: Int,
        payloads: MutableList<Any>,
        isScrollEnd: Boolean,
        item: Data?
    ) {
        // Fires on every bind flagged as the scroll end, before the item is bound, so the same
        // position can be reported repeatedly.
        if (onScrollEndListener != null && isScrollEnd) {
            onScrollEndListener?.invoke(position)
        }
        // A null item leaves the holder unbound.
        item?.run {
            holder.onBindData(position, item, payloads)
        }
    }

    override fun getRecyclerViewItemViewType(position: Int, data: Data?): Int {
        // dealViewType replaces -1 on every entry, so this value never matches one and creating a
        // holder for it throws.
        val item = data ?: return -1
        // Matches the exact runtime class only: if Animal is registered and the item is a Dog, the
        // lookup misses and this throws.
        val dataType = item::class.java
        return registerHolderMap[dataType]?.viewType
            ?: throw IllegalArgumentException(
                "不能找到数据[\n位置：$position\n类型：$dataType\n 值：$item\n]," +
                        "对应的viewType，请检查是否注册对应的RecyclerViewHolder"
            )
    }

    override fun onRecyclerViewHolderAttachedToWindow(holder: RecyclerViewHolder<Data, *>) {
        holder.onViewAttachedToWindow()
    }

    override fun onRecyclerViewHolderDetachedFromWindow(holder: RecyclerViewHolder<Data, *>) {
        holder.onViewDetachedFromWindow()
    }

    override fun onRecyclerViewHolderRecycled(holder: RecyclerViewHolder<Data, *>) {
        holder.onViewRecycled()
    }

    override fun onRecyclerViewHolderFailedToRecycleView(holder: RecyclerViewHolder<Data, *>) {
        holder.onFailedToRecycleView()
    }

    /**
     * 对Holder进行注册
     * @param holderClassInfo Holder的注册信息，Holder子类必须将`Data`泛型传递过来
     * @return 是否注册成功
     */
    override fun <DataType : Data, Holder : RecyclerViewHolder<DataType, *>> register(
        holderClassInfo: RecyclerRegisterInfo.HolderClass<DataType, Holder>
    ): Boolean {
        // Returns false only for a null class; a holder whose generic argument can't be read makes
        // getRealType throw instead.
        val type = getDataTypeFromHolder(holderClassInfo.holderCls) ?: return false
        dealViewType(holderClassInfo)
        registerHolderMap.put(
            type,
            holderClassInfo
        )
        return true

    }

    /**
     * 对数据进行注册
     * */
    override fun <DataType : Data> registerData(
        dataTypeInfo: RecyclerRegisterInfo.HolderDataType<DataType>
    ): Boolean {
        val type = dataTypeInfo.dataClass
        dealViewType(dataTypeInfo)
        registerHolderMap.put(
            type,
            dataTypeInfo
        )
        return true
    }

    /**
     * Explicit view types are kept as given, so two registrations with the same explicit value
     * collide in onCreateRecyclerViewHolder.
     */
    private fun dealViewType(info: RecyclerRegisterInfo) {
        if (info.viewType == -1) {
            mViewType--
            info.viewType = mViewType
        }
    }


    @Suppress("unchecked_cast")
    override fun <DataType : Data, Holder : RecyclerViewHolder<DataType, *>> unRegister(
        holderClass: Class<Holder>?
    ) {
        val type = getDataTypeFromHolder(holderClass)
        // A data type that resolves to null turns removal into a no-op.
        unRegisterData<DataType>(type as? Class<DataType>)
    }

    override fun <DataType : Data> unRegisterData(dataType: Class<DataType>?) {
        registerHolderMap.remove(dataType ?: return)
    }

    /**
     * Drops type arguments, so a holder typed on List<String> is keyed by List, the same class
     * that item::class.java returns at lookup.
     */
    private fun getRealType(old: Type?): Type? {
        return when {
            old == null -> {
                throw IllegalArgumentException("holderClass 只能是[MvvmHolder]类型")
            }
            old is ParameterizedType -> {
                old.rawType
            }
            else -> {
                old
            }
        }
    }

    private fun getDataTypeFromHolder(holderCls: Class<*>?): Type? {
        if (holderCls == null) {
            return null
        }
        // The first actual type argument of the holder's parameterized supertype is taken as its
        // data type.
        val parameterizedType = holderCls.getParameterizedType()
        return getRealType(parameterizedType?.actualTypeArguments?.get(0))
    }


    //region 事件相关

    private val itemClickMap = hashMapOf<Int?, ((RecyclerViewHolder<Data, *>, View) -> Unit)>()
    /**
     * Keyed by view id, where null means the holder's root itemView; a second listener for the
     * same id replaces the first.
     */
    private val itemLongClickMap = hashMapOf<Int?, ((RecyclerViewHolder<Data, *>, View) -> Unit)>()


    private fun initHandleEvent(holder: RecyclerViewHolder<Data, *>, parent: ViewGroup):
            RecyclerViewHolder<Data, *> {
        // 载入parent
        holder.parent = parent

        // 点击事件
        itemClickMap.forEach { (itemClickId, listener) ->
            val view = if (itemClickId != null) holder.itemView.findViewById<View>(itemClickId)
            else holder.itemView
            // An id missing from this holder's layout gives null and is skipped without error.
            view?.onClick {
                listener?.invoke(holder, it)
            }
        }

        itemLongClickMap.forEach { (itemClickId, listener) ->
            val view = if (itemClickId != null) holder.itemView.findViewById<View>(itemClickId)
            else holder.itemView
            view?.setOnLongClickListener {
                listener?.invoke(holder, it)
                // Returning true consumes the long press.
                return@setOnLongClickListener true
            }
        }
        // Runs after parent and listeners are set, so the holder can rely on both.
        holder.onInitFinished(parent)
        return holder
    }

    override fun setOnHolderClickListener(
        clickId: Int?,
        listener: (RecyclerViewHolder<Data, *>, View) -> Unit
    ) {
        // 在创建时初始化
        itemClickMap[clickId] = listener
    }

    override fun setOnHolderLongClickListener(
        clickId: Int?,
        listener: (RecyclerViewHolder<Data, *>, View) -> Unit
    ) {
        // 在创建时初始化
        itemLongClickMap[clickId] = listener
    }

    /**
     * [position] 当前滑动到最后一条的position了，如果数据改变则会重新回调此方法
     * 如果要多次执行需要判断 [position]是否相同
     * */
    private var onScrollEndListener: ((position: Int) -> Unit)? = null

    /**
     * Replaces any earlier listener; null stops scroll-end callbacks.
     */
    override fun setOnScrollEndListener(l: ((position: Int) -> Unit)?) {
        onScrollEndListener = l
    }
    //endregion


    /**
     * 如果使用默认的[getItemData]则会抛出异常
     * */
    override fun getItemData(position: Int): Data?  {
        // Always throws, so this must be overridden wherever items are fetched by position.
        throw IllegalArgumentException("请重写此函数,实现自己逻辑")
    }
}

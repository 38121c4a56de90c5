/*
 * Keeps a registry that maps item data classes to MvvmHolder classes or factory lambdas, and each
 * registration gets the next viewType number, starting at 1. getMvvmItemViewType finds the
 * viewType by the item's exact runtime class. onMvvmCreateViewHolder turns that viewType back into
 * a holder and wires the stored click and long-click listeners into it. onMvvmBindViewHolder fires
 * the scroll-end callback and hands the item to the holder. When exactly one registration exists,
 * it becomes the default holder and every item uses it whatever its class.
 */
package io.gitee.kotle.android.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.gitee.kotle.android.utils.getParameterizedType
import io.gitee.kotle.android.utils.onClick
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * 默认Adapter
 */
class DefaultMvvmAdapterImpl<Data> : IMvvmAdapter<Data> {

    /**
     * 注册的holder信息
     */
    private data class HolderBean(
        val holderCls: Class<*>,
        val beanType: Type?,
        val type: Int = -1,
        val block: ((LayoutInflater, ViewGroup) -> MvvmHolder<*, *>)? = null
    )

    /**
     * Entries stay in registration order; the class-based register skips a holder class already
     * present, but the lambda-based register adds a new entry on every call.
     */
    private val holders = ArrayList<HolderBean>()

    /**
     *  ViewType,每注册一个+1
     */
    private var mViewType: Int = 0
    /**
     * Keyed by view id, where a null key means the holder's root itemView; setting a listener
     * again for the same key replaces the earlier one.
     */
    private val itemClickMap = HashMap<Int?, (MvvmHolder<Data, *>, View) -> Unit>()
    private val itemLongClickMap = HashMap<Int?, (MvvmHolder<Data, *>, View) -> Unit>()
    private var onScrollEndListener: ((Int) -> Unit)? = null

    /**
     * Non-null only while holders has exactly one entry; initDefaultHolder recomputes it after
     * every register and unRegister.
     */
    private var defaultHolder: HolderBean? = null

    override fun onMvvmCreateViewHolder(parent: ViewGroup, viewType: Int): MvvmHolder<Data, *> {

        // With a default holder the viewType is ignored; otherwise the loop looks for the entry
        // whose type equals viewType, and since every registration takes a new number, at most one
        // entry matches.
        var holderCls = defaultHolder?.holderCls
        var holder = defaultHolder

        if (holderCls == null) {
            for (item in holders) {
                if (item.type == viewType) {
                    holderCls = item.holderCls
                    holder = item
                }
            }
        }

        val inflater = LayoutInflater.from(parent.context)
        // A factory lambda takes priority; entries without one fall through to
        // createHolderInstance on the stored holder class, and if neither is available the call
        // throws.
        holder?.block?.invoke(inflater, parent)?.let {
            return setClickEvent(it as MvvmHolder<Data, *>, parent)
        } ?: run {
            if (holderCls != null) {
                return setClickEvent(holderCls.createHolderInstance(inflater,parent,false),parent)
            }
            throw IllegalArgumentException("不能找到[viewType $viewType],对应的MvvmHolder，请检查是否注册对应的MvvmHolder")
        }
    }

    override fun onMvvmBindViewHolder(
        holder: MvvmHolder<Data, *>,
        position: Int,
        payloads: List<Any>,
        isScrollEnd: Boolean,
        item: Data?,
    ) {
        // The scroll-end callback runs before binding and gets the position being bound; a null
        // item still triggers it but is not passed to onBindData.
        onScrollEndListener?.takeIf {
            isScrollEnd
        }?.let {
            it(position)
        }
        item?.let {
            holder.onBindData(position, it, payloads)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun getMvvmItemViewType(position: Int, item: Data?): Int {
        // With a single registration, for example only FooHolder at type 1, every item, including
        // null, gets type 1.
        defaultHolder?.type?.let {
            return it
        }
        // Registered types start at 1, so 0 matches no entry.
        if (item == null) {

            return 0
        }
        // The match is equality against the item's exact runtime class, so an instance of a
        // subclass of a registered data class is not found and reaches the exception below.
        val beanCls = item.javaClass
        for (bean in holders) {
            if (bean.beanType == beanCls) {
                return bean.type
            }
        }
        throw IllegalArgumentException(
            "不能找到数据[\n" +
                    "位置：$position\n" +
                    "类型：$beanCls\n" +
                    "值：$item\n" +
                    "],对应的viewType，请检查是否注册对应的MvvmHolder"
        )
    }

    override fun onMvvmViewAttachedToWindow(holder: MvvmHolder<Data, *>) {
        holder.onViewAttachedToWindow()
    }

    override fun onMvvmViewDetachedFromWindow(holder: MvvmHolder<Data, *>) {
        holder.onViewDetachedFromWindow()
    }

    override fun onMvvmViewRecycled(holder: MvvmHolder<Data, *>) {
        holder.onViewRecycled()
    }

    override fun onMvvmFailedToRecycleView(holder: MvvmHolder<Data, *>) {
        holder.onFailedToRecycleView()
    }

    /**
     * 注册holder
     */
    override fun <DataType : Data, Holder : MvvmHolder<DataType, *>> register(holderCls: Class<Holder>) {
        var isHad = false


        for (bean in holders) {
            if (bean.holderCls == holderCls) {
                isHad = true
            }
        }
        if (!isHad) {
            // For FooHolder : MvvmHolder<Foo, FooBinding> the first type argument is Foo; if it is
            // generic itself, such as List<String>, getRealType reduces it to List so it can equal
            // an item's javaClass.
            val type = holderCls.getParameterizedType()?.actualTypeArguments
                ?.get(0)//获得Holder类上的泛型
                .let {
                    it.getRealType()
                }//获得该泛型的原始类型

            // The counter is incremented before use, so the first registration gets viewType 1 and
            // the second gets 2; numbers are not reused after unRegister.
            mViewType++
            holders.add(HolderBean(holderCls, type, mViewType))
        }
        initDefaultHolder()
    }

    override fun <DataType : Data> register(
        dataCls:Class<DataType>,
        block: (LayoutInflater, ViewGroup) -> MvvmHolder<DataType, *>
    ) {
        // The entry is stored with MvvmHolder itself as its class, so unRegister with a concrete
        // holder class does not match it.
        mViewType++
        holders.add(HolderBean(MvvmHolder::class.java, dataCls, mViewType, block))
        initDefaultHolder()
    }

    /**
     * 反注册holder
     */
    override fun <DataType : Data, Holder : MvvmHolder<DataType, *>> unRegister(holderCls: Class<Holder>) {
        // Iterates over a copy so that removing from holders inside the loop does not disturb the
        // iteration; every entry with that class is removed.
        holders.toMutableList().forEach {
            if (it.holderCls == holderCls) {
                holders.remove(it)
            }
        }
        initDefaultHolder()
    }

    private fun initDefaultHolder() {
        defaultHolder = if (holders.size == 1) holders[0] else null
    }

    /**
     * 获取真实类型
     */
    private fun Type?.getRealType(): Type {
        // Null means no generic type argument was found on the holder class, and the registration
        // is rejected.
        when (this) {
            is ParameterizedType -> return this.rawType
            null -> {
                throw IllegalArgumentException("holderClass 只能是[MvvmHolder]类型")
            }
            else -> return this
        }
    }

    /**
     * Listeners are attached only here, at creation, so only holders created after a listener is
     * set receive it; parent is stored for getBindingParent before the view is attached.
     */
    private fun setClickEvent(holder: MvvmHolder<Data, *>, parent: ViewGroup): MvvmHolder<Data, *> {
        holder.parent = parent
        // Ids not found in this itemView give null and are skipped by the safe call.
        itemClickMap.forEach {
            (if (it.key != null) holder.itemView.findViewById<View>(it.key!!) else holder.itemView)?.onClick { view ->
                it.value(holder, view)
            }
        }
        itemLongClickMap.forEach {
            (if (it.key != null) holder.itemView.findViewById<View>(it.key!!) else holder.itemView)?.setOnLongClickListener { view ->
                it.value(holder, view)
                // Returning true consumes the long press.
                true
            }
        }
        return holder
    }

    /**
     * 设置点击事件
     * [clickId] 为控件id,不填为[RecyclerView.ViewHolder]本身的view
     */
    override fun setOnHolderClickListener(
        clickId: Int?, listener: (MvvmHolder<Data, *>, View) -> Unit
    ) {
        itemClickMap[clickId] = listener
    }

    /**
     * 设置长按点击事件
     * [clickId] 为控件id,不填为[RecyclerView.ViewHolder]本身的view
     */
    override fun setOnHolderLongClickListener(
        clickId: Int?,
        listener: (MvvmHolder<Data, *>, View) -> Unit
    ) {
        itemLongClickMap[clickId] = listener
    }

    /**
     * 滑动到最后的监听
     */
    override fun setOnScrollEndListener(l: ((Int) -> Unit)?) {
        onScrollEndListener = l
    }

    /**
     * 获取指定位置的数据
     */
    override fun getItemData(position: Int): Data? {
        // MvvmHolder.getBindingData calls this through the adapter, so that call throws unless
        // this method is overridden.
        throw IllegalArgumentException("请重写此函数,实现自己逻辑")
    }
}

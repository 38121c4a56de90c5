package io.gitee.kotle.android.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import io.gitee.kotle.android.BaseLibraryConfig
import io.gitee.kotle.android.utils.isMainThread

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * #### [RecyclerView.Adapter]的包装类，支持多item类型和观察者的差分工具[AdapterDiffCall]
 * > 实现此类只需实现[getRecyclerViewItemViewType][IRecyclerViewAdapter.getRecyclerViewItemViewType]、[onCreateRecyclerViewHolder][IRecyclerViewAdapter.onCreateRecyclerViewHolder]、[onBindRecyclerViewHolder][IRecyclerViewAdapter.onBindRecyclerViewHolder]这三个方法
 *
 * 支持方法
 *- [register] [RegisterRecyclerViewItemHolder的协议，不满足>=3种View类型时使用]
 *- [registerData] [数据类型与ItemViewType的相互交换协议，不满足>=3种View类型时使用]
 *- [setOnHolderClickListener] [触发item点击事件的开关]
 *- [setOnHolderLongClickListener] [触发item长按事件的开关]
 *- [setOnScrollEndListener] [监听是否滚动到尾部]
 *
 * 独有方法
 *- [submitList]   [触发差分工具来刷新列表]
 *- [submitListAsync]   [在线程池内异步刷新列表]
 *- [currentList]   [获取列表数据]
 *- [removeItem]  [移除某一项]
 *- [updateItem]  [更新某一项]
 *- [addItem]  [添加某一项]
 */
@Suppress("unused")
open class RecyclerViewAdapter<Data>(
    private val areItemTheSame: ((old: Data, new: Data) -> Boolean)? = null,
    private val areContentsTheSame: ((old: Data, new: Data) -> Boolean)? = null
) : RecyclerView.Adapter<RecyclerViewHolder<Data, *>>(),
    IRecyclerViewAdapter<Data> {
    /**
     * Registration, view types, holder creation and listeners are all forwarded to this delegate.
     */
    private val delegate =
        DefaultRecyclerViewAdapterImpl<Data>()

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
        return delegate.onBindRecyclerViewHolder(
            holder = holder,
            position =  position,
            payloads =  payloads,
            isScrollEnd =  isScrollEnd,
            item =  item,
        )
    }

    override fun onCreateRecyclerViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerViewHolder<Data, *> {
        return delegate.onCreateRecyclerViewHolder(
            parent = parent,
            viewType = viewType,
        )
    }

    override fun onRecyclerViewHolderAttachedToWindow(holder: RecyclerViewHolder<Data, *>) {
        delegate.onRecyclerViewHolderAttachedToWindow(holder = holder,)
    }

    override fun onRecyclerViewHolderDetachedFromWindow(holder: RecyclerViewHolder<Data, *>) {
        delegate.onRecyclerViewHolderDetachedFromWindow(holder = holder,)
    }

    override fun onRecyclerViewHolderFailedToRecycleView(holder: RecyclerViewHolder<Data, *>) {
        delegate.onRecyclerViewHolderFailedToRecycleView(holder = holder,)
    }

    override fun onRecyclerViewHolderRecycled(holder: RecyclerViewHolder<Data, *>) {
        delegate.onRecyclerViewHolderRecycled(holder = holder,)
    }

    override fun <DataType : Data, Holder : RecyclerViewHolder<DataType, *>> register(holderClassInfo: RecyclerRegisterInfo.HolderClass<DataType, Holder>): Boolean {
        return delegate.register(holderClassInfo = holderClassInfo)
    }

    override fun <DataType : Data, Holder : RecyclerViewHolder<DataType, *>> register(holderCls: Class<Holder>, viewType: Int): Boolean {
        return delegate.register(holderCls = holderCls, viewType = viewType)
    }

    override fun <DataType : Data> registerData(dataTypeInfo: RecyclerRegisterInfo.HolderDataType<DataType>): Boolean {
        return delegate.registerData(dataTypeInfo = dataTypeInfo)
    }

    override fun <DataType : Data> registerData(dataType: Class<DataType>, viewType: Int, onCreateHolderListener: (inflater: LayoutInflater, parent: ViewGroup, viewType: Int) -> RecyclerViewHolder<DataType, *>): Boolean {
        return delegate.registerData(
            dataType =  dataType,
            viewType =  viewType,
            onCreateHolderListener =  onCreateHolderListener,
        )
    }

    override fun setOnHolderClickListener(
        clickId: Int?,
        listener: (holder: RecyclerViewHolder<Data, *>, view: View) -> Unit
    ) {
        delegate.setOnHolderClickListener(
            clickId = clickId,
            listener = listener,
        )
    }

    override fun setOnHolderLongClickListener(
        clickId: Int?,
        listener: (holder: RecyclerViewHolder<Data, *>, view: View) -> Unit
    ) {
        delegate.setOnHolderLongClickListener(
            clickId = clickId,
            listener = listener,
        )
    }

    override fun setOnScrollEndListener(l: ((position: Int) -> Unit)?) {
        delegate.setOnScrollEndListener(l = l)
    }

    override fun <DataType : Data, Holder : RecyclerViewHolder<DataType, *>> unRegister(holderClass: Class<Holder>?) {
        delegate.unRegister(holderClass = holderClass)
    }

    override fun <DataType : Data> unRegisterData(dataType: Class<DataType>?) {
        delegate.unRegisterData(dataType = dataType)
    }

    private var datas: MutableList<Data> = mutableListOf()

    /** [AdapterDiffCall]对象 */
    private val _adapterDiffCall: AdapterDiffCall<Data> by lazy {
        // Created on the first diff and reused afterwards. old and new are overwritten on each
        // call.
        AdapterDiffCall(areItemTheSame, areContentsTheSame)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder<Data, *> {
        return onCreateRecyclerViewHolder(parent, viewType)
    }

    /**
     * Left empty because all binding is done in the payload overload. Its super call there routes
     * here.
     */
    override fun onBindViewHolder(holder: RecyclerViewHolder<Data, *>, position: Int) { }

    override fun onBindViewHolder(
        holder: RecyclerViewHolder<Data, *>,
        position: Int,
        payloads: MutableList<Any>
    ) {
        super.onBindViewHolder(holder, position, payloads)
        // isScrollEnd is true only for the last row, position itemCount - 1.
        onBindRecyclerViewHolder(
            holder = holder,
            position = position,
            payloads = payloads,
            isScrollEnd = position == itemCount - 1,
            item = getItem(position)
        )
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun getItemViewType(position: Int): Int {
        return getRecyclerViewItemViewType(
            position = position,
            getItem(position)
        )
    }

    /**
     * An out-of-range position yields null instead of throwing. The stack trace is printed only in
     * debug builds.
     */
    open fun getItem(position: Int): Data? {
        //--为了防止出现下标越界的情况
        return try {
            datas[position]
        } catch (e: Throwable) {
            if (BaseLibraryConfig.isDebug()) e.printStackTrace()
            return null //--找不到数据直接返回null
        }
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

    /**
     * The callback runs first. The returned value is still decided by the framework's default.
     */
    override fun onFailedToRecycleView(holder: RecyclerViewHolder<Data, *>): Boolean {
        onRecyclerViewHolderFailedToRecycleView(holder)
        return super.onFailedToRecycleView(holder)
    }

    /**
     * 获取对比结果
     *
     * @param newList 最新的数据
     * @param isReplaceDatas    是否替换列表数据，True将**[newList]**强转型为[MutableList]给**datas**；
     *                      False则 **datas**先进行清空，再逐条添加**[newList]**
     * @param calculateDiff 计算差异，[submitListAsync]在线程池内计算
     *
     * @return [DiffUtil.DiffResult] 对比的结果对象，用于刷新[RecyclerView]
     */
    @Suppress("unchecked_cast")
    private inline fun getDiffResult(
        newList: List<Data>?,
        isReplaceDatas: Boolean,
        calculateDiff: (AdapterDiffCall<Data>) -> DiffUtil.DiffResult = { DiffUtil.calculateDiff(it, true) }
    ): DiffUtil.DiffResult? {
        //判断是否为空，如果为空则清空数据
        if (newList == null) {
            // The count must be read before clear, because itemCount is datas.size. A null list
            // removes every row and returns no diff.
            val count = itemCount
            datas.clear()
            notifyItemRangeRemoved(0,count)
            return null
        }

        val oldData = datas.toMutableList()
        //将原数据和新数据赋值给_adapterDiffCall
        _adapterDiffCall.apply {
            // The old side is a snapshot of datas. The new side is newList, whose items datas
            // holds once it is replaced or refilled below.
            old = oldData
            new = newList
        }

        //开启观察者模式比较两个数据的差异
        // datas changes only after the diff, so while the diff runs the rows still read the old
        // list.
        val result = calculateDiff(_adapterDiffCall)

        //判断是否替换为新数据，如果是则强制转换为MutableList并赋值给datas，否则清空datas再进行数据循环追加
        // Only a MutableList is adopted as the backing list. Any other List is copied into the
        // existing datas. When adopted, datas is the caller's own object, so later edits to it
        // change the adapter without any notify.
        if (isReplaceDatas && newList is MutableList<*>) {
            //回调原数据和替换的数据
            onCurrentListChanged(datas, newList)
            // The callback runs before the reassignment, so datas is still the previous list here.
            // It fires only on this replace path.
            datas = (newList as MutableList<Data>)
        } else {
            datas.clear()
            datas.addAll(newList)
        }
        return result
    }

    /**
     * 提交的数据触发[AdapterDiffCall]来刷新列表
     *
     * @param newList 最新的数据
     * @param isReplaceDatas    是否替换列表数据，True将**[newList]**强转型为[MutableList]给**datas**；False则 **datas**先进行清空，再逐条添加**[newList]**
     */
    fun submitList(newList: List<Data>?, isReplaceDatas: Boolean) {
        //获取对比结果
        getDiffResult(newList, isReplaceDatas)?.apply {
            //开启对比
            dispatchUpdatesTo(this@RecyclerViewAdapter)
        }
    }

    /**
     * 提交的数据触发[AdapterDiffCall]在线程池内部异步刷新列表
     *
     * @param newList 最新的数据
     * @param isReplaceDatas    是否替换列表数据，True将**[newList]**强转型为[MutableList]给**datas**；False则 **datas**先进行清空，再逐条添加**[newList]**
     */
    suspend fun submitListAsync(newList: List<Data>?, isReplaceDatas: Boolean) {
        //判断是否为主线程，如果不是，则调用协程切换到主线程
        if (!isMainThread()) {
            //切换到主线程
            return withContext(Dispatchers.Main.immediate) { submitListAsync(newList, isReplaceDatas) }
        }
        // Only the diff runs on Dispatchers.IO. datas changes, and the rows are notified, on the
        // main thread once the diff is done. A later call waits for the one before it, so each
        // diff starts from the list the previous one left.
        submitMutex.withLock {
            val result = getDiffResult(newList, isReplaceDatas) {
                //在线程池内计算
                withContext(Dispatchers.IO) { DiffUtil.calculateDiff(it, true) }
            }
            // A null result means the list was cleared and already notified, so there is nothing
            // to dispatch.
            if (result == null) return
            //开启对比
            result.dispatchUpdatesTo(this@RecyclerViewAdapter)
        }
    }

    private val submitMutex = Mutex()

    /**
     * This is the backing list itself, not a copy.
     */
    val currentList: List<Data> get() = datas

    /**
     * 列表数据已更改
     *
     * @param previousList  之前的数据
     * @param currentList   当前的数据 等于[datas]
     */
    open fun onCurrentListChanged(
        previousList: List<Data>,
        currentList: List<Data>
    ) {

    }

    override fun getItemData(position: Int): Data? = getItem(position)


    /**
     * 移除数据
     *
     * @param position  下标
     * @param notify    是否刷新
     */
    fun removeItem(position: Int, notify: Boolean = true) {
        datas.removeAt(position)
        // removeAt throws for an out-of-range position before any notify happens.
        if (notify) notifyItemRemoved(position)
    }

    /**
     * 移除数据
     *
     * @param startPosition 起始下标
     * @param count         要移除的数量
     * @param notify        是否刷新
     */
    fun removeItem(startPosition: Int, count: Int, notify: Boolean = true) {
        repeat(count) {
            // Removes from the highest index down so each removal leaves the lower indices in
            // place. For example, startPosition 2 and count 3 removes 4, then 3, then 2.
            datas.removeAt(startPosition + count - it - 1)
        }
        if (notify) notifyItemRangeRemoved(startPosition, count)
    }

    /**
     * 移除数据
     *
     * @param data      要移除的数据
     * @param notify    是否刷新
     */
    fun removeItem(data: Data, notify: Boolean = true) {
        val index = datas.indexOf(data)
        // indexOf finds only the first equal element, so duplicates stay. Data that is not found
        // is ignored.
        if (index >= 0) removeItem(index, notify)
    }

    /**
     * 移除数据
     *
     * @param data      要移除的集合
     * @param notify    是否刷新
     */
    fun removeItems(data: List<Data>?, notify: Boolean = true) {
        // Each element is removed and notified on its own, not as one range.
        data?.forEach { removeItem(it, notify) }
    }

    /**
     * 更新数据
     *
     * @param index     更新的下标
     * @param data      更新的数据
     * @param payload   更新携带的数据
     * @param notify    是否刷新
     */
    fun updateItem(index: Int, data: Data, payload: Any? = null, notify: Boolean = true) {
        // An index outside the list throws before notifyItemChanged is reached.
        datas[index] = data
        if (notify) notifyItemChanged(index, payload)
    }

    /**
     * 添加一项数据
     *
     * @param data      添加的数据
     * @param index     添加进的下标
     * @param notify    是否刷新
     */
    fun addItem(data: Data, index: Int? = null, notify: Boolean = true) {
        // A null index appends at the end.
        val position = index ?: datas.size
        datas.add(position, data)
        if (notify) notifyItemInserted(position)
    }

    /**
     * 添加多条组数据
     *
     * @param data      添加的数据集合
     * @param index     添加进的下标
     * @param notify    是否刷新
     */
    fun addItems(data: List<Data>?, index: Int? = null, notify: Boolean = true) {
        // A null or empty list changes nothing and sends no notify.
        if (data.isNullOrEmpty()) return
        val position = index ?: datas.size
        datas.addAll(position, data)
        // The inserted range starts at position and spans data.size rows. For example, 2 items at
        // index 5 notify rows 5 and 6.
        if (notify) notifyItemRangeInserted(position, data.size)
    }
}

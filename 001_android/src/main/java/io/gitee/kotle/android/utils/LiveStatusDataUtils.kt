package io.gitee.kotle.android.utils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import io.gitee.kotle.android.BaseLibraryConfig

/**
 * [LiveData]（可变的(MutableLiveData)）数据观察，并根据观察到的数据持有者的 [StatusData.status] 的状态做相应的处理
 * @param T 要处理的结果处理基础类型
 * @see StatusData
 * ***
 * -- [create](#LiveDataExt-create)                                    创建
 * -- [run...](#LiveDataExt-run)                                       线程执行任务
 * -- [doOnSuccess](#LiveDataExt-doOnSuccess)                          请求成功时执行
 * -- [observe...](#LiveDataExt-observe)                               数据观察
 * -- [get...](#LiveDataExt-get)                                       属性获取
 * -- [is...](#MutableLiveDataExt-is)                                  判断当前请求类型
 * -- [set...](#MutableLiveDataExt-set)                                修改参数
 * -- [observeData](#LiveDataExt-observeData)                          创建观察数据的对象
 * -- [addObserveForever](#LiveDataExt-addObserveForever)              添加已创建的数据观察对象
 * -- [removeObserve](#LiveDataExt-removeObserve)                      移除正在观察的数据
 */

@JvmName("createStatusLiveData")
fun <T> createStatusLiveData() = MutableLiveData<StatusData<T>>()

@JvmName("createStatusListLiveData")
fun <T> createStatusListLiveData() = MutableLiveData<StatusData<MutableList<T>>>()

@JvmName("createStatusMediatorLiveData")
fun <T> createStatusMediatorLiveData() = MediatorLiveData<StatusData<T>>()

@JvmName("createStatusListMediatorLiveData")
fun <T> createStatusListMediatorLiveData() = MediatorLiveData<StatusData<MutableList<T>>>()

// region - 请求结果状态处理扩展

/**
 * 以 [StatusData] 来处理当前请求结果或运行状态，如果 block() 方法没有异常产生将设置 [StatusData.success] 否则就是
 * [StatusData.error] ，[StatusData.status] =  [StatusData.RUNNING] 在运行中，在运行期间也
 * 会发生数据通知
 *
 * 注意：[LiveData]只能创建不能进行初始化数据
 * @param errorBlock 当发生错误时执行该方法，如果有数据返回该返回字段将作为 [StatusData.success] 数据源
 * @param finallyBlock 执行完成后，无异常或者有异常都会执行该方法
 * @param block 运行块，在运行期间通知数据变换
 * @see StatusData
 */
inline fun <T> MutableLiveData<StatusData<T>>.runWithStatus(
    noinline errorBlock: ((Throwable) -> T?) = { null },
    noinline finallyBlock: () -> Unit = {},
    block: () -> T,
) {
    // Running is set before block starts, so observers get status 1 first.
    running()
    try {
        // An exception thrown inside success() is caught below as well.
        success(block())
    } catch (e: Throwable) {
        // Every Throwable from block is caught and not rethrown, so callers never see it. The
        // stack trace is printed only in debug builds.
        if (BaseLibraryConfig.isDebug) e.printStackTrace()
        // A non-null result from errorBlock is reported as success. Null leads to the error state
        // with the exception's message, which itself may be null.
        errorBlock(e)?.let {
            success(it)
        } ?: error(e.message)
    } finally {
        // This runs after the success or error state has already been set.
        finallyBlock()
    }
}

/**
 * 当 [LiveData.getValue] 有数据且 [StatusData.status] = [StatusData.SUCCESS] 时做的事件处理
 */
inline fun <T> LiveData<StatusData<T>>.doOnSuccess(
    life: LifecycleOwner?,
    crossinline doSuccess: (T) -> Unit,
) = object : Observer<StatusData<T>> {
    // 状态 2：成功
    override fun onChanged(value: StatusData<T>) { value.data?.takeIf { value.status == StatusData.Success }?.let { doSuccess(it) } }
}.also { if (life == null) observeForever(it) else observe(life, it) }

/**
 * 对 [StatusData.status] 的判断和 [StatusData.data] != null 时做的事件处理
 */
fun <T> LiveData<StatusData<T>>.observeStatusData(
    life: LifecycleOwner?,
    block: StatusDataObserver<T>.() -> Unit
) = StatusDataObserver<T>().also(block).let { call ->
    Observer<StatusData<T>> {
        // Only statuses 1, 2 and 3 are matched. Any other value, including the default state of a
        // fresh StatusData, goes to onElse.
        when (it.status) {
            // 失败
            StatusData.Error -> call.onError?.invoke(it)
            // 运行中
            StatusData.Running -> call.onRunning?.invoke(it)
            // 成功
            StatusData.Success -> {
                // onSuccess fires even when data is null. The data-only callback below is skipped
                // in that case.
                call.onSuccess?.invoke(it)
                it.data?.let { data -> call.success?.invoke(data) }
            }
            else -> call.onElse?.invoke(it)
        }
    }
}.also { if (life == null) observeForever(it) else observe(life, it) }

// endregion

// region - 请求结果获取扩展

/**
 * 非空时获取为 [StatusData]，默认未执行状态（[StatusData.DEFAULT]）
 */
val <T> LiveData<StatusData<T>>.nonValue: StatusData<T>
    get() = value ?: StatusData()

/**
 * 获取请求结果，T 是已定义的请求状态数据结构类型
 */
val <T>LiveData<StatusData<T>>.data: T?
    get() = value?.data

/**
 * 获取请求返回的状态码 [StatusData.code]
 */
val <T>LiveData<StatusData<T>>.code: Int?
    get() = value?.code

/**
 * 获取请求返回的消息或者错误消息
 */
val <T>LiveData<StatusData<T>>.message: String?
    get() = value?.message

/**
 * 获取当前请求状态，详见 [StatusData.status]
 * @return 可能是空的，请根据实际需求对空做相应的处理
 * @see StatusData.DEFAULT
 * @see StatusData.RUNNING
 * @see StatusData.SUCCESS
 * @see StatusData.ERROR
 */
val <T>LiveData<StatusData<T>>.status: Int?
    get() = value?.status

/**
 * 返回的状态数据是否在运行中（状态 1）
 */
val <T>LiveData<StatusData<T>>.isRunning: Boolean
    get() = status.let { it != null && it == StatusData.Running }

/**
 * 返回的状态数据是否已经完成并成功（状态 2）
 */
val <T>LiveData<StatusData<T>>.isSuccess: Boolean
    get() = status.let { it != null && it == StatusData.Success }

/**
 * 返回的状态数据是否已经完成并失败（状态 3）
 */
val <T>LiveData<StatusData<T>>.isError: Boolean
    get() = status.let { it != null && it == StatusData.Error }

// endregion

// region - 请求状态值修改扩展

/**
 * 安全的赋值。该方法线程安全，当不是主线程执行时会使用[LiveData.postValue]
 * 进行异步赋值
 */
fun <T> MutableLiveData<T>.safeSetValue(data: T?) {
    // postValue keeps only the latest pending value. Several posts made from a background thread
    // before the main thread runs may reach observers as one update, and the running state may
    // never be seen.
    if (isMainThread()) value = data
    else postValue(data)
}

/**
 * 自定义设置 [StatusData] 所有的属性数据
 *
 * @see StatusData.setValue
 */
fun <T> MutableLiveData<StatusData<T>>.setStatusData(
    status: Int,
    data: T?,
    code: Int?,
    message: String?,
) = nonValue.also { it.setValue(status, data, code, message) }.let {
    // The current StatusData object is changed in place and set again. A new one is created only
    // when the value is null, so observers that kept an earlier value see it change too.
    safeSetValue(it)
}

/**
 * 设置为请求返回成功结果
 *
 * @see StatusData.success
 */
fun <T> MutableLiveData<StatusData<T>>.success(
    data: T?,
    code: Int? = null,
    message: String? = null,
) = nonValue.also { it.success(data, code, message) }.let {
    safeSetValue(it)
}

/**
 * 设置为请求返回失败结果
 *
 * @see StatusData.error
 */
fun <T> MutableLiveData<StatusData<T>>.error(
    message: String?,
    data: T? = null,
    code: Int? = null,
) = nonValue.also { it.error(message, data, code) }.let {
    safeSetValue(it)
}

/**
 * 设置为请求返回正在执行结果
 *
 * @see StatusData.running
 */
fun <T> MutableLiveData<StatusData<T>>.running(
    data: T? = null,
    code: Int? = null,
    message: String? = null,
) = nonValue.also { it.running(data, code, message) }.let {
    safeSetValue(it)
}

// endregion

// region - 其他扩展方法

/**
 * 返回该数据与观察者，isObserver 为 true 时该观察者已注册
 */
fun <T, Data: LiveData<T>> Data.observeData(
    life: LifecycleOwner?,
    isObserver: Boolean = true,
    observer: Observer<T>,
) = this to observer.also { if (isObserver) { if (life == null) observeForever(it) else observe(life, it) } }

/**
 * 为该数据创建一个观察者，未注册数据更改监听（默认）。使用[addObserveForever]将注册该数据监听
 *
 * @see LiveData.observeForever
 */
fun <T, Data: LiveData<T>> Data.createObserveForever(observer: Observer<T>) = observeData(null, false, observer)

/**
 * 添加该数据所在注册到观察者（[createObserveForever]），会跟随app生命周期才能避免内存泄漏
 *
 * @see LiveData.observeForever
 */
fun <T, Data: LiveData<T>> Pair<Data, Observer<T>>.addObserveForever() = first.observeForever(second)

/**
 * 移除该数据所在的观察者
 *
 * @see LiveData.removeObserver
 */
fun <T, Data: LiveData<T>> Pair<Data, Observer<T>>.removeObserve() = first.removeObserver(second)

// endregion

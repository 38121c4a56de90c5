package io.gitee.kotle.android.delegate

/**
 * 非线程安全的 lazy , 只在单个线程(一般是主线程)使用
 */
fun <T> unsafeLazy(init: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, init)

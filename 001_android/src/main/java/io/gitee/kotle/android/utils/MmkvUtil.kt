/*
 * Reads and writes String and Int values in MMKV's default instance, initialising MMKV on every
 * access. The runtime type of the value, or of the default, selects the MMKV call.
 */
package io.gitee.kotle.android.utils

import com.tencent.mmkv.MMKV
import io.gitee.kotle.android.BaseGlobalConst

/**
 * 默认的MMKV，使用前先用当前应用初始化（重复初始化无副作用）
 */
private val mmkv: MMKV
    get() {
        MMKV.initialize(BaseGlobalConst.app)
        return MMKV.defaultMMKV()
    }

/**
 * 保存值，支持String、Int，null删除该key
 */
fun mmkvPutValue(key: String, value: Any?) {
    when (value) {
        // The cast makes a null value take the String overload.
        null, is String -> mmkv.encode(key, value as String?)
        is Int -> mmkv.encode(key, value)
        else -> throw IllegalArgumentException("mmkv不支持的类型:${value.javaClass}")
    }
}

/**
 * 读取值，类型由默认值决定，默认值为null时按String读取
 */
@Suppress("UNCHECKED_CAST")
fun <T> mmkvGetValue(key: String, default: T): T {
    return when (default) {
        // A default of any other type, such as 0L or false, throws IllegalArgumentException before
        // anything is read.
        null, is String -> mmkv.decodeString(key, default as String?)
        is Int -> mmkv.decodeInt(key, default)
        else -> throw IllegalArgumentException("mmkv不支持的类型:${default.javaClass}")
    } as T
}

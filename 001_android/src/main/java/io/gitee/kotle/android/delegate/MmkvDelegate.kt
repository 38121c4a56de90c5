/*
 * Property delegate that sends every read and write to mmkvGetValue and mmkvPutValue under one
 * fixed key. It ignores the owning object, so properties sharing a key share one stored value.
 */
package io.gitee.kotle.android.delegate

import io.gitee.kotle.android.utils.mmkvGetValue
import io.gitee.kotle.android.utils.mmkvPutValue
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * 使用方式
 * var activeNotificatesTime: String? by mmkvStorage("KEY_NOTIFI_SHOW_TIME", null)
 *
 */
fun <T> mmkvStorage(key: String, defaultValue: T): MmkvDelegate<T> =
    MmkvDelegate(key, defaultValue)

/**
 * 用MMKV读写的属性，没有保存过时为默认值
 */
class MmkvDelegate<T>(
    private val key: String,
    private val defaultValue: T
) : ReadWriteProperty<Any?, T> {
    // The default goes to mmkvGetValue with the key, and its result is returned unchanged.
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = mmkvGetValue(key, defaultValue)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = mmkvPutValue(key, value)
}

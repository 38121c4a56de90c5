package io.gitee.kotle.android.delegate

/**
 * 使用方式
 * var activeNotificatesTime: String? by mmkvStorage("KEY_NOTIFI_SHOW_TIME", null)
 *
 */
fun <T> mmkvStorage(key: String, defaultValue: T): MmkvDelegate<T> =
    MmkvDelegate(key, defaultValue)

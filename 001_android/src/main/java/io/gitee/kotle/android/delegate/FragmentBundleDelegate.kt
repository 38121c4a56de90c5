package io.gitee.kotle.android.delegate

/**
 * 使用方式：
 *
 * var userName: String? by mvvmBundle("KEY_NAME", null)
 * val userName3 by mvvmBundle("KEY_NAME", "")
 */

fun <T> mvvmBundle(key: String, defaultValue: T): FragmentBundleDelegate<T> =
    FragmentBundleDelegate(key, defaultValue)

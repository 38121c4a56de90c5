/*
 * Property delegate that keeps a value in a Fragment's arguments Bundle under one key. If no
 * arguments Bundle exists, a write creates and attaches one first. A read returns the default when
 * the entry is missing or null.
 */
package io.gitee.kotle.android.delegate

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * 使用方式：
 *
 * var userName: String? by mvvmBundle("KEY_NAME", null)
 * val userName3 by mvvmBundle("KEY_NAME", "")
 */

fun <T> mvvmBundle(key: String, defaultValue: T): FragmentBundleDelegate<T> =
    FragmentBundleDelegate(key, defaultValue)

/**
 * 读写Fragment的arguments，arguments为空时创建
 */
class FragmentBundleDelegate<T>(
    private val key: String,
    private val defaultValue: T
) : ReadWriteProperty<Fragment, T> {

    // T is erased here, so the cast does not check the type; only a missing or null entry gives
    // defaultValue.
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T =
        thisRef.arguments?.get(key) as? T ?: defaultValue

    // Writing null stores a null entry, which later reads turn into defaultValue.
    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        (thisRef.arguments ?: Bundle().also { thisRef.arguments = it })
            .putAll(bundleOf(key to value))
    }
}

/*
 * Builds a ViewHolder by reflection: the binding class comes from the holder class's second
 * generic type argument, is inflated, and is then passed to the holder's one-argument constructor.
 */
package io.gitee.kotle.android.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import io.gitee.kotle.android.utils.createViewBindingInstance
import io.gitee.kotle.android.utils.getParameterizedType

/**
 * 创建Holder：反射创建Holder第二个泛型（ViewBinding），再调用Holder的(binding)构造函数
 */
@Suppress("UNCHECKED_CAST")
fun <Holder> Class<*>.createHolderInstance(
    inflater: LayoutInflater,
    parent: ViewGroup?,
    attach: Boolean
): Holder {
    // Holders without that second type argument, or with one that is not a plain class, fail here
    // with IllegalArgumentException.
    val bindingCls = getParameterizedType()?.actualTypeArguments?.get(1) as? Class<ViewBinding>
        ?: throw IllegalArgumentException("$this 需要一个ViewBinding类型的泛型")
    val binding = createViewBindingInstance(bindingCls, inflater, parent, attach)
    // getConstructor finds only a public constructor whose single parameter is exactly the binding
    // class.
    return getConstructor(bindingCls).newInstance(binding) as Holder
}

/**
 * @see createHolderInstance
 */
@JvmName("createHolderInstanceByClass")
fun <Holder> createHolderInstance(
    cls: Class<*>,
    inflater: LayoutInflater,
    parent: ViewGroup?,
    attach: Boolean
): Holder = cls.createHolderInstance(inflater, parent, attach)

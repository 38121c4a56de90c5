/*
 * Uses reflection to find generic type arguments up a class hierarchy and to call a ViewBinding
 * class's static inflate(LayoutInflater, ViewGroup, Boolean).
 */
package io.gitee.kotle.android.utils

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType

fun Class<*>?.getParameterizedType(): ParameterizedType? {
    this ?: return null
    val type = genericSuperclass
    // An unparameterized superclass leads to recursion up the chain, which ends in null once
    // superclass runs out.
    return type as? ParameterizedType ?: superclass.getParameterizedType()
}

/**
 * Passing null as the receiver works only because inflate is static. A class without that exact
 * signature makes getMethod throw NoSuchMethodException.
 */
@Suppress("UNCHECKED_CAST")
fun <Binding : ViewBinding> createViewBindingInstance(
    cls: Class<Binding>,
    inflater: LayoutInflater,
    container: ViewGroup?,
    attach: Boolean,
): Binding = cls.getMethod(
    "inflate",
    LayoutInflater::class.java,
    ViewGroup::class.java,
    Boolean::class.java
).invoke(
    /* obj = */ null,
    /* ...args = */inflater, container, attach
) as Binding

package io.gitee.kotle.android.utils

import java.lang.reflect.ParameterizedType

fun Class<*>?.getParameterizedType(): ParameterizedType? {
    this ?: return null
    val type = genericSuperclass
    // Climbs superclasses until one is parameterized, and returns null once it passes Object.
    return type as? ParameterizedType ?: superclass.getParameterizedType()
}

/*
 * Declares an abstract generic base that leaves every ParameterizedType method to subclasses.
 */
package io.gitee.kotle.android.utils

import java.lang.reflect.ParameterizedType

abstract class GsonParameterizedType<T>() : ParameterizedType

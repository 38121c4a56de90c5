/*
 * Gson TypeToken subclass; its captured generic type is plain Any.
 */
package io.gitee.kotle.android.utils

import com.google.gson.reflect.TypeToken

class FormJsonStringTypeToken : TypeToken<Any>()

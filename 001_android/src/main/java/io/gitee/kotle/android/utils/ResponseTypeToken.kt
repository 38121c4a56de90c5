/*
 * Gson type token whose captured type is always Any.
 */
package io.gitee.kotle.android.utils

import com.google.gson.reflect.TypeToken

class ResponseTypeToken : TypeToken<Any>()

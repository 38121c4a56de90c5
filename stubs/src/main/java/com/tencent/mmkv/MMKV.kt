/*
 * Stand-in for MMKV (com.tencent:mmkv), whose native library cannot load on a JVM (Robolectric).
 * Only the members the project calls, with MMKV's names; the values live in the
 * SharedPreferences file "mmkv.default" of the context given to initialize.
 */
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val preferences: SharedPreferences) {

    companion object {
        private var context: Context? = null

        /**
         * Must be called before [defaultMMKV].
         */
        @JvmStatic
        fun initialize(context: Context) {
            this.context = context.applicationContext ?: context
        }

        @JvmStatic
        fun defaultMMKV(): MMKV {
            val context = checkNotNull(context) { "MMKV.initialize(Context) has not run yet." }
            return MMKV(context.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE))
        }
    }

    fun encode(key: String, value: Int): Boolean = preferences.edit().putInt(key, value).commit()

    /**
     * A null value removes the key, as MMKV does.
     */
    fun encode(key: String, value: String?): Boolean =
        if (value == null) preferences.edit().remove(key).commit()
        else preferences.edit().putString(key, value).commit()

    fun decodeInt(key: String, defaultValue: Int): Int = preferences.getInt(key, defaultValue)

    fun decodeString(key: String, defaultValue: String?): String? = preferences.getString(key, defaultValue)
}

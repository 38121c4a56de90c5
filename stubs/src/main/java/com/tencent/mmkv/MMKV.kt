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
         * Must be called before [defaultMMKV]; returns the root folder of the stores.
         */
        @JvmStatic
        fun initialize(context: Context): String {
            val appContext = context.applicationContext ?: context
            this.context = appContext
            return appContext.filesDir.absolutePath + "/mmkv"
        }

        @JvmStatic
        fun defaultMMKV(): MMKV {
            val context = checkNotNull(context) { "You should Call MMKV.initialize() first." }
            return MMKV(context.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE))
        }
    }

    fun encode(key: String, value: Boolean): Boolean = preferences.edit().putBoolean(key, value).commit()

    fun encode(key: String, value: Int): Boolean = preferences.edit().putInt(key, value).commit()

    fun encode(key: String, value: Long): Boolean = preferences.edit().putLong(key, value).commit()

    fun encode(key: String, value: Float): Boolean = preferences.edit().putFloat(key, value).commit()

    fun encode(key: String, value: Double): Boolean =
        preferences.edit().putLong(key, java.lang.Double.doubleToRawLongBits(value)).commit()

    /**
     * A null value removes the key, as MMKV does.
     */
    fun encode(key: String, value: String?): Boolean =
        if (value == null) preferences.edit().remove(key).commit()
        else preferences.edit().putString(key, value).commit()

    fun decodeBool(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

    fun decodeInt(key: String, defaultValue: Int): Int = preferences.getInt(key, defaultValue)

    fun decodeLong(key: String, defaultValue: Long): Long = preferences.getLong(key, defaultValue)

    fun decodeFloat(key: String, defaultValue: Float): Float = preferences.getFloat(key, defaultValue)

    fun decodeDouble(key: String, defaultValue: Double): Double =
        if (preferences.contains(key)) java.lang.Double.longBitsToDouble(preferences.getLong(key, 0L))
        else defaultValue

    fun decodeString(key: String, defaultValue: String?): String? = preferences.getString(key, defaultValue)
}

/*
 * Keeps the current skin in LiveData. updateSkin publishes it through safeSetValue, observers
 * watch skinData, and currentSkin stays null until the first update.
 */
package io.gitee.kotle.android.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * 需要实现自己的子类
 */
open class BaseSkinManage<T : BaseSkinManage.SkinPackage> {

    interface SkinPackage

    private val _skinData: MutableLiveData<T> = MutableLiveData()

    val skinData: LiveData<T>
        get() = _skinData

    val currentSkin: T?
        get() = skinData.value

    fun updateSkin(skin: T) {
        _skinData.safeSetValue(skin)
    }
}

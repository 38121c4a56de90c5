/*
 * Decides orientation from the Resources passed in, not from owner.
 */
package io.gitee.kotle.android.mvvm.mvvminterface

import android.content.res.Configuration
import android.content.res.Resources

/**
 * 屏幕方向检查
 * @param owner 所属的Activity/Fragment
 */
class ScreenOrientationHelper(@Suppress("unused") private val owner: Any) {
    /**
     * 当前配置是否为竖屏
     */
    fun checkScreenPortrait(resources: Resources): Boolean {
        // Landscape, square and undefined orientations all return false.
        return resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }
}

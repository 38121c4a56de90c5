package io.gitee.kotle.android.utils

import android.app.Activity
import android.content.res.Resources

/**
 * 屏幕适配
 * 重设 [Resources] 中 DisplayMetrics 的 density 、 densityDpi 、 scaledDensity 、xdpi 、ydpi五个参数
 */
object ScreenAdaptationObj {
    /**
     * A single shared instance is built on first use, and its BaseLibraryConfig defaults are read
     * only once.
     */
    private val screenAdaptation by lazy { ScreenAdaptation() }

    val density: Float get() = screenAdaptation.density

    val scaledDensity: Float get() = screenAdaptation.scaledDensity

    val densityDpi: Int get() = screenAdaptation.densityDpi

    /**
     * 设置自定义的 density
     **/
    fun setCustomDensity(activity: Activity?, enable: Boolean) = setCustomDensity(activity?.resources, enable)

    /**
     * enable 为 true 时写入适配后的参数 , 否则恢复为应用原始的 DisplayMetrics
     */
    fun setCustomDensity(resources: Resources?, enable: Boolean) {
        screenAdaptation.setCustomDensity(resources, enable)
    }


}

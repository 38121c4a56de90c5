/*
 * Computes DisplayMetrics values that make a fixed number of dp span the screen's short or long
 * side. It either writes them into a Resources' metrics or restores the system values. density
 * comes from the app's current pixel size, and the other four values are scaled from it. The
 * originals are read from Resources.getSystem() because the app's own metrics may already be
 * overwritten. Every value is recomputed on each access.
 */
package io.gitee.kotle.android.utils

import android.app.Activity
import android.content.res.Resources
import android.util.DisplayMetrics
import io.gitee.kotle.android.BaseGlobalConst
import io.gitee.kotle.android.BaseLibraryConfig
import kotlin.math.max
import kotlin.math.min

/**
 * 屏幕适配
 * 重设 [Resources] 中 DisplayMetrics 的 density 、 densityDpi 、 scaledDensity 、xdpi 、ydpi五个参数
 */
class ScreenAdaptation(
        /**
         * 启用 系统 字体缩放设置
         */
        private val enableScaleFontBySystem: Boolean = BaseLibraryConfig.enableScaleFontBySystem,
        /**
         * 是基于 屏幕宽度(短边) 还是 屏幕高度(长边) 适配
         */
        private val screenAdaptationByWidth: Boolean = BaseLibraryConfig.screenAdaptationByWidth,
        /**
         * 多少dp 为一个屏幕
         */
        private val screenAdaptationUiDp: Int = BaseLibraryConfig.screenAdaptationUiDp,

        /**
         * 对 [scaledDensity] 的额外缩放系数
         */
        private val scaledDensityScaleFactor: Float = BaseLibraryConfig.scaledDensityScaleFactor,
) {
    /**
     * 获取app 应用 displayMetrics
     */
    private val appDisplayMetrics: DisplayMetrics get() = BaseGlobalConst.app.resources.displayMetrics

    /**
     * 系统的 DisplayMetrics : Activity 与应用的常是同一个对象 , 适配后已被改写 , 原始值从这里读
     */
    private val systemDisplayMetrics: DisplayMetrics get() = Resources.getSystem().displayMetrics

    /**
     * 获取应用本地densit
     */
    private val appDensity: Float get() = systemDisplayMetrics.density

    /**
     * 获取设备字体大小
     */
    private val appScaledDensity: Float get() = systemDisplayMetrics.scaledDensity

    /**
     * 获取应用本地的x
     */
    private val appXdpi: Float get() = systemDisplayMetrics.xdpi

    /**
     * 获取应用本地的y
     */
    private val appYdpi: Float get() = systemDisplayMetrics.ydpi


    /**
     * 获取 自定义 字体缩放比 , 开启系统字体缩放时保持系统值 , 否则除以 fontScale 去掉系统字体缩放
     */
    private val customFontScaleDensity: Float
        get() = appScaledDensity / if (enableScaleFontBySystem) 1f else BaseGlobalConst.app.resources.configuration.fontScale

    /**
     * For example, with 1080×2340 px and screenAdaptationUiDp 360, the width-based result is min
     * 1080 / 360 = 3.0, and the height-based result is 2340 / 360 = 6.5.
     */
    val density: Float
        get() = (if (screenAdaptationByWidth) min(appDisplayMetrics.widthPixels.toFloat(), appDisplayMetrics.heightPixels.toFloat()) else max(appDisplayMetrics.widthPixels.toFloat(), appDisplayMetrics.heightPixels.toFloat())) / screenAdaptationUiDp.toFloat()

    /**
     * This keeps the system's font-to-density ratio. With system density 2.75, scaledDensity 3.3,
     * fontScale 1.2 and system scaling disabled, 3.3 / 1.2 = 2.75 gives a ratio of 1, so the
     * result is 3.0 × scaledDensityScaleFactor.
     */
    val scaledDensity: Float //获取设备字体大小
        get() = density * (customFontScaleDensity / appDensity) * scaledDensityScaleFactor

    /**
     * X轴物理尺寸
     */
    val xdpi: Float get() = density / appDensity * appXdpi

    /**
     * Y轴物理尺寸
     */
    val ydpi: Float get() = density / appDensity * appYdpi

    /**
     * 系统每英寸的像素量
     */
    val densityDpi: Int get() = (DisplayMetrics.DENSITY_DEFAULT * density).toInt()


    /**
     * 设置自定义的 density
     **/
    fun setCustomDensity(activity: Activity?, enable: Boolean) = setCustomDensity(activity?.resources, enable)

    /**
     * enable 为 true 时写入适配后的参数 , 否则恢复为系统原始的参数
     */
    fun setCustomDensity(resources: Resources?, enable: Boolean) {
        // A null Resources, such as one from a null Activity, is ignored.
        resources ?: return
        // The metrics object is changed in place, so every holder of this object sees the new
        // values.
        val activityDm = resources.displayMetrics
        if (enable) { // 生效
            activityDm.density = density
            activityDm.scaledDensity = scaledDensity
            // densityDpi is 160 × density, truncated, so a density of 3.0 gives 480.
            activityDm.densityDpi = densityDpi
            // xdpi and ydpi are scaled by density over the system density (3.0 / 2.75 in the
            // example), so physical-unit conversions stay in step.
            activityDm.xdpi = xdpi
            activityDm.ydpi = ydpi
        } else { // 恢复原样 : 写回系统未适配的五个参数
            // These values are read from Resources.getSystem(), which this class never writes, so
            // the originals can be restored after any number of enables.
            activityDm.density = appDensity
            activityDm.scaledDensity = appScaledDensity
            activityDm.densityDpi = systemDisplayMetrics.densityDpi
            activityDm.xdpi = appXdpi
            activityDm.ydpi = appYdpi
        }
    }
}

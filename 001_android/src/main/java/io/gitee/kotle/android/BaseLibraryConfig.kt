/*
 * Mutable library-wide switches that the app sets at startup and other code reads directly.
 */
package io.gitee.kotle.android

/**
 * 库的配置 , 应用可在启动时修改
 */
object BaseLibraryConfig {
    /**
     * Renames the generated getter so it does not clash on the JVM with the isDebug() function
     * below.
     */
    @get:JvmName("getIsDebug")
    var isDebug = false

    fun isDebug() = isDebug

    /**
     * 是否启用屏幕适配
     */
    var enableScreenAdaptation = false

    /**
     * MvvmActivity 是否自动使用保存的语言
     */
    var autoUpdateLocal = false

    var enableScaleFontBySystem = true

    var screenAdaptationByWidth = true

    var screenAdaptationUiDp = 360

    var scaledDensityScaleFactor = 1f
}

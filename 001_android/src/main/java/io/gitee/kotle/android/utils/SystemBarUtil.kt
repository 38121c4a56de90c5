/*
 * Extension functions on Activity, Fragment, View and Window that set system bar text colour, make
 * the status bar transparent with an insets callback, and hide or show the bars for full screen.
 * The Activity and Fragment versions only find a Window and call the Window version, which does
 * the work. Each Window version gets a WindowInsetsControllerCompat for the decor view and writes
 * its settings to it. These functions keep no state of their own; every setting is stored in the
 * window, so the last call wins.
 */
package io.gitee.kotle.android.utils

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment

/**
 * 改变状态栏文字颜色为黑色
 *
 * 注意：已废弃，推荐使用[isSystemBarBlackTextColor]
 */
@Deprecated(message = "请使用支持导航栏和状态栏的函数", replaceWith = ReplaceWith("isSystemBarBlackTextColor"))
fun Activity.isStatusBarBlackTextColor(isBlackStatusBarTextColor: Boolean) {
    // Forwards to the Window overload of the same name, which sets only the status bar appearance.
    window.isStatusBarBlackTextColor(isBlackStatusBarTextColor)
}

/**
 * 改变导航栏文字颜色为黑色
 *
 * 注意：已废弃，推荐使用[isSystemBarBlackTextColor]
 */
@Deprecated(message = "请使用支持导航栏和状态栏的函数", replaceWith = ReplaceWith("isSystemBarBlackTextColor"))
fun Activity.isNavigationBarBlackTextColor(isBlackNavigationBarTextColor: Boolean) {
    window.isNavigationBarBlackTextColor(isBlackNavigationBarTextColor)
}

/**
 * 改变系统栏文字颜色为黑色，true表示系统栏文字显示为黑色，否则为白色
 */
fun Activity.isSystemBarBlackTextColor(
    isBlackStatusBarTextColor: Boolean? = null, isBlackNavigationBarTextColor: Boolean? = null
) {
    // A null argument leaves that bar as it is: for example (true, null) makes only the status bar
    // text dark.
    window.isSystemBarBlackTextColor(isBlackStatusBarTextColor, isBlackNavigationBarTextColor)
}

/**
 * 改变状态栏文字颜色为黑色
 *
 * 注意：已废弃，推荐使用[isSystemBarBlackTextColor]
 */
@Deprecated(message = "请使用支持导航栏和状态栏的函数", replaceWith = ReplaceWith("isSystemBarBlackTextColor"))
fun Fragment.isStatusBarBlackTextColor(isBlackStatusBarTextColor: Boolean) {
    // Forwards to the Activity overload on the object that getAppCompatActivity returns.
    getAppCompatActivity().isStatusBarBlackTextColor(isBlackStatusBarTextColor)
}

/**
 * 改变导航栏文字颜色为黑色
 *
 * 注意：已废弃，推荐使用[isSystemBarBlackTextColor]
 */
@Deprecated(message = "请使用支持导航栏和状态栏的函数", replaceWith = ReplaceWith("isSystemBarBlackTextColor"))
fun Fragment.isNavigationBarBlackTextColor(isBlackNavigationBarTextColor: Boolean) {
    getAppCompatActivity().isNavigationBarBlackTextColor(isBlackNavigationBarTextColor)
}

/**
 * 改变系统栏文字颜色为黑色，true表示系统栏文字显示为黑色，否则为白色
 */
fun Fragment.isSystemBarBlackTextColor(
    isBlackStatusBarTextColor: Boolean? = null, isBlackNavigationBarTextColor: Boolean? = null
) {
    getAppCompatActivity().isSystemBarBlackTextColor(
        isBlackStatusBarTextColor, isBlackNavigationBarTextColor
    )
}

/**
 * 改变状态栏文字颜色为黑色，true表示系统栏文字显示为黑色，否则为白色
 */
@Deprecated(message = "请使用支持导航栏和状态栏的函数", replaceWith = ReplaceWith("isSystemBarBlackTextColor"))
fun Window.isStatusBarBlackTextColor(isBlackStatusBarTextColor: Boolean) {
    // A light appearance draws dark icons and text on the bar, so passing true gives black text.
    val insetsController = WindowCompat.getInsetsController(this, decorView)
    // true表示系统栏文字显示为黑色，否则为白色
    insetsController.isAppearanceLightStatusBars = isBlackStatusBarTextColor
}

/**
 * 改变导航栏文字颜色为黑色
 */
@Deprecated(message = "请使用支持导航栏和状态栏的函数", replaceWith = ReplaceWith("isSystemBarBlackTextColor"))
fun Window.isNavigationBarBlackTextColor(isBlackNavigationBarTextColor: Boolean) {
    val insetsController = WindowCompat.getInsetsController(this, decorView)
    // true表示系统栏文字显示为黑色，否则为白色
    insetsController.isAppearanceLightNavigationBars = isBlackNavigationBarTextColor
}

/**
 * 改变系统栏文字颜色为黑色，true表示系统栏文字显示为黑色，否则为白色
 */
fun Window.isSystemBarBlackTextColor(
    isBlackStatusBarTextColor: Boolean? = null, isBlackNavigationBarTextColor: Boolean? = null
) {
    // When both arguments are null, the controller is never fetched, so a call with only default
    // arguments does nothing.
    if ((isBlackStatusBarTextColor != null) || (isBlackNavigationBarTextColor != null)) {
        // One controller serves both updates below.
        val insetsController = WindowCompat.getInsetsController(this, decorView)
        if (isBlackStatusBarTextColor != null) {
            // true表示系统栏文字显示为黑色，否则为白色
            insetsController.isAppearanceLightStatusBars = isBlackStatusBarTextColor
        }
        if (isBlackNavigationBarTextColor != null) {
            // true表示系统栏文字显示为黑色，否则为白色
            insetsController.isAppearanceLightNavigationBars = isBlackNavigationBarTextColor
        }
    }
}

/**
 * 设置状态栏背景透明
 *
 * @param isBlackStatusBarTextColor 是否设置状态栏文字颜色为黑色，true表示系统栏文字显示为黑色，否则为白色
 * @param isBlackNavigationBarTextColor 是否设置导航栏文字颜色为黑色，为null时不改变
 * @param insetsBlock 系统栏变化回调函数，其返回值作为监听器的返回值
 */
fun Activity.transparentStatusBar(
    isBlackStatusBarTextColor: Boolean? = null,
    isBlackNavigationBarTextColor: Boolean? = null,
    insetsBlock: (insets: WindowInsetsCompat, statusBarHeight: Int, navigationBarHeight: Int) -> WindowInsetsCompat = { insets, _, _ -> insets }
) {
    window.apply {
        // ViewCompat keeps one insets listener per view, so this replaces any listener already on
        // the decor view. Whatever insetsBlock returns goes back to the framework, so the callback
        // decides which insets reach child views. Only the top edge of the status bar insets and
        // the bottom edge of the navigation bar insets are read, so a navigation bar on a side
        // edge gives a height of 0.
        ViewCompat.setOnApplyWindowInsetsListener(decorView) { v, insets ->
            insetsBlock(
                insets,
                insets.getInsets(WindowInsetsCompat.Type.statusBars()).top,
                insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            )
        }
        // With decor fitting turned off, content is laid out under the bars, so the transparent
        // bar shows the app's own content and insetsBlock must handle the padding.
        WindowCompat.setDecorFitsSystemWindows(this, false)
        // Only the status bar colour changes; the navigation bar colour is left as it was.
        statusBarColor = Color.TRANSPARENT
        // Text colour is set last; a null argument leaves that bar's text colour unchanged.
        isSystemBarBlackTextColor(isBlackStatusBarTextColor, isBlackNavigationBarTextColor)
    }
}

/**
 * 设置状态栏背景透明
 *
 * @param isBlackStatusBarTextColor 是否设置状态栏文字颜色为黑色，true表示系统栏文字显示为黑色，否则为白色
 * @param isBlackNavigationBarTextColor 是否设置导航栏文字颜色为黑色，为null时不改变
 * @param insetsBlock 系统栏变化回调函数，其返回值作为监听器的返回值
 */
fun Fragment.transparentStatusBar(
    isBlackStatusBarTextColor: Boolean? = null,
    isBlackNavigationBarTextColor: Boolean? = null,
    insetsBlock: (insets: WindowInsetsCompat, statusBarHeight: Int, navigationBarHeight: Int) -> WindowInsetsCompat = { insets, _, _ -> insets }
) {
    // Same steps as the Activity overload, applied to the window of the activity that
    // getAppCompatActivity returns.
    getAppCompatActivity().window.apply {
        ViewCompat.setOnApplyWindowInsetsListener(decorView) { v, insets ->
            insetsBlock(
                insets,
                insets.getInsets(WindowInsetsCompat.Type.statusBars()).top,
                insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            )
        }
        WindowCompat.setDecorFitsSystemWindows(this, false)
        statusBarColor = Color.TRANSPARENT
        isSystemBarBlackTextColor(isBlackStatusBarTextColor, isBlackNavigationBarTextColor)
    }
}

/**
 * 设置状态栏背景透明
 *
 * @param isBlackStatusBarTextColor 是否设置状态栏文字颜色为黑色，true表示系统栏文字显示为黑色，否则为白色
 * @param isBlackNavigationBarTextColor 是否设置导航栏文字颜色为黑色，为null时不改变
 * @param insetsBlock 系统栏变化回调函数，其返回值作为监听器的返回值
 */
fun Window.transparentStatusBar(
    isBlackStatusBarTextColor: Boolean? = null,
    isBlackNavigationBarTextColor: Boolean? = null,
    insetsBlock: (insets: WindowInsetsCompat, statusBarHeight: Int, navigationBarHeight: Int) -> WindowInsetsCompat = { insets, _, _ -> insets }
) {
    // Same steps as the Activity overload; the listener ignores the view it is given.
    ViewCompat.setOnApplyWindowInsetsListener(decorView) { _, insets ->
        insetsBlock(
            insets,
            insets.getInsets(WindowInsetsCompat.Type.statusBars()).top,
            insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        )
    }
    WindowCompat.setDecorFitsSystemWindows(this, false)
    statusBarColor = Color.TRANSPARENT
    isSystemBarBlackTextColor(isBlackStatusBarTextColor, isBlackNavigationBarTextColor)
}

/**
 * 设置全屏显示
 *
 * @param isFullScreen 窗口是否全屏
 * @param statusBar 是否处理状态栏（全屏时隐藏，否则显示）
 * @param navigationBar 是否处理导航栏（全屏时隐藏，否则显示）
 * @param enableCutoutEdges 是否允许应用内容延伸到刘海区域
 * @param fitsSystemWindows 是否固定系统窗口，为true时，内容视图将调整它们的内边距以适应inset。
 * 所有已注册的[OnApplyWindowInsetsListener]仍将被调用，并被允许覆盖插入值。
 * 当设置为false时，所有的装饰者都假设他们的内容视图需要全部占用的空间(例如，没有系统条)
 */
fun Window?.fullScreen(
    isFullScreen: Boolean,
    enableCutoutEdges: Boolean = true,
    statusBar: Boolean = true,
    navigationBar: Boolean = true,
    fitsSystemWindows: Boolean = !isFullScreen
) {
    // A null window makes the call a silent no-op.
    val window = this@fullScreen ?: return
    val insetsController = WindowCompat.getInsetsController(window, window.decorView) ?: return
    // The window's LayoutParams are edited in place, and on API 28+ they are written back so the
    // change takes effect.
    window.attributes.apply {
        // layoutInDisplayCutoutMode exists only from API 28 (P), so on older versions the cutout
        // setting is skipped and only the bars are changed.
        if (isFullScreen) {
            // 全屏显示
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // 设置刘海屏区域全屏显示，[WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES]表示可以全屏显示
                layoutInDisplayCutoutMode = if (enableCutoutEdges) {
                    // 设置应用内容可以延伸到刘海区域
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                } else {
                    // 设置应用内容不可以延伸到刘海区域
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
                }
                // Assigning the edited attributes back to the window is what applies them; editing
                // the object alone does not update the window.
                window.attributes = this
            }
            // 隐藏系统栏，用户滑动时可临时显示
            insetsController.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            // 隐藏状态栏
            if (statusBar) {
                // If statusBar is false, the status bar stays as it is, so either bar can be
                // handled on its own.
                insetsController.hide(WindowInsetsCompat.Type.statusBars())
            }
            // 隐藏导航栏
            if (navigationBar) {
                insetsController.hide(WindowInsetsCompat.Type.navigationBars())
            }
        } else {
            // 非全屏显示
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // 设置刘海屏区域不全屏显示
                layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
                // Leaving full screen always returns the cutout mode to the default, whatever
                // enableCutoutEdges is.
                window.attributes = this
            }
            // 显示状态栏
            if (statusBar) {
                // The swipe behaviour set when entering full screen is not reset here.
                insetsController.show(WindowInsetsCompat.Type.statusBars())
            }
            // 显示导航栏
            if (navigationBar) {
                insetsController.show(WindowInsetsCompat.Type.navigationBars())
            }
        }
    }
    // fitsSystemWindows defaults to !isFullScreen, so entering full screen makes content fill the
    // whole screen and leaving it makes content fit between the bars again. A caller can override
    // this pair.
    WindowCompat.setDecorFitsSystemWindows(window, fitsSystemWindows)
}

/**
 * 设置全屏显示
 *
 * @param isFullScreen 窗口是否全屏
 * @param statusBar 是否处理状态栏（全屏时隐藏，否则显示）
 * @param navigationBar 是否处理导航栏（全屏时隐藏，否则显示）
 * @param enableCutoutEdges 是否允许应用内容延伸到刘海区域
 * @param fitsSystemWindows 是否固定系统窗口，为true时，内容视图将调整它们的内边距以适应inset。
 * 所有已注册的[OnApplyWindowInsetsListener]仍将被调用，并被允许覆盖插入值。
 * 当设置为false时，所有的装饰者都假设他们的内容视图需要全部占用的空间(例如，没有系统条)
 */
fun View?.fullScreen(
    isFullScreen: Boolean,
    enableCutoutEdges: Boolean = true,
    statusBar: Boolean = true,
    navigationBar: Boolean = true,
    fitsSystemWindows: Boolean = !isFullScreen
) {
    // A null view gives a null activity, and the Activity? overload then does nothing.
    this@fullScreen?.getAppCompatActivity().fullScreen(
        isFullScreen, enableCutoutEdges, statusBar, navigationBar, fitsSystemWindows
    )
}

/**
 * 设置全屏显示
 *
 * @param isFullScreen 窗口是否全屏
 * @param statusBar 是否处理状态栏（全屏时隐藏，否则显示）
 * @param navigationBar 是否处理导航栏（全屏时隐藏，否则显示）
 * @param enableCutoutEdges 是否允许应用内容延伸到刘海区域
 * @param fitsSystemWindows 是否固定系统窗口，为true时，内容视图将调整它们的内边距以适应inset。
 * 所有已注册的[OnApplyWindowInsetsListener]仍将被调用，并被允许覆盖插入值。
 * 当设置为false时，所有的装饰者都假设他们的内容视图需要全部占用的空间(例如，没有系统条)
 */
fun Activity?.fullScreen(
    isFullScreen: Boolean,
    enableCutoutEdges: Boolean = true,
    statusBar: Boolean = true,
    navigationBar: Boolean = true,
    fitsSystemWindows: Boolean = !isFullScreen
) {
    // A null activity or a null window skips the call, so no exception is thrown.
    this@fullScreen?.window?.fullScreen(
        isFullScreen, enableCutoutEdges, statusBar, navigationBar, fitsSystemWindows
    )
}

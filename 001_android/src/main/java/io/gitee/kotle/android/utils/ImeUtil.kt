/*
 * Shows, hides and queries the soft keyboard through the AndroidX insets helpers. The Activity and
 * Fragment versions only forward to the window or decor view. The visibility checks return null
 * when no root insets are available or a Fragment has no activity.
 */
package io.gitee.kotle.android.utils

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.Window
import android.widget.EditText
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment

/**
 * 是否支持控制ime的动画
 */
fun getSupportImeAnim(): Boolean {
    // Build.VERSION_CODES.R is API 30.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
}

/**
 * 显示ime
 */
fun Window.showIme(editText: EditText) {
    // The EditText is made focusable and focused first so that it can take the keyboard's input.
    editText.isFocusableInTouchMode = true
    editText.requestFocus()
    //自动开启输入法
    val insetsController = WindowCompat.getInsetsController(
        this,
        editText
    )
    insetsController.show(WindowInsetsCompat.Type.ime())
}

/**
 * 隐藏ime
 */
fun Window.hideIme() {
    //隐藏输入法
    val insetsController = WindowCompat.getInsetsController(
        this,
        decorView
    )
    insetsController.hide(WindowInsetsCompat.Type.ime())
}

/**
 * 隐藏ime
 */
fun Activity.hideIme() {
    window.hideIme()
}

/**
 * 显示ime
 */
fun Activity.showIme(editText: EditText) {
    window.showIme(editText)
}

/**
 * ime 是否显示
 */
fun View.imeVisible(): Boolean? {
    val rootWindowInsets = ViewCompat.getRootWindowInsets(
        this
    )
    // Root insets are null when the view is not attached to a window, and that null is passed back
    // to the caller.
    rootWindowInsets ?: return null
    return rootWindowInsets.isVisible(
        WindowInsetsCompat.Type.ime()
    )
}

/**
 * ime 是否显示
 */
fun Activity.imeVisible(): Boolean? {
    val decorView = window.decorView
    return decorView.imeVisible()
}

/**
 * ime 是否显示
 */
fun Fragment.imeVisible(): Boolean? {
    // A Fragment with no activity has no window to check.
    val decorView = activity?.window?.decorView
    decorView ?: return null
    return decorView.imeVisible()
}

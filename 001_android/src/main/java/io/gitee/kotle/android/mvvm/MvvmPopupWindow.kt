/*
 * PopupWindow base that rebuilds its content through the shared MVVM view hook every time it is
 * shown. It then reports setup complete using the activity found from the created view.
 * Orientation checks are ignored.
 */
package io.gitee.kotle.android.mvvm

import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import androidx.annotation.StyleRes
import io.gitee.kotle.android.mvvm.mvvminterface.IBaseMvvm
import io.gitee.kotle.android.utils.getAppCompatActivity

/**
 * 使用方法：
 * 1.户继承 MvvmPopupWindow
 * 2.重写 initUi
 */
@Suppress("unused", "MemberVisibilityCanBePrivate")
abstract class MvvmPopupWindow : PopupWindow(), IBaseMvvm {
    /**
     * Content is created before super, so each show inflates and displays a fresh view.
     */
    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int, gravity: Int) {
        contentView = onCreateView(anchor)
        super.showAsDropDown(anchor, xoff, yoff, gravity)
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        contentView = onCreateView(parent)
        super.showAtLocation(parent, gravity, x, y)
    }

    protected open fun onCreateView(anchor: View?): View? {
        // The anchor supplies the context for inflation, so a null anchor fails immediately.
        if (anchor == null) throw NullPointerException("anchor is null")
        isOutsideTouchable = true
        isFocusable = true
        // Focusable plus a background drawable lets a touch outside the popup dismiss it.
        setBackgroundDrawable(ColorDrawable())
        val inflater = LayoutInflater.from(anchor.context)
        val view =
            onHandleCreateMvvmViewType(inflater, null, null) ?: throw NullPointerException(
                "create view is null"
            )
        onViewCreated(view)
        return view
    }

    protected open fun onViewCreated(view: View) {
        onViewCreatedFinish(
            getAppCompatActivity(view),
            null,
            view.resources
        )
    }

    fun setWindowAnimations(@StyleRes resId: Int) {
        animationStyle = resId
    }


    override fun checkScreenPortrait(resources: Resources) {
    }
}

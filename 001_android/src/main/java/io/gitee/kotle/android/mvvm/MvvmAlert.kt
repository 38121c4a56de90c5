/*
 * Dialog base that puts the subclass's view inside a DialogRootLayout spanning the whole window.
 * The cancel flags are mirrored to that layout so it can apply them itself.
 */
package io.gitee.kotle.android.mvvm

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialog
import io.gitee.kotle.android.mvvm.mvvminterface.IBaseMvvm

/**
 * Dialog 基类
 * 视图放在铺满窗口的 [DialogRootLayout] 中，由它处理点击外部关闭
 */
abstract class MvvmAlert(context: Context) : AppCompatDialog(context), IBaseMvvm {
    /**
     * Created together with the dialog, so setCancelable calls made before onCreate still reach
     * it.
     */
    private val rootLayout = DialogRootLayout(context)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rootLayout.dialog = this
        // A null view from the subclass leaves the root empty and dialogView null.
        rootLayout.dialogView =
            onHandleCreateMvvmViewType(layoutInflater, rootLayout, savedInstanceState)
                ?.also { rootLayout.addView(it) }
        setContentView(rootLayout)
        window?.apply {
            // The transparent background and full-window size make the area outside the dialog
            // view part of rootLayout.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        onViewCreatedFinish(this, savedInstanceState, context.resources)
    }

    override fun setCancelable(flag: Boolean) {
        super.setCancelable(flag)
        rootLayout.isCancelable = flag
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
        rootLayout.isCanceledOnTouchOutside = cancel
    }

    /**
     * Left empty, so dialogs skip the orientation check.
     */
    override fun checkScreenPortrait(resources: Resources) {
    }
}

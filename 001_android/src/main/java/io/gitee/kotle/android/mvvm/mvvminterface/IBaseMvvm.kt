/*
 * Defines the view-creation flow shared by screen types. The implementer's onMvvmCreateView result
 * is turned into a View by onHandleCreateMvvmViewType, and once the view is set,
 * onViewCreatedFinish runs the orientation check.
 */
package io.gitee.kotle.android.mvvm.mvvminterface

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner

/**
 * Activity/Fragment/Alert/PopupWindow 共同的视图创建流程
 */
interface IBaseMvvm {
    /**
     * 创建视图，返回null则不设置视图
     */
    fun onMvvmCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): MvvmViewType?

    /**
     * 把 [onMvvmCreateView] 的结果转成View
     */
    fun onHandleCreateMvvmViewType(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = when (val type = onMvvmCreateView(inflater, container, savedInstanceState)) {
        is MvvmViewType.ViewBindingType -> type.binding.root
        is MvvmViewType.ViewInstanceType -> type.view
        // Null means the caller sets no view, as MvvmAlert does by leaving its root empty.
        null -> null
    }

    /**
     * 视图创建完成
     * @param owner Activity、Fragment或者视图所在的Activity
     */
    fun onViewCreatedFinish(owner: LifecycleOwner, savedInstanceState: Bundle?, resources: Resources) {
        // Overrides that do not call super skip this check.
        checkScreenPortrait(resources)
    }

    /**
     * 检查屏幕方向
     */
    fun checkScreenPortrait(resources: Resources)
}

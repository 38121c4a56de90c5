package io.gitee.kotle.android.mvvm.mvvminterface

import android.view.View
import androidx.viewbinding.ViewBinding

/**
 * [IBaseMvvm.onMvvmCreateView] 返回的视图类型
 */
sealed class MvvmViewType {
    /**
     * 使用ViewBinding构建的视图，显示 [ViewBinding.getRoot]
     */
    class ViewBindingType(val binding: ViewBinding) : MvvmViewType()

    /**
     * 直接使用View实例
     */
    class ViewInstanceType(val view: View) : MvvmViewType()
}

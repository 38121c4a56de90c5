/*
 * Lets a dialog subclass build its view from a ViewBinding. onMvvmCreateView passes the alert
 * itself as self, so the binding class comes from the subclass's type argument. It inflates that
 * class without attaching it to container and returns it as a ViewBindingType.
 */
package io.gitee.kotle.android.mvvm.binding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import io.gitee.kotle.android.mvvm.MvvmAlert
import io.gitee.kotle.android.mvvm.mvvminterface.MvvmViewType

/**
 * ViewBinding [MvvmAlert] 支持
 * 通过继承Alert 使用ViewBinding构建DialogView
 */
abstract class MvvmBindingAlert<Binding : ViewBinding>(
    context: Context,
) : MvvmAlert(context), IMvvmBinding<Binding> by MvvmBindingImpl<Binding>() {

    override fun onMvvmCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): MvvmViewType = MvvmViewType.ViewBindingType(
        onCreateViewBinding(this, inflater, container, false)
    )
}

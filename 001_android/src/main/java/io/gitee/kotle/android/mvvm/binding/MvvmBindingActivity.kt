/*
 * Supplies the activity's content from a ViewBinding. onMvvmCreateView passes the activity as self
 * to its MvvmBindingImpl delegate, inflates the binding class named by its type argument without
 * attaching it, and wraps it as a ViewBindingType.
 */
package io.gitee.kotle.android.mvvm.binding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import io.gitee.kotle.android.mvvm.MvvmActivity
import io.gitee.kotle.android.mvvm.mvvminterface.MvvmViewType

open class MvvmBindingActivity<Binding : ViewBinding> : MvvmActivity(),
    IMvvmBinding<Binding> by MvvmBindingImpl<Binding>() {

    override fun onMvvmCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): MvvmViewType = MvvmViewType.ViewBindingType(
        onCreateViewBinding(this, inflater, container, false)
    )
}

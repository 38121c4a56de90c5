/*
 * Stores the ViewBinding created by the interface's default onCreateViewBinding and exposes it as
 * mBinding.
 */
package io.gitee.kotle.android.mvvm.binding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding

/**
 * [IMvvmBinding] 的默认实现，保存 [onCreateViewBinding] 创建的ViewBinding
 */
class MvvmBindingImpl<Binding : ViewBinding> : IMvvmBinding<Binding> {
    private var binding: Binding? = null

    /**
     * Throws until onCreateViewBinding has run; a second call replaces the stored binding.
     */
    override val mBinding: Binding
        get() = binding ?: throw IllegalStateException("ViewBinding还未创建")

    override fun onCreateViewBinding(
        self: IMvvmBinding<Binding>,
        inflater: LayoutInflater,
        container: ViewGroup?,
        attach: Boolean
    ): Binding {
        return super.onCreateViewBinding(self, inflater, container, attach).also { binding = it }
    }
}

/*
 * Builds a ViewBinding for an implementer from the type argument of its class. onCreateViewBinding
 * calls getViewBindingInstance, which gets the binding class from getViewBindingClass and passes
 * it to createViewBindingInstance with the inflater, container and attach flag.
 */
package io.gitee.kotle.android.mvvm.binding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import io.gitee.kotle.android.utils.createViewBindingInstance
import io.gitee.kotle.android.utils.getParameterizedType

/**
 *  Activity/Fragment ViewBinding 支持
 *  @see MvvmBindingActivity
 *  @see MvvmBindingFragment
 *  @see MvvmBindingAlert
 */
interface IMvvmBinding<Binding : ViewBinding> {
    val mBinding: Binding

    /**
     * 帮忙推断ViewBinding的类型
     */
    fun getViewBindingClass(self: IMvvmBinding<Binding>): Class<Binding> {
        // The class is read from self rather than this, because implementers delegate to
        // MvvmBindingImpl, whose own class carries no binding argument.
        val cls = self.javaClass
        val p = cls.getParameterizedType()
        // Only a null type or a null argument array leads to the IllegalArgumentException below.
        val binding = p?.actualTypeArguments?.get(0)
            ?: throw IllegalArgumentException("需要一个ViewBinding类型的泛型")

        // The first type argument is assumed to be the binding class.
        @Suppress("UNCHECKED_CAST")
        return binding as Class<Binding>
    }

    fun getViewBindingInstance(
        self: IMvvmBinding<Binding>,
        inflater: LayoutInflater,
        container: ViewGroup?,
        attach: Boolean = false,
    ): Binding = createViewBindingInstance(self.getViewBindingClass(self), inflater, container, attach)

    /**
     * 创建ViewBinding
     * @param inflater LayoutInflater
     * @param container ViewGroup?
     * @param attach Boolean
     * @param self IMvvmBinding<Binding>
     * @return Binding
     */
    fun onCreateViewBinding(
        self: IMvvmBinding<Binding>,
        inflater: LayoutInflater,
        container: ViewGroup?,
        attach: Boolean = false
    ): Binding {
        return getViewBindingInstance(self, inflater, container, attach)
    }
}

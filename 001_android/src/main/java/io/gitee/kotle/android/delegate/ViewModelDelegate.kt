/*
 * Obtains a ViewModel scoped to a ViewModelStoreOwner: the reified overload forwards T's class,
 * and each call builds a new provider whose get returns the instance already held in the owner's
 * store or creates one.
 */
package io.gitee.kotle.android.delegate

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/**
 * viewModel 实例获取
 */
inline fun <reified T : ViewModel> ViewModelStoreOwner.createViewModel(factory: ViewModelProvider.Factory? = null): T =
    createViewModel(T::class.java, factory)

/**
 * viewModel 实例获取
 */
fun <T : ViewModel> ViewModelStoreOwner.createViewModel(cls: Class<T>, factory: ViewModelProvider.Factory? = null): T =
    getViewModelProvider(this, factory).get(cls)

private fun getViewModelProvider(owner: ViewModelStoreOwner, factory: ViewModelProvider.Factory? = null): ViewModelProvider {
    // With a null factory the provider uses the owner's default factory to create missing
    // instances.
    return if (factory == null) ViewModelProvider(owner) else ViewModelProvider(owner, factory)
}

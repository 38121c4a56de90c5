/*
 * Shows a DialogFragment of type T from a FragmentManager, a Fragment's child manager or an
 * activity's support manager, all with the same steps. With uniqueTag, a fragment of type T
 * already registered under tag is reused and returned without being shown again. Otherwise a new
 * instance is created, given the bundle as arguments and shown under tag. In both cases block is
 * queued on the dialog's lifecycleScope, so it runs once the dialog is started and may run after
 * the function returns.
 */
package io.gitee.kotle.android.utils

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope

/**
 * 显示Dialog，通用协程扩展
 * @param bundle Bundle?，参数
 * @param tag String，限制唯一tag则同时只能有一个弹窗
 * @param uniqueTag Boolean，是否限制唯一tag
 * @param newInstanceBlock Function1<Class<T>, T>，创建弹窗实例
 * @param block CoroutineScope.(T) -> Unit，弹窗启动后执行
 * @return T
 */

inline fun <reified T : DialogFragment> FragmentManager.showDialog(
		bundle: Bundle? = null,
		tag: String = T::class.java.name,
		uniqueTag: Boolean = false,
		noinline newInstanceBlock: ((Class<T>) -> T) = { T::class.java.newInstance() },
		noinline block: (CoroutineScope.(T) -> Unit) = { }
): T {
	// Reuse needs both the tag to match and the fragment to be a T; a fragment of another type
	// under this tag is ignored and a new dialog is added.
	if (uniqueTag) {
		(findFragmentByTag(tag) as? T)?.let {
			it.lifecycleScope.launchWhenStarted {
				this.block(it)
			}
			return it
		}
	}
	// The default factory uses reflection, so T needs a public no-argument constructor.
	val dialog = newInstanceBlock(T::class.java)
	bundle?.let {
		dialog.arguments = it
	}
	// Queued before show so that block sees the dialog once the show transaction starts it.
	dialog.lifecycleScope.launchWhenStarted {
		this.block(dialog)
	}
	dialog.show(this, tag)
	return dialog
}

inline fun <reified T : DialogFragment> Fragment.showDialog(
		bundle: Bundle? = null,
		tag: String = T::class.java.name,
		uniqueTag: Boolean = false,
		noinline newInstanceBlock: ((Class<T>) -> T) = { T::class.java.newInstance() },
		noinline block: (CoroutineScope.(T) -> Unit) = { }
): T {
	// The child manager nests the dialog under this fragment.
	val fragmentManager = childFragmentManager
	if (uniqueTag) {
		(fragmentManager.findFragmentByTag(tag) as? T)?.let {
			it.lifecycleScope.launchWhenStarted {
				this.block(it)
			}
			return it
		}
	}
	val dialog = newInstanceBlock(T::class.java)
	bundle?.let {
		dialog.arguments = it
	}
	dialog.lifecycleScope.launchWhenStarted {
		this.block(dialog)
	}
	dialog.show(fragmentManager, tag)
	return dialog
}

inline fun <reified T : DialogFragment> AppCompatActivity.showDialog(
		bundle: Bundle? = null,
		tag: String = T::class.java.name,
		uniqueTag: Boolean = false,
		noinline newInstanceBlock: ((Class<T>) -> T) = { T::class.java.newInstance() },
		noinline block: (CoroutineScope.(T) -> Unit) = { }
): T {
	// The activity's support manager owns the dialog here.
	val fragmentManager = supportFragmentManager
	if (uniqueTag) {
		(fragmentManager.findFragmentByTag(tag) as? T)?.let {
			it.lifecycleScope.launchWhenStarted {
				this.block(it)
			}
			return it
		}
	}
	val dialog = newInstanceBlock(T::class.java)
	bundle?.let {
		dialog.arguments = it
	}
	dialog.lifecycleScope.launchWhenStarted {
		this.block(dialog)
	}
	dialog.show(fragmentManager, tag)
	return dialog
}
